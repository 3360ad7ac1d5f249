/*
 * Data holder that pairs a list of ReceiverForSocket entries with one RequestQuestion; both fields
 * stay null until their setters are called.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

import java.util.List;

class PresentationRequest extends TurningJsonObject {
	private List<ReceiverForSocket> receivers;
	private RequestQuestion question;

	public List<ReceiverForSocket> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<ReceiverForSocket> receivers) {
		this.receivers = receivers;
	}

	public RequestQuestion getQuestion() {
		return question;
	}

	public void setQuestion(RequestQuestion question) {
		this.question = question;
	}

}
