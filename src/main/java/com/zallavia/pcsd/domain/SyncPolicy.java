/*
 * Maps one named policy within a cloud id to a set of boolean switches: high-secure share, complex
 * password, prevent download, expiredDate, googleAuth and two-way share. SyncPolicyDao reads it by
 * the stored keys cloudId and policyName.
 */
package com.zallavia.pcsd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class SyncPolicy {

	private ObjectId id;
	/**
	 * cloudId and policyName are the query keys in SyncPolicyDao; renaming either field changes
	 * the stored key and breaks that lookup.
	 */
	private int cloudId;
	private String policyName;
	/**
	 * Every switch defaults to false, so a policy document missing a key reads back false for it.
	 */
	private boolean highSecureShareEnabled;
	private boolean complexPasswordRequired;
	private boolean preventDownloadEnabled;
	private boolean expiredDate;
	private boolean googleAuth;
	private boolean twoWayShareEnabled;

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

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public boolean isHighSecureShareEnabled() {
		return highSecureShareEnabled;
	}

	public void setHighSecureShareEnabled(boolean highSecureShareEnabled) {
		this.highSecureShareEnabled = highSecureShareEnabled;
	}

	public boolean isComplexPasswordRequired() {
		return complexPasswordRequired;
	}

	public void setComplexPasswordRequired(boolean complexPasswordRequired) {
		this.complexPasswordRequired = complexPasswordRequired;
	}

	public boolean isPreventDownloadEnabled() {
		return preventDownloadEnabled;
	}

	public void setPreventDownloadEnabled(boolean preventDownloadEnabled) {
		this.preventDownloadEnabled = preventDownloadEnabled;
	}

	/**
	 * Reached through getExpiredDate rather than isExpiredDate; Spring Data maps the field
	 * directly, so the accessor name does not change the stored key expiredDate.
	 */
	public boolean getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(boolean expiredDate) {
		this.expiredDate = expiredDate;
	}

	public boolean isGoogleAuth() {
		return googleAuth;
	}

	public void setGoogleAuth(boolean googleAuth) {
		this.googleAuth = googleAuth;
	}

	public boolean isTwoWayShareEnabled() {
		return twoWayShareEnabled;
	}

	public void setTwoWayShareEnabled(boolean twoWayShareEnabled) {
		this.twoWayShareEnabled = twoWayShareEnabled;
	}
}
