/*
 * Holds one mini cloud name as a single string property that is null until set.
 */
package com.zallavia.paracloud.element;

public class MiniCloudElement {

	private String miniCloudName;

	public String getMiniCloudName() {
		return miniCloudName;
	}

	public void setMiniCloudName(String miniCloudName) {
		this.miniCloudName = miniCloudName;
	}
}
