/*
 * Notifies the self-paced listener, with the parsed device, that questions are starting.
 */
package com.quatatec.responsecardsdk.internal;

class SelfPacedStartingQuestionsEvent extends SelfPacedEvent {

	@Override
	public void send() {
		HidReceiver.getSelfPacedListener().startingQuestionsEvent(device);
	}
}
