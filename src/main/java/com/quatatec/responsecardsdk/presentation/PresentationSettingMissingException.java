/*
 * Thrown by Presentation's start, enable methods and support checks when no setting is present.
 */
package com.quatatec.responsecardsdk.presentation;

public final class PresentationSettingMissingException extends RuntimeException {
}
