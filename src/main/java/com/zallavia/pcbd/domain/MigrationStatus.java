/*
 * Records, per user and cloud id, whether that user was migrated, by whom, when and why, as one
 * document in its own collection.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class MigrationStatus {

	private ObjectId id;
	private int cloudId;
	private String userName;
	private String emailId;
	/**
	 * Defaults to false, so a document without the key reads as not migrated.
	 */
	private boolean migrated;
	/**
	 * User also has a migratedBy String; nothing here keeps the two in step.
	 */
	private String migratedBy;
	/**
	 * Stored under the key migratededTimestamp exactly as spelled; queries must use that spelling
	 * to match.
	 */
	private long migratededTimestamp;
	private String reason;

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

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public boolean isMigrated() {
		return migrated;
	}

	public void setMigrated(boolean migrated) {
		this.migrated = migrated;
	}

	public String getMigratedBy() {
		return migratedBy;
	}

	public void setMigratedBy(String migratedBy) {
		this.migratedBy = migratedBy;
	}

	public long getMigratededTimestamp() {
		return migratededTimestamp;
	}

	public void setMigratededTimestamp(long migratededTimestamp) {
		this.migratededTimestamp = migratededTimestamp;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
