/*
 * Records that a share was given to a user within a cloud id, pointing at the share by ObjectId
 * and noting when.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class UsersSharedFile {

	private ObjectId id;
	private int cloudId;
	private String userName;
	/**
	 * A raw ObjectId, not a DBRef, so the share is not loaded with this document, and deleting the
	 * share leaves this one in place.
	 */
	private ObjectId sharedFileImageId;
	/**
	 * Stored under sharedTimestamp with a lower-case t, while SharedFileImage uses
	 * sharedTimeStamp; a query written for one key does not match the other.
	 */
	private long sharedTimestamp;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public ObjectId getSharedFileImageId() {
		return sharedFileImageId;
	}

	public void setSharedFileImageId(ObjectId sharedFileImageId) {
		this.sharedFileImageId = sharedFileImageId;
	}

	public long getSharedTimestamp() {
		return sharedTimestamp;
	}

	public void setSharedTimestamp(long sharedTimestamp) {
		this.sharedTimestamp = sharedTimestamp;
	}
}
