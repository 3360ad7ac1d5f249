package com.quatatec.responsecardsdk.question;

/** Multiple Response Multiple Choice Question.
 */
public final class MultipleResponseMultipleChoice extends MultipleChoice {
	/**
	 * Each mode table lists the bytes returned by getModes for one label type and duplicate
	 * setting; allowing duplicates adds 0x92 to the matching no-duplicates table.
	 */
	private static final byte[] ALPHA_ALLOW_DUPLICATES_MODES = { (byte) 0x89, (byte) 0x92 };
	private static final byte[] ZERO_BASED_ALLOW_DUPLICATES_MODES = { (byte) 0x8A, (byte) 0x91, (byte) 0x92 };
	private static final byte[] NUMERIC_ALLOW_DUPLICATES_MODES = { (byte) 0x8A, (byte) 0x92 };
	private static final byte[] ALPHA_NO_DUPLICATES_MODES = { (byte) 0x89 };
	private static final byte[] ZERO_BASED_NO_DUPLICATES_MODES = { (byte) 0x8A, (byte) 0x91 };
	private static final byte[] NUMERIC_NO_DUPLICATES_MODES = { (byte) 0x8A };
	
	/**
	 * Low-nibble type codes; getByteValue ORs the response count into the high nibble.
	 */
	private static final byte ZERO_BASED_ALLOW_DUPLICATES_TYPE_VALUE = 0x07;
	private static final byte NUMERIC_ALLOW_DUPLICATES_TYPE_VALUE = 0x08;
	private static final byte ZERO_BASED_NO_DUPLICATES_TYPE_VALUE = 0x09;
	private static final byte NUMERIC_NO_DUPLICATES_TYPE_VALUE = 0x0A;
	private static final byte ALPHA_ALLOW_DUPLICATES_TYPE_VALUE = 0x0B;
	private static final byte ALPHA_NO_DUPLICATES_TYPE_VALUE = 0x0C;

    /**
     * Defaults to 2, the lowest value setResponseCount accepts.
     */
    private int responseCount = 2;
    private boolean allowDuplicates;
    
    /** Construct an instance with defaults of Alpha, no duplicates, and 2 responses. */
    public MultipleResponseMultipleChoice() {
        setType(MultipleChoiceType.ALPHA);
        this.allowDuplicates = false;
    }
    
    /** Constructs an instance with the given label type and duplicate setting.
     * @param type The type of label which should be used.
     * @param allowDuplicates Whether or not to allow duplicates.
     */
    public MultipleResponseMultipleChoice(MultipleChoiceType type, boolean allowDuplicates) {
        setType(type);
        this.allowDuplicates = allowDuplicates;
    }

    /** Constructs an instance with the given label type, duplicate setting and response count.
     * @param type The type of label which should be used.
     * @param allowDuplicates Whether or not to allow duplicates.
     * @param responseCount The number of responses.  Range: 2-10.
     */
	public MultipleResponseMultipleChoice(MultipleChoiceType type, boolean allowDuplicates, int responseCount) {
		// Type and duplicates are set first, then the count is clamped by setResponseCount.
		this(type, allowDuplicates);
		setResponseCount(responseCount);
	}

	/** Whether or not responses of the same letter / number will be allowed.
	 * @return Whether or not responses of the same letter / number will be allowed.
	 */
	public boolean isAllowDuplicates() {
		return allowDuplicates;
	}

	/** Sets whether or not responses of the same letter / number will be allowed.
	 * @param allowDuplicates Whether or not responses of the same letter / number will be allowed.
	 */
	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	/** Returns the number of responses.
	 * @return The number of responses.
	 */
	public int getResponseCount() {
		return responseCount;
	}
	
	/** Sets the number of responses.  Range: 2-10.
	 * @param responseCount The number of responses to allow.  Range: 2-10.
	 */
	public void setResponseCount(int responseCount) {
	    // Out-of-range counts are clamped rather than rejected, so 0 becomes 2 and 15 becomes 10.
	    if (responseCount < 2)
	    {
	        responseCount = 2;
	    }
	    else if (responseCount > 10)
	    {
	        responseCount = 10;
	    }
		this.responseCount = responseCount;
	}

	/**
	 * Returns one of the shared static tables, never a copy; an unknown type yields an empty
	 * array. A null type throws NullPointerException from the switch.
	 */
	@Override
	protected byte[] getModes() {
		byte[] modes = null;
		if (isAllowDuplicates()) {
			switch (getType()) {
			case ALPHA:
				modes = ALPHA_ALLOW_DUPLICATES_MODES;
				break;
			case NUMERIC:
				modes = NUMERIC_ALLOW_DUPLICATES_MODES;
				break;
			case NUMERIC_ZERO_BASED:
				modes = ZERO_BASED_ALLOW_DUPLICATES_MODES;
				break;
			default:
			    modes = new byte[0];
			    break;
			}
		} else {
			switch (getType()) {
			case ALPHA:
				modes = ALPHA_NO_DUPLICATES_MODES;
				break;
			case NUMERIC:
				modes = NUMERIC_NO_DUPLICATES_MODES;
				break;
			case NUMERIC_ZERO_BASED:
				modes = ZERO_BASED_NO_DUPLICATES_MODES;
				break;
            default:
                modes = new byte[0];
                break;
			}
		}
		return modes;
	}

	/**
	 * Unknown types fall back to the ALPHA code for the current duplicate setting.
	 */
	@Override
	protected byte getByteValue() {
		byte typeValue;
        if (isAllowDuplicates()) {
            switch (getType()) {
            case ALPHA:
                typeValue = ALPHA_ALLOW_DUPLICATES_TYPE_VALUE;
                break;
            case NUMERIC:
                typeValue = NUMERIC_ALLOW_DUPLICATES_TYPE_VALUE;
                break;
            case NUMERIC_ZERO_BASED:
                typeValue = ZERO_BASED_ALLOW_DUPLICATES_TYPE_VALUE;
                break;
            default:
                typeValue = ALPHA_ALLOW_DUPLICATES_TYPE_VALUE;
                break;
            }
        } else {
            switch (getType()) {
            case ALPHA:
                typeValue = ALPHA_NO_DUPLICATES_TYPE_VALUE;
                break;
            case NUMERIC:
                typeValue = NUMERIC_NO_DUPLICATES_TYPE_VALUE;
                break;
            case NUMERIC_ZERO_BASED:
                typeValue = ZERO_BASED_NO_DUPLICATES_TYPE_VALUE;
                break;
            default:
                typeValue = ALPHA_NO_DUPLICATES_TYPE_VALUE;
                break;
            }
        }
        // The count goes into the high nibble: 3 responses with NUMERIC and no duplicates gives
        // 0x30 | 0x0A = 0x3A. A count of 10 gives 0xA0, so the result is negative as a signed
        // byte.
        return (byte) (typeValue | (byte) (this.responseCount * 0x10));
	}
}
