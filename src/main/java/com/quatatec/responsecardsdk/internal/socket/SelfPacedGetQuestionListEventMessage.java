/*
 * Message subtype whose payload is a SocketSelfPacedGetQuestionListEvent, with public accessors.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedGetQuestionListEventMessage extends Message {

	private SocketSelfPacedGetQuestionListEvent message;

	public SocketSelfPacedGetQuestionListEvent getMessage() {
		return message;
	}

	public void setMessage(SocketSelfPacedGetQuestionListEvent message) {
		this.message = message;
	}
}
