/*
 * Message subtype that carries a SocketSelfPacedEvent as its payload.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedEventMessage extends Message {
	private SocketSelfPacedEvent message;

	SocketSelfPacedEvent getMessage() {
		return message;
	}

	void setMessage(SocketSelfPacedEvent message) {
		this.message = message;
	}
}
