package com.quatatec.responsecardsdk.question;

/** Single Response Multiple Choice Question.
 */
public final class SingleResponseMultipleChoice extends MultipleChoice {
	private static final byte[] ALPHA_MODES = { (byte) 0x8F };
	private static final byte[] ZERO_BASED_MODES = { (byte) 0x8E, (byte) 0x91 };
	private static final byte[] NUMERIC_MODES = { (byte) 0x8E };
	
	private static final byte ALPHA_TYPE_VALUE = 0x00;
	private static final byte ZERO_BASED_TYPE_VALUE = 0x01;
	private static final byte NUMERIC_TYPE_VALUE = 0x02;
	
	/**
	 * Defaults to 10, the highest value setAnswerChoiceCount accepts.
	 */
	private int answerChoiceCount = 10;
	
	/** Construct an instance with the default label type. */
	public SingleResponseMultipleChoice() {
		super();
	}
	
	/** Construct an instance with the passed in multiple choice label type.
	 * @param type The type of multiple choice label to use.
	 */
	public SingleResponseMultipleChoice(MultipleChoiceType type) {
		super();
		// Only this constructor sets a type; the no-argument one leaves whatever default the base
		// class holds.
		setType(type);
	}

	/** Construct an instance with the passed in multiple choice label type and number of answer choices.
	 * @param type The type of multiple choice label to use.
	 * @param answerChoiceCount The number of answer choices to use.  Range: 1-10.
	 */
	public SingleResponseMultipleChoice(MultipleChoiceType type, int answerChoiceCount) {
		this(type);
		setAnswerChoiceCount(answerChoiceCount);
	}
	
	/** The number of answer choices to allow for this question.  Default: 10
	 * @return The number of answer choices.
	 */
	public int getAnswerChoiceCount() {
		return answerChoiceCount;
	}

	/** Sets The number of answer choices to allow for this question.  Range: 1-10
	 * @param answerChoiceCount The number of answer choices to allow.  Range: 1-10
	 */
	public void setAnswerChoiceCount(int answerChoiceCount) {
	    // Clamped, not rejected, so 0 becomes 1 and 12 becomes 10.
	    if (answerChoiceCount < 1)
	    {
	        answerChoiceCount = 1;
	    }
	    else if (answerChoiceCount > 10)
	    {
	        answerChoiceCount = 10;
	    }
		this.answerChoiceCount = answerChoiceCount;
	}

	@Override
	protected byte[] getModes() {
		byte[] modes = null;
		switch (getType()) {
		case ALPHA:
			modes = ALPHA_MODES;
			break;
		case NUMERIC:
			modes = NUMERIC_MODES;
			break;
		case NUMERIC_ZERO_BASED:
			modes = ZERO_BASED_MODES;
			break;
        default:
            modes = new byte[0];
            break;
		}
		return modes;
	}

	@Override
	protected byte getByteValue() {
		byte typeValue;
		switch (getType()) {
		case ALPHA:
			typeValue = ALPHA_TYPE_VALUE;
			break;
		case NUMERIC:
			typeValue = NUMERIC_TYPE_VALUE;
			break;
		case NUMERIC_ZERO_BASED:
			typeValue = ZERO_BASED_TYPE_VALUE;
			break;
        default:
            typeValue = ALPHA_TYPE_VALUE;
            break;
		}
		// Count in the high nibble, type in the low: 4 choices with NUMERIC gives 0x40 | 0x02 =
		// 0x42.
		return (byte) (typeValue | (byte) (this.answerChoiceCount * 0x10));
	}
}
