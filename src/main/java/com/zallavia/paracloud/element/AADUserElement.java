/*
 * Carries one account's principal name, mail address, product type and three default policy names
 * as plain get/set properties. Nothing is validated or derived, and every field starts null until
 * it is set.
 */
package com.zallavia.paracloud.element;

public class AADUserElement {

	/**
	 * The principal name and the mail are stored separately, and neither is filled from the other.
	 */
	private String userPrincipalName;
	private String mail;
	private String productType;
	private String defaultSyncPolicy;
	private String defaultOdbPolicy;
	private String defaultPolicy;

	public String getUserPrincipalName() {
		return userPrincipalName;
	}

	public void setUserPrincipalName(String userPrincipalName) {
		this.userPrincipalName = userPrincipalName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getDefaultSyncPolicy() {
		return defaultSyncPolicy;
	}

	public void setDefaultSyncPolicy(String defaultSyncPolicy) {
		this.defaultSyncPolicy = defaultSyncPolicy;
	}

	public String getDefaultOdbPolicy() {
		return defaultOdbPolicy;
	}

	public void setDefaultOdbPolicy(String defaultOdbPolicy) {
		this.defaultOdbPolicy = defaultOdbPolicy;
	}

	public String getDefaultPolicy() {
		return defaultPolicy;
	}

	public void setDefaultPolicy(String defaultPolicy) {
		this.defaultPolicy = defaultPolicy;
	}
}
