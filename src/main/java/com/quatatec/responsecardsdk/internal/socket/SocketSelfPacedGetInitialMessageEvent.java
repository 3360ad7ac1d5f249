package com.quatatec.responsecardsdk.internal.socket;

/**
 * Self-paced event carrying the initial message to display on the device.
 */
class SocketSelfPacedGetInitialMessageEvent extends SocketSelfPacedEvent {
    private String topMessage;
    private String bottomMessage;

    public String getTopMessage() {
        return topMessage;
    }

    public String getBottomMessage() {
        return bottomMessage;
    }
}
