/*
 * Collects the values for one outgoing mail in a mutable holder: naming and branding text, an
 * action description, links, login details and two recipient lists. Nothing here formats, checks
 * or sends anything, so the code that fills and reads an instance decides which fields matter.
 * Every string and list starts null, and toUser starts false.
 */
package com.zallavia.paracloud.element;

import java.util.List;

public class EmailProps {

	private String cloudName;
	private String action;
	private String actionBy;
	/**
	 * The start date is kept as text rather than a date type, so whatever string is set is
	 * returned unchanged.
	 */
	private String startDate;
	private String fileName;
	private String downloadLink;
	private String customMailSubject;
	private String customMailMessage;
	/**
	 * These two fields share their names with two CloudConfig settings, but nothing here reads
	 * CloudConfig, so a caller has to set them.
	 */
	private String clientMailName;
	private String clientSupportMailName;
	/**
	 * The accessors spell URL in upper case, which by JavaBeans rules gives the property name
	 * cloudURL.
	 */
	private String cloudURL;
	private String loginUserName;
	private String loginPwd;
	private String userName;
	private String mfaLink;
	/**
	 * A primitive flag, so an instance that was never set reports false rather than null.
	 */
	private boolean toUser;
	/**
	 * The two recipient lists are separate. Each setter stores the list reference it is given, so
	 * later changes to that list show through the getter.
	 */
	private List<EmailRecipent> recipents;
	private List<EmailRecipent> notifyRecipents;

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionBy() {
		return actionBy;
	}

	public void setActionBy(String actionBy) {
		this.actionBy = actionBy;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public String getCustomMailSubject() {
		return customMailSubject;
	}

	public void setCustomMailSubject(String customMailSubject) {
		this.customMailSubject = customMailSubject;
	}

	public String getCustomMailMessage() {
		return customMailMessage;
	}

	public void setCustomMailMessage(String customMailMessage) {
		this.customMailMessage = customMailMessage;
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

	public String getCloudURL() {
		return cloudURL;
	}

	public void setCloudURL(String cloudURL) {
		this.cloudURL = cloudURL;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMfaLink() {
		return mfaLink;
	}

	public void setMfaLink(String mfaLink) {
		this.mfaLink = mfaLink;
	}

	public boolean isToUser() {
		return toUser;
	}

	public void setToUser(boolean toUser) {
		this.toUser = toUser;
	}

	public List<EmailRecipent> getRecipents() {
		return recipents;
	}

	public void setRecipents(List<EmailRecipent> recipents) {
		this.recipents = recipents;
	}

	public List<EmailRecipent> getNotifyRecipents() {
		return notifyRecipents;
	}

	public void setNotifyRecipents(List<EmailRecipent> notifyRecipents) {
		this.notifyRecipents = notifyRecipents;
	}
}
