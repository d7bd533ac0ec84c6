/*
 * Describes one revision of a file or folder as a mutable bean: identifiers, paths and name,
 * flags, status, a modification timestamp, checksum, size and owner fields. It only stores values,
 * and no field is computed from another. revisionId uses the BSON ObjectId type, while every other
 * identifier here is a plain String.
 */
package com.zallavia.paracloud.element;

import org.bson.types.ObjectId;

public class FileRevisionElement {

	/**
	 * ObjectId is the BSON identifier type from org.bson; fileRevisionId is a separate String and
	 * is not derived from it.
	 */
	private ObjectId revisionId;
	private String fileRevisionId;
	private String backupId;
	private String fileCompletePath;
	private String fileName;
	private boolean exists;
	private boolean folder;
	/**
	 * The accessors are getfSPath and setfSPath with a lower-case f, so by JavaBeans rules the
	 * property name is fSPath.
	 */
	private String fSPath;
	private String status;
	/**
	 * A primitive long, so a revision that was never set reports 0 rather than null; the caller
	 * decides the unit.
	 */
	private long lastModifiedTimestamp;
	private String md5checksum;
	private String metaData;
	/**
	 * Size is stored as a String, unlike the long size in SharedFileImageElement, so it has to be
	 * parsed before any arithmetic.
	 */
	private String size;
	private String fileUserOwner;
	private String fileDeviceOwner;
	private String comment;
	private String thumbnailPath;

	public ObjectId getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(ObjectId revisionId) {
		this.revisionId = revisionId;
	}

	public String getFileRevisionId() {
		return fileRevisionId;
	}

	public void setFileRevisionId(String fileRevisionId) {
		this.fileRevisionId = fileRevisionId;
	}

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getFileCompletePath() {
		return fileCompletePath;
	}

	public void setFileCompletePath(String fileCompletePath) {
		this.fileCompletePath = fileCompletePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public String getfSPath() {
		return fSPath;
	}

	public void setfSPath(String fSPath) {
		this.fSPath = fSPath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getMd5checksum() {
		return md5checksum;
	}

	public void setMd5checksum(String md5checksum) {
		this.md5checksum = md5checksum;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFileUserOwner() {
		return fileUserOwner;
	}

	public void setFileUserOwner(String fileUserOwner) {
		this.fileUserOwner = fileUserOwner;
	}

	public String getFileDeviceOwner() {
		return fileDeviceOwner;
	}

	public void setFileDeviceOwner(String fileDeviceOwner) {
		this.fileDeviceOwner = fileDeviceOwner;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
