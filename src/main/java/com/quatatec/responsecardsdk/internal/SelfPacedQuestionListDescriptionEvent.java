package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.selfpaced.QuestionList;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang.StringUtils;

/**
 * Replies with the description of the cached list for this device.
 */
class SelfPacedQuestionListDescriptionEvent extends SelfPacedEvent {
    private QuestionList questionList;


    @Override
    public void send() {
        questionList = QUESTION_LIST_MAP.get(device.getId());
    }

    @Override
    public byte[] getWriteMessage() {
        final byte[] message = getSelfPacedResponseMessage((byte) -11);
        final byte highBits = getSettingHighBits(SelfPacedMode.NEW);
        final byte lowBits = getSettingLowBits();
        // The description is space-padded to 24 characters, and only the first 24 bytes are
        // copied.
        final byte[] bytes = StringUtils.rightPad(questionList.getDescription(), 24, ' ').getBytes(Charsets.US_ASCII);

        message[11] = highBits;
        message[12] = lowBits;
        System.arraycopy(bytes, 0, message, 13, 24);

        return message;
    }

}
