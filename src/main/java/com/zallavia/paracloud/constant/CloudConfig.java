/*
 * Holds one flat set of cloud settings that Spring Boot binds from properties under the
 * cloud.config prefix when the bean is created. Binding goes through the setters, so a field
 * without a setter would not be filled. Spring Boot's relaxed binding maps a key such as
 * cloud.config.access-code-expiry-time-in-mins onto accessCodeExpiryTimeInMins. A key missing from
 * the properties leaves the Java default: 0 for the ints, false for the boolean and null for the
 * strings.
 */
package com.zallavia.paracloud.constant;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The settings of a cloud, bound from cloud.config in application.properties.
 */
@Component
@ConfigurationProperties(prefix = "cloud.config")
public class CloudConfig {

	/**
	 * Whole minutes as an int; a property value that cannot be converted to an integer makes
	 * binding fail when the application starts.
	 */
	private int accessCodeExpiryTimeInMins;
	private int reportDisplayRecords;
	/**
	 * Bound from cloud.config.share-file-name-enabled; the text true or false converts to the
	 * boolean, and an absent key leaves it false.
	 */
	private boolean shareFileNameEnabled;
	private String clientMailName;
	private String clientSupportMailName;
	/**
	 * The propertyFileValue prefix is part of the property key as well, so this field binds from
	 * cloud.config.property-file-value-cloud-url.
	 */
	private String propertyFileValueCloudUrl;
	private String propertyFileValueDefaultSyncPolicy;
	private String propertyFileValueDefaultGuestSyncPolicy;
	/**
	 * Bkp stays as written in the key too: cloud.config.property-file-value-default-bkp-policy.
	 */
	private String propertyFileValueDefaultBkpPolicy;
	private String propertyFileValueDefaultO365PolicyName;
	/**
	 * Unlike the policy fields above, this one has no propertyFileValue prefix, so its key is
	 * cloud.config.default-gmail-policy.
	 */
	private String defaultGmailPolicy;
	private String defaultGdrivePolicyName;

	public int getAccessCodeExpiryTimeInMins() {
		return accessCodeExpiryTimeInMins;
	}

	public void setAccessCodeExpiryTimeInMins(int accessCodeExpiryTimeInMins) {
		this.accessCodeExpiryTimeInMins = accessCodeExpiryTimeInMins;
	}

	public int getReportDisplayRecords() {
		return reportDisplayRecords;
	}

	public void setReportDisplayRecords(int reportDisplayRecords) {
		this.reportDisplayRecords = reportDisplayRecords;
	}

	public boolean isShareFileNameEnabled() {
		return shareFileNameEnabled;
	}

	public void setShareFileNameEnabled(boolean shareFileNameEnabled) {
		this.shareFileNameEnabled = shareFileNameEnabled;
	}

	public String getClientMailName() {
		return clientMailName;
	}

	public void setClientMailName(String clientMailName) {
		this.clientMailName = clientMailName;
	}

	public String getClientSupportMailName() {
		return clientSupportMailName;
	}

	public void setClientSupportMailName(String clientSupportMailName) {
		this.clientSupportMailName = clientSupportMailName;
	}

	public String getPropertyFileValueCloudUrl() {
		return propertyFileValueCloudUrl;
	}

	public void setPropertyFileValueCloudUrl(String propertyFileValueCloudUrl) {
		this.propertyFileValueCloudUrl = propertyFileValueCloudUrl;
	}

	public String getPropertyFileValueDefaultSyncPolicy() {
		return propertyFileValueDefaultSyncPolicy;
	}

	public void setPropertyFileValueDefaultSyncPolicy(String propertyFileValueDefaultSyncPolicy) {
		this.propertyFileValueDefaultSyncPolicy = propertyFileValueDefaultSyncPolicy;
	}

	public String getPropertyFileValueDefaultGuestSyncPolicy() {
		return propertyFileValueDefaultGuestSyncPolicy;
	}

	public void setPropertyFileValueDefaultGuestSyncPolicy(String propertyFileValueDefaultGuestSyncPolicy) {
		this.propertyFileValueDefaultGuestSyncPolicy = propertyFileValueDefaultGuestSyncPolicy;
	}

	public String getPropertyFileValueDefaultBkpPolicy() {
		return propertyFileValueDefaultBkpPolicy;
	}

	public void setPropertyFileValueDefaultBkpPolicy(String propertyFileValueDefaultBkpPolicy) {
		this.propertyFileValueDefaultBkpPolicy = propertyFileValueDefaultBkpPolicy;
	}

	public String getPropertyFileValueDefaultO365PolicyName() {
		return propertyFileValueDefaultO365PolicyName;
	}

	public void setPropertyFileValueDefaultO365PolicyName(String propertyFileValueDefaultO365PolicyName) {
		this.propertyFileValueDefaultO365PolicyName = propertyFileValueDefaultO365PolicyName;
	}

	public String getDefaultGmailPolicy() {
		return defaultGmailPolicy;
	}

	public void setDefaultGmailPolicy(String defaultGmailPolicy) {
		this.defaultGmailPolicy = defaultGmailPolicy;
	}

	public String getDefaultGdrivePolicyName() {
		return defaultGdrivePolicyName;
	}

	public void setDefaultGdrivePolicyName(String defaultGdrivePolicyName) {
		this.defaultGdrivePolicyName = defaultGdrivePolicyName;
	}
}
