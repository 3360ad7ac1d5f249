package com.quatatec.responsecardsdk.question;

/**
 * Multiple Choice Type.
 */
public enum MultipleChoiceType {
    /** Alphabetic multiple choice. */
    ALPHA,
    
    /** Numeric multiple choice starting at 1. */
    NUMERIC,
    
    /** Numeric multiple choice starting at 0. */
    NUMERIC_ZERO_BASED
}
