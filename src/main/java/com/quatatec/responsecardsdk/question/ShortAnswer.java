/*
 * Reports constant values to Question: one shared mode array and a fixed type byte, the same for
 * every instance.
 */
package com.quatatec.responsecardsdk.question;

import com.quatatec.responsecardsdk.internal.Question;

/** Short Answer Question.
 */
public final class ShortAnswer extends Question {
	private static final byte[] MODES = { (byte) 0x94 };

	@Override
	protected byte[] getModes() {
		return MODES;
	}
	
	@Override
	protected byte getByteValue() {
		return (byte) 0xF4;
	}
}
