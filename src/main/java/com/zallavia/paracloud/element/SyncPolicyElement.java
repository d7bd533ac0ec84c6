/*
 * Holds six independent boolean switches of a sync policy. All start false, so a fresh instance
 * has every option off until it is set.
 */
package com.zallavia.paracloud.element;

public class SyncPolicyElement {

	private boolean highSecureShareEnabled;
	private boolean complexPasswordRequired;
	private boolean preventDownloadEnabled;
	/**
	 * Unlike the other flags, its getter is getExpiredDate rather than isExpiredDate; JavaBeans
	 * also accepts get for a boolean, so the property is still expiredDate.
	 */
	private boolean expiredDate;
	private boolean googleAuth;
	/**
	 * Shares its name with the twoWayShareEnabled flag on SharedFileImageElement, but nothing here
	 * links the two values.
	 */
	private boolean twoWayShareEnabled;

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
