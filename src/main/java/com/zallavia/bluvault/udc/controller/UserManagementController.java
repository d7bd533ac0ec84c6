package com.zallavia.bluvault.udc.controller;

import java.security.SecureRandom;

import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base32;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.User;

/**
 * Guest users and TOTP secrets for the file sharing controller.
 */
@Controller
public class UserManagementController {
	private static Logger logger = LogManager.getLogger(UserManagementController.class);

	private static final SecureRandom RANDOM = new SecureRandom();

	@Autowired
	private UserManagementService userManagementService;

	@Autowired
	private UserDao userDao;

	@Autowired
	private CloudConfigRegistry registry;

	/**
	 * Creates a guest user, named by the email, for each comma-separated email that no user has.
	 * Sync follows the cloud's "Sync Enabled" feature, backup is off.
	 */
	public void createGuestUser(String emails, String productType, int cloudId, String cloudName,
			HttpServletResponse response, Cloud cloud, String createdBy) {
		boolean syncEnabled = cloud.getCloudCustomisableDetails().stream()
				.anyMatch(details -> "Sync Enabled".equalsIgnoreCase(details.getName()));
		for (String email : emails.split(",")) {
			email = email.trim();
			if (email.isEmpty() || userManagementService.getUserByUserNameOrEmail(cloudId, email) != null) {
				continue;
			}
			User user = userManagementService.buildUser(cloudId, email, email, createdBy, syncEnabled, false);
			user.setGuest(true);
			user.setSyncPolicyName(registry.get(cloudId).getPropertyFileValueDefaultGuestSyncPolicy());
			userDao.saveUser(cloudId, cloudName, user);
			logger.debug("guest user created: " + email);
		}
	}

	/** A new random TOTP secret: 20 bytes in Base32, 32 characters without padding. */
	public String getGoogleSecurityKey() {
		byte[] secret = new byte[20];
		RANDOM.nextBytes(secret);
		return new Base32().encodeAsString(secret);
	}
}
