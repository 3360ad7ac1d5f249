/*
 * Message subtype that carries a single Response as its payload.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.responsecardsdk.Response;

class ResponseMessage extends Message {
	
	private Response message;

	Response getMessage() {
		return message;
	}

	void setMessage(Response message) {
		this.message = message;
	}
}
