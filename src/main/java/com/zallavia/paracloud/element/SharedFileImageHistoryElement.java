/*
 * Records one access to a shared file: the cloud, user, device path and file, the kind of access
 * as free text, and when it happened.
 */
package com.zallavia.paracloud.element;

public class SharedFileImageHistoryElement {

	private String cloudName;
	private String userName;
	private String devicePath;
	private String fileName;
	private String accessType;
	/**
	 * A primitive long, so a record that was never set reads 0; the value is stored exactly as
	 * given, with no unit conversion.
	 */
	private long accessTimeStamp;

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public long getAccessTimeStamp() {
		return accessTimeStamp;
	}

	public void setAccessTimeStamp(long accessTimeStamp) {
		this.accessTimeStamp = accessTimeStamp;
	}
}
