/*
 * Represents the RRLR-02 receiver on top of HidReceiver03, supplying only its model name, USB IDs
 * and an LR-specific reader and parser built over the inherited queues; everything else is
 * inherited.
 */
package com.quatatec.responsecardsdk.internal;

import com.codeminders.hidapi.HIDDevice;

/**
 * An object that represents an RRLR-02 receiver.
 *
 */
class HidReceiverLr extends HidReceiver03 {

    static final int VID = 0x2798;
    static final int PID = 0x0003;
    private static final String MODEL = "RRLR-02";

    public HidReceiverLr(HIDDevice hidDevice) {
        super(hidDevice);
    }

    @Override
    public String getModel() {
        return MODEL;
    }

    @Override
    protected CreateReadMessage getCreateReadMessage() {
        return new CreateReadMessageLr(rawQueue, readQueue, this);
    }

    @Override
    protected ReadMessageParser getReadMessageParser() {
        return new ReadMessageParserLr(this, readQueue);
    }
}
