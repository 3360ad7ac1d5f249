/*
 * Lists six question kinds that a RequestQuestion can carry.
 */
package com.quatatec.responsecardsdk.internal.socket;

enum QuestionType {
	MULTIPLE_CHOICE_SINGLE(),
	MULTIPLE_CHOICE_MULTIPLE(),
	TRUE_FALSE,
	NUMERIC,
	SHORT_ANSWER,
	ESSAY
}
