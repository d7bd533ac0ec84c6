/*
 * Maps a customer cloud, identified by the int cloudId that most other types here also carry, to
 * its own MongoDB document, with the customisable details embedded as an array of subdocuments.
 */
package com.zallavia.pcbd.domain;

import java.util.List;
import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A customer cloud: its features, one CloudCustomisableDetails by name each, and the end of its licence.
 */
@Document
public class Cloud {

	private ObjectId id;
	private int cloudId;
	private String cloudName;
	/**
	 * A long defaulting to 0, so a cloud saved without it reads back with an expiry of 0.
	 */
	private long licenseExpiryTime;
	/**
	 * Embedded in list order, not referenced; null when the stored document lacks the key. Nothing
	 * here keeps the names unique, so callers hold that rule.
	 */
	private List<CloudCustomisableDetails> cloudCustomisableDetails;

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

	public long getLicenseExpiryTime() {
		return licenseExpiryTime;
	}

	public void setLicenseExpiryTime(long licenseExpiryTime) {
		this.licenseExpiryTime = licenseExpiryTime;
	}

	public List<CloudCustomisableDetails> getCloudCustomisableDetails() {
		return cloudCustomisableDetails;
	}

	public void setCloudCustomisableDetails(List<CloudCustomisableDetails> cloudCustomisableDetails) {
		this.cloudCustomisableDetails = cloudCustomisableDetails;
	}
}
