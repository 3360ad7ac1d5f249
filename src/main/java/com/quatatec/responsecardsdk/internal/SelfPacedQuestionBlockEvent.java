/*
 * Answers a device's request for one block of up to 25 questions. It takes the question list that
 * the question count event stored in QUESTION_LIST_MAP for this device id, and echoes the received
 * range byte in the reply.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.selfpaced.QuestionList;

class SelfPacedQuestionBlockEvent extends SelfPacedEvent {
	private static final int QUESTION_RANGE_SIZE = 25;
	
	private byte questionRange;
	private QuestionList questionList;

	@Override
	public void parse(final byte[]... bytes) {
		final byte[] rawMessage = bytes[0];
		super.parse(rawMessage);

		parseQuestionRange(rawMessage);
	}

	private void parseQuestionRange(final byte[] rawMessage) {
		questionRange = rawMessage[INDEX_SELF_PACED_QUESTION_RANGE];
	}

	@Override
	public void send() {
		questionList = QUESTION_LIST_MAP.get(device.getId());
	}

	@Override
	public byte[] getWriteMessage() {
		final byte[] message = getSelfPacedResponseMessage(SELF_PACED_QUESTION_BLOCK);
		final byte[] questionBlock = getQuestionBlock();

		message[INDEX_SELF_PACED_RESPONSE_QUESTION_RANGE] = questionRange;
		System.arraycopy(questionBlock, 0, message, INDEX_SELF_PACED_QUESTION_BLOCK_START, questionBlock.length);

		return message;
	}

	private byte[] getQuestionBlock() {
		final int questionCount = questionList.getQuestions().size();
		// Subtracting -128 maps the signed range byte upward from 0, so -128 is block 0 at offset
		// 0 and -127 is block 1 at offset 25.
		final int questionOffset = (questionRange - -128) * QUESTION_RANGE_SIZE;
		// Only the last block can be short: with 40 questions and offset 25, 40 < 50, so 40 % 25 =
		// 15 question bytes are sent.
		final int questionBytesLength = (questionCount < (questionOffset + QUESTION_RANGE_SIZE)) ?
				(questionCount % QUESTION_RANGE_SIZE) :
					QUESTION_RANGE_SIZE;
		final byte[] questionBlock = new byte[questionBytesLength];
		
		for(int i = 0; i < questionBlock.length; i++) {
			final Question question = questionList.getQuestions().get(questionOffset + i);
			questionBlock[i] = question.getByteValue();
		}
		
		return questionBlock;
	}
}
