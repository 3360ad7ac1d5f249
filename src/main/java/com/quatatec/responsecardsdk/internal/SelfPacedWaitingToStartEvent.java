/*
 * Notifies the self-paced listener that the parsed device is waiting to start.
 */
package com.quatatec.responsecardsdk.internal;

class SelfPacedWaitingToStartEvent extends SelfPacedEvent {

	@Override
	public void send() {
		HidReceiver.getSelfPacedListener().waitingToStartEvent(device);	
	}

}
