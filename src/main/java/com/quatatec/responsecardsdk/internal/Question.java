package com.quatatec.responsecardsdk.internal;

/**
 * Base of every question type.
 */
public abstract class Question {

  /**
   * The presentation modes the receiver is switched to for this question.
   *
   * @return the mode bytes.
   */
  protected abstract byte[] getModes();

  /**
   * The byte that describes this question in a self-paced question block.
   *
   * @return the question byte.
   */
  protected abstract byte getByteValue();
}
