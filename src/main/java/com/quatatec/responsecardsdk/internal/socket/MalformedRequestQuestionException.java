/*
 * Subclasses Throwable directly, so it is checked, and catch blocks for Exception do not catch it.
 */
package com.quatatec.responsecardsdk.internal.socket;

class MalformedRequestQuestionException extends Throwable {
	protected MalformedRequestQuestionException(String msg) {
		super(msg);
	}
}
