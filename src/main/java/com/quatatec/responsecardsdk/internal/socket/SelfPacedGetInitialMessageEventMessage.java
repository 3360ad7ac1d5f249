/*
 * Message subtype whose payload is a SocketSelfPacedGetInitialMessageEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedGetInitialMessageEventMessage extends Message {

	private SocketSelfPacedGetInitialMessageEvent message;

	SocketSelfPacedGetInitialMessageEvent getMessage() {
		return message;
	}

	void setMessage(SocketSelfPacedGetInitialMessageEvent message) {
		this.message = message;
	}

}
