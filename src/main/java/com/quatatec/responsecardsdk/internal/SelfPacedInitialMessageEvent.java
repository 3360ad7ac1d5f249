package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.selfpaced.DisplayMessage;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang.StringUtils;

/**
 * SelfPaced Initial Message Event.
 */
class SelfPacedInitialMessageEvent extends SelfPacedEvent {

    private DisplayMessage displayMessage;

    @Override
    public void send(){
        displayMessage = HidReceiver.getSelfPacedListener().getInitialMessage(device);
    }

    @Override
    public byte[] getWriteMessage() {
        // Command 0xF7. The layout is the reverse of the final message: the bottom line, 16 bytes,
        // goes at offset 11, and the top line, 10 bytes, at offset 27.
        byte[] message = getSelfPacedResponseMessage((byte) -9);
        byte[] topMessage = StringUtils.rightPad(displayMessage.getTopMessage(), 10, ' ').getBytes(Charsets.US_ASCII);
        byte[] bottomMessage = StringUtils.rightPad(displayMessage.getBottomMessage(), 16, ' ').getBytes(Charsets.US_ASCII);

        System.arraycopy(bottomMessage, 0, message, 11, 16);
        System.arraycopy(topMessage, 0, message, 27, 10);

        return message;
    }
}
