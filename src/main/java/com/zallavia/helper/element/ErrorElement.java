/*
 * Carries an error code and message for a response body; BaseController.createErrorElement fills
 * both, and each stays null until set.
 */
package com.zallavia.helper.element;

public class ErrorElement {

	private String errorCode;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
