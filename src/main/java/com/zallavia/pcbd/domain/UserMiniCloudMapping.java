/*
 * Links a user to a mini cloud by name strings within one cloud id, one document per pairing.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Gives one user access to one mini cloud.
 */
@Document
public class UserMiniCloudMapping {

	private ObjectId id;
	private int cloudId;
	/**
	 * Holds the mini cloud's name, not its id, so renaming a MiniCloud leaves this mapping holding
	 * the old name.
	 */
	private String miniCloudName;
	private String userName;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getMiniCloudName() {
		return miniCloudName;
	}

	public void setMiniCloudName(String miniCloudName) {
		this.miniCloudName = miniCloudName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
