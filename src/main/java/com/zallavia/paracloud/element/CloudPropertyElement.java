/*
 * Wraps a single string property with a getter and setter; it stays null until
 * setCppProvisioningEmailId is called.
 */
package com.zallavia.paracloud.element;

public class CloudPropertyElement {

	private String cppProvisioningEmailId;

	public String getCppProvisioningEmailId() {
		return cppProvisioningEmailId;
	}

	public void setCppProvisioningEmailId(String cppProvisioningEmailId) {
		this.cppProvisioningEmailId = cppProvisioningEmailId;
	}
}
