/*
 * Replies with the description of the question list that an earlier count event stored for this
 * device id, using the NEW mode in the setting bits.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.selfpaced.QuestionList;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang.StringUtils;

class SelfPacedQuestionListDescriptionEvent extends SelfPacedEvent {
    private QuestionList questionList;


    @Override
    public void send() {
        questionList = QUESTION_LIST_MAP.get(device.getId());
    }

    @Override
    public byte[] getWriteMessage() {
        final byte[] message = getSelfPacedResponseMessage(SELF_PACED_QUESTION_LIST_DESCRIPTION);
        final byte highBits = getSettingHighBits(SelfPacedMode.NEW);
        final byte lowBits = getSettingLowBits();
        // The description is space-padded to the field size and exactly that many bytes are
        // copied, so longer text is cut off; characters outside US-ASCII are encoded as '?'.
        final byte[] bytes = StringUtils.rightPad(questionList.getDescription(), SELF_PACED_MAX_SIZE_QUESTION_LIST_DESCRIPTION, ' ').getBytes(Charsets.US_ASCII);

        message[INDEX_SELF_PACED_RESPONSE_SETTING_HIGH_BITS] = highBits;
        message[INDEX_SELF_PACED_RESPONSE_SETTING_LOW_BITS] = lowBits;
        System.arraycopy(bytes, 0, message, INDEX_SELF_PACED_QUESTION_LIST_DESCRIPTION_START,
                SELF_PACED_MAX_SIZE_QUESTION_LIST_DESCRIPTION);

        return message;
    }

}
