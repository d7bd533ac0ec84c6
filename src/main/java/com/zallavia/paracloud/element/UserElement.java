/*
 * Holds a user's name, mail id, a Google secret key string and a super-admin flag that starts
 * false.
 */
package com.zallavia.paracloud.element;

public class UserElement {

	private String userName;
	private String emailId;
	private String googleSecretKey;
	/**
	 * A primitive boolean, so a user that was never set is not a super admin.
	 */
	private boolean superAdmin;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getGoogleSecretKey() {
		return googleSecretKey;
	}

	public void setGoogleSecretKey(String googleSecretKey) {
		this.googleSecretKey = googleSecretKey;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}

	public void setSuperAdmin(boolean superAdmin) {
		this.superAdmin = superAdmin;
	}
}
