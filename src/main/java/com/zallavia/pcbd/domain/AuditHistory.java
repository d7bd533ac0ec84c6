/*
 * Holds one audit entry, persisted as a MongoDB document through @Document in the collection named
 * after the class by default. Spring maps each private field to a document field of the same name,
 * and the getters and setters only read and write those fields. AuditHistoryDao overwrites cloudId
 * and cloudName at save time, so values set earlier on those two fields do not survive a save.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class AuditHistory {

	/**
	 * Null until the first save, when one is assigned; a later save then replaces the stored
	 * document with that id.
	 */
	private ObjectId id;
	private int cloudId;
	private String cloudName;
	private String action;
	private String actionByUserName;
	private String actionOnObject;
	private String actionUsingObject;
	private long timestamp;
	private int actionType;
	private String additionalInfo;
	/**
	 * Both miniCloud and miniCloudName are stored as given, and nothing in this class keeps them
	 * consistent with each other.
	 */
	private boolean miniCloud;
	private String miniCloudName;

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

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionByUserName() {
		return actionByUserName;
	}

	public void setActionByUserName(String actionByUserName) {
		this.actionByUserName = actionByUserName;
	}

	public String getActionOnObject() {
		return actionOnObject;
	}

	public void setActionOnObject(String actionOnObject) {
		this.actionOnObject = actionOnObject;
	}

	public String getActionUsingObject() {
		return actionUsingObject;
	}

	public void setActionUsingObject(String actionUsingObject) {
		this.actionUsingObject = actionUsingObject;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public boolean isMiniCloud() {
		return miniCloud;
	}

	public void setMiniCloud(boolean miniCloud) {
		this.miniCloud = miniCloud;
	}

	public String getMiniCloudName() {
		return miniCloudName;
	}

	public void setMiniCloudName(String miniCloudName) {
		this.miniCloudName = miniCloudName;
	}
}
