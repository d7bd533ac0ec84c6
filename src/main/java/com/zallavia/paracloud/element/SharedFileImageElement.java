/*
 * Describes one shared file or backup image as a mutable bean: who shared what from which device,
 * how long the share stays valid, which protections apply, mail text and recipients, and per-user
 * secret keys. The class only stores values, and no setter checks, converts or combines them.
 * Rules such as what validUntil means, or when a password hash must be present, therefore live in
 * the code that fills it. Primitive fields default to 0 or false, and every object field defaults
 * to null.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class SharedFileImageElement {

	private String id;
	private String backupId;
	private String cloudName;
	private String userName;
	private String devicePath;
	private String fileName;
	private String miniCloudName;
	private String deviceUUID;
	/**
	 * Two long timestamps sit beside the String sharedTimeDate, and none is derived from another,
	 * so a caller that changes one has to update the others itself.
	 */
	private long sharedTimeStamp;
	private long validUntil;
	/**
	 * The fields keep the is prefix, but their accessors are isView/setView and
	 * isDownload/setDownload, so the JavaBeans property names are view and download.
	 */
	private boolean isView;
	private boolean isDownload;
	/**
	 * enableValidity is a separate switch from validUntil. Nothing here ties the two, so
	 * validUntil keeps its value, 0 by default, even when the switch is false.
	 */
	private boolean enableValidity;
	private boolean sharedForDownload;
	/**
	 * passwordProtected and passwordHash are set independently; no hash is computed here, and
	 * setting the flag to true does not fill the hash.
	 */
	private boolean passwordProtected;
	private String passwordHash;
	/**
	 * The getter is isGoogleAuthIsEnabled, which gives the property name googleAuthIsEnabled with
	 * the doubled Is kept.
	 */
	private boolean googleAuthIsEnabled;
	/**
	 * A single secretkey string here, while userGooglesecretkeyElement below holds a list of mail
	 * and key pairs; this class does not link the two.
	 */
	private String secretkey;
	private boolean linkExpiryAlertsEnabled;
	private boolean twoWayShareEnabled;
	/**
	 * Stored and returned unchanged; this class gives these four strings no meaning.
	 */
	private String key12;
	private String key14;
	private String key18;
	private String key20;
	/**
	 * Held as a single String rather than a List, unlike userShareList.
	 */
	private String sharedBackupImageIds;
	private String destinationCollection;
	private boolean shareLatestVersion;
	/**
	 * toEmailList is also one String, while userShareList further down is a List of strings; they
	 * are separate fields, and neither fills the other.
	 */
	private String toEmailList;
	private String downloadLink;
	private String productType;
	/**
	 * The time zone is free text; nothing here parses or checks it.
	 */
	private String timeZone;
	/**
	 * A primitive flag with isBackup/setBackup, so a share that was never set reads false.
	 */
	private boolean backup;
	private String shareKey;
	private String sharedTimeDate;
	/**
	 * Here size is a long, whereas FileRevisionElement keeps size as a String.
	 */
	private long size;
	/**
	 * Despite URL in its name, this is a boolean flag with the accessors isSasURL and setSasURL.
	 */
	private boolean sasURL;
	private String fileSysPath;
	private String thumbnailPath;
	private String gatewayName;
	private String sharedBy;
	private String deviceId;
	private String deviceName;
	private String emailMessage;
	private String emailSubject;
	/**
	 * The setter keeps the caller's list reference, so adding to that list afterwards changes what
	 * getUserShareList returns.
	 */
	private List<String> userShareList;
	/**
	 * Each UserGooglesecretkeyElement has its key marked JsonIgnore, so when this bean is written
	 * with Jackson the list shows only mail ids.
	 */
	private List<UserGooglesecretkeyElement> userGooglesecretkeyElement;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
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
		return isView;
	}

	public void setView(boolean view) {
		this.isView = view;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean download) {
		this.isDownload = download;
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

	public boolean isBackup() {
		return backup;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	public String getSharedTimeDate() {
		return sharedTimeDate;
	}

	public void setSharedTimeDate(String sharedTimeDate) {
		this.sharedTimeDate = sharedTimeDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isSasURL() {
		return sasURL;
	}

	public void setSasURL(boolean sasURL) {
		this.sasURL = sasURL;
	}

	public String getFileSysPath() {
		return fileSysPath;
	}

	public void setFileSysPath(String fileSysPath) {
		this.fileSysPath = fileSysPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public List<String> getUserShareList() {
		return userShareList;
	}

	public void setUserShareList(List<String> userShareList) {
		this.userShareList = userShareList;
	}

	public List<UserGooglesecretkeyElement> getUserGooglesecretkeyElement() {
		return userGooglesecretkeyElement;
	}

	public void setUserGooglesecretkeyElement(List<UserGooglesecretkeyElement> userGooglesecretkeyElement) {
		this.userGooglesecretkeyElement = userGooglesecretkeyElement;
	}
}
