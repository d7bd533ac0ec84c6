/*
 * Plain holder of a full name, email id and organizational unit; unlike the other types here, it
 * has neither an id nor @Document.
 */
package com.zallavia.pcbd.domain;

public class Person {

	private String fullName;
	private String emailId;
	private String organizationalUnit;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getOrganizationalUnit() {
		return organizationalUnit;
	}

	public void setOrganizationalUnit(String organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}
}
