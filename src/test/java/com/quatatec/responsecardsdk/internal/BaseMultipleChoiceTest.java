/*
 * Checks getResponse through SingleResponseMultipleChoice for each MultipleChoiceType, converting
 * key characters with Character.getNumericValue.
 */
package com.quatatec.responsecardsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quatatec.responsecardsdk.question.MultipleChoiceType;
import com.quatatec.responsecardsdk.question.SingleResponseMultipleChoice;

import org.junit.Test;

public class BaseMultipleChoiceTest {

    /**
     * A new question per call; '?' and ' ' give -1, which getResponse rejects as below 0.
     */
    private static String answer(MultipleChoiceType type, char key) {
        return new SingleResponseMultipleChoice(type).getResponse(Character.getNumericValue(key));
    }

    @Test
    public void alphaKeysGiveLettersWithZeroAsJ() {
        assertEquals("A", answer(MultipleChoiceType.ALPHA, '1'));
        assertEquals("I", answer(MultipleChoiceType.ALPHA, '9'));
        assertEquals("J", answer(MultipleChoiceType.ALPHA, '0'));
    }

    @Test
    public void numericKeysGiveNumbersWithZeroAsTen() {
        assertEquals("3", answer(MultipleChoiceType.NUMERIC, '3'));
        // Under NUMERIC, key 0 is the tenth answer.
        assertEquals("10", answer(MultipleChoiceType.NUMERIC, '0'));
    }

    @Test
    public void zeroBasedKeysGiveTheDigit() {
        assertEquals("0", answer(MultipleChoiceType.NUMERIC_ZERO_BASED, '0'));
        assertEquals("9", answer(MultipleChoiceType.NUMERIC_ZERO_BASED, '9'));
    }

    @Test
    public void nonDigitGivesNoAnswer() {
        // Both keys reach getResponse as -1, so each answer is null.
        assertNull(answer(MultipleChoiceType.ALPHA, '?'));
        assertNull(answer(MultipleChoiceType.NUMERIC, ' '));
    }
}
