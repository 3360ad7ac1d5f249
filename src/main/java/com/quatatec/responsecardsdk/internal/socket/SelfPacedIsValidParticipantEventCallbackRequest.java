/*
 * Request subtype whose message payload is a SocketSelfPacedValidParticipantEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedIsValidParticipantEventCallbackRequest extends Request {
	private SocketSelfPacedValidParticipantEvent message;

	SocketSelfPacedValidParticipantEvent getMessage() {
		return message;
	}

	void setMessage(SocketSelfPacedValidParticipantEvent message) {
		this.message = message;
	}
}
