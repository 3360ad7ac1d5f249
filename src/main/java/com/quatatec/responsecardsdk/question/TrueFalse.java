/*
 * Multiple-choice question with a fixed mode array and type byte, regardless of the inherited
 * label type.
 */
package com.quatatec.responsecardsdk.question;

/** True / False question.
 */
public final class TrueFalse extends MultipleChoice {
	private static final byte[] MODES = { (byte) 0x8C };
	
	@Override
	protected byte[] getModes() {
		return MODES;
	}

	@Override
	protected String getResponse(int response) {
		String string = null;
		// Only 1 and 2 map to text; any other value yields null.
		switch (response) {
		case 1:
		case 2:
			string = String.valueOf(response);
			break;
		}
		return string;
	}

	@Override
	protected byte getByteValue() {
		return (byte) 0xF3;
	}
}
