/*
 * Holds one directory user's name, mail, organizational unit and five default policy names as a
 * mutable bean with no logic; every field is null until its setter runs.
 */
package com.zallavia.paracloud.element;

public class LdapUserElement {

	private String userName;
	private String emailId;
	/**
	 * Spelled organizationUnit here, while the Person filled by LdapService uses
	 * setOrganizationalUnit, so moving values between the two means mapping the names by hand.
	 */
	private String organizationUnit;
	private String defaultPolicy;
	private String defaultSyncPolicy;
	private String defaultO365Policy;
	/**
	 * The Gmail and Gdrive policy fields have the same names as the CloudConfig settings
	 * defaultGmailPolicy and defaultGdrivePolicyName, but nothing here reads CloudConfig.
	 */
	private String defaultGmailPolicy;
	private String defaultGdrivePolicyName;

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

	public String getOrganizationUnit() {
		return organizationUnit;
	}

	public void setOrganizationUnit(String organizationUnit) {
		this.organizationUnit = organizationUnit;
	}

	public String getDefaultPolicy() {
		return defaultPolicy;
	}

	public void setDefaultPolicy(String defaultPolicy) {
		this.defaultPolicy = defaultPolicy;
	}

	public String getDefaultSyncPolicy() {
		return defaultSyncPolicy;
	}

	public void setDefaultSyncPolicy(String defaultSyncPolicy) {
		this.defaultSyncPolicy = defaultSyncPolicy;
	}

	public String getDefaultO365Policy() {
		return defaultO365Policy;
	}

	public void setDefaultO365Policy(String defaultO365Policy) {
		this.defaultO365Policy = defaultO365Policy;
	}

	public String getDefaultGmailPolicy() {
		return defaultGmailPolicy;
	}

	public void setDefaultGmailPolicy(String defaultGmailPolicy) {
		this.defaultGmailPolicy = defaultGmailPolicy;
	}

	public String getDefaultGdrivePolicyName() {
		return defaultGdrivePolicyName;
	}

	public void setDefaultGdrivePolicyName(String defaultGdrivePolicyName) {
		this.defaultGdrivePolicyName = defaultGdrivePolicyName;
	}
}
