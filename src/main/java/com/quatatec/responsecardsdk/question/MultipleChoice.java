package com.quatatec.responsecardsdk.question;

import com.quatatec.responsecardsdk.internal.BaseMultipleChoice;

/** Base class for both T1 and T5 style multiple choice questions.
 * 
 */
public abstract class MultipleChoice extends BaseMultipleChoice {
	
	/** The type of Multiple Choice label type to use.
	 * @return The type of Multiple Choice label type to use.
	 */
	public MultipleChoiceType getType() {
		// type is inherited from BaseMultipleChoice, where it defaults to ALPHA.
		return type;
	}
	/** Sets the type of Multiple Choice label to use.
	 * @param type The type of question to use.
	 */
	public void setType(MultipleChoiceType type) {
		// No validation; a null type later makes the switch in subclasses throw
		// NullPointerException.
		this.type = type;
	}
}
