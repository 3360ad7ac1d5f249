/*
 * Data holder pairing a success flag with an optional ErrorMessage.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

class Result extends TurningJsonObject {
	/**
	 * Starts false, so a Result whose setter is never called reports failure.
	 */
	private boolean success = false;
	private ErrorMessage errorMessage;

	boolean isSuccess() {
		return success;
	}
	void setSuccess(boolean success) {
		this.success = success;
	}

	ErrorMessage getErrorMessage() {
		return errorMessage;
	}
	void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}
}
