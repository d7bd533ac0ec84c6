package com.zallavia.helper.exceptions;

/**
 * An error the program reports to its client; the error code is the message it was raised with.
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String errorCode) {
		super(errorCode);
	}

	public String getErrorCode() {
		return getMessage();
	}
}
