/*
 * Thrown by Presentation.start when no question is set, after the setting check has passed.
 */
package com.quatatec.responsecardsdk.presentation;

public final class PresentationQuestionMissingException extends RuntimeException {
}
