/*
 * Message subtype that carries a ParticipantMessageEvent as its payload.
 */
package com.quatatec.responsecardsdk.internal.socket;

class ParticipantMessageEventMessage extends Message {
	private ParticipantMessageEvent message;

	ParticipantMessageEvent getMessage() {
		return message;
	}

	void setMessage(ParticipantMessageEvent message) {
		this.message = message;
	}
}
