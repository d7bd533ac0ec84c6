/*
 * Maps one user account within a cloud id: names, login and secret strings, policy names per
 * service, role flags and feature flags. All fields are plain values with no logic.
 * AuthorizationTokens refers to this document through a DBRef, so a User must be saved and have an
 * id before a token can point to it.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class User {

	/**
	 * Null until the first save, when MongoDB assigns it.
	 */
	private ObjectId id;
	private int cloudId;
	private String userName;
	/**
	 * setUserName does not touch this field: setting userName to "UserA" leaves userNameLowerCase
	 * as it was until setUserNameLowerCase("usera") is called, so callers must set both.
	 */
	private String userNameLowerCase;
	private String emailId;
	private String displayName;
	private String aadLoginId;
	/**
	 * passwdHash and googleSecretKey are stored exactly as set; this class neither hashes nor
	 * encrypts anything.
	 */
	private String passwdHash;
	private String googleSecretKey;
	/**
	 * Each policy name is a plain String for a different service; nothing here checks that a
	 * policy by that name exists. SyncPolicyDao finds a SyncPolicy by cloud id and policy name.
	 */
	private String syncPolicyName;
	private String backupPolicyName;
	private String o365PolicyName;
	private String gmailPolicyName;
	private String gdrivePolicyName;
	/**
	 * A collection name as a String; MiniCloud has a field of the same name, and nothing here
	 * keeps them equal.
	 */
	private String syncDestinationCollection;
	/**
	 * Every boolean here defaults to false, so a document missing any of these keys reads back
	 * false for it.
	 */
	private boolean admin;
	private boolean superAdmin;
	private boolean guest;
	private boolean active;
	private boolean backupEnabled;
	private boolean syncEnabled;
	private boolean odbBackupEnabled;
	private boolean exchangeBackupEnabled;
	private boolean sharepointBackupEnabled;
	private boolean gmailBackupEnabled;
	private boolean gdriveBackupEnabled;
	private boolean firstLogin;
	/**
	 * Separate from MigrationStatus.migratedBy; any agreement between them is up to callers.
	 */
	private String migratedBy;
	private String securityRecoveryKey;
	/**
	 * A String, unlike the long times elsewhere, so MongoDB compares and sorts it as text: "9"
	 * sorts after "10".
	 */
	private String createdTimestamp;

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

	public String getUserNameLowerCase() {
		return userNameLowerCase;
	}

	public void setUserNameLowerCase(String userNameLowerCase) {
		this.userNameLowerCase = userNameLowerCase;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAadLoginId() {
		return aadLoginId;
	}

	public void setAadLoginId(String aadLoginId) {
		this.aadLoginId = aadLoginId;
	}

	public String getPasswdHash() {
		return passwdHash;
	}

	public void setPasswdHash(String passwdHash) {
		this.passwdHash = passwdHash;
	}

	public String getGoogleSecretKey() {
		return googleSecretKey;
	}

	public void setGoogleSecretKey(String googleSecretKey) {
		this.googleSecretKey = googleSecretKey;
	}

	public String getSyncPolicyName() {
		return syncPolicyName;
	}

	public void setSyncPolicyName(String syncPolicyName) {
		this.syncPolicyName = syncPolicyName;
	}

	public String getSyncDestinationCollection() {
		return syncDestinationCollection;
	}

	public void setSyncDestinationCollection(String syncDestinationCollection) {
		this.syncDestinationCollection = syncDestinationCollection;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}

	public void setSuperAdmin(boolean superAdmin) {
		this.superAdmin = superAdmin;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isBackupEnabled() {
		return backupEnabled;
	}

	public void setBackupEnabled(boolean backupEnabled) {
		this.backupEnabled = backupEnabled;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getMigratedBy() {
		return migratedBy;
	}

	public void setMigratedBy(String migratedBy) {
		this.migratedBy = migratedBy;
	}

	public String getSecurityRecoveryKey() {
		return securityRecoveryKey;
	}

	public void setSecurityRecoveryKey(String securityRecoveryKey) {
		this.securityRecoveryKey = securityRecoveryKey;
	}

	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(String createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getBackupPolicyName() {
		return backupPolicyName;
	}

	public void setBackupPolicyName(String backupPolicyName) {
		this.backupPolicyName = backupPolicyName;
	}

	public String getO365PolicyName() {
		return o365PolicyName;
	}

	public void setO365PolicyName(String o365PolicyName) {
		this.o365PolicyName = o365PolicyName;
	}

	public String getGmailPolicyName() {
		return gmailPolicyName;
	}

	public void setGmailPolicyName(String gmailPolicyName) {
		this.gmailPolicyName = gmailPolicyName;
	}

	public String getGdrivePolicyName() {
		return gdrivePolicyName;
	}

	public void setGdrivePolicyName(String gdrivePolicyName) {
		this.gdrivePolicyName = gdrivePolicyName;
	}

	public boolean isOdbBackupEnabled() {
		return odbBackupEnabled;
	}

	public void setOdbBackupEnabled(boolean odbBackupEnabled) {
		this.odbBackupEnabled = odbBackupEnabled;
	}

	public boolean isExchangeBackupEnabled() {
		return exchangeBackupEnabled;
	}

	public void setExchangeBackupEnabled(boolean exchangeBackupEnabled) {
		this.exchangeBackupEnabled = exchangeBackupEnabled;
	}

	public boolean isSharepointBackupEnabled() {
		return sharepointBackupEnabled;
	}

	public void setSharepointBackupEnabled(boolean sharepointBackupEnabled) {
		this.sharepointBackupEnabled = sharepointBackupEnabled;
	}

	public boolean isGmailBackupEnabled() {
		return gmailBackupEnabled;
	}

	public void setGmailBackupEnabled(boolean gmailBackupEnabled) {
		this.gmailBackupEnabled = gmailBackupEnabled;
	}

	public boolean isGdriveBackupEnabled() {
		return gdriveBackupEnabled;
	}

	public void setGdriveBackupEnabled(boolean gdriveBackupEnabled) {
		this.gdriveBackupEnabled = gdriveBackupEnabled;
	}
}
