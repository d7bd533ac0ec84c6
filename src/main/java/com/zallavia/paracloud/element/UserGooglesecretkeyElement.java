/*
 * Pairs a mail id with a secret key string for one user.
 */
package com.zallavia.paracloud.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class UserGooglesecretkeyElement {

	private String mailId;
	/**
	 * JsonIgnore drops the key from Jackson's JSON in both directions.
	 */
	@JsonIgnore
	private String googleSecretKey;

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getGoogleSecretKey() {
		return googleSecretKey;
	}

	public void setGoogleSecretKey(String googleSecretKey) {
		this.googleSecretKey = googleSecretKey;
	}
}
