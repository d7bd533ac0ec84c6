/*
 * Maps one file or folder version to a MongoDB document whose keys are the field names below; all
 * state is plain fields read and written through getters and setters, with no logic of its own.
 * Because primitives cannot be null, a document lacking a numeric or boolean key reads back as 0
 * or false.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * One version of a file or folder. Backup images live in one collection; synced images in the
 * collection named by their owner's syncDestinationCollection.
 */
@Document
public class BackUpImage {

	/**
	 * Null before the first save, when Spring Data has MongoDB assign an ObjectId and writes it
	 * back here.
	 */
	private ObjectId id;
	private int cloudId;
	private String userName;
	private String deviceUUID;
	private String devicePath;
	private String fileName;
	/**
	 * Stored under the key fSPath, since Spring Data maps fields directly; the accessors use the
	 * JavaBeans form getfSPath. Renaming the field changes the stored key, and older documents
	 * would no longer fill it.
	 */
	private String fSPath;
	private String gatewayName;
	private String status;
	private boolean folder;
	private boolean present;
	/**
	 * A long here, while FileRevision holds size as a double, so copying between them converts the
	 * type.
	 */
	private long size;
	private String md5Checksum;
	/**
	 * Client and server modification times are kept apart as longs, both 0 until set.
	 */
	private long lastClientModifiedTime;
	private long lastServerModifiedTime;
	private String sharedBy;
	/**
	 * sharedBy and sharedTimeStamp are Strings here, while SharedFileImage keeps sharedTimeStamp
	 * as a long, so values passed between them need conversion.
	 */
	private String sharedTimeStamp;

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

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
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

	public String getfSPath() {
		return fSPath;
	}

	public void setfSPath(String fSPath) {
		this.fSPath = fSPath;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMd5Checksum() {
		return md5Checksum;
	}

	public void setMd5Checksum(String md5Checksum) {
		this.md5Checksum = md5Checksum;
	}

	public long getLastClientModifiedTime() {
		return lastClientModifiedTime;
	}

	public void setLastClientModifiedTime(long lastClientModifiedTime) {
		this.lastClientModifiedTime = lastClientModifiedTime;
	}

	public long getLastServerModifiedTime() {
		return lastServerModifiedTime;
	}

	public void setLastServerModifiedTime(long lastServerModifiedTime) {
		this.lastServerModifiedTime = lastServerModifiedTime;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public String getSharedTimeStamp() {
		return sharedTimeStamp;
	}

	public void setSharedTimeStamp(String sharedTimeStamp) {
		this.sharedTimeStamp = sharedTimeStamp;
	}
}
