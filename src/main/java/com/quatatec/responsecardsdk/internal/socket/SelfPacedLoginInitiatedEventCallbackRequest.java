/*
 * Request subtype whose message payload is a SocketSelfPacedLoginInitiatedEvent.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SelfPacedLoginInitiatedEventCallbackRequest extends Request {
	private SocketSelfPacedLoginInitiatedEvent message;

	SocketSelfPacedLoginInitiatedEvent getMessage() {
		return message;
	}

	void setMessage(SocketSelfPacedLoginInitiatedEvent message) {
		this.message = message;
	}
}
