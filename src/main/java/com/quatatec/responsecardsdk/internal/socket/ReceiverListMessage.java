/*
 * Message subtype whose payload is a list of ReceiverForSocket entries.
 */
package com.quatatec.responsecardsdk.internal.socket;

import java.util.List;

class ReceiverListMessage extends Message {

	private List<ReceiverForSocket> message;

	List<ReceiverForSocket> getMessage() {
		return message;
	}

	void setMessage(List<ReceiverForSocket> message) {
		this.message = message;
	}

}
