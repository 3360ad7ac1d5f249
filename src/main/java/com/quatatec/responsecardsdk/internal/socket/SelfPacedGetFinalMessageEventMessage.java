/*
 * Message subtype whose payload is a SocketSelfPacedGetFinalMessageEvent, with public accessors.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedGetFinalMessageEventMessage extends Message {

	private SocketSelfPacedGetFinalMessageEvent message;

	public SocketSelfPacedGetFinalMessageEvent getMessage() {
		return message;
	}

	public void setMessage(SocketSelfPacedGetFinalMessageEvent message) {
		this.message = message;
	}
}
