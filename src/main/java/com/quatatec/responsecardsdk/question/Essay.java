/*
 * Supplies fixed values to the Question base: a one-element mode array and a constant type byte,
 * identical for every instance.
 */
package com.quatatec.responsecardsdk.question;

import com.quatatec.responsecardsdk.internal.Question;

/** Essay Question.
 */
public final class Essay extends Question {
    private static final byte[] MODES = { (byte) 0x86 };

    @Override
    protected byte[] getModes() {
        return MODES;
    }

    @Override
    protected byte getByteValue() {
        return (byte) 0xF6;
    }

}
