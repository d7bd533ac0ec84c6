/*
 * Maps one share of a file to a MongoDB document: who shared what (cloud name, user, device path,
 * file name, device UUID), when, until when, and the access options, password and secret data that
 * go with it. Every field is a plain value with no logic, so all rules on them live in callers.
 * ExternalRestoreFileImage inherits all of these fields, so a field added here also appears in its
 * documents, which go to that class's own collection.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A share link or in-app share of a file, found by its id or by its four keys.
 */
@Document
public class SharedFileImage {

	/**
	 * Null before the first save, when MongoDB assigns it; UsersSharedFile stores an ObjectId of
	 * this type under sharedFileImageId.
	 */
	private ObjectId id;
	/**
	 * A raw ObjectId of the same type as BackUpImage's id, not a DBRef, so the image is not loaded
	 * with the share and nothing here reacts if the image is deleted.
	 */
	private ObjectId backupImageId;
	/**
	 * The share carries its cloud as a name String, while most other types here carry the int
	 * cloudId.
	 */
	private String cloudName;
	private String userName;
	private String devicePath;
	private String fileName;
	private String miniCloudName;
	private String deviceUUID;
	/**
	 * Stored as a long, unlike the String sharedTimeStamp in BackUpImage and ConsolidatedImage.
	 */
	private long sharedTimeStamp;
	/**
	 * validUntil and enableValidity are stored as set; nothing here compares validUntil to the
	 * clock or to the flag.
	 */
	private long validUntil;
	private boolean view;
	private boolean download;
	private boolean enableValidity;
	private boolean sharedForDownload;
	private boolean passwordProtected;
	/**
	 * Holds whatever string the caller sets; no hashing happens here, and passwordProtected is a
	 * separate flag, not derived from this field.
	 */
	private String passwordHash;
	private boolean googleAuthIsEnabled;
	private String secretkey;
	private boolean linkExpiryAlertsEnabled;
	private boolean twoWayShareEnabled;
	/**
	 * Four strings stored as given; nothing here derives them or makes them unique.
	 */
	private String key12;
	private String key14;
	private String key18;
	private String key20;
	/**
	 * A single String, not a list, so several ids must be packed and unpacked by the caller in a
	 * format this class does not fix.
	 */
	private String sharedBackupImageIds;
	/**
	 * Names a collection as a String, stored as given.
	 */
	private String destinationCollection;
	private boolean shareLatestVersion;
	/**
	 * A single String, not a list of addresses.
	 */
	private String toEmailList;
	private String downloadLink;
	private String productType;
	private String timeZone;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public ObjectId getBackupImageId() {
		return backupImageId;
	}

	public void setBackupImageId(ObjectId backupImageId) {
		this.backupImageId = backupImageId;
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

	public String getMiniCloudName() {
		return miniCloudName;
	}

	public void setMiniCloudName(String miniCloudName) {
		this.miniCloudName = miniCloudName;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public long getSharedTimeStamp() {
		return sharedTimeStamp;
	}

	public void setSharedTimeStamp(long sharedTimeStamp) {
		this.sharedTimeStamp = sharedTimeStamp;
	}

	public long getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(long validUntil) {
		this.validUntil = validUntil;
	}

	public boolean isView() {
		return view;
	}

	public void setView(boolean view) {
		this.view = view;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isEnableValidity() {
		return enableValidity;
	}

	public void setEnableValidity(boolean enableValidity) {
		this.enableValidity = enableValidity;
	}

	public boolean isSharedForDownload() {
		return sharedForDownload;
	}

	public void setSharedForDownload(boolean sharedForDownload) {
		this.sharedForDownload = sharedForDownload;
	}

	public boolean isPasswordProtected() {
		return passwordProtected;
	}

	public void setPasswordProtected(boolean passwordProtected) {
		this.passwordProtected = passwordProtected;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public boolean isGoogleAuthIsEnabled() {
		return googleAuthIsEnabled;
	}

	public void setGoogleAuthIsEnabled(boolean googleAuthIsEnabled) {
		this.googleAuthIsEnabled = googleAuthIsEnabled;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

	public boolean isLinkExpiryAlertsEnabled() {
		return linkExpiryAlertsEnabled;
	}

	public void setLinkExpiryAlertsEnabled(boolean linkExpiryAlertsEnabled) {
		this.linkExpiryAlertsEnabled = linkExpiryAlertsEnabled;
	}

	public boolean isTwoWayShareEnabled() {
		return twoWayShareEnabled;
	}

	public void setTwoWayShareEnabled(boolean twoWayShareEnabled) {
		this.twoWayShareEnabled = twoWayShareEnabled;
	}

	public String getKey12() {
		return key12;
	}

	public void setKey12(String key12) {
		this.key12 = key12;
	}

	public String getKey14() {
		return key14;
	}

	public void setKey14(String key14) {
		this.key14 = key14;
	}

	public String getKey18() {
		return key18;
	}

	public void setKey18(String key18) {
		this.key18 = key18;
	}

	public String getKey20() {
		return key20;
	}

	public void setKey20(String key20) {
		this.key20 = key20;
	}

	public String getSharedBackupImageIds() {
		return sharedBackupImageIds;
	}

	public void setSharedBackupImageIds(String sharedBackupImageIds) {
		this.sharedBackupImageIds = sharedBackupImageIds;
	}

	public String getDestinationCollection() {
		return destinationCollection;
	}

	public void setDestinationCollection(String destinationCollection) {
		this.destinationCollection = destinationCollection;
	}

	public boolean isShareLatestVersion() {
		return shareLatestVersion;
	}

	public void setShareLatestVersion(boolean shareLatestVersion) {
		this.shareLatestVersion = shareLatestVersion;
	}

	public String getToEmailList() {
		return toEmailList;
	}

	public void setToEmailList(String toEmailList) {
		this.toEmailList = toEmailList;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
