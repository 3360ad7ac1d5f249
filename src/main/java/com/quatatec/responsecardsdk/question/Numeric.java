/*
 * Gives Question a constant one-element mode list and a constant type byte; no instance state
 * changes either.
 */
package com.quatatec.responsecardsdk.question;

import com.quatatec.responsecardsdk.internal.Question;

/** Numeric Question.
 */
public final class Numeric extends Question {
	private static final byte[] MODES = { (byte) 0x78 };
	
	@Override
	protected byte[] getModes() {
		return MODES;
	}

	@Override
	protected byte getByteValue() {
		return (byte) 0xF5;
	}
}
