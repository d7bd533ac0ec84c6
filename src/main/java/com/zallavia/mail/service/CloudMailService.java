/*
 * sendMail builds each message from EmailProps. The recipient lists become address arrays, the
 * subject comes from a custom subject or from the action, and the body is assembled from labelled
 * lines that appear only for non-blank values. The Cloud argument only supplies the cloud name for
 * the body.
 */
package com.zallavia.mail.service;

import com.zallavia.paracloud.element.EmailProps;
import com.zallavia.paracloud.element.EmailRecipent;
import com.zallavia.pcbd.domain.Cloud;
import java.util.List;
import java.util.Objects;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Sends the portal's notification mails over SMTP: one plain-text message to the recipients,
 * with the notify recipients in copy.
 */
@Service
public class CloudMailService {

	private static Logger logger = LogManager.getLogger(CloudMailService.class);

	@Autowired
	private JavaMailSender mailSender;

	@Value("${mail.from}")
	private String from;

	/** A failed send is logged only: the action that triggered the mail has already happened. */
	public void sendMail(Cloud cloud, EmailProps emailProps) {
		String[] to = addresses(emailProps.getRecipents());
		// With no usable To address nothing is sent, even when copy recipients exist.
		if (to.length == 0) {
			logger.debug("no recipients for mail " + emailProps.getAction());
			return;
		}
		SimpleMailMessage message = new SimpleMailMessage();
		message.setFrom(from);
		message.setTo(to);
		// A null copy list becomes an empty array, so the message then has no copy recipients.
		message.setCc(addresses(emailProps.getNotifyRecipents()));
		message.setSubject(subject(emailProps));
		message.setText(text(cloud, emailProps));
		try {
			mailSender.send(message);
		} catch (MailException e) {
			logger.error("mail " + emailProps.getAction() + " not sent: " + e.getMessage());
		}
	}

	private String[] addresses(List<EmailRecipent> recipents) {
		if (recipents == null) {
			return new String[0];
		}
		// Recipients whose email is null or blank are dropped rather than failing the whole
		// message.
		return recipents.stream().map(EmailRecipent::getEmail).filter(StringUtils::isNotBlank).toArray(String[]::new);
	}

	private String subject(EmailProps p) {
		if (StringUtils.isNotBlank(p.getCustomMailSubject())) {
			return p.getCustomMailSubject();
		}
		// A null actionBy reads as "A user" in the default subject.
		String by = Objects.toString(p.getActionBy(), "A user");
		// A null action becomes an empty string and falls to the default, so action null and
		// actionBy null give "A user has shared a file with you".
		switch (StringUtils.defaultString(p.getAction())) {
		case "share-send-accesskey":
		case "share-send-accesskey-superadmin":
			return "Your access code";
		case "portal-shared-qr-link":
			return "Set up two-step verification";
		case "shared-download-file":
			return "A shared file was downloaded";
		default:
			return by + " has shared a file with you";
		}
	}

	private String text(Cloud cloud, EmailProps p) {
		StringBuilder sb = new StringBuilder();
		line(sb, "", p.getCustomMailMessage());
		// The cloud's own name wins over the one in the props when a cloud is given.
		line(sb, "Cloud: ", cloud != null ? cloud.getCloudName() : p.getCloudName());
		line(sb, "By: ", p.getActionBy());
		line(sb, "Date: ", p.getStartDate());
		line(sb, "File: ", StringUtils.trimToNull(p.getFileName()));
		line(sb, "Link: ", p.getDownloadLink());
		line(sb, "User: ", p.getUserName());
		line(sb, "Login name: ", p.getLoginUserName());
		line(sb, "Access code: ", p.getLoginPwd());
		line(sb, "Two-step verification: ", p.getMfaLink());
		line(sb, "Sign in at: ", p.getCloudURL());
		line(sb, "From: ", p.getClientMailName());
		line(sb, "Support: ", p.getClientSupportMailName());
		return sb.toString();
	}

	/**
	 * Null or blank values add no line; others are trimmed, so the label "By: " with " admin "
	 * gives "By: admin" followed by a newline.
	 */
	private void line(StringBuilder sb, String label, String value) {
		if (StringUtils.isNotBlank(value)) {
			sb.append(label).append(value.trim()).append('\n');
		}
	}
}
