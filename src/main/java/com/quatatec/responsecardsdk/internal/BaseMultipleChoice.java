package com.quatatec.responsecardsdk.internal;

import com.quatatec.responsecardsdk.question.MultipleChoiceType;

/**
 * Base of the multiple choice questions: maps the key a clicker sent to the answer.
 */
public abstract class BaseMultipleChoice extends Question {
  private static final String ALPHA_ANSWERS = "JABCDEFGHI";

  /** The label type; ALPHA unless setType gives another. */
  protected MultipleChoiceType type = MultipleChoiceType.ALPHA;

  /**
   * Turns a key number (0 to 9) into the answer for this question's type: ALPHA gives "A" for 1
   * and "J" for 0, NUMERIC "1" for 1 and "10" for 0, NUMERIC_ZERO_BASED the digit itself.
   *
   * @param key the key number, as Character.getNumericValue gives it.
   * @return the answer, or null for a key that maps to none.
   */
  protected String getResponse(int key) {
    if (key < 0 || key > 9 || type == null) {
      return null;
    }
    switch (type) {
      case ALPHA:
        return String.valueOf(ALPHA_ANSWERS.charAt(key));
      case NUMERIC:
        return key == 0 ? "10" : String.valueOf(key);
      default:
        return String.valueOf(key);
    }
  }
}
