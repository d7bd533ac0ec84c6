/*
 * Holds one name; embedded in Cloud's list, with no id or @Document of its own.
 */
package com.zallavia.pcbd.domain;

public class CloudCustomisableDetails {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
