package com.quatatec.responsecardsdk.internal.socket;

/**
 * Self-paced event carrying the final message to display on the device.
 */
class SocketSelfPacedGetFinalMessageEvent extends SocketSelfPacedEvent {
    private String topMessage;
    private String bottomMessage;

    public String getTopMessage() {
        return topMessage;
    }

    public String getBottomMessage() {
        return bottomMessage;
    }
}
