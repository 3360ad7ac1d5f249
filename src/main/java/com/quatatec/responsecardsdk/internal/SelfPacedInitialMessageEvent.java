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
        // The layout is the reverse of the final message: the bottom line, 16 bytes,
        // goes at offset 11, and the top line, 10 bytes, at offset 27.
        byte[] message = getSelfPacedResponseMessage(SELF_PACED_INITIAL_MESSAGE);
        byte[] topMessage = StringUtils.rightPad(displayMessage.getTopMessage(), SELF_PACED_MAX_SIZE_INITIAL_TOP_MESSAGE, ' ').getBytes(Charsets.US_ASCII);
        byte[] bottomMessage = StringUtils.rightPad(displayMessage.getBottomMessage(), SELF_PACED_MAX_SIZE_INITIAL_BOTTOM_MESSAGE, ' ').getBytes(Charsets.US_ASCII);

        System.arraycopy(bottomMessage, 0, message, INDEX_SELF_PACED_INITIAL_MESSAGE_BOTTOM_START,
                SELF_PACED_MAX_SIZE_INITIAL_BOTTOM_MESSAGE);
        System.arraycopy(topMessage, 0, message, INDEX_SELF_PACED_INITIAL_MESSAGE_TOP_START,
                SELF_PACED_MAX_SIZE_INITIAL_TOP_MESSAGE);

        return message;
    }
}
