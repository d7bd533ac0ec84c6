/*
 * Logs one access to a shared file: the same cloud name, user name, device path and file name
 * strings that SharedFileImage holds, plus an access type and a long time stamp. There is no share
 * id here, so tying an entry to its share relies on those four strings matching.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class SharedFileImageHistory {

	private ObjectId id;
	private String cloudName;
	private String userName;
	private String devicePath;
	private String fileName;
	/**
	 * A free String; nothing here limits it to fixed values.
	 */
	private String accessType;
	private long accessTimeStamp;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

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
