/*
 * Decodes a device's answer to one question and hands it to the self-paced listener. The question
 * number byte becomes a zero-based index into the question list stored for the device id. The
 * response bytes are mapped to text, and for multiple choice questions each digit is looked up as
 * a choice.
 */
package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.selfpaced.QuestionList;

import java.util.Arrays;

class SelfPacedResponseReceivedEvent extends SelfPacedEvent {
	private int questionIndex;
	private Response response;
	
	public int getQuestionIndex() {
		return questionIndex;
	}

	public Response getResponse() {
		return response;
	}

	@Override
	public void parse(final byte[]... bytes) {
		final byte[] rawMessage = bytes[0];
		super.parse(rawMessage);

		parseQuestionIndex(rawMessage);
		parseResponse(rawMessage);
	}

	private void parseQuestionIndex(final byte[] rawMessage) {
		// The device counts questions from 1, so question number 1 becomes index 0.
		questionIndex = hexByteToInt(rawMessage[INDEX_SELF_PACED_QUESTION_NUMBER]) - 1;
	}

	private void parseResponse(final byte[] rawMessage) {
		final byte[] responseBytes = Arrays.copyOfRange(rawMessage, INDEX_SELF_PACED_QUESTION_RESPONSE_START,
				INDEX_SELF_PACED_QUESTION_RESPONSE_END);
		final QuestionList list = QUESTION_LIST_MAP.get(device.getId());
		response = getResponse(responseBytes, list.getQuestions().get(questionIndex));
		response.setDevice(device);
		response.setQuestionIndex(questionIndex);
	}

	/**
	 * Convert the responseBytes to the responses based on the question.
	 */
	protected static Response getResponse(final byte[] responseBytes, final Question question) {
		// After trimming, an empty answer, or an answer to a question that is not multiple choice,
		// is kept as plain text in the response.
		final String convertedResponse = ResponseCharacterMapConverter.convertResponse(responseBytes).trim();
		final Response response = new Response();
		response.setRawResponse(convertedResponse);
		
		if (!convertedResponse.isEmpty() && question instanceof BaseMultipleChoice) {
			final BaseMultipleChoice mcq = (BaseMultipleChoice)question;
			
			if(convertedResponse.length() == 1) {
				response.setResponse(mcq.getResponse(Integer.parseInt(convertedResponse)));
			}
			else {
				final StringBuilder responseString = new StringBuilder();
				for (int i = 0; i < response.getRawResponse().length(); i++) {
					// Each character is read as a digit and mapped to its choice, so "13" becomes
					// choice 1 and choice 3 joined by a comma; the trailing comma is removed
					// below.
					responseString.append(mcq.getResponse(Character.getNumericValue(convertedResponse.charAt(i)))).append(',');
				}
	
				response.setResponse(responseString.substring(0, responseString.length() - 1));
			}
		}
		else {
			response.setResponse(convertedResponse);
		}
		
		return response;
	}

	@Override
	public void send() {
		HidReceiver.getSelfPacedListener().responseReceivedEvent(response);
	}

}
