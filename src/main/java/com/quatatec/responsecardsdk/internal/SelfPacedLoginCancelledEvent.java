package com.quatatec.responsecardsdk.internal;

/**
 * Self Paced Login Cancelled Event.
 */
class SelfPacedLoginCancelledEvent extends SelfPacedEvent {

    @Override
    public void send() {
        // This throws if no self paced listener has been set.
        HidReceiver.getSelfPacedListener().loginCancelledEvent(device);
    }
}
