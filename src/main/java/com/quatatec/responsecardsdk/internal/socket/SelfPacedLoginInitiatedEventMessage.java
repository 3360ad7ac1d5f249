/*
 * Message subtype whose payload is a SocketSelfPacedLoginInitiatedEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedLoginInitiatedEventMessage extends Message {

	private SocketSelfPacedLoginInitiatedEvent message;

	SocketSelfPacedLoginInitiatedEvent getMessage() {
		return message;
	}

	void setMessage(SocketSelfPacedLoginInitiatedEvent message) {
		this.message = message;
	}
}
