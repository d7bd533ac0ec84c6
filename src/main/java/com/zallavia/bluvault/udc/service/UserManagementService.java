/*
 * Creates and reads users for a cloud. The AAD path, the directory path and guest creation
 * elsewhere all start from the record built by buildUser, then add the source's policy names and
 * backup flags and save through UserDao, but only after a lookup by name finds no existing user.
 * Lookups return either the stored User or a reduced UserElement; the remaining methods pass sync
 * policies, migration status and sync counts between callers and their DAOs.
 */
package com.zallavia.bluvault.udc.service;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zallavia.paracloud.element.AADUserElement;
import com.zallavia.paracloud.element.LdapUserElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.MigrationStatus;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

@Service
public class UserManagementService {
	private static Logger logger = LogManager.getLogger(UserManagementService.class);

	@Autowired
	private UserDao userDao;

	@Autowired
	private SyncPolicyDao syncPolicyDao;

	@Autowired
	private CloudDao cloudDao;

	public UserElement getUserByUserNameOrEmail(Cloud cloud, String userNameOrEmail) {
		return getUserByUserNameOrEmail(cloud.getCloudId(), userNameOrEmail);
	}

	/** The user whose name or email is the given one, ignoring case; null when none. */
	public UserElement getUserByUserNameOrEmail(int cloudId, String userNameOrEmail) {
		// A missing user stays null through toUserElement.
		return toUserElement(userDao.getUserByUserNameOrEmail(cloudId, userNameOrEmail));
	}

	public UserElement getUserByAADLoginId(Cloud cloud, String aadLoginId) {
		return toUserElement(userDao.getUserByUserNameOrAADLoginId(cloud.getCloudId(), aadLoginId));
	}

	public User getUserDetails(int cloudId, String cloudName, String userName) {
		return userDao.getUserInfoByName(cloudId, cloudName, userName);
	}

	public User getUserDetailsForEmail(int cloudId, String emailId) {
		return userDao.getUserDetailsForEmail(cloudId, emailId);
	}

	/** Creates the user of an AAD account; false when there is none or a user of that name exists. */
	public boolean createUserFromAAD(int cloudId, String cloudName, AADUserElement aadUser, String migratedBy,
			boolean syncEnabled, boolean backupEnabled, boolean odbBackupEnabled, boolean exchangeBackupEnabled,
			boolean sharepointBackupEnabled, Cloud cloud) {
		// A null account, or one with an empty principal name, returns false before any lookup.
		if (aadUser == null || StringUtils.isEmpty(aadUser.getUserPrincipalName())) {
			return false;
		}
		String userName = aadUser.getUserPrincipalName();
		if (userDao.getUserByName(cloudId, userName) != null) {
			logger.debug("AAD user exists already: " + userName);
			return false;
		}
		String emailId = StringUtils.isEmpty(aadUser.getMail()) ? userName : aadUser.getMail();
		User user = buildUser(cloudId, userName, emailId, migratedBy, syncEnabled, backupEnabled);
		// The principal name is also kept as the AAD login id, which ties the user to the
		// directory account.
		user.setAadLoginId(userName);
		user.setSyncPolicyName(aadUser.getDefaultSyncPolicy());
		user.setBackupPolicyName(aadUser.getDefaultPolicy());
		user.setO365PolicyName(aadUser.getDefaultOdbPolicy());
		// These backup flags come from the caller, not from the AAD account.
		user.setOdbBackupEnabled(odbBackupEnabled);
		user.setExchangeBackupEnabled(exchangeBackupEnabled);
		user.setSharepointBackupEnabled(sharepointBackupEnabled);
		userDao.saveUser(cloudId, cloudName, user);
		return true;
	}

	/** Creates the user of a directory entry unless a user of that name exists. */
	public void createUserFromLdap(int cloudId, String cloudName, LdapUserElement ldapUser, String migratedBy,
			boolean syncEnabled, boolean backupEnabled, boolean odbBackupEnabled, boolean exchangeBackupEnabled,
			boolean gmailBackupEnabled, boolean gdriveBackupEnabled) {
		// A directory entry without a user name is skipped silently; unlike the AAD path, nothing
		// tells the caller whether a user was created.
		if (StringUtils.isEmpty(ldapUser.getUserName())) {
			return;
		}
		if (userDao.getUserByName(cloudId, ldapUser.getUserName()) != null) {
			logger.debug("LDAP user exists already: " + ldapUser.getUserName());
			return;
		}
		// The email id is taken as given and may be empty, because no fallback is applied here.
		User user = buildUser(cloudId, ldapUser.getUserName(), ldapUser.getEmailId(), migratedBy, syncEnabled,
				backupEnabled);
		user.setSyncPolicyName(ldapUser.getDefaultSyncPolicy());
		user.setBackupPolicyName(ldapUser.getDefaultPolicy());
		user.setO365PolicyName(ldapUser.getDefaultO365Policy());
		user.setGmailPolicyName(ldapUser.getDefaultGmailPolicy());
		user.setGdrivePolicyName(ldapUser.getDefaultGdrivePolicyName());
		user.setOdbBackupEnabled(odbBackupEnabled);
		user.setExchangeBackupEnabled(exchangeBackupEnabled);
		user.setGmailBackupEnabled(gmailBackupEnabled);
		user.setGdriveBackupEnabled(gdriveBackupEnabled);
		userDao.saveUser(cloudId, cloudName, user);
	}

	/** A new, active, not yet saved user who has yet to log in for the first time. */
	public User buildUser(int cloudId, String userName, String emailId, String migratedBy, boolean syncEnabled,
			boolean backupEnabled) {
		User user = new User();
		user.setUserName(userName);
		// userName must not be null, since toLowerCase would throw; the lower-case copy is stored
		// next to the original.
		user.setUserNameLowerCase(userName.toLowerCase());
		user.setEmailId(emailId);
		user.setMigratedBy(migratedBy);
		user.setActive(true);
		user.setSyncEnabled(syncEnabled);
		user.setBackupEnabled(backupEnabled);
		// Each new user gets its own random UUID recovery key.
		user.setSecurityRecoveryKey(UUID.randomUUID().toString());
		user.setFirstLogin(true);
		// Creation time is stored as a string of epoch milliseconds, so 1700000000000 becomes
		// "1700000000000".
		user.setCreatedTimestamp(String.valueOf(System.currentTimeMillis()));
		return user;
	}

	public SyncPolicyElement getSyncPolicyElement(int cloudId, String cloudName, String policyName) {
		// An empty policy name and an unknown policy both give null, so a caller needs only one
		// null check.
		if (StringUtils.isEmpty(policyName)) {
			return null;
		}
		SyncPolicy syncPolicy = syncPolicyDao.getSyncPolicy(cloudId, cloudName, policyName);
		if (syncPolicy == null) {
			return null;
		}
		SyncPolicyElement element = new SyncPolicyElement();
		// Properties with matching names and types are copied from the stored policy; any others
		// stay unset on the element.
		BeanUtils.copyProperties(syncPolicy, element);
		return element;
	}

	public void saveMigrationStatus(int cloudId, MigrationStatus migrationStatus) {
		cloudDao.saveMigrationStatus(cloudId, migrationStatus);
	}

	/** Adds the counts to the cloud's sync overview; the third one counts shares. */
	public void saveSyncOverview(int cloudId, int uploads, int downloads, int shares, int deletes) {
		cloudDao.incrementSyncOverview(cloudId, uploads, downloads, shares, deletes);
	}

	/** Stores the element's Google secret key on its user; ignored: callers pass null, nothing is kept of it. */
	public void updateUserInfo(int cloudId, String cloudName, UserElement userElement, String ignored) {
		// The stored user is reloaded by name so that only the Google secret key changes when it
		// is saved again; every other field keeps its stored value.
		User user = getUserDetails(cloudId, cloudName, userElement.getUserName());
		if (user == null) {
			logger.error("no user to update: " + userElement.getUserName());
			return;
		}
		user.setGoogleSecretKey(userElement.getGoogleSecretKey());
		userDao.saveUser(cloudId, cloudName, user);
	}

	/**
	 * Exposes only the user name, email, Google secret key and super admin flag; null maps to
	 * null.
	 */
	private UserElement toUserElement(User user) {
		if (user == null) {
			return null;
		}
		UserElement element = new UserElement();
		element.setUserName(user.getUserName());
		element.setEmailId(user.getEmailId());
		element.setGoogleSecretKey(user.getGoogleSecretKey());
		element.setSuperAdmin(user.isSuperAdmin());
		return element;
	}
}
