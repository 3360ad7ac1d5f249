/*
 * Data holder describing a question through its QuestionType, MultipleChoiceType, a duplicates
 * flag and a response count, all read and written through package-private accessors.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;
import com.quatatec.responsecardsdk.question.MultipleChoiceType;

class RequestQuestion extends TurningJsonObject {
	private QuestionType questionType;
	private MultipleChoiceType multipleChoiceType;
	/**
	 * Defaults to false and responseCount to 0 when their setters are never called.
	 */
	private boolean allowDuplicates;
	private int responseCount;

	QuestionType getQuestionType() {
		return questionType;
	}

	void setQuestionType(QuestionType questionType) {
		this.questionType = questionType;
	}

	MultipleChoiceType getMultipleChoiceType() {
		return multipleChoiceType;
	}

	void setMultipleChoiceType(MultipleChoiceType multipleChoiceType) {
		this.multipleChoiceType = multipleChoiceType;
	}

	boolean isAllowDuplicates() {
		return allowDuplicates;
	}

	void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	int getResponseCount() {
		return responseCount;
	}

	void setResponseCount(int responseCount) {
		this.responseCount = responseCount;
	}

}
