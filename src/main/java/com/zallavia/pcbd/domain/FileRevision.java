/*
 * Records one revision of a file: a snapshot of its ConsolidatedImage plus path, status, checksum,
 * metadata, size and who made it. The image is embedded as a full subdocument, not a reference, so
 * each revision carries its own copy.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class FileRevision {

	private ObjectId id;
	/**
	 * An embedded copy: editing the ConsolidatedImage document later leaves revisions already
	 * saved unchanged, and saving a revision does not save that document.
	 */
	private ConsolidatedImage consolidatedImage;
	private String fSPath;
	private String status;
	private long lastModifiedTime;
	private String md5;
	private String metaData;
	/**
	 * A double here, while BackUpImage keeps size as a long; a long above 2^53, such as
	 * 9007199254740993, comes out as 9007199254740992 when copied in.
	 */
	private double size;
	private String userName;
	/**
	 * regID and comment are free strings with no checks here.
	 */
	private String regID;
	private String comment;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public ConsolidatedImage getConsolidatedImage() {
		return consolidatedImage;
	}

	public void setConsolidatedImage(ConsolidatedImage consolidatedImage) {
		this.consolidatedImage = consolidatedImage;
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

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRegID() {
		return regID;
	}

	public void setRegID(String regID) {
		this.regID = regID;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
