/*
 * Fetches the final display message for the device from the self-paced listener and writes its two
 * lines into a reply frame; send must run before getWriteMessage, which reads the stored
 * finalMessage.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.selfpaced.DisplayMessage;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang.StringUtils;

/**
 * Self Paced Final Message Event.
 */
class SelfPacedFinalMessageEvent extends SelfPacedEvent {

    private DisplayMessage finalMessage;

    public DisplayMessage getFinalMessage() {
        return finalMessage;
    }

    @Override
    public void send(){
        finalMessage = HidReceiver.getSelfPacedListener().getFinalMessage(device);
    }

    @Override
    public byte[] getWriteMessage() {

        // The top line takes 16 bytes at offset 11 and the bottom line 10 bytes at offset 27. Text
        // longer than these is cut short.
        byte[] message = getSelfPacedResponseMessage(SELF_PACED_FINAL_MESSAGE);
        // rightPad only pads and never shortens; encoding as US-ASCII turns characters outside
        // ASCII into '?'.
        byte[] topMessage = StringUtils.rightPad(finalMessage.getTopMessage(), SELF_PACED_MAX_SIZE_FINAL_TOP_MESSAGE, ' ').getBytes(Charsets.US_ASCII);
        byte[] bottomMessage = StringUtils.rightPad(finalMessage.getBottomMessage(), SELF_PACED_MAX_SIZE_FINAL_BOTTOM_MESSAGE, ' ').getBytes(Charsets.US_ASCII);

        System.arraycopy(topMessage, 0, message, INDEX_SELF_PACED_FINAL_MESSAGE_TOP_START,
                SELF_PACED_MAX_SIZE_FINAL_TOP_MESSAGE);
        // Padding makes each array at least the copied width, so the copies never read past the
        // end of the source.
        System.arraycopy(bottomMessage, 0, message, INDEX_SELF_PACED_FINAL_MESSAGE_BOTTOM_START,
                SELF_PACED_MAX_SIZE_FINAL_BOTTOM_MESSAGE);

        return message;
    }
}
