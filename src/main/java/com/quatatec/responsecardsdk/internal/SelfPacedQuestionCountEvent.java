/*
 * Fetches the device's question list from the self-paced listener and stores it in
 * QUESTION_LIST_MAP under the device id, where the later block, description and response events
 * read it. The reply carries the question count as three ASCII digits.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.selfpaced.QuestionList;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang.StringUtils;

class SelfPacedQuestionCountEvent extends SelfPacedEvent {

	private QuestionList questionList;

	@Override
	public void send() {
		questionList = HidReceiver.getSelfPacedListener().getQuestionList(device);
		QUESTION_LIST_MAP.put(device.getId(), questionList);
	}

	@Override
	public byte[] getWriteMessage() {
		final byte[] message = getSelfPacedResponseMessage(SELF_PACED_QUESTION_COUNT);
		final byte highBits = getSettingHighBits(SelfPacedMode.NEW);
		final byte lowBits = getSettingLowBits();
		// The count is zero-padded to three digits, so 7 questions go out as "007"; only the first
		// three bytes are copied into the message.
		final byte[] bytes = StringUtils.leftPad(Integer.toString(questionList.getQuestions().size()), 3, '0').getBytes(Charsets.US_ASCII);

		message[INDEX_SELF_PACED_RESPONSE_SETTING_HIGH_BITS] = highBits;
		message[INDEX_SELF_PACED_RESPONSE_SETTING_LOW_BITS] = lowBits;
		System.arraycopy(bytes, 0, message, INDEX_SELF_PACED_QUESTION_COUNT_START, 3);

		return message;
	}
}
