package com.zallavia.share.controller;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.udc.controller.BaseController;
import com.zallavia.bluvault.udc.controller.UserManagementController;
import com.zallavia.bluvault.udc.service.AADManagementService;
import com.zallavia.bluvault.udc.service.CloudSettingsService;
import com.zallavia.bluvault.udc.service.MiniCloudAccessControlService;
import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.element.ErrorElement;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.helper.otp.helper.OTPEncryptionService;
import com.zallavia.mail.service.CloudMailService;
import com.zallavia.mt.service.LdapService;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.AADUserElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.EmailProps;
import com.zallavia.paracloud.element.EmailRecipent;
import com.zallavia.paracloud.element.FileRevisionElement;
import com.zallavia.paracloud.element.LdapUserElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.SharedFileImageElement;
import com.zallavia.paracloud.element.SharedFileImageElementList;
import com.zallavia.paracloud.element.SharedFileImageHistoryElement;
import com.zallavia.paracloud.element.SyncPolicyElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.UserGooglesecretkeyElement;
import com.zallavia.paracloud.util.DateUtil;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.MigrationStatus;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.OTPValidation;
import com.zallavia.pcbd.domain.Person;
import com.zallavia.pcbd.domain.SharedFileImage;
import com.zallavia.pcbd.domain.SharedFileImageHistory;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UsersSharedFile;
import com.zallavia.psc.service.UserAndDeviceStatisticService;
import com.zallavia.share.service.SharedFileImageService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Gets the license, token, mini-cloud and error helpers it calls (checkLicense,
 * performAuthorization, getAuthToken, validateMiniCloudByName, createErrorElement, toJSON and the
 * authorizationService field) from BaseController. All per-request data lives in method locals;
 * the class fields are only the logger, string constants and injected services, so no request
 * writes state that another request reads here.
 */
@Controller
public class FileSharingController extends BaseController {
	private static Logger logger = LogManager
			.getLogger(FileSharingController.class);

	private final static String FILE_IS_NOT_SHARED = " File is not shared ...";
	/**
	 * Request header whose value, parsed with Boolean.parseBoolean, picks the device name for
	 * audit entries; "true" in any letter case gives the mobile label, anything else including a
	 * missing header gives "Portal".
	 */
	private final static String IS_MOBILE = "isMobile";
	private final static String MOBILE_HEADER_FLAG = " Mobile header flag  ... ";
	private final static String MOBILE = "Mobile";
	private final static String SHARED = "shared";
	private final static String BEFORE_SENDING_EMAIL = "@@@@@ Before sending email ...";
	private final static String AFTER_SENDING_EMAIL = " @@@ After sending email ...";
	private final static String DATA_ACCESS_EXCEPTION = " Data Access Exception  ...";
	private final static String BAD_REQUEST_EXCEPTION = " Bad Request Exception  ...";
	private final static String FILE_NAME = "fileName";
	private final static String OS_TYPE = "osType";
	private final static String BROWSER = "browser";
	private final static String EXCEPTION = " Exception  :";
	private final static String DEVICE_PATH = "devicePath";
	private final static String BASE_EXCEPTION = " BaseException  :";
	/**
	 * Header carrying the caller's user name. Most endpoints Base64-decode it as UTF-8 before use,
	 * but getAllSharedFiles and getAllSharedFilesWithMe pass it on exactly as received, so clients
	 * must encode it differently per endpoint.
	 */
	private final static String USER_NAME = "userName";
	private final static String EXCEPTION_REQUEST_EXCEPTION = " exception Request Exception  ...";
	/**
	 * Compared case-insensitively with the productType header; a match switches lookups, sharing
	 * and marking to the backup-image variants of the service calls, while an empty productType
	 * means a sync file.
	 */
	private final static String BACKUP = "backup";
	/**
	 * Header that, when "true", skips the per-recipient existence and guest-permission checks in
	 * shareFileWithinOrg; a missing header leaves the checks on.
	 */
	private final static String ALLOW_ALL_USERS = "allowAllUsers";
	/**
	 * Action names handed to EmailProps.setAction so the mail service can tell which kind of share
	 * mail it is sending; the access-key action also gets a "-superadmin" suffix for super admins.
	 */
	private final static String PORTAL_SHARED_FILES = "portal-shared-file";
	private final static String PORTAL_SHARED_QR_LINK = "portal-shared-qr-link";
	private final static String PORTAL_SHARE_SEND_ACCESSKEY = "share-send-accesskey";

	/**
	 * Per-cloud configuration looked up with registry.get(cloudId); it supplies default user
	 * policies, mail sender names, whether file names appear in mails, the access-code expiry
	 * minutes, the report page size and the cloud URL.
	 */
	@Autowired
	CloudConfigRegistry registry;

	@Autowired
	private SharedFileImageService sharedFileImageService;

	@Autowired
	private LicenseService licenseService;

	@Autowired
	private UserAndDeviceStatisticService userAndDeviceStatisticService;

	@Autowired
	private AuditHistoryService auditHistoryService;

	@Autowired
	private MiniCloudAccessControlService miniCloudAccessControlService;

	@Autowired
	private CloudMailService cloudMailService;

	@Autowired
	private UserManagementService managementService;

	@Autowired
	private AADManagementService aadManagementService;

	@Autowired
	private LdapService ldapService;

	/**
	 * Used for two things only in this class: creating guest users for external recipients in
	 * shareFileNew and generating a new secret key in shareQrCode.
	 */
	@Autowired
	private UserManagementController userManagementController;

	@Autowired
	private CloudSettingsService cloudSettingsService;

	// ********************Share Service **************//

	@RequestMapping(value = "cloud/{cloudName}/files/share", method = RequestMethod.POST)
	public ModelAndView shareFile(@PathVariable("cloudName") String cloudName,
			@RequestBody SharedFileImageElement sharedFileImageElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Creates a public share link for one file or, when the body names an existing share,
		// refreshes it. The body's fileName and devicePath arrive Base64-encoded; after license,
		// token and mini-cloud checks, an existing share answers 302 FOUND with its element, while
		// a new one is created, marked on the backup image when needed, audited and returned with
		// 200.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		logger.debug(" ...isLinkExpiryAlertsEnabled..."
				+ sharedFileImageElement.isLinkExpiryAlertsEnabled());

		// backupID and deviceUUID are used only when productType is the backup value; they
		// identify the backup image whose share is being looked up or marked.
		String backupID = request.getHeader("backupID");
		String productType = request.getHeader("productType");
		String deviceUUID = request.getHeader("deviceUUID");
		logger.debug(deviceUUID + " ...new productType..." + productType);
		logger.debug(sharedFileImageElement.getValidUntil()
				+ "calling /files/share....."
				+ sharedFileImageElement.getId());

		// The decoded name and path replace the encoded ones on the element before any service
		// call, so every lookup, the audit text and the returned element carry plain UTF-8 text.
		String fileName = decodeBase64UTFString(sharedFileImageElement
				.getFileName());
		sharedFileImageElement.setFileName(fileName);

		String devicePath = decodeBase64UTFString(sharedFileImageElement
				.getDevicePath());
		String googleAuthIsEnabled = request
				.getHeader("googleAuthIsEnabled");

		sharedFileImageElement.setDevicePath(devicePath);

		logger.debug("googleAuthIsEnabled.... "
				+ sharedFileImageElement.isGoogleAuthIsEnabled());

		sharedFileImageElement.setGoogleAuthIsEnabled(sharedFileImageElement
				.isGoogleAuthIsEnabled());
		sharedFileImageElement.setSecretkey(sharedFileImageElement
				.getSecretkey());
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			// Returning null renders no view; the client sees only the status already set on the
			// response.
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			// Later lookups and audit entries use the name held on the license's Cloud rather than
			// the spelling in the URL path.
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String headerUserName = request
					.getHeader(USER_NAME);

			if (StringUtils.isNotEmpty(headerUserName)) {
				headerUserName = decodeBase64UTFString(headerUserName);
			}
			// authorization is done by token only
			headerUserName = null;

			// With the header user name cleared just above, the token alone decides whether the
			// caller is authorized.
			if (!performAuthorization(cloudId, cloudName, token, response,
					headerUserName)) {
				return null;
			}

			// The User used for the mini-cloud check, the destination collection and the audit
			// entry comes from this token record, not from any header.
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);

			// Splitting "/Finance/q1" gives ["", "Finance", "q1"]; validateMiniCloudByName
			// receives these segments to decide whether the caller may act on that path.
			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			// String.split drops trailing empty strings, so the array is empty only for a path
			// made of slashes alone, such as "///"; a path of "" still yields one element and
			// passes.
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			User user = authorizationTokens.getUser();

			// Check if the User has access to modify the device path
			if (!validateMiniCloudByName(response, cloudId, cloudName, user,
					params)) {
				return null;
			}

			// When the second path segment names an existing mini-cloud, the share is stored
			// against that mini-cloud's sync destination collection; otherwise it uses the
			// caller's own collection. miniCloud stays null for the outside case and is passed on
			// that way below.
			boolean isPathInsideMC = false;
			MiniCloud miniCloud = null;
			if (isPathInsideMC(cloudId, sharedFileImageElement.getDevicePath())) {
				isPathInsideMC = true;
				String mcName = getMCName(sharedFileImageElement.getDevicePath());
				miniCloud = miniCloudAccessControlService.getMiniCloudByName(
						cloudId, mcName);
				sharedFileImageElement.setDestinationCollection(miniCloud
						.getSyncDestinationCollection());
			} else {
				sharedFileImageElement.setDestinationCollection(user
						.getSyncDestinationCollection());
			}

			// The shared timestamp is always set by the server at this point, overriding anything
			// the client sent.
			sharedFileImageElement.setSharedTimeStamp(System
					.currentTimeMillis());
			SharedFileImageElement element = null;

			BackUpImage imageFile = null;

			// An existing share is looked up only when the body carries an id; without one the
			// request always creates a new share. For backups, the image is fetched by backupID
			// and deviceUUID here, and the header deviceUUID is copied onto the element before the
			// backup lookup.
			if (StringUtils.isNotEmpty(sharedFileImageElement.getId())) {
				if (!StringUtils.isEmpty(productType)
						&& BACKUP.equalsIgnoreCase(productType)) {
					imageFile = sharedFileImageService
							.getBackupImageFileForBackupID(cloudId, backupID,
									deviceUUID);
					logger.debug("...files deviceuuid........" + deviceUUID);
					sharedFileImageElement.setDeviceUUID(deviceUUID);
					element = sharedFileImageService
							.isFileSharedForBackup(sharedFileImageElement);
				} else {
					element = sharedFileImageService
							.isFileShared(sharedFileImageElement);
				}
			}

			// Re-sharing an existing link returns 302 with the stored element and applies the new
			// settings through updateSharedFileNew; this path writes no audit entry and no sync
			// overview count.
			if (element != null) {
				modelAndView.addObject(element);
				response.setStatus(HttpStatus.FOUND.value());
				logger.debug(" File is already shared ...");
				sharedFileImageService.updateSharedFileNew(element,
						sharedFileImageElement);
				return modelAndView;
			} else {

				SharedFileImageElement fileImageElement;
				// shareFileForBackup receives the BACKUP tag as its product type; a null from
				// either service call means nothing was stored and the request ends with 500.
				if (BACKUP.equalsIgnoreCase(productType)) {
					logger.debug("..backupshare...."
							+ sharedFileImageElement.getDeviceUUID());
					fileImageElement = sharedFileImageService
							.shareFileForBackup(sharedFileImageElement, BACKUP);
				} else {
					fileImageElement = sharedFileImageService
							.shareFile(sharedFileImageElement);
				}
				if (fileImageElement == null) {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
					logger.error(FILE_IS_NOT_SHARED);
					return null;
				}

				String userName = user.getUserName();
				// The true flag marks the backup image as shared. imageFile is only fetched when
				// the body had an id, so a new backup share without an id skips the marking step
				// instead of failing.
				if (BACKUP.equalsIgnoreCase(productType)) {
					// Mark backup image for sharing
					if (imageFile != null
							&& !sharedFileImageService
									.markForSharingForBackup(cloudId, userName,
											cloudName, true, userName,
											imageFile)) {
						response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR
								.value());
						logger.error(" File is not marked for sharing for backup /files/share ...");
						return null;
					}
				}

				// Boolean.parseBoolean returns false for null, so a missing isMobile header counts
				// as a portal request.
				String mobileHeader = request.getHeader(IS_MOBILE);
				logger.debug(MOBILE_HEADER_FLAG + mobileHeader);
				boolean isMobile = Boolean.parseBoolean(mobileHeader);
				String deviceName = "Portal";
				if (isMobile) {
					deviceName = MOBILE;
				}
				
				// Returns an empty string when the user has no sync policy, which leaves just the
				// empty quotes in the audit action text.
				String auditStringNameForSyncShare = auditSyncSecureRestrictionForShare(
						cloudName, cloudId, user, sharedFileImageElement);
				
				
				// For sharedBackupImageIds "a,b,c" the list has 3 entries and the suffix reads "
				// and 2 other item(s)". A null value becomes "" through defaultString, which
				// splits to one empty entry, so no suffix is added.
				String auditLogForMultipleFileShare = "";
				List<String> multipleImageIds = Arrays.asList(StringUtils.defaultString(sharedFileImageElement.getSharedBackupImageIds()).split(","));
				if(multipleImageIds.size() > 1) {
					auditLogForMultipleFileShare = " and "+(multipleImageIds.size()-1)+" other item(s)";
				}
				

				// The overload with isPathInsideMC and the mini-cloud name ties the audit entry to
				// that mini-cloud; outside a mini-cloud the shorter overload records it against
				// the cloud only.
				if (isPathInsideMC) {
					String mcName = getMCName(fileImageElement.getDevicePath());
					auditHistoryService.saveStatisticToDatabase(cloudId,
							cloudName, "created a share link with \""+auditStringNameForSyncShare+"\"" + ",File name:", fileImageElement.getUserName(),
							fileImageElement.getDevicePath() + '/'
									+ fileImageElement.getFileName()+auditLogForMultipleFileShare, deviceName,
							System.currentTimeMillis(),
							PCActionTypes.FILE_SHARE.getActionTypeValue(),
							isPathInsideMC, mcName);
				} else {
					auditHistoryService.saveStatisticToDatabase(cloudId,
							cloudName, "created a share link with \""+auditStringNameForSyncShare+"\"" + ",File name:", fileImageElement.getUserName(),
							fileImageElement.getDevicePath() + '/'
									+ fileImageElement.getFileName()+auditLogForMultipleFileShare, deviceName,
							System.currentTimeMillis(),
							PCActionTypes.FILE_SHARE.getActionTypeValue());
				}
				// Sync shares update the modified time of the file and its folder so the change
				// shows up for the owner or mini-cloud; backup shares skip this because they have
				// no sync file tree.
				if (!BACKUP.equalsIgnoreCase(productType)) {
					sharedFileImageService.updateModifiedTimeForFileAndFolder(
							cloudId, sharedFileImageElement, user,
							System.currentTimeMillis(), miniCloud, cloudName,
							isPathInsideMC);
				}

				logger.debug(BEFORE_SENDING_EMAIL);

				logger.debug(AFTER_SENDING_EMAIL);
				modelAndView.addObject(fileImageElement);
				response.setStatus(HttpStatus.OK.value());
				// Only shares with an empty productType are counted in the sync overview, using
				// the same counter update as the other share endpoints.
				if (StringUtils.isEmpty(productType)) {
					managementService.saveSyncOverview(cloudId, 0, 0, 1, 0);
				}
			}
		} catch (Exception e) {
			// Any failure answers 500 with a blank ErrorElement; work the service already
			// committed before the exception, such as a stored share, is not undone here.
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(DATA_ACCESS_EXCEPTION, e);
		}
		return modelAndView;
	}

	/**
	 * @param cloudName
	 * @param cloudId
	 * @param user
	 * @param sharedFileImageElement
	 */
	private String auditSyncSecureRestrictionForShare(String cloudName, int cloudId, User user,
			SharedFileImageElement sharedFileImageElement) {
		// Builds the audit text listing the share restrictions in force, from the owner's sync
		// policy and the request's own flags. It returns "" when the user has no sync policy name,
		// when the policy cannot be found, or when no flag adds a label.
		String auditStringNameForSyncShare="";
		if(!StringUtils.isEmpty(user.getSyncPolicyName())){
			SyncPolicyElement syncPolicyElement =managementService.getSyncPolicyElement(cloudId, cloudName, user.getSyncPolicyName());
			if(syncPolicyElement!= null){
				StringBuilder syncSecureRestriction = new StringBuilder();
				// A highly secure policy contributes a fixed set of four labels regardless of the
				// policy's other flags; only when it is off are the individual policy flags
				// checked one by one.
				if(syncPolicyElement.isHighSecureShareEnabled()){
					syncSecureRestriction.append("Highly Secure Share,");
					syncSecureRestriction.append("Allow Download,");
					syncSecureRestriction.append("Share Expiry Date,");
					syncSecureRestriction.append("One Time Access Code ");
				}else{
					if(syncPolicyElement.isComplexPasswordRequired())
						syncSecureRestriction.append("Complex Password,");
					if (syncPolicyElement.isPreventDownloadEnabled())
						syncSecureRestriction.append("Allow Download,");
					if(syncPolicyElement.getExpiredDate())
						syncSecureRestriction.append("Share Expiry Date ");
					if(syncPolicyElement.isGoogleAuth())
						syncSecureRestriction.append("One Time Access Code,");
				}
				// Labels from the request element are appended after the policy labels in the same
				// buffer, so their order in the audit text is policy first, then element.
				if(sharedFileImageElement!=null){
					if(sharedFileImageElement.isDownload())
						syncSecureRestriction.append("Shared File Download,");
					if(sharedFileImageElement.isView())
						syncSecureRestriction.append("Shared File View,");
					if(sharedFileImageElement.isPasswordProtected())
						syncSecureRestriction.append("Password protected,");
					if(syncPolicyElement.isTwoWayShareEnabled() || sharedFileImageElement.isTwoWayShareEnabled()) {
						syncSecureRestriction.append("Two Way Share,");
					}
					// The element's one-time code flag adds its label only when neither the
					// high-secure nor the googleAuth policy branch has already added it, which
					// keeps the label from appearing twice.
					if(!syncPolicyElement.isHighSecureShareEnabled() && !syncPolicyElement.isGoogleAuth() && sharedFileImageElement.isGoogleAuthIsEnabled())
						syncSecureRestriction.append("One Time Access Code,");
					if(sharedFileImageElement.isLinkExpiryAlertsEnabled())
						syncSecureRestriction.append("Share Link Expiry Notification ");
				}
				// Labels are joined exactly as appended, separators included. A policy with
				// complex password and expiry, plus an element with download and password
				// protection, gives "Sync security restrictions are :[Complex Password,Share
				// Expiry Date Shared File Download,Password protected,]".
				if(syncSecureRestriction.length() > 0 ){
					auditStringNameForSyncShare = "Sync security restrictions are :["+syncSecureRestriction+"]";
				}
			}
		}
		return auditStringNameForSyncShare;
	}

	@RequestMapping(value = "cloud/{cloudName}/files/share/users/", method = RequestMethod.POST)
	public ModelAndView shareFileWithinOrg(
			@PathVariable("cloudName") String cloudName,
			@RequestBody SharedFileImageElement sharedFileImageElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Shares a file with named people in the organisation. The body's userShareList is
		// trimmed, filtered by mini-cloud membership, guest permissions and user existence (after
		// trying to migrate unknown users), then the share is created or updated, marked, mailed
		// and audited once per recipient. Status 436 means no recipient survived, 409 means an
		// empty list or a partial result, 200 full success.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		String decryptedPwd;
		logger.debug(sharedFileImageElement.getEmailMessage()
				+ "Inside share within organization of users  /files/share/users/...." + sharedFileImageElement.getEmailSubject());
		try {
		
			// The body's passwordHash field is decrypted to plaintext; the plaintext is used in
			// guest credential mails and its SHA-512 hex is set on the share before marking. An
			// empty field, or one that fails to decrypt, gives decryptedPwd null and passwordHash
			// "".
			decryptedPwd = getDecryptePwdForAd(sharedFileImageElement.getPasswordHash());
			String passwordHash = generatePassWordhash(decryptedPwd);

			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			// Unlike shareFile, this endpoint passes the decoded header user name to
			// performAuthorization alongside the token.
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			// downloadLink goes into mails for registered recipients; shareWithLink is the prefix
			// to which the four share keys are appended for recipients with no account.
			String downloadLink = request.getHeader("downloadLink");
			String shareWithLink = request.getHeader("shareWithLink");
			boolean allowAllUsers = false;
			logger.debug(" allow all users........... "
					+ request.getHeader(ALLOW_ALL_USERS));
			// The header is parsed only when present; a missing header keeps allowAllUsers false,
			// so the existence and guest checks below run.
			if (request.getHeader(ALLOW_ALL_USERS) != null)
				allowAllUsers = Boolean.parseBoolean(request
						.getHeader(ALLOW_ALL_USERS));
			logger.debug(shareWithLink + ".....url....." + downloadLink
					+ "........." + allowAllUsers);
			// The file name for the mail comes from this header as sent, not from the body, and is
			// not Base64-decoded.
			String fileName = request.getHeader(FILE_NAME);
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return null;
			}

			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);

			// sharingUserCount is the number of addresses requested and unSharedUserCount grows
			// once per address dropped by the mini-cloud filter or by the existence and guest
			// checks; comparing the two later decides between 436, partial 409 and 200.
			boolean isShareSingleUser = false;
			long sharingUserCount = 0l;
			long unSharedUserCount = 0l;
			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			User user = authorizationTokens.getUser();

			// Check if the User has access to modify the device path
			if (!validateMiniCloudByName(response, cloudId, cloudName, user,
					params)) {
				return null;
			}
			sharedFileImageElement.setSharedTimeStamp(System
					.currentTimeMillis());
			List<String> userEmails = new ArrayList<String>();
			// Every address is trimmed before any comparison, so " a@x " and "a@x" match later
			// lookups the same way; duplicates are kept and counted twice.
			for (String userStr : sharedFileImageElement.getUserShareList()) {
				/** Email id trim */
				userStr = userStr.trim();
				userEmails.add(userStr);
				sharingUserCount += 1l;
			}

			// Remembered so an empty list later can be reported as 436 for a single-recipient
			// request rather than 409.
			if (!CollectionUtils.isEmpty(userEmails) && userEmails.size() == 1)
				isShareSingleUser = true;
			sharedFileImageElement.setUserShareList(userEmails);

			List<String> usersToRemove = new ArrayList<>();
			List<String> usersAllowedForSharing = new ArrayList<>();

			logger.debug(user.isGuest() + ".........users allowed for sharing....");
			// A guest sharer may only share with the addresses the service returns here; for
			// non-guests the list stays empty and is never consulted.
			if (user.isGuest()) {
				usersAllowedForSharing = sharedFileImageService
						.getUsersAllowedForSharing(cloudId, user.getUserName());
				logger.debug("users allowed for sharing......."
						+ usersAllowedForSharing.size());
				for (String alloweduser : usersAllowedForSharing) {
					logger.debug("users allowed............. " + alloweduser);
				}

			}

			logger.debug(isPathInsideMC(cloudId, sharedFileImageElement.getDevicePath()) + "..............."
					+ sharedFileImageElement.getMiniCloudName());

			// Inside a mini-cloud, any requested address that is not the email of a mini-cloud
			// member is removed and counted as unshared. If the mini-cloud name cannot be resolved
			// to a record, nobody is removed at this step.
			boolean pathInsideMC = isPathInsideMC(cloudId, sharedFileImageElement.getDevicePath());
			if(pathInsideMC) {

				String mcName = getMCName(sharedFileImageElement.getDevicePath());

				List<String> removeMailIds = new ArrayList<String>();
				if (!StringUtils.isEmpty(mcName)) {

					MiniCloud miniCloudByName = miniCloudAccessControlService
							.getMiniCloudByName(cloudId, mcName);

					if (miniCloudByName != null) {
						logger.debug("Inside miniCloudByName not null");
						List<User> allUserForMiniCloud = miniCloudAccessControlService
								.getAllUserForMiniCloud(cloudId, cloudName,
										mcName);
						List<String> minicloudUserEmailIDs = allUserForMiniCloud
								.stream()
								.filter(miniCloudUser -> Objects
										.nonNull(miniCloudUser.getEmailId()))
								.map(miniCloudUser -> miniCloudUser.getEmailId())
								.collect(Collectors.toList());

						List<String> mailIds = sharedFileImageElement
								.getUserShareList();
						logger.debug(mailIds.size() + "....mailIds....."
								+ mailIds);
						for (String mailIdFromPortal : mailIds) {
							logger.debug(".....minilcoudUserMailID....."
									+ mailIdFromPortal);

							// List.contains compares exactly, so an address differing from the
							// stored email only by letter case is treated as a non-member.
							if (!minicloudUserEmailIDs.contains(mailIdFromPortal)) {
								unSharedUserCount += 1l;
								removeMailIds.add(mailIdFromPortal);
								logger.debug("Adding removeMailIds "
										+ mailIdFromPortal);
							}
						}
					}
				}

				// removeAll works on the element's own list, which was replaced at
				// setUserShareList above with the mutable ArrayList built from the trimmed
				// addresses.
				if (!CollectionUtils.isEmpty(removeMailIds)) {
					logger.debug("Inside removing......."
							+ sharedFileImageElement.getUserShareList().size());
					sharedFileImageElement.getUserShareList().removeAll(
							removeMailIds);
					logger.debug("After......."
							+ sharedFileImageElement.getUserShareList().size());
				}

			}

			// If a user is not found in the system, check in AAD and AD
			migrateIfUsersAreNotFound(sharedFileImageElement, response,
					cloudName, cl, cloudId);
			// After migration, each remaining address is looked up again. Without allowAllUsers an
			// unknown address is dropped, and for a guest sharer a known address is kept only if
			// its stored email matches one of the allowed addresses ignoring case.
			if (!allowAllUsers) {
				for (String userStr : sharedFileImageElement.getUserShareList()) {
					logger.debug(" check USERS FOR SHARE ..... " + userStr);
					UserElement userToShare = managementService
							.getUserByUserNameOrEmail(cl.getCloud(), userStr);

					if (userToShare == null) {
						logger.debug(" inside user not in system..latest............."
								+ userToShare);

						usersToRemove.add(userStr);
					}
					if (userToShare != null && user.isGuest()) {
						String mailId = userToShare.getEmailId();
						logger.debug(".............................." + mailId);
						boolean match = usersAllowedForSharing.stream().anyMatch(
							s -> mailId.equalsIgnoreCase(s));
						if (!match) {
							usersToRemove.add(userStr);
						}
					} else if (userToShare == null && user.isGuest()) {
						usersToRemove.add(userStr);
					}
				}
			}

			// Dropped addresses are returned to the client in the unAssignedUsers header, joined
			// by commas; dropping "a@x" and "b@x" gives "a@x,b@x", and nothing dropped gives an
			// empty header value.
			sharedFileImageElement.getUserShareList().removeAll(usersToRemove);
			StringBuilder unAssignedUsers = new StringBuilder();
			for (String userEmail : usersToRemove) {
				unSharedUserCount += 1l;
				if (StringUtils.isEmpty(unAssignedUsers.toString())) {
					unAssignedUsers.append(userEmail);
				} else {
					unAssignedUsers.append("," + userEmail);
				}
			}
			response.setHeader("unAssignedUsers", unAssignedUsers.toString());
			logger.debug(" un assigned users .......... "
					+ unAssignedUsers.toString());
			// A non-null element means the file already has a share; it decides below whether the
			// share is updated or created.
			SharedFileImageElement element = sharedFileImageService
					.isFileShared(sharedFileImageElement);

			if (element != null) {
				ConsolidatedImage consolidatedImage = sharedFileImageService
						.getExistingConsolidatedImage(cloudId, user.getUserName(),
								cloudName, sharedFileImageElement.getFileName(),
								sharedFileImageElement.getDevicePath());
				if (consolidatedImage != null) {
					List<UsersSharedFile> sharedFileList = sharedFileImageService
							.getAllUsersSharedFile(cloudId,
									consolidatedImage.getId());
					for (UsersSharedFile usersSharedFile : sharedFileList) {
						if (usersSharedFile == null) {
							continue;
						}
						logger.debug(" file already shared with user ..."
								+ usersSharedFile.getUserName());
						managementService.getUserDetails(cloudId, "",
								usersSharedFile.getUserName());
					}
				}
			}

			logger.debug(sharingUserCount + "............" + unSharedUserCount);
			
			// 436 is a custom status meaning every requested address was dropped; for example 3
			// requested and 3 removed. An empty request also lands here because both counts are 0.
			if(sharingUserCount == unSharedUserCount) {
					  
				logger.debug("..........non of user is valid to share........");
				
				response.setStatus(436);
				logger.error(isShareSingleUser+"...isShareSingleUser..No user to share file with .........");
				return null;
			}
			// When the list is empty but the counts differ, a single-recipient request still gets
			// 436 and any other case gets 409 CONFLICT.
			if(isShareSingleUser && CollectionUtils.isEmpty(sharedFileImageElement.getUserShareList())) {
				response.setStatus(436);
				logger.error(isShareSingleUser+"...isShareSingleUser..No user to share file with .........");
				return null;
			}
			else if (CollectionUtils.isEmpty(sharedFileImageElement
							.getUserShareList())) {
				response.setStatus(HttpStatus.CONFLICT.value());
				logger.error("No user to share file with .........");
				return null;
			} else {

				SharedFileImageElement fileImageElement = new SharedFileImageElement();

				// On update the request element itself becomes the result, so the response shows
				// what was sent plus what updateSharedFileNew set on it, not a re-read of the
				// stored share.
				if (element != null) {
					logger.debug("......updating existing sharing....");
					sharedFileImageService.updateSharedFileNew(element,
							sharedFileImageElement);
					fileImageElement = sharedFileImageElement;
				} else {

					fileImageElement = sharedFileImageService
							.shareFile(sharedFileImageElement);
				}
				if (fileImageElement == null) {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
					logger.error(FILE_IS_NOT_SHARED);
					return null;
				}
				// Recomputed from the returned element's path, which is the path the share was
				// actually stored under.
				boolean isPathInsideMC = isPathInsideMC(cloudId, fileImageElement.getDevicePath());
				
				// The hash of the decrypted password is set on the element right before
				// markForSharing, which receives that element.
				fileImageElement.setPasswordHash(passwordHash);
				// The share already exists at this point; a false result from marking ends with
				// 500 without removing the share.
				boolean result = sharedFileImageService.markForSharing(
						cl.getCloud(), user.getUserName(), fileImageElement,
						true, false, user.getUserName(),isPathInsideMC);
				if (!result) {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
					logger.error(" File is not marked for sharing /files/share/users/ ...");
					return null;
				}
				// Send an email to users.
				sendEmailToSharedUsers(cl.getCloud(), cloudName, cloudId,
						sharedFileImageElement, user, downloadLink, fileName,
						decryptedPwd, shareWithLink);
				String mobileHeader = request.getHeader(IS_MOBILE);
				logger.debug(MOBILE_HEADER_FLAG + mobileHeader);
				boolean isMobile = Boolean.parseBoolean(mobileHeader);
				String deviceName = "Portal";
				if (isMobile) {
					deviceName = MOBILE;
				}
				
				// One audit entry is written per remaining recipient, after dropping null entries
				// from the list, with " with <recipient>" as the extra detail.
				List<String> userNames=sharedFileImageElement.getUserShareList();
				userNames.removeAll(Collections.singleton(null));
				if(!CollectionUtils.isEmpty(userNames)) {
					for(String userNameVal:userNames) {
						String  additionalInfo=" with "+userNameVal;
						String ip = request.getHeader("ip");
						String osType = request.getHeader(OS_TYPE);
						String browser = request.getHeader(BROWSER);
						logger.debug(" ip ostype, browser .................. "
								+ ip + ".. " + osType + "...." + browser);
						// If any of ip, osType or browser headers is present, all three are
						// appended; an absent one appears as the text "null" in the audit detail.
						if (!StringUtils.isEmpty(ip) || !StringUtils.isEmpty(osType)
								|| !StringUtils.isEmpty(browser)) {
							additionalInfo = additionalInfo + " from the ip address " + ip
									+ " using the domain Name " + browser + " and the OS Type was " + osType;
						}
						auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
								SHARED, user.getUserName(), fileImageElement.getFileName(),
								deviceName, System.currentTimeMillis(), null, additionalInfo,
								PCActionTypes.FILE_SHARE.getActionTypeValue());
					}
				}
				
				// A partial result still shares, mails and audits the valid recipients, then
				// answers 409 with no body: 3 requested and 1 dropped gives 409 although 2 people
				// received the file.
				if (unSharedUserCount != 0 && sharingUserCount != unSharedUserCount) {
					response.setStatus(HttpStatus.CONFLICT.value());
					logger.error("partial user faild with .........");
					return null;
				}
				modelAndView.addObject(fileImageElement);
				// Counted once per request, however many recipients were added.
				managementService.saveSyncOverview(cloudId, 0, 0, 1, 0);
				response.setStatus(HttpStatus.OK.value());
			}
		} catch (Exception e) {
			logger.debug(EXCEPTION + e.getMessage());
			// Unlike the earlier checks, an exception here answers 500 with a blank ErrorElement.
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
		}
		return modelAndView;
	}

	/**
	 * For each address that matches no user in the cloud, tries to create that user: from AAD when
	 * the cloud lists "AAD Enabled", otherwise from the directory through
	 * checkWithADandMigrateUser. Any exception is logged and swallowed so sharing carries on;
	 * addresses still unknown afterwards are dropped by the caller. A 401 that the directory path
	 * sets on the response is replaced by whatever status shareFileWithinOrg sets on its later
	 * exits.
	 */
	private void migrateIfUsersAreNotFound(
			SharedFileImageElement sharedFileImageElement,
			HttpServletResponse response, String cloudName, CloudLicenseTo cl,
			int cloudId) {
		try {

			// Read once before the loop since it only depends on the cloud.
			boolean isAADEnabled = isAADEnabled(cl.getCloud().getCloudCustomisableDetails());

			for (String userStr : sharedFileImageElement.getUserShareList()) {

				UserElement userToShare = managementService
						.getUserByUserNameOrEmail(cl.getCloud(), userStr);

				logger.debug("check user not in system..............."
						+ isAADEnabled);

				// The AAD record is fetched by the address as given; a null result makes
				// migrateUserFromAAD return false without creating anything.
				if (isAADEnabled && userToShare == null) {
					logger.debug(userStr + " inside before migration..............."
							+ isAADEnabled);
					AADUserElement aadUser = aadManagementService
							.getAADUsersFromUserName(cloudId, userStr);

					boolean isSyncEnabled = false;
					boolean isBackupEnabled = false;
					boolean isOdbBackupEnabled = false;
					boolean isExchangeEnabled = false;
					boolean isSharepointEnabled = false;
					// These flags reflect the cloud's enabled features, matched by name ignoring
					// case; migrateUserFromAAD may replace them with the single product the AAD
					// user is assigned to.
					for (CloudCustomisableDetails customisableDetails : cl
							.getCloud().getCloudCustomisableDetails()) {
						if (customisableDetails.getName().equalsIgnoreCase(
								"Sync Enabled")) {
							isSyncEnabled = true;

						}

						if (customisableDetails.getName().equalsIgnoreCase(
								"Backup Enabled")) {
							isBackupEnabled = true;

						}

						if ("OneDrive Backup Enabled"
								.equalsIgnoreCase(customisableDetails.getName())) {
							isOdbBackupEnabled = true;

						}

						if ("Exchange Backup Enabled"
								.equalsIgnoreCase(customisableDetails.getName())) {
							isExchangeEnabled = true;

						}

						if ("Sharepoint Backup Enabled"
								.equalsIgnoreCase(customisableDetails.getName())) {
							isSharepointEnabled = true;

						}

					}

					// "AUTO" is recorded as who performed the migration in the created user and
					// the audit entry.
					migrateUserFromAAD(cl.getCloud(), aadUser,
							isSyncEnabled, isBackupEnabled,
							isOdbBackupEnabled, isExchangeEnabled,
							isSharepointEnabled, "AUTO");
				} // If AAD not enabled then check in standard LDAP

				else if (userToShare == null) {
					logger.debug(userStr + " inside before migration..............."
							+ isAADEnabled);
					// The boolean result is not used here; success shows up only through the
					// second lookup the caller makes.
					checkWithADandMigrateUser(cl, cloudId, cloudName, userStr,
							response);
				}
			}
		} catch (Exception e) {
			// Swallowing the error means a failed migration only shrinks the recipient list
			// instead of failing the share request.
			logger.trace(EXCEPTION + e, e);
			logger.error(EXCEPTION + e.getMessage(), e);

		}
	}

	/**
	 * Returns true when any customisable detail is named exactly "AAD Enabled"; unlike the other
	 * feature checks in this class the comparison is case-sensitive.
	 */
	private boolean isAADEnabled(List<CloudCustomisableDetails> list) {
		boolean isAADEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("AAD Enabled".equals(customisableDetails
					.getName())) {
				isAADEnabled = true;
				break;
			}
		}
		return isAADEnabled;
	}

	/**
	 * Creates a cloud user from an AAD record and returns true only when createUserFromAAD reports
	 * success. The user's product type narrows the feature flags, default policies come from the
	 * registry when the record has none, and success is audited as an AAD migration. Any exception
	 * records a failed MigrationStatus for the user and returns false.
	 */
	private boolean migrateUserFromAAD(Cloud cloud,
			AADUserElement aadUserElement, boolean isSyncEnabled,
			boolean isBackupEnabled, boolean isOdbBackupEnabled,
			boolean isExchangeEnabled, boolean isSharepointEnabled,
			String migratedBy) {
		boolean userMigrated = false;
		int cloudId = cloud.getCloudId();
		if (aadUserElement == null) {
			return userMigrated;
		}
		try {
			// The record is re-read by its principal name so productType reflects the current AAD
			// data; a null result ends the attempt with false.
			AADUserElement user = aadManagementService.getAADUserFromUserName(
					cloud, aadUserElement.getUserPrincipalName());

			if (user == null) {
				return userMigrated;
			} else if (StringUtils.isEmpty(user.getProductType())) {
				logger.debug("User is not part of any type .... so skip "
						+ user.getUserPrincipalName());
			}
			// Each of the five single-product values turns on only its own flag and clears the
			// others, for example "backup" in any letter case gives backup only. BOTH turns all
			// five on; an empty or unrecognised type keeps the flags the caller derived from the
			// cloud.
			if ("SYNC"
					.equalsIgnoreCase(user.getProductType())) {
				isBackupEnabled = false;
				isSyncEnabled = true;
				isOdbBackupEnabled = false;
				isExchangeEnabled = false;
				isSharepointEnabled = false;

			} else if ("BACKUP"
					.equalsIgnoreCase(user.getProductType())) {
				isBackupEnabled = true;
				isSyncEnabled = false;
				isOdbBackupEnabled = false;
				isExchangeEnabled = false;
				isSharepointEnabled = false;

			} else if ("ODB"
					.equalsIgnoreCase(user.getProductType())) {
				isBackupEnabled = false;
				isSyncEnabled = false;
				isOdbBackupEnabled = true;
				isExchangeEnabled = false;
				isSharepointEnabled = false;
			}

			else if ("EXCHANGE"
					.equalsIgnoreCase(user.getProductType())) {
				isBackupEnabled = false;
				isSyncEnabled = false;
				isOdbBackupEnabled = false;
				isExchangeEnabled = true;
				isSharepointEnabled = false;

			} else if ("SHAREPOINT"
					.equalsIgnoreCase(user.getProductType())) {
				isBackupEnabled = false;
				isSyncEnabled = false;
				isOdbBackupEnabled = false;
				isExchangeEnabled = false;
				isSharepointEnabled = true;
			}

			else if ("BOTH"
					.equalsIgnoreCase(user.getProductType())) {
				isBackupEnabled = true;
				isSyncEnabled = true;
				isOdbBackupEnabled = true;
				isExchangeEnabled = true;
				isSharepointEnabled = true;
			}

			// The sync and O365 default policies are filled from the registry whenever the record
			// has none, regardless of which product flags are on.
			if (StringUtils.isEmpty(aadUserElement.getDefaultSyncPolicy())) {

				aadUserElement.setDefaultSyncPolicy(registry.get(cloudId)
						.getPropertyFileValueDefaultSyncPolicy());

			}
			if (StringUtils.isEmpty(aadUserElement.getDefaultOdbPolicy())) {
				aadUserElement.setDefaultOdbPolicy(registry.get(cloudId)
						.getPropertyFileValueDefaultO365PolicyName());
			}

			// The backup default policy is only filled in when backup is enabled for this user.
			if (isBackupEnabled) {
				if (StringUtils.isEmpty(aadUserElement.getDefaultPolicy())) {
					aadUserElement.setDefaultPolicy(registry.get(cloudId)
							.getPropertyFileValueDefaultBkpPolicy());
				}
			}

			if (aadUserElement != null) {
				logger.debug(isOdbBackupEnabled + "...AAD User Element ...."
						+ aadUserElement.toString());
			}

			// The whole Cloud object is passed along with its id and name; nothing is audited when
			// creation returns false.
			boolean userCreated = managementService.createUserFromAAD(
					cloud.getCloudId(), cloud.getCloudName(), aadUserElement,
					migratedBy, isSyncEnabled, isBackupEnabled,
					isOdbBackupEnabled, isExchangeEnabled, isSharepointEnabled,cloud);
			if (userCreated) {
				auditHistoryService.saveStatisticToDatabase(cloud.getCloudId(),
						cloud.getCloudName(), "MIGRATION", migratedBy,
						aadUserElement.getUserPrincipalName(), "AAD",
						System.currentTimeMillis(),
						PCActionTypes.AAD_USER_MIGRATION.getActionTypeValue());
				userMigrated = true;
			}
		} catch (Exception e) {
			// The failure record uses the principal name as user name, and as email when the
			// record has no mail value, so it can still be matched to the person later.
			MigrationStatus migrationStatus = new MigrationStatus();
			migrationStatus.setMigratedBy(migratedBy);
			migrationStatus.setMigratededTimestamp(System.currentTimeMillis());
			migrationStatus.setMigrated(false);
			migrationStatus.setReason("Failed to get user form AD");
			migrationStatus.setUserName(aadUserElement.getUserPrincipalName());
			if (StringUtils.isEmpty(aadUserElement.getMail())) {
				migrationStatus.setEmailId(aadUserElement.getUserPrincipalName());
			} else
				migrationStatus.setEmailId(aadUserElement.getMail());
			managementService.saveMigrationStatus(cloud.getCloudId(),
					migrationStatus);
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
		return userMigrated;
	}

	/***
	 * Returns the hex SHA-512 hash of the given decrypted password.
	 */
	private String generatePassWordhash(String passHash) {
		// A null or empty input gives "" without hashing. Otherwise the digest of the string's
		// default-charset bytes is hex-encoded, giving 128 lowercase hex characters.
		String hashPwd = "";
		if(!StringUtils.isEmpty(passHash)){
			// Security.addProvider returns without adding when a provider of that name is already
			// installed, so repeated calls do not stack providers.
			Security.addProvider(new BouncyCastleProvider());
			MessageDigest mda = null;
			byte[] digesta = null;
			try {
				mda = MessageDigest.getInstance("SHA-512", "BC");
				digesta = mda.digest(passHash.getBytes());
			} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
				logger.trace("getSHA512hash : " + e);
				logger.trace(e.getMessage());
			}
			hashPwd = Hex.encodeHexString(digesta);
		}
		return hashPwd;

	}

	/**
	 * Decrypts the encrypted password sent by the client with the fixed IV and key strings.
	 * Returns null when the input is null or empty and also when decrypt fails, because decrypt
	 * returns null on any error.
	 */
	private String getDecryptePwdForAd(String ldapPwdEnc) {
		String decryptedPwd = null;
		if (!StringUtils.isEmpty(ldapPwdEnc)) {
			try {
				decryptedPwd = decrypt(ldapPwdEnc, "<ENCRYPTION_IV>", "<ENCRYPTION_KEY>");
			} catch (Exception e) {
				logger.trace(EXCEPTION + e);
				logger.error("ERROR in decryption ... " + e.getMessage());
			}
		}
		return decryptedPwd;
	}

	/**
	 * Decrypts Base64 AES ciphertext in CFB8 mode and returns the UTF-8 plaintext, or null if any
	 * step throws. The key is derived from secretKey through md5 and the IV is taken from the
	 * bytes of initialVectorString.
	 */
	public String decrypt(String encryptedData, String initialVectorString, String secretKey) {
		String decryptedData = null;

		try {
			// Create key and cipher
			SecretKeySpec aesKey = new SecretKeySpec(md5(secretKey).getBytes(), "AES");
			// AES needs a 16-byte IV, so initialVectorString must encode to exactly 16 bytes under
			// the platform charset or init throws and the method returns null.
			IvParameterSpec initialVector = new IvParameterSpec(initialVectorString.getBytes());
			// CFB8 works a byte at a time, so no padding is needed and the plaintext has the same
			// length as the decoded ciphertext.
			Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");

			cipher.init(Cipher.DECRYPT_MODE, aesKey, initialVector);

			// The input is Base64-decoded first; characters outside the Base64 alphabet are
			// skipped by commons-codec rather than rejected.
			byte[] encryptedByteArray = new Base64().decode(encryptedData.getBytes());

			// decrypt the text
			byte[] decryptedByteArray = cipher.doFinal(encryptedByteArray);
			decryptedData = new String(decryptedByteArray, "UTF8");
		} catch (Exception e) {
			logger.trace("Problem decrypting the data" + e);
			logger.error(BASE_EXCEPTION + e.getMessage());
		}

		return decryptedData;
	}

	/**
	 * Returns the MD5 digest of the default-charset bytes as lowercase hex via BigInteger; leading
	 * zero digits are not padded, so the text is 32 characters only when the first hex digit of
	 * the digest is non-zero.
	 */
	public static String md5(String input) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] messageDigest = md.digest(input.getBytes());
		BigInteger number = new BigInteger(1, messageDigest);
		return number.toString(16);
	}

	/**
	 * This method is used to fetch the list of files shared through share
	 * service by Id
	 * 
	 * @param cloudName
	 * @param request
	 * @param response
	 * @return
	 */

	@RequestMapping(value = "cloud/{cloudName}/multiple/files/shared/ids", method = RequestMethod.GET)
	public ModelAndView getAllSharedFilesForIds(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Resolves a comma-separated list of image ids to their file names for a multi-file share.
		// Each id is looked up in the given destination collection; optionally its latest revision
		// replaces it; ids whose image or revision is missing are skipped. The response body holds
		// one element per kept id and the file-names header holds the names, "|"-joined and
		// Base64-encoded.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		SharedFileImageElementList elementList = new SharedFileImageElementList();
		List<SharedFileImageElement> sharedFileImageElements = new ArrayList<SharedFileImageElement>();
		logger.debug("Inside  getAllSharedFiles  multiple/files/shared/ids ..");
		try {

			// All inputs come from headers: the id list, the collection to search and whether to
			// substitute the latest revision ("true" ignoring case).
			String sharedImageIds = request.getHeader("shared-backup-image-ids");
			String destCollection = request.getHeader("destination-collection");
			String shareLatestVersion = request.getHeader("share-latest-version");

			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			User user = new User();

			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return null;
			}

			logger.debug("before service   getAllSharedFiles .." + sharedImageIds);
			// A missing id header throws here and a malformed id throws when the ObjectId is
			// built; both end in the generic catch with 400.
			List<String> backupIds = Arrays.asList(sharedImageIds.split(","));
			String commaSeparator = "";
			StringBuilder fileNameList = new StringBuilder();
			for (String backupId : backupIds){
				String latestBackupId = backupId;
				logger.debug(latestBackupId+":destination collection.." + destCollection);
				BackUpImage bkpImg = sharedFileImageService
						.getBackUpImageForSharedFile(cloudId, new ObjectId(backupId),
								destCollection);

				// Missing images are skipped silently, so the result can be shorter than the id
				// list.
				if(bkpImg == null) continue;

				// With share-latest-version on, the element carries the latest revision's backup
				// id rather than the requested one, and an id whose file no longer exists is
				// dropped.
				if (StringUtils.equalsIgnoreCase("true", shareLatestVersion)) {
					FileRevisionElement revisionElement = sharedFileImageService.validateResourceFile(cloudId, bkpImg.getUserName(), cloudName, bkpImg.getFileName(),
							bkpImg.getDevicePath());
					if(revisionElement == null || !revisionElement.isExists())
						continue;
					latestBackupId = revisionElement.getBackupId();
				}

				// The separator is "" before the first name and "|" after, so names "a.txt" and
				// "b.txt" give "a.txt|b.txt".
				fileNameList.append(commaSeparator);
				fileNameList.append(bkpImg.getFileName());
				commaSeparator = "|";
				
				SharedFileImageElement element = new SharedFileImageElement();
				element.setBackupId(latestBackupId);
				element.setFileName(bkpImg.getFileName());

				sharedFileImageElements.add(element);
			}

			elementList.setSharedFiles(sharedFileImageElements);

			modelAndView.addObject(sharedFileImageElements);
			logger.debug("after service getAllSharedFiles for shared image ids.." + fileNameList.toString());
			// Base64 keeps non-ASCII file names intact in an HTTP header.
			response.setHeader("file-names", encodeBase64UTFString(fileNameList.toString()));
			response.setStatus(HttpStatus.OK.value());
		} catch (DataAccessException e) {
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(DATA_ACCESS_EXCEPTION + e.getMessage());
		} catch (Exception e) {
			// Any other failure, including a malformed id, answers 400 with a blank ErrorElement,
			// while database errors above answer 500.
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION, e);
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
		}

		return modelAndView;
	}

	/**
	 * @param cloud
	 * @param cloudName
	 * @param cloudId
	 * @param sharedFileImageElement
	 * @param user
	 * @param downloadLink
	 * @param fileName
	 * @param password
	 * @return
	 */
	private List<String> sendEmailToSharedUsers(Cloud cloud, String cloudName,
			int cloudId, SharedFileImageElement sharedFileImageElement,
			User user, String downloadLink, String fileName, String password,
			String shareWithLink) {
		// Sends the share mails for shareFileWithinOrg by sorting recipients into three groups.
		// Registered users, except guests when a password is present, get one combined mail with
		// the sharer as notify recipient; guests with a password get credential mails through
		// sendEmailToGuestSharedUsers; unregistered addresses get one mail with the outside link.
		// The returned list holds the sharer and the registered recipients.
		String originalFileName = fileName;
		List<String> userEmails = sharedFileImageElement.getUserShareList();
		String emailMessage = sharedFileImageElement.getEmailMessage();
		String emailSubject = sharedFileImageElement.getEmailSubject();
		List<String> userList = new ArrayList<String>();
		List<User> guestUsers = null;
		logger.debug(BEFORE_SENDING_EMAIL + fileName);
		// The outside link is shareWithLink followed by key12, key14, key18 and key20 separated by
		// "/", read from the request element.
		String shareWithOutsideUsersLink = shareWithLink
				+ sharedFileImageElement.getKey12() + "/"
				+ sharedFileImageElement.getKey14() + "/"
				+ sharedFileImageElement.getKey18() + "/"
				+ sharedFileImageElement.getKey20();
		EmailProps email = new EmailProps();
		email.setCloudName(cloud.getCloudName());
		List<EmailRecipent> notifyRecipents = new ArrayList<EmailRecipent>();
		List<EmailRecipent> emailRecipents = new ArrayList<EmailRecipent>();
		List<EmailRecipent> nonMigratedEmailRecipents = new ArrayList<EmailRecipent>();
		
		// With no subject and no message the default shared-file action is used; with either one
		// the custom action is used, a missing subject becomes "<user> has shared a file with
		// you." and a missing message becomes a single space.
		if (StringUtils.isEmpty(emailSubject) && StringUtils.isEmpty(emailMessage)) {
			email.setAction(PORTAL_SHARED_FILES);
		} else {
			email.setAction("portal-custom-shared-file");
			if (!StringUtils.isEmpty(emailSubject))
				email.setCustomMailSubject(emailSubject);
			else
				email.setCustomMailSubject(user.getUserName()
						+ " has shared a file with you.");
			if (StringUtils.isEmpty(emailMessage))
				emailMessage = " ";
			email.setCustomMailMessage(emailMessage);
		}

		EmailRecipent emailRecipent = new EmailRecipent();
		emailRecipent.setUserName(user.getUserName());
		emailRecipent.setEmail(user.getEmailId());

		notifyRecipents.add(emailRecipent);
		logger.debug("...notify receipient ... " + user.getEmailId());
		// When user name and email are equal ignoring case the name is shown alone; otherwise the
		// email is added in parentheses, as "bob (bob@x)".
		if(user.getUserName().equalsIgnoreCase(user.getEmailId()))
			email.setActionBy(user.getUserName());
		else
			email.setActionBy(user.getUserName()+" ("+user.getEmailId()+")");
		email.setStartDate(DateUtil.getDateInddMMMyyyy(System
				.currentTimeMillis()));

		// The file name appears in mails only when the registry enables it, with a leading space;
		// otherwise "" is sent. The unprefixed name is kept separately because the guest mail
		// applies this same rule itself and would otherwise add the space twice.
		if (registry.get(cloudId).isShareFileNameEnabled()) {
			fileName = " " + fileName;
		} else {
			fileName = "";
		}

		email.setFileName(fileName);
		email.setDownloadLink(downloadLink);
		email.setClientMailName(registry.get(cloudId).getClientMailName());
		email.setClientSupportMailName(registry.get(cloudId)
				.getClientSupportMailName());

		// The sharer is listed first, followed by each registered non-guest recipient as it is
		// processed.
		userList.add(user.getUserName());
		guestUsers = new ArrayList<User>();

		for (String userEmail : userEmails) {
			logger.debug(" emails for user ......... " + userEmail);
			EmailRecipent emailRecipentObj = new EmailRecipent();

			User recipientUser = managementService.getUserDetailsForEmail(cloudId,
					userEmail);
			if (recipientUser != null) {
				// A guest receives the credential mail only when a password exists; without one, a
				// guest gets the same combined mail as other registered users.
				if (recipientUser.isGuest() && !StringUtils.isEmpty(password)) {
					guestUsers.add(recipientUser);
				} else {
					emailRecipentObj.setUserName(recipientUser.getUserName());
					emailRecipentObj.setEmail(recipientUser.getEmailId());
					emailRecipents.add(emailRecipentObj);
					userList.add(recipientUser.getUserName());
				}
			} else {

				// Addresses with no account use the address as both user name and email, since
				// there is no stored name to show.
				emailRecipentObj.setEmail(userEmail);
				emailRecipentObj.setUserName(userEmail);
				nonMigratedEmailRecipents.add(emailRecipentObj);
			}
		}
		logger.debug(" email receipients .... " + emailRecipents.size());
		// Registered recipients share a single sendMail call, so they all receive the same link
		// and subject.
		if (!CollectionUtils.isEmpty(emailRecipents)) {
			email.setRecipents(emailRecipents);
			email.setNotifyRecipents(notifyRecipents);
			email.setToUser(true);
			cloudMailService.sendMail(cloud, email);
		}

		// The guest mail receives the unprefixed file name and the message from the element rather
		// than the space substituted above; it applies its own defaults.
		if (!CollectionUtils.isEmpty(guestUsers)) {
			sendEmailToGuestSharedUsers(cloud, cloudName, cloudId, guestUsers,
					user, downloadLink, originalFileName,
					sharedFileImageElement.getEmailMessage(), emailSubject,
					password);
		}

		if (!CollectionUtils.isEmpty(nonMigratedEmailRecipents)) {
			logger.debug("....share with outside users......... "
					+ shareWithOutsideUsersLink);
			// A fresh EmailProps means the outside mail carries no custom subject, message, client
			// mail names or notify recipients; the file name reused here already has the registry
			// rule applied.
			email = new EmailProps();
			email.setAction(PORTAL_SHARED_FILES);
			if(user.getUserName().equalsIgnoreCase(user.getEmailId()))
				email.setActionBy(user.getUserName());
			else
				email.setActionBy(user.getUserName()+" ("+user.getEmailId()+")");
			email.setStartDate(DateUtil.getDateInddMMMyyyy(System.currentTimeMillis()));

			email.setFileName(fileName);
			email.setDownloadLink(shareWithOutsideUsersLink);
			email.setRecipents(nonMigratedEmailRecipents);
			cloudMailService.sendMail(cloud, email);

		}
		return userList;
	}

	/**
	 * Sends one credential mail per guest, reusing a single EmailProps and replacing the
	 * recipient, login name, password and cloud URL on each pass. The custom action is always
	 * used, with the same subject and message defaults as the registered-user mail.
	 */
	private void sendEmailToGuestSharedUsers(Cloud cloud, String cloudName,
			int cloudId, List<User> guestUsers, User user, String downloadLink,
			String fileName, String emailMessage, String emailSubject,
			String password) {
		List<String> userList = new ArrayList<String>();
		EmailRecipent emailRecipent;

		logger.debug("....before sendEmailToGuestSharedUsers ....." + fileName);
		EmailProps email = new EmailProps();
		email.setCloudName(cloud.getCloudName());
		List<EmailRecipent> notifyRecipents = new ArrayList<EmailRecipent>();
		email.setAction("portal-custom-guest-shared-file");

		if (!StringUtils.isEmpty(emailSubject))
			email.setCustomMailSubject(emailSubject);
		else
			email.setCustomMailSubject(user.getUserName()
					+ " has shared a file with you.");
		if (StringUtils.isEmpty(emailMessage))
			emailMessage = " ";
		email.setCustomMailMessage(emailMessage);

		emailRecipent = new EmailRecipent();
		emailRecipent.setUserName(user.getUserName());
		emailRecipent.setEmail(user.getEmailId());

		notifyRecipents.add(emailRecipent);
		email.setActionBy(user.getUserName());
		email.setStartDate(DateUtil.getDateInddMMMyyyy(System
				.currentTimeMillis()));

		if (registry.get(cloudId).isShareFileNameEnabled()) {
			fileName = " " + fileName;
		} else {
			fileName = "";
		}
		email.setFileName(fileName);
		email.setDownloadLink(downloadLink);
		email.setClientMailName(registry.get(cloudId).getClientMailName());
		email.setClientSupportMailName(registry.get(cloudId)
				.getClientSupportMailName());

		userList.add(user.getUserName());

		// Each guest gets its own recipient list, so no guest sees another's login name or
		// address.
		for (User guestUser : guestUsers) {
			logger.debug(" emails for user ......... " + guestUser.getEmailId());

			List<EmailRecipent> emailRecipents = new ArrayList<EmailRecipent>();

			EmailRecipent emailRecipentObj = new EmailRecipent();

			emailRecipentObj.setUserName(guestUser.getUserName());
			emailRecipentObj.setEmail(guestUser.getEmailId());
			emailRecipents.add(emailRecipentObj);

			email.setRecipents(emailRecipents);
			email.setNotifyRecipents(notifyRecipents);
			email.setLoginUserName(guestUser.getUserName());
			// The decrypted share password is sent as the guest's login password.
			email.setLoginPwd(password);
			email.setCloudURL(registry.get(cloudId).getPropertyFileValueCloudUrl());

			cloudMailService.sendMail(cloud, email);

		}

	}

	// *************is file Shared ******************//
	@RequestMapping(value = "cloud/{cloudName}/files/isShared", method = RequestMethod.POST)
	public ModelAndView isFileShared(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Reports whether a file has a share. The file is identified by plain (not Base64)
		// headers, with the backup image located by backupID and deviceUUID for backup products. A
		// found share answers 302 with its element and logs an access history entry; none answers
		// 400 with an empty element.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		// backupID, productType and deviceUUID are read before the try block and only matter for
		// backups; file-id is set as the element id for the lookup.
		String backupID = request.getHeader("backupID");
		String productType = request.getHeader("productType");
		String deviceUUID = request.getHeader("deviceUUID");
		String sharedImageId = request.getHeader("file-id");
		logger.debug(deviceUUID + "###productType>>>>>" + productType);
		logger.debug("calling /files/isShared ..........");
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");

			String userName = request.getHeader(USER_NAME);

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return null;
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			String miniCloudName = request.getHeader("miniCloudName");
			String devicePath = request.getHeader(DEVICE_PATH);
			String fileName = request.getHeader(FILE_NAME);

			logger.debug(devicePath + " DEVICEPATH + mc   ..." + miniCloudName);
			logger.debug(fileName + " FILE-NAME + shared image id..." + sharedImageId);
			SharedFileImageElement sharedFileImageElement = new SharedFileImageElement();
			sharedFileImageElement.setCloudName(cloudName);
			sharedFileImageElement.setDevicePath(devicePath);
			sharedFileImageElement.setMiniCloudName(miniCloudName);
			sharedFileImageElement.setFileName(fileName);
			sharedFileImageElement.setId(sharedImageId);
			// A missing devicePath header makes this split throw, which the catch turns into 400
			// with the exception message.
			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			User user = authorizationTokens.getUser();

			// Check if the User has access to modify the device path
			if (!validateMiniCloudByName(response, cloudId, cloudName, user,
					params)) {
				return null;
			}

			logger.debug(sharedFileImageElement.getFileName()
					+ " BEFORE CALLING IS SHARE .........."
					+ sharedFileImageElement.getDevicePath());

			SharedFileImageElement element;

			// The image's own deviceUUID replaces the header value when the image is found, so the
			// share lookup uses the device the image belongs to.
			if (!StringUtils.isEmpty(productType)
					&& BACKUP.equalsIgnoreCase(productType)) {
				BackUpImage imageFile = sharedFileImageService
						.getBackupImageFileForBackupID(cloudId, backupID,
								deviceUUID);
				if (imageFile != null) {
					deviceUUID = imageFile.getDeviceUUID();
					sharedFileImageElement.setDeviceUUID(deviceUUID);
				}
				element = sharedFileImageService
						.isFileSharedForBackup(sharedFileImageElement);

				// The found element's backupId is overwritten with the image id so the caller
				// learns which image the share belongs to.
				if (element != null && imageFile != null) {
					element.setBackupId(String.valueOf(imageFile.getId()));
				}
			} else {
				element = sharedFileImageService
						.isFileShared(sharedFileImageElement);
			}

			// Each positive check records an access entry with the accessType header, the share's
			// path, name and owner, so lookups show up in share history.
			if (element != null) {
				modelAndView.addObject(element);
				response.setStatus(HttpStatus.FOUND.value());

				// Add entry for SHARED_AH
				String accessType = request.getHeader("accessType");
				SharedFileImageHistory sharedFileImageHistory = new SharedFileImageHistory();
				sharedFileImageHistory.setDevicePath(element
						.getDevicePath());
				sharedFileImageHistory.setFileName(element.getFileName());
				sharedFileImageHistory.setAccessTimeStamp(System
						.currentTimeMillis());
				sharedFileImageHistory.setAccessType(accessType);
				sharedFileImageHistory.setCloudName(cloudName);
				sharedFileImageHistory.setUserName(element.getUserName());
				sharedFileImageService.saveShareAH(sharedFileImageHistory);

				return modelAndView;
			} else {
				// 400 rather than 404 signals "not shared"; the empty element keeps the body shape
				// the same as the found case.
				logger.debug(" file does not exist for share ..... ");
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				modelAndView.addObject(new SharedFileImageElement());
				return modelAndView;
			}
		} catch (final Exception e) {
			// Errors also answer 400 but with the exception message as the error code, which makes
			// them distinguishable from "not shared" only by the body.
			logger.debug(EXCEPTION, e);
			ErrorElement err = createErrorElement(e.getMessage(), null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
			return modelAndView;
		}
	}

	// perform unshare
	@RequestMapping(value = "cloud/{cloudName}/files/unshare", method = RequestMethod.POST)
	public ModelAndView unShareFile(
			@PathVariable("cloudName") String cloudName,
			@RequestBody SharedFileImageElement sharedFileImageElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Removes a share. File name and path arrive Base64-encoded; after token and mini-cloud
		// checks the existing share is looked up, with none answering 204. Backup shares are
		// removed and their image unmarked; sync shares are removed through unShareFile. Both
		// paths audit "unshared" and return the element with 200.
		String backupID = request.getHeader("backupID");
		String productType = request.getHeader("productType");
		String fileName = sharedFileImageElement.getFileName();
		String devicePath = sharedFileImageElement.getDevicePath();
		// Decoding happens before the try block, so it runs even when the license or token check
		// later fails.
		sharedFileImageElement.setFileName(decodeBase64UTFString(fileName));
		sharedFileImageElement.setDevicePath(decodeBase64UTFString(devicePath));
		logger.debug("...sharedFileImageElement.sharedimage ids>>>>"
				+ sharedFileImageElement.getSharedBackupImageIds());
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		logger.debug("calling /files/unshare....................");
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");

			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			// Passing null makes the token alone authorize the caller, as in shareFile.
			String authUserName = null;

			if (!performAuthorization(cloudId, cloudName, token, response,
					authUserName)) {
				return null;
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			User user = authorizationTokens.getUser();

			// Check if the User has access to modify the device path
			if (!validateMiniCloudByName(response, cloudId, cloudName, user,
					params)) {
				return null;
			}

			String deviceUUID = request.getHeader("deviceUUID");
			BackUpImage imageFile = null;
			SharedFileImageElement element;
			// The backup lookup mirrors isFileShared: the image found by backupID and deviceUUID
			// supplies the deviceUUID used to find the share.
			if (!StringUtils.isEmpty(productType)
					&& BACKUP.equalsIgnoreCase(productType)) {
				imageFile = sharedFileImageService
						.getBackupImageFileForBackupID(cloudId, backupID,
								deviceUUID);
				if (imageFile != null) {
					deviceUUID = imageFile.getDeviceUUID();
					sharedFileImageElement.setDeviceUUID(deviceUUID);
				}

				element = sharedFileImageService
						.isFileSharedForBackup(sharedFileImageElement);
			} else {
				element = sharedFileImageService
						.isFileShared(sharedFileImageElement);
			}

			// For a backup product, unShareBackupFile is only called after a share was found; if
			// it returns false the chain falls through to the sync unShareFile call, and if that
			// also fails the request ends with 500.
			if (element == null) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				return null;
			} else if (!StringUtils.isEmpty(productType)
					&& BACKUP.equalsIgnoreCase(productType)
					&& sharedFileImageService
							.unShareBackupFile(sharedFileImageElement)) {
				// Mark backup image for sharing
				if (imageFile != null
						&& !sharedFileImageService
								.markForSharingForBackup(cloudId,
										user.getUserName(), cloudName,
										false, user.getUserName(),
										imageFile)) {
					// The false flag passed to markForSharingForBackup clears the shared mark on
					// the image; failing to clear it answers 500 after the share itself was
					// removed.
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR
							.value());
					logger.error(" File is not marked for sharing for backup /files/share ...");
					return null;
				}

				// Record the unshare activity
				String completeFilePath = sharedFileImageElement
						.getDevicePath()
						+ "/" + sharedFileImageElement.getFileName();

				// The owner recorded is the user name from the request element, not the token's
				// user.
				auditHistoryService
						.saveStatisticToDatabase(cloudId, cloudName,
								"unshared",
								sharedFileImageElement.getUserName(),
								completeFilePath,
								"Portal",
								System.currentTimeMillis(),
								PCActionTypes.FILE_UNSHARE
										.getActionTypeValue());

				modelAndView.addObject(sharedFileImageElement);
				response.setStatus(HttpStatus.OK.value());
				return modelAndView;
			} else if (sharedFileImageService.unShareFile(cloudId,
					sharedFileImageElement)) {
				// Record the unshare activity
				boolean isPathInsideMC = isPathInsideMC(cloudId, sharedFileImageElement.getDevicePath());
				String mcNameFromPath = getMCName(sharedFileImageElement.getDevicePath());
				logger.debug("......ispath..."+isPathInsideMC+"...."+sharedFileImageElement.getDevicePath());
				if(!isPathInsideMC) {
					mcNameFromPath = "";
				}
				
				String completeFilePath = sharedFileImageElement.getDevicePath()
						+ "/" + sharedFileImageElement.getFileName();
				
				String auditLogForMultipleFileShare = "";
				
				List<String> multipleImageIds = Arrays.asList(StringUtils.defaultString(sharedFileImageElement.getSharedBackupImageIds()).split(","));
				if(multipleImageIds.size() > 1) {
					auditLogForMultipleFileShare = " and "+(multipleImageIds.size()-1)+" other item(s)";
				}
				

				auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
						"unshared", sharedFileImageElement.getUserName(),
						completeFilePath, "Portal",
						System.currentTimeMillis(),
						PCActionTypes.FILE_UNSHARE.getActionTypeValue(),isPathInsideMC,mcNameFromPath);
				
				
				modelAndView.addObject(sharedFileImageElement);
				response.setStatus(HttpStatus.OK.value());
				return modelAndView;
			}
			// Reached only when the share existed but the service reported that removal failed.
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			return null;
		} catch (final DataAccessException e) {
			// Only database and BaseException errors are handled; any other runtime exception
			// leaves this method for Spring to handle.
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(DATA_ACCESS_EXCEPTION + e.getMessage());
			return modelAndView;
		} catch (final BaseException e) {
			ErrorElement err = createErrorElement(e.getErrorCode(), null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BASE_EXCEPTION + e);
			logger.error(BASE_EXCEPTION + e.getMessage());
			return modelAndView;
		}
	}

	/**
	 * Resolves a public link's four keys to the shared file's storage location without a login
	 * token. It refuses missing keys (400), an unknown share (204), a missing or invalid access
	 * key when the share requires one (451), and expired links (204). Then it picks the file by
	 * backup image, fixed sync revision or latest revision, sets path, id and size headers, and
	 * returns the element with its devicePath replaced by the storage path.
	 */
	@Deprecated
	@RequestMapping(value = "files/share/info", method = RequestMethod.GET)
	public ModelAndView getShareFileURL(HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		logger.debug("get sharing file for url files/share/info..");
		try {
			String key12 = request.getHeader("key12");
			String key14 = request.getHeader("key14");
			String key18 = request.getHeader("key18");
			String key20 = request.getHeader("key20");
			String accessType = request.getHeader("accessType");
			logger.debug(accessType + "keys : " + key12 + "/" + key14 + "/"
					+ key18 + "/" + key20);
			
			String accesskey = request.getHeader("accessKey");
			String uniqueId = request.getHeader("userId");
			int cloudId = 1;
			logger.debug("...unique id:"+uniqueId);
			// All four keys are needed; a blank one answers 400 before any lookup.
			if (StringUtils.isBlank(key12) || StringUtils.isBlank(key14)
					|| StringUtils.isBlank(key18) || StringUtils.isBlank(key20)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			SharedFileImageElement fileImageElement = sharedFileImageService
					.getSharedFileInfo(key12, key14, key18, key20);
			if (fileImageElement == null) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				return null;
			}
			// 451 is used for every access-key problem in this method: a missing key when
			// googleAuth is on, a missing userId, no or a mismatched OTP, and an expired OTP.
			if (fileImageElement.isGoogleAuthIsEnabled() && StringUtils.isEmpty(accesskey)) {
				logger.error("access key not found....");
				response.setStatus(HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS.value());
				return null;
			}
			CloudLicenseTo cl = licenseService.validateLicense(fileImageElement
					.getCloudName());
			// An access key, when supplied, is checked even if the share does not require one; it
			// must come with the userId it was issued for.
			if (!StringUtils.isEmpty(accesskey)) {
				
				if (StringUtils.isEmpty(uniqueId)) {
					logger.error("unique id not found....");
					response.setStatus(HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS
							.value());
					return null;
				}
				cloudId = cl.getCloud().getCloudId();

				// A userId that names a known user is replaced by that user's email, since OTP
				// records are stored per email.
				UserElement ue = managementService
						.getUserByUserNameOrEmail(cloudId, uniqueId);
				if (ue != null) {
					uniqueId = ue.getEmailId();
				}
				
				OTPValidation otpValidation = authorizationService
						.getOTPForUniqueId(cloudId, uniqueId);

				
				logger.debug("otp value:"+otpValidation);
				// The access key is compared with the stored token ignoring case.
				if (otpValidation == null
						|| !accesskey.equalsIgnoreCase(otpValidation.getToken())) {
					logger.error("access key validation not successfull..");
					response.setStatus(HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS
							.value());
					return null;

				}
				
				// With getAccessCodeExpiryTimeInMins of 10 the window is 10 * 60 * 1000 = 600000
				// ms, so an OTP record modified 600001 ms ago is refused even though its token
				// matched. The test is strictly less-than, so a request at exactly the window's
				// end passes.
				if (accesskey.equalsIgnoreCase(otpValidation.getToken())
						&& otpValidation.getModifiedTime()
								+ registry.get(cloudId)
										.getAccessCodeExpiryTimeInMins() * 60
								* 1000 < System.currentTimeMillis()) {
					logger.error("access key validation not successfull.."
							+ registry.get(cloudId)
									.getAccessCodeExpiryTimeInMins() * 60
							* 1000);
					response.setStatus(HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS
							.value());
					return null;
				}


				}
			
		
			long currentTimestamp = System.currentTimeMillis();
			// A link whose validUntil is in the past answers 204, the same status as an unknown
			// share, so clients cannot tell the two apart from the status.
			if (currentTimestamp > fileImageElement.getValidUntil()) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				return null;
			}

			boolean isBackupFileInfo = fileImageElement.isBackup();

			Cloud cloud = cl.getCloud();
			String cloudName = cloud.getCloudName();
			String userName = fileImageElement.getUserName();
			response.setHeader("googleAuthIsEnabled", String.valueOf(fileImageElement.isGoogleAuthIsEnabled()));
			logger.debug("googleAuthIsEnabled.." + fileImageElement.isGoogleAuthIsEnabled());
			String fsPath;
			// A backup share locates its image by owner-cloud, name, path and deviceUUID and
			// reports it through filePath, backupID and fileSize headers.
			if (isBackupFileInfo) {
				BackUpImage backUpImage = sharedFileImageService
						.getBackupImageForDeviceUUID(cloud.getCloudId(),
								cloudName, fileImageElement.getFileName(),
								fileImageElement.getDevicePath(),
								fileImageElement.getDeviceUUID());
				logger.debug("!!!!! @@@@ " + backUpImage.getfSPath());
				fsPath = backUpImage.getfSPath();
				fileImageElement.setBackup(true);
				response.setHeader("filePath", backUpImage.getDevicePath());
				response.setHeader("backupID", backUpImage.getId().toString());
				response.setHeader("fileSize",
						Long.toString(backUpImage.getSize()));
			} else {

				// A sync share fixed to a revision reads that revision's image by backupId from
				// the share's destination collection and reports its id as syncRevisionId; a
				// missing image answers 204.
				if (!fileImageElement.isShareLatestVersion()) {
					BackUpImage backUpImage = sharedFileImageService
							.getBackUpImageForSharedFile(cloud.getCloudId(),
									new ObjectId(
											fileImageElement.getBackupId()),
									fileImageElement
											.getDestinationCollection());
					if(backUpImage == null) {
						logger.error(" file not found ......."
								+ fileImageElement.getDevicePath());
						response.setStatus(HttpStatus.NO_CONTENT.value());
						return null;
					}

					fsPath = backUpImage.getfSPath();
					fileImageElement.setBackup(false);
					logger.debug(String.valueOf(backUpImage.getId())
							+ "     !!!!! @@@@  .....  ");
					response.setHeader("filePath",
							backUpImage.getDevicePath());
					response.setHeader("syncRevisionId", backUpImage.getId()
							.toString());
					response.setHeader("fileSize",
							String.valueOf(backUpImage.getSize()));

				} else {

					// A share that follows the latest version asks validateResourceFile for the
					// current revision by owner, name and path, so the link keeps pointing at the
					// newest content.
					FileRevisionElement element = sharedFileImageService
							.validateResourceFile(cloud.getCloudId(),
									fileImageElement.getUserName(), cloudName,
									fileImageElement.getFileName(),
									fileImageElement.getDevicePath());
					if(element == null) {
						logger.error(" file not found ......."
								+ fileImageElement.getDevicePath());
						response.setStatus(HttpStatus.NO_CONTENT.value());
						return null;
					}
					fsPath = element.getfSPath();
					fileImageElement.setBackup(false);
					logger.debug(String.valueOf(element.getRevisionId())
							+ "     !!!!! @@@@  .....  "
							+ element.getFileRevisionId());
					response.setHeader("filePath",
							element.getFileCompletePath());
					response.setHeader("syncRevisionId", element.getRevisionId()
							.toString());
					response.setHeader("fileSize", element.getSize());

				}
			}
			SharedFileImageHistory sharedFileImageHistory = new SharedFileImageHistory();
			sharedFileImageHistory.setDevicePath(fileImageElement
					.getDevicePath());
			sharedFileImageHistory.setFileName(fileImageElement.getFileName());
			sharedFileImageHistory.setAccessTimeStamp(System
					.currentTimeMillis());
			sharedFileImageHistory.setAccessType(accessType);
			sharedFileImageHistory.setCloudName(cloudName);
			if (userName != null) {
				sharedFileImageHistory.setUserName(userName);
			}
			
			List<UserGooglesecretkeyElement> mailIDWithGooglesecretkey = sharedFileImageService
					.getSecretKeyForMail(cloud.getCloudId(),
							fileImageElement.getToEmailList(),
							fileImageElement.getUserName());
			
			
			// The devicePath on the returned element becomes the storage path for the download,
			// and the per-recipient secret key list is attached while the share's own secretkey is
			// cleared from the response.
			fileImageElement.setDevicePath(fsPath);
			fileImageElement.setUserGooglesecretkeyElement(mailIDWithGooglesecretkey);
			fileImageElement.setSecretkey(null);
			modelAndView.addObject(fileImageElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (Exception e) {
			e.printStackTrace();
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			final ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
		}
		logger.debug("end of get sharing file for url files/share/info..");
		return modelAndView;
	}

	
	// ************** get all shared files ******************/
	@RequestMapping(value = "cloud/{cloudName}/files/shared/all", method = RequestMethod.GET)
	public ModelAndView getAllSharedFiles(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists the caller's outgoing shares, sync and backup combined. The sync list is fetched
		// when the user or the cloud has sync enabled and the backup list when the user has backup
		// enabled; the result is sorted with SharedFileImageComparator and each element gets a
		// dd-MMM-yyyy share date.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		logger.debug("Inside  getAllSharedFiles  /files/shared/all ..");
		try {
			// The userName header must be non-blank and is used exactly as received, without
			// Base64 decoding.
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isBlank(userName)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			User user = new User();
			// The backup and sync flags used below are read from the User instance passed into
			// performAuthorization.
			if (!performAuthorization(cloudId, cloudName, token, user,
					response, userName)) {
				return null;
			}

			boolean backupEnabled = user.isBackupEnabled();
			boolean syncEnabled = user.isSyncEnabled();

			List<SharedFileImageElement> fileImageElements = new ArrayList<SharedFileImageElement>();
			logger.debug("before service   getAllSharedFiles .." + userName);

			// A cloud-level "Sync Enabled" detail, matched ignoring case, turns on the sync list
			// even when the user's own flag is off.
			if(!syncEnabled) {
				Cloud cloud = cl.getCloud();
				List<CloudCustomisableDetails> list = cloud.getCloudCustomisableDetails();
				for(CloudCustomisableDetails cloudCustDetail : list) {
					if("Sync Enabled".equalsIgnoreCase(cloudCustDetail.getName())) {
						syncEnabled = true;
					}
				}
			}
			logger.debug("backupEnabled .." + backupEnabled);
			logger.debug("syncEnabled .." + syncEnabled);
			if (syncEnabled) {
				List<SharedFileImageElement> fileImageElementForSync = sharedFileImageService
						.getAllMySharedFiles(cloudId, cloudName, userName);
				fileImageElements.addAll(fileImageElementForSync);
			}
			if (backupEnabled) {

				List<SharedFileImageElement> fileImageElementForBackup = sharedFileImageService
						.getAllMyBackupSharedFiles(cloudId, cloudName, userName);
				fileImageElements.addAll(fileImageElementForBackup);

			}

			logger.debug("after service   getAllSharedFiles .."
					+ fileImageElements);
			SharedFileImageElementList elementList = new SharedFileImageElementList();
			// Dates are formatted after sorting, so the sort uses the raw timestamps and not the
			// display strings.
			Collections.sort(fileImageElements, new SharedFileImageComparator());
			for (SharedFileImageElement element : fileImageElements) {
				logger.debug(element.getFileName() + "  ****************** "+ element.getToEmailList());
				element.setSharedTimeDate(getDate(element.getSharedTimeStamp()));
				
			}
			elementList.setSharedFiles(fileImageElements);
			modelAndView.addObject(elementList);
			response.setStatus(HttpStatus.OK.value());
		} catch (final DataAccessException e) {
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(DATA_ACCESS_EXCEPTION + e.getMessage());
		} catch (Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION, e);
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
		}

		return modelAndView;
	}
	
	/**
	 * Mails the current one-time access key to the address behind the user-id header. A known user
	 * is resolved to their email; no OTP record ends the request with no mail and no status set,
	 * so the client receives the container's default status. Super admins get a separate action
	 * and a decoded recipient address. Only BaseException is caught here.
	 */
	@RequestMapping(value = "cloud/{cloudName}/files/share/accesskey", method = RequestMethod.POST)
	public void sendOTPForViewOrDownload(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {

		logger.debug("calling /files/share/accesskey..............");

		try {

			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}

			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			// user-id may be a user name or an email; a match on either turns it into the stored
			// email, because OTP records are keyed by email.
			String toEmailHeaderVal = request.getHeader("user-id");
			UserElement userToShare = managementService
					.getUserByUserNameOrEmail(cl.getCloud(), toEmailHeaderVal);
			if (userToShare != null) {
				toEmailHeaderVal = userToShare.getEmailId();
			}
			logger.debug("...uniqueid...." + toEmailHeaderVal);
			OTPValidation otpValidation = authorizationService
					.getOTPForUniqueId(cloudId, toEmailHeaderVal);

			// Without an OTP record there is nothing to send, and the method returns before
			// composing any mail.
			if (otpValidation == null) {
				logger.error("no access key found for this id so return");
				return;
			}

			String accesskey = otpValidation.getToken();

			// SMB customization: send the access key of custadmin to the provisioning email
			boolean isSmbLicenceEnabled = isSMBLicenseEnabled(cl.getCloud().getCloudCustomisableDetails());
			// In an SMB-licensed cloud, the access key of "custadmin" goes to the provisioning
			// email; because recipients other than super admins use userToShare.getEmailId(), the
			// replaced address is the one the mail is sent to.
			if (isSmbLicenceEnabled && userToShare != null
					&& userToShare.getUserName().equalsIgnoreCase(
							"custadmin")) {
				CloudPropertyElement cloudPropertiesElement = cloudSettingsService
						.getCloudPropertyElement(cloudId);
				userToShare.setEmailId(cloudPropertiesElement
						.getCppProvisioningEmailId());
			}

			logger.debug(BEFORE_SENDING_EMAIL + toEmailHeaderVal);
			EmailProps email = new EmailProps();
			email.setCloudName(cloudName);
			List<EmailRecipent> emailRecipents = new ArrayList<EmailRecipent>();

			email.setAction(PORTAL_SHARE_SEND_ACCESSKEY);

			EmailRecipent emailRecipent = new EmailRecipent();
			email.setLoginPwd(accesskey);
			email.setUserName(toEmailHeaderVal);
			// For a super admin, the mail shows the account's user name, the recipient address
			// comes from passing the header value through OTPEncryptionService.decryptOTP, and the
			// action gains a "-superadmin" suffix.
			if (userToShare != null) {
				if (userToShare.isSuperAdmin()) {
					email.setUserName(userToShare.getUserName());
					try {
						toEmailHeaderVal = OTPEncryptionService
								.decryptOTP(toEmailHeaderVal);
					} catch (Exception e) {
						logger.error(".....error to get email....." + e.getMessage());
						e.printStackTrace();
					}
					email.setAction(PORTAL_SHARE_SEND_ACCESSKEY+"-superadmin");
				}
			}

			// Unknown users and super admins are mailed at the header-derived address; every other
			// known user at the email stored on their account.
			if (userToShare == null || userToShare.isSuperAdmin()) {
				emailRecipent.setEmail(toEmailHeaderVal);
			} else {
				emailRecipent.setEmail(userToShare.getEmailId());
			}
			emailRecipents.add(emailRecipent);

			email.setRecipents(emailRecipents);
			cloudMailService.sendMail(cl.getCloud(), email);

			logger.debug(AFTER_SENDING_EMAIL);
			response.setStatus(HttpStatus.OK.value());
		} catch (BaseException e) {
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
			logger.error(BAD_REQUEST_EXCEPTION + e.getMessage());
		}
		logger.debug("@@END send accesskey email.....");
	}

	/**
	 * Returns true as soon as a non-null detail is named "SMB License Enabled" ignoring case; null
	 * entries in the list are skipped instead of throwing.
	 */
	private boolean isSMBLicenseEnabled(
			List<CloudCustomisableDetails> licenseDetails) {
		for (CloudCustomisableDetails license : licenseDetails) {
			if (license != null
					&& "SMB License Enabled".equalsIgnoreCase(license.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method is used to decode the encoded name and returns original
	 * string.
	 * 
	 * @param encodedString
	 * @return String
	 */
	protected String decodeBase64UTFString(String encodedString) {
		// Decodes Base64 text into a UTF-8 string. The UnsupportedEncodingException fallback
		// returns the input unchanged, but every Java platform supports UTF-8, so that branch
		// cannot be taken.
		String decodedString = encodedString;
		try {
			decodedString = new String(Base64.decodeBase64(encodedString),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.trace("" + e);
			logger.error("" + e.getMessage());
			logger.debug("UnsupportedEncodingException", e);
		}
		return decodedString;
	}

	// ***************get All files shared with me*********************
	@RequestMapping(value = "cloud/{cloudName}/files/shared/withme/", method = RequestMethod.GET)
	public ModelAndView getAllSharedFilesWithMe(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists the files other users have shared with the caller, sorted with
		// SharedFileImageComparator, each with a dd-MMM-yyyy share date. The userName header is
		// used as received, without Base64 decoding.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		logger.debug("calling /files/shared/withme/ ...............");
		try {
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isBlank(userName)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return null;
			}

			logger.debug("before service   getAllSharedFiles ..");
			List<SharedFileImageElement> fileImageElements = sharedFileImageService
					.getAllFilesSharedWithMe(cloudId, cloudName, userName);
			logger.debug("after service   getAllSharedFiles .." + fileImageElements);
			// A null list from the service answers 204; an empty list still answers 200 with an
			// empty element list.
			if (fileImageElements == null) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				return null;
			}

			SharedFileImageElementList elementList = new SharedFileImageElementList();
			Collections.sort(fileImageElements, new SharedFileImageComparator());
			for (SharedFileImageElement element : fileImageElements) {
				logger.debug(element.getFileName() + "  ****************** "
						+ element.getSharedTimeStamp());
				element.setSharedTimeDate(getDate(element.getSharedTimeStamp()));
			}
			elementList.setSharedFiles(fileImageElements);

			modelAndView.addObject(elementList);
			response.setStatus(HttpStatus.OK.value());
		} catch (final DataAccessException e) {
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(DATA_ACCESS_EXCEPTION + e.getMessage());
		} catch (final BaseException e) {
			ErrorElement err = createErrorElement(e.getErrorCode(), null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BASE_EXCEPTION + e);
			logger.error(BASE_EXCEPTION + e.getMessage());
		} catch (final Exception e) {
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.error(EXCEPTION, e);
			logger.error(EXCEPTION + e.getMessage());
		}
		return modelAndView;
	}

	// ******************mobile share file ***************//
	@RequestMapping(value = "cloud/{cloudName}/mobile/files/share", method = RequestMethod.POST)
	public ModelAndView shareMobileFile(
			@PathVariable("cloudName") String cloudName,
			@RequestBody SharedFileImageElement sharedFileImageElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Creates a share on behalf of the mobile app. The file must already have a consolidated
		// image record (403 otherwise); the body's sharedTimeDate is parsed to a timestamp,
		// download is enabled and validUntil fixed three months ahead. An existing share answers
		// 302 with its share key; a new one is created only when the forceShare header is "true",
		// then marked, audited and returned with its share key.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("INSIDE shareMobileFile ..");
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String headerUserName = request
					.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(headerUserName)) {
				headerUserName = decodeBase64UTFString(headerUserName);
			}

			if (!performAuthorization(cloudId, cloudName, token, response,
					headerUserName)) {
				return null;
			}

			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);

			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			User user = authorizationTokens.getUser();

			String userName = user.getUserName();

			// Check if the User has access to modify the device path
			if (!validateMiniCloudByName(response, cloudId, cloudName, user,
					params)) {
				return null;
			}
			// Files inside a mini-cloud are looked up with an empty user name, so any member's
			// file can be found; outside a mini-cloud the caller's own name restricts the lookup
			// to their files.
			boolean isPathInsideMC = isPathInsideMC(cloudId, sharedFileImageElement.getDevicePath());
			if(isPathInsideMC)
				userName = "";
			ConsolidatedImage consolidatedImage = sharedFileImageService
					.getExistingConsolidatedImage(cloudId, userName, cloudName,
							sharedFileImageElement.getFileName(),
							sharedFileImageElement.getDevicePath());

			// 403 tells the app the file has no record the caller may share.
			if (consolidatedImage == null) {
				logger.debug(sharedFileImageElement.getFileName()
						+ " RECORD does not exist ... "
						+ sharedFileImageElement.getDevicePath());
				response.setStatus(HttpStatus.FORBIDDEN.value());
				return null;
			}

			// The first pattern needs a month abbreviation in the default locale; a numeric month
			// falls through to the second pattern. If both fail, the sharedTimeStamp sent in the
			// body is kept unchanged.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"dd-MMM-yyyy HH:mm:ss");
			try {
				Date date = formatter.parse(sharedFileImageElement
						.getSharedTimeDate());
				sharedFileImageElement.setSharedTimeStamp(date.getTime());
			} catch (ParseException e) {
				try {
					formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					Date date = formatter.parse(sharedFileImageElement
							.getSharedTimeDate());
					sharedFileImageElement.setSharedTimeStamp(date.getTime());
				} catch (Exception e1) {
					logger.error(" Error trying to parse .... " + e1.getMessage());
				}

			}
			// Download permission is always granted and validUntil recomputed as now plus three
			// calendar months, overriding any expiry in the body; Calendar clamps the day, so the
			// 31st lands on the last day of a shorter target month.
			sharedFileImageElement.setDownload(true);
			Date validUntilDate = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(validUntilDate);
			c.add(Calendar.MONTH, 3);
			sharedFileImageElement.setValidUntil(c.getTimeInMillis());

			SharedFileImageElement element = sharedFileImageService
					.isFileShared(sharedFileImageElement);
			// For an existing share only the share key is added before returning; the new time and
			// expiry computed above are not applied to it.
			if (element != null) {
				String shareKey = getShareKey(element);
				element.setShareKey(shareKey);
				modelAndView.addObject(element);
				response.setStatus(HttpStatus.FOUND.value());
				return modelAndView;
			} else {
				// Without forceShare "true", an unshared file answers 204 so the app can ask
				// before creating a link.
				String forceShare = request.getHeader("forceShare");
				boolean share = Boolean.parseBoolean(forceShare);
				if (!share) {
					response.setStatus(HttpStatus.NO_CONTENT.value());
					logger.error(" Force share is missing ...");
					return null;
				}
				SharedFileImageElement fileImageElement = sharedFileImageService
						.shareFile(sharedFileImageElement);
				if (fileImageElement == null) {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
					logger.error(FILE_IS_NOT_SHARED);
					return null;
				}
				// This markForSharing overload takes the path and name instead of the element;
				// failure answers 500 after the share already exists.
				boolean result = sharedFileImageService.markForSharing(
						cl.getCloud(), user.getUserName(),
						fileImageElement.getDevicePath(),
						fileImageElement.getFileName(), true,
						user.getUserName(), isPathInsideMC);
				if (!result) {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
					logger.error(" File is not marked for sharing ...");
					return null;
				}
				// Mobile requests take the device name from the deviceName header, which may be
				// null; portal requests record "Portal".
				String deviceName = "Portal";
				String mobileHeader = request.getHeader(IS_MOBILE);
				boolean isMobile = false;
				if (!StringUtils.isEmpty(mobileHeader)) {
					isMobile = Boolean.parseBoolean(mobileHeader);
				}
				if (isMobile) {
					deviceName = request.getHeader("deviceName");
				}
				auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
						SHARED, fileImageElement.getUserName(),
						fileImageElement.getFileName(), deviceName,
						System.currentTimeMillis(),
						PCActionTypes.AGENT_FILE_SHARE.getActionTypeValue());
				// The share key lets the app build the link without another call.
				String shareKey = getShareKey(fileImageElement);
				fileImageElement.setShareKey(shareKey);
				modelAndView.addObject(fileImageElement);
				managementService.saveSyncOverview(cloudId, 0, 0, 1, 0);
				response.setStatus(HttpStatus.OK.value());
			}
		} catch (final DataAccessException e) {
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(" " + DATA_ACCESS_EXCEPTION + e.getMessage());
		} catch (final BaseException e) {
			ErrorElement err = createErrorElement(e.getErrorCode(), null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
			logger.error(BAD_REQUEST_EXCEPTION + e.getMessage());
		} catch (final Exception e) {
			ErrorElement err = createErrorElement(e.getMessage(), null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(EXCEPTION_REQUEST_EXCEPTION + e);
			logger.error(EXCEPTION_REQUEST_EXCEPTION + e.getMessage());
		}
		return modelAndView;
	}

	/**
	 * @param fileImageElement
	 * @return
	 */
	private String getShareKey(SharedFileImageElement fileImageElement) {

		// Joins the non-null share keys with "+": keys "k1", "k2", "k3", "k4" give "k1+k2+k3+k4".
		// A null key20 leaves a trailing "+", as in "k1+k2+k3+", and all keys null give "".
		String shareKey = "";
		if (fileImageElement.getKey12() != null) {
			shareKey = fileImageElement.getKey12() + "+";
		}
		if (fileImageElement.getKey14() != null) {
			shareKey += fileImageElement.getKey14() + "+";
		}
		if (fileImageElement.getKey18() != null)

		{
			shareKey += fileImageElement.getKey18() + "+";
		}
		if (fileImageElement.getKey20() != null) {
			shareKey += fileImageElement.getKey20();
		}
		return shareKey;
	}

	/**
	 * Formats a millisecond timestamp as dd-MMM-yyyy in the default time zone and locale; a new
	 * SimpleDateFormat per call avoids sharing that non-thread-safe class between requests.
	 */
	private static String getDate(long dateVal) {
		Date date = new Date(dateVal);
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");

		return df2.format(date);
	}

	// download shared file permalink
	public void shareDownloadFile(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		// Creates a download share from plain headers (file-name, cloudName, userName, devicePath)
		// and mails its link to the owner. License validity is the only check made before sharing,
		// and no share status is looked up first, so each call creates a new share.
		logger.debug("INSIDE shareDownloadFile ..");
		SharedFileImageElement fileImageElement = null;
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			SharedFileImageElement sharedFileImageElement = new SharedFileImageElement();
			// These headers are used as received, without Base64 decoding, and the cloudName
			// header on the element may differ from the path variable used for the license.
			sharedFileImageElement.setFileName(request
					.getHeader("file-name"));
			sharedFileImageElement.setCloudName(request
					.getHeader("cloudName"));
			sharedFileImageElement.setUserName(request
					.getHeader("userName"));
			sharedFileImageElement.setSharedForDownload(true);
			sharedFileImageElement.setSharedTimeStamp(System
					.currentTimeMillis());
			sharedFileImageElement.setDevicePath(request
					.getHeader("devicePath"));

			fileImageElement = sharedFileImageService
					.shareFile(sharedFileImageElement);
			if (fileImageElement == null) {
				response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
				logger.error(" File is not shared ...");
				return;
			}
			String shareKey = getShareKey(fileImageElement);
			fileImageElement.setShareKey(shareKey);
			User user = managementService.getUserDetails(cloudId, cloudName,
					sharedFileImageElement.getUserName());
			// The mail goes to the user named in the userName header and carries the freshly built
			// share key.
			sendEmailForDownloadedFile(cl.getCloud(), fileImageElement,
					cloudName, user);
			response.setStatus(HttpStatus.OK.value());
		} catch (final DataAccessException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(DATA_ACCESS_EXCEPTION + e.getMessage());
		} catch (final BaseException e) {
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
			logger.error(BAD_REQUEST_EXCEPTION + e.getMessage());
		} catch (final Exception e) {
			logger.trace(EXCEPTION_REQUEST_EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
	}

	// ******************Backup Share file ***************//
	@RequestMapping(value = "cloud/{cloudName}/backup/files/share", method = RequestMethod.POST)
	public ModelAndView shareBackupFile(
			@PathVariable("cloudName") String cloudName,
			@RequestBody SharedFileImageElement sharedFileImageElement,
			HttpServletRequest request, HttpServletResponse response) {
		// Creates a share for a backup file. When the body has an id and a share already exists,
		// it answers 302 with that share's key; otherwise a new share is created, audited as a
		// portal file share and returned with its key. No image is marked here.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("INSIDE share backup ..");
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return null;
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			if (!validateMiniCloudByName(response, cloudId, cloudName,
					authorizationTokens.getUser(), params)) {
				return null;
			}

			sharedFileImageElement.setSharedTimeStamp(System
					.currentTimeMillis());
			logger.debug("Valid Until is.........."
					+ sharedFileImageElement.getValidUntil()
					+ "is Passwd protected....."
					+ sharedFileImageElement.isPasswordProtected()
					+ "is download"
					+ sharedFileImageElement.isDownload());
			SharedFileImageElement element = null;
			// Without an id in the body the existing-share lookup is skipped, so every such
			// request creates another share.
			if (StringUtils.isNotEmpty(sharedFileImageElement.getId())) {
				element = sharedFileImageService
						.isFileShared(sharedFileImageElement);
			}
			if (element != null) {

				String shareKey = getShareKey(element);
				element.setShareKey(shareKey);
				modelAndView.addObject(element);
				response.setStatus(HttpStatus.FOUND.value());
				return modelAndView;
			}

			// A null from shareFile answers 500; any exception is logged and also answers 500,
			// with no error element in the body.
			SharedFileImageElement fileImageElement = sharedFileImageService
					.shareFile(sharedFileImageElement);
			if (fileImageElement == null) {
				response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
				logger.error(FILE_IS_NOT_SHARED);
				return null;
			} else {
				auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
						SHARED, fileImageElement.getUserName(),
						fileImageElement.getFileName(),
						"Portal",
						System.currentTimeMillis(),
						PCActionTypes.FILE_SHARE.getActionTypeValue());
				String shareKey = getShareKey(fileImageElement);
				fileImageElement.setShareKey(shareKey);
				modelAndView.addObject(fileImageElement);
				response.setStatus(HttpStatus.OK.value());
			}
		} catch (final Exception e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.debug(BAD_REQUEST_EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
		return modelAndView;
	}

	// ********************Share File Update **************//
	@RequestMapping(value = "cloud/{cloudName}/file/update", method = RequestMethod.POST)
	public ModelAndView updateTimestampForSharedFile(
			@PathVariable("cloudName") String cloudName,
			@RequestBody SharedFileImageElement sharedFileImageElement,
			HttpServletRequest request, HttpServletResponse response) {

		// Updates the settings of an existing share and refreshes its shared timestamp. The share
		// must exist (204 otherwise); after updateSharedFile succeeds, sync files are re-marked
		// with markForSharing and backup images with markForSharingForBackup, then the edit is
		// audited.
		String backupID = request.getHeader("backupID");
		String productType = request.getHeader("productType");
		logger.debug(" productType..." + productType);
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug(sharedFileImageElement.getValidUntil()
				+ "calling /file/update ..............."
				+ sharedFileImageElement.isView());
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return null;
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}

			User user = authorizationTokens.getUser();

			// Check if the User has access to modify the device path
			if (!validateMiniCloudByName(response, cloudId, cloudName, user,
					params)) {
				return null;
			}

			sharedFileImageElement.setSharedTimeStamp(System
					.currentTimeMillis());

			String deviceUUID = request.getHeader("deviceUUID");
			BackUpImage imageFile = null;
			SharedFileImageElement element;
			if (!StringUtils.isEmpty(productType)
					&& BACKUP.equalsIgnoreCase(productType)) {
				imageFile = sharedFileImageService
						.getBackupImageFileForBackupID(cloudId, backupID,
								deviceUUID);
				if (imageFile != null) {
					deviceUUID = imageFile.getDeviceUUID();
					sharedFileImageElement.setDeviceUUID(deviceUUID);
				}
				element = sharedFileImageService
						.isFileSharedForBackup(sharedFileImageElement);
			} else {
				element = sharedFileImageService
						.isFileShared(sharedFileImageElement);
			}

			// 204 here means there is no share to update, not an empty success.
			if (element == null) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				return null;
			}

			// The element returned by updateSharedFile is what gets marked, audited and sent back.
			SharedFileImageElement fileImageElement = sharedFileImageService
					.updateSharedFile(sharedFileImageElement);
			if (fileImageElement == null) {
				response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
				logger.error(FILE_IS_NOT_SHARED);
				return null;
			}
			// An empty productType re-marks the sync file; a backup type re-marks the image when
			// it was found; any other productType value skips marking altogether.
			if (StringUtils.isEmpty(productType)) {
				boolean isPathInsideMC = isPathInsideMC(cloudId,fileImageElement.getDevicePath());
				boolean result = sharedFileImageService.markForSharing(
						cl.getCloud(), user.getUserName(),
						fileImageElement.getDevicePath(),
						fileImageElement.getFileName(), true,
						user.getUserName(), isPathInsideMC);
				
				if (!result) {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
					logger.error(" File is not marked for sharing ...");
					return null;
				}
			} else if (BACKUP.equalsIgnoreCase(productType)) {
				// Mark backup image for sharing
				if (imageFile != null
						&& !sharedFileImageService.markForSharingForBackup(
								cloudId, user.getUserName(), cloudName, true,
								user.getUserName(), imageFile)) {
					response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
					logger.error(" File is not updated for sharing for backup /files/share ...");
					return null;
				}
			}
			String mobileHeader = request.getHeader(IS_MOBILE);
			logger.debug(MOBILE_HEADER_FLAG + mobileHeader);
			boolean isMobile = Boolean.parseBoolean(mobileHeader);
			String deviceName = "Portal";
			if (isMobile) {
				deviceName = MOBILE;
			}
			// The audit records the edit as "editedSharedFile" under the share owner's name from
			// the updated element.
			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName,
					"editedSharedFile", fileImageElement.getUserName(),
					fileImageElement.getFileName(), deviceName,
					System.currentTimeMillis(),
					PCActionTypes.FILE_SHARE_UPDATE.getActionTypeValue());

			logger.debug(BEFORE_SENDING_EMAIL);

			logger.debug(AFTER_SENDING_EMAIL);
			modelAndView.addObject(fileImageElement);
			response.setStatus(HttpStatus.OK.value());
		} catch (final DataAccessException e) {
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.trace(DATA_ACCESS_EXCEPTION + e);
			logger.error(DATA_ACCESS_EXCEPTION + e.getMessage());
		} catch (final BaseException e) {
			ErrorElement err = createErrorElement(e.getErrorCode(), null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace("BaseException" + e);
			logger.error("BaseException" + e.getMessage());
		}
		return modelAndView;
	}

	/**
	 * Mails the share link to the user who created the download share, with the user as both
	 * recipient and action-by name.
	 */
	private void sendEmailForDownloadedFile(Cloud cloud,
			SharedFileImageElement sharedFileImageElement, String cloudName,
			User user) {
		EmailProps email = new EmailProps();
		email.setCloudName(cloud.getCloudName());
		List<EmailRecipent> emailRecipents = new ArrayList<>();

		email.setAction("shared-download-file");
		EmailRecipent emailRecipent = new EmailRecipent();
		emailRecipent.setUserName(user.getUserName());
		emailRecipent.setEmail(user.getEmailId());
		email.setActionBy(user.getUserName());
		email.setStartDate(DateUtil.getDateInddMMMyyyy(System
				.currentTimeMillis()));
		email.setFileName(sharedFileImageElement.getFileName());
		String restoreUrl = "NEED TO CLEAN API";
		// The link is restoreUrl followed by "?type=p&key=" and the "+"-joined share key from
		// getShareKey.
		String shareLink = restoreUrl + "?type=p&key="
				+ sharedFileImageElement.getShareKey();
		email.setDownloadLink(shareLink);

		emailRecipents.add(emailRecipent);
		email.setRecipents(emailRecipents);
		cloudMailService.sendMail(cloud, email);
	}

	// ********************getAllSharedFilesHistory**************//
	@RequestMapping(value = "cloud/{cloudName}/files/sharedAH/all", method = RequestMethod.GET)
	public @ResponseBody Object getAllSharedFilesHistory(
			@PathVariable("cloudName") String cloudName,
			@RequestParam("pageNumber") Integer pageNumberInteger,

			HttpServletRequest request, HttpServletResponse response) {
		// Returns one page of share-access history for the caller as JSON, with paging metadata
		// built from the registry's page size, the page number, the total count and the request
		// URI and parameters. Errors return toJSON with a 500 code.
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		logger.debug("Inside  getAllSharedFiles History  ..");
		try {
			int pageNumber;
			int skipValue;

			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();

			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return null;
			}

			// pageNumber 3 gives skipValue 2; the value goes to the service unchanged, so how it
			// maps to records is decided there.
			skipValue = 0;
			pageNumber = 0;
			if (pageNumberInteger != null) {
				pageNumber = pageNumberInteger.intValue();
				skipValue = pageNumber - 1;
			}

			Map<String, String[]> paramSet = request.getParameterMap();

			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			logger.debug("before service   getAllSharedFiles History ..");
			List<SharedFileImageHistoryElement> fileImageElements = sharedFileImageService
					.getAllSharedFileImageHistory(cl.getCloud(), "", "",
							authorizationTokens.getUser(), skipValue);
			if (fileImageElements == null) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				logger.error("after service   getAllSharedFiles  History no content ..");
				return null;
			}

			// The second overload of getAllSharedFileImageHistory, without a skip value, returns
			// the total record count used in the paging metadata.
			long totalRecordsCount = sharedFileImageService
					.getAllSharedFileImageHistory(cl.getCloud(), "", "",
							authorizationTokens.getUser());

			Collections.sort(fileImageElements, new SharedFileHistoryComparator());
			modelAndView.addObject(fileImageElements);
			response.setStatus(HttpStatus.OK.value());
			logger.debug("end of  getAllSharedFiles History .." + pageNumber + "/" + totalRecordsCount);
			// The sorted list is returned inside toJSON together with the paging metadata.
			return toJSON(HttpStatus.OK.value(), getMetadataElement(registry.get(cloudId)
					.getReportDisplayRecords(), pageNumber, totalRecordsCount,
					request.getRequestURI(), paramSet), fileImageElements);
		} catch (Exception e) {
			ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
			return toJSON(HttpStatus.INTERNAL_SERVER_ERROR.value());
		}
	}

	// ********************Create Shared Activity Excel Report**************//
	@RequestMapping(value = "cloud/{cloudName}/sharedAH/createExcel/", method = RequestMethod.GET)
	public void createExcel(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request,
			HttpServletResponse response) {
		// Writes an Excel report of share activity into the response. The license is checked
		// outside the try block; authorization goes through getAuthToken with the optional
		// azuretToken header, and the requested user, date range, time zone and admin filters come
		// from headers. A report answers 200, no data answers 204 and any exception 500.
		logger.debug("calling sharedAH/createExcel ... ");
		// check if license is valid
		CloudLicenseTo cl = licenseService.validateLicense(cloudName);
		if (!checkLicense(cl, response)) {
			logger.debug("Invalid cloud name ....");
			return;
		}
		try {
			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			String azrToken = request.getHeader("azuretToken");
			// getAuthToken takes both the portal token and the azure token header, so either kind
			// of login can request the report.
			if (!getAuthToken(cloudName, cloudId, token, response, userName,
					azrToken)) {
				return;
			}

			String isAdminHeader = request
					.getHeader("isAdmin");

			String adminName = request
					.getHeader("adminName");

			boolean isAllAdmin = false;
			if (!StringUtils.isEmpty(isAdminHeader))
				isAllAdmin = Boolean.parseBoolean(isAdminHeader);

			String shareWithinOrg = request
					.getHeader("shareWithInOrg");

			boolean isShareWithInOrg = false;
			if (!StringUtils.isEmpty(shareWithinOrg)) {

				isShareWithInOrg = Boolean.parseBoolean(shareWithinOrg);
			}

			// The report always covers just the requesting user's name as sent in the header; the
			// isAdmin and adminName headers are passed through for the service to widen it.
			List<String> users = new ArrayList<>();

			users.add(userName);

			String startDate = request.getHeader("startDate");
			String endDate = request.getHeader("endDate");
			String timeZone = request.getHeader("timeZone");
			logger.debug(isAllAdmin + " admin " + userName + " values parm ...... "
					+ startDate + " start .... " + endDate + "admin name>>"
					+ adminName + "....sharewithinorg...." + isShareWithInOrg + ",,," + shareWithinOrg);
			// The service writes the workbook straight to the response, so only the status is set
			// here afterwards.
			boolean excelGenerated = sharedFileImageService
					.createExcelForShareActivityHistory(cloudId, cloudName,
							users, startDate, endDate, isAllAdmin, adminName,
							isShareWithInOrg, timeZone, cl.getCloud(), response);
			if (excelGenerated) {
				response.setStatus(HttpStatus.OK.value());
			} else {
				response.setStatus(HttpStatus.NO_CONTENT.value());
			}
		} catch (Exception e) {
			logger.trace("Exception " + e);
			logger.error("Exception " + e.getMessage());
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		}
	}

	/**
	 * Reports whether a backup file has a share, from plain devicePath, fileName and miniCloudName
	 * headers, answering 302 with the element when found and 400 otherwise. Unlike isFileShared
	 * there is no mini-cloud access check and no history entry.
	 */
	@RequestMapping(value = "cloud/{cloudName}/backup/files/isShared", method = RequestMethod.POST)
	public ModelAndView isBackupFileShared(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");

		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);

			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return null;
			}
			String miniCloudName = request.getHeader("miniCloudName");

			String devicePath = request.getHeader(DEVICE_PATH);
			String fileName = request.getHeader(FILE_NAME);

			logger.debug(devicePath + " DEVICEPATH inside backup share file...");
			logger.debug(fileName + " FILE-NAME inside backu share + mc ...");

			SharedFileImageElement sharedFileImageElement = new SharedFileImageElement();
			sharedFileImageElement.setCloudName(cloudName);
			sharedFileImageElement.setDevicePath(devicePath);
			sharedFileImageElement.setMiniCloudName(miniCloudName);
			sharedFileImageElement.setFileName(fileName);

			String[] params = sharedFileImageElement.getDevicePath()
					.split("/");
			if (params.length < 1) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				return null;
			}
			// The sync-side isFileShared lookup is used even for backup files here, with no backup
			// image or deviceUUID involved.
			SharedFileImageElement element = sharedFileImageService
					.isFileShared(sharedFileImageElement);
			if (element != null) {
				modelAndView.addObject(element);
				response.setStatus(HttpStatus.FOUND.value());
				return modelAndView;
			} else {

				response.setStatus(HttpStatus.BAD_REQUEST.value());
				modelAndView.addObject(element);
				return modelAndView;
			}
		} catch (final Exception e) {

			ErrorElement err = createErrorElement(e.getMessage(), null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
			logger.error(BAD_REQUEST_EXCEPTION + e.getMessage());
			logger.debug("end of get is shared.......");
			return modelAndView;
		}

	}
	
	/**
	 * Returns the second "/"-separated segment of the path, which is where a mini-cloud name sits
	 * in a path with a leading slash: "/Finance/q1" gives "Finance", while "Finance/q1" gives "q1"
	 * and "docs" or "/" give "".
	 */
	private String getMCName(String path) {
		String []  list = path.split("/");
		if(list != null && list.length < 2) {
			return "";
		}
		return list[1];
	}
	
	/**
	 * True when the path's second segment names one of the cloud's mini-clouds, compared ignoring
	 * case. The full mini-cloud list is fetched from the service on every call, and
	 * shareFileWithinOrg makes up to three such calls per request.
	 */
	private boolean isPathInsideMC(int cloudId,String path) {
		String mcNameFromPath = getMCName(path);
		if(StringUtils.isEmpty(mcNameFromPath))
			return false;
		
		// An empty segment returns false above before this service call is made.
		List<MiniCloudElement> cloudElementList =  miniCloudAccessControlService.getAllMiniClouds(cloudId, "").getMiniClouds();
		boolean isPathInsideMC = false;
		for(MiniCloudElement miniCloudElement:cloudElementList) {
			if(mcNameFromPath.equalsIgnoreCase(miniCloudElement.getMiniCloudName())){
				isPathInsideMC = true;
				break;
			}
		}
		return isPathInsideMC;
	}
	
	/**
	 * Mails a share to the addresses in the toEmailList header. Addresses with no account each get
	 * their own mail with a guest link; addresses of existing users receive the share through
	 * shareFileForOrg and per-user mails from sendEmailToSharedUsersNew. With googleAuth on, guest
	 * users are first created for the whole header value. Only BaseException is caught.
	 */
	@RequestMapping(value = "cloud/{cloudName}/files/share/mail", method = RequestMethod.POST)
	public void shareFileNew(@PathVariable("cloudName") String cloudName,
			@RequestBody SharedFileImageElement sharedFileImageElement,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling /files/share/mail.............."+sharedFileImageElement.getDevicePath());
		String productType = request.getHeader("productType");
		
		/*get filename in base64 string from request then convert the base64 to utf8 format*/
		
		String fileName = decodeBase64UTFString(sharedFileImageElement.getFileName());
		// The decoded name replaces the Base64 one on the element and is also the name used in the
		// mails below.
		sharedFileImageElement.setFileName(fileName);

		String devicePath = decodeBase64UTFString(sharedFileImageElement.getDevicePath());
		sharedFileImageElement.setDevicePath(devicePath);
		 
		logger.debug(".."+sharedFileImageElement.getFileName());
		logger.debug(".."+sharedFileImageElement.getDeviceName());
		logger.debug(".."+sharedFileImageElement.getDeviceUUID());
		logger.debug(".."+sharedFileImageElement.getCloudName());
		logger.debug(".."+sharedFileImageElement.getMiniCloudName());
		logger.debug(".."+sharedFileImageElement.getId());
		logger.debug(devicePath+"......"+productType);
		logger.debug("......"+sharedFileImageElement.isGoogleAuthIsEnabled());

		
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}
			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			if(StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}
			if (!performAuthorization(cloudId, cloudName, token, response,
					userName)) {
				return;
			}
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);

			User user = authorizationTokens.getUser();
			
			String toEmailHeaderVal = request.getHeader("toEmailList");
			String downloadLink = request.getHeader("downloadLink");

			if (StringUtils.isEmpty(toEmailHeaderVal)) {
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				logger.debug(".........toEmailHeaderVal is empty.........");
				return;
			}

			// The header is split on commas without trimming, so "u1, u2" yields "u1" and " u2",
			// and the leading space stays part of the second address.
			List<String> list = new ArrayList<>(Arrays.asList(toEmailHeaderVal.split(",")));

			// createGuestUser receives the raw comma-separated header, not the split list.
			if(sharedFileImageElement.isGoogleAuthIsEnabled()){
			userManagementController.createGuestUser(toEmailHeaderVal,
					productType, cloudId, cloudName, response, cl.getCloud(),
					user.getUserName());
			}
			
			sharedFileImageElement.setToEmailList(toEmailHeaderVal);
			logger.debug(downloadLink+".................."+toEmailHeaderVal);
			// The recipient list is stored on the share before any mail is sent, together with the
			// product type and download link.
			sharedFileImageService.updateSharedFileImageTOMailList(sharedFileImageElement,productType,toEmailHeaderVal,downloadLink);
			logger.debug(BEFORE_SENDING_EMAIL);
			EmailProps email = new EmailProps();
			email.setCloudName(cl.getCloud().getCloudName());

				// Addresses matching a user by name or email are collected here; removing them
				// leaves list with only the addresses that have no account.
				Set<String> existingUsers = new HashSet<String>();
				for (String usermail : list) {
					UserElement userToShare = this.managementService
							.getUserByUserNameOrEmail(cl.getCloud(), usermail);
					if (userToShare != null) {
						existingUsers.add(usermail);
					}				
				}

				// removeAll works on a copy made by new ArrayList, so list is safe to modify even
				// though Arrays.asList returns a fixed-size view.
				list.removeAll(existingUsers);
				
				List<EmailRecipent> emailRecipents = new ArrayList<EmailRecipent>();

				email.setAction(PORTAL_SHARED_FILES);

				if(user.getUserName().equalsIgnoreCase(user.getEmailId()))
					email.setActionBy(user.getUserName());
				else
					email.setActionBy(user.getUserName()+" ("+user.getEmailId()+")");
				email.setStartDate(DateUtil.getDateInddMMMyyyy(System
						.currentTimeMillis()));

				email.setFileName(fileName);
				email.setDownloadLink(downloadLink);
				// each external recipient gets a mail with a link of its own
				for (String usermail : list) {

					EmailRecipent emailRecipentObj = new EmailRecipent();

					emailRecipentObj.setUserName("");
					emailRecipentObj.setEmail(usermail);

					emailRecipents = new ArrayList<EmailRecipent>();
					emailRecipents.add(emailRecipentObj);
					// The guest link is the download link plus "?guestUser=true&userName=" and the
					// address, so "u1" gets downloadLink + "?guestUser=true&userName=u1".
					String modDownloadLink=downloadLink+"?guestUser=true&userName="+usermail;
					email.setDownloadLink(modDownloadLink);
					logger.debug("...new downloadLink ...."+email.getDownloadLink());
					
					email.setRecipents(emailRecipents);
					cloudMailService.sendMail(cl.getCloud(), email);
				}

			
			
			// The decrypted password is only used to decide, in sendEmailToSharedUsersNew, which
			// guest accounts are skipped.
			String decryptedPwd = getDecryptePwdForAd(sharedFileImageElement.getPasswordHash());
				
				List<String> exisUsers = existingUsers.stream().collect(Collectors.toList());
				
				for (String use : list) {
					logger.debug("...local users  s...." + use);
				}
				for (String use : exisUsers) {
					logger.debug("...exist users share s...." + use);
				}
				
				email.setDownloadLink(downloadLink);
				
			// Mails to addresses without an account are already sent at this point, so a 400 here
			// comes after those mails went out.
			SharedFileImage sharedFileImage = sharedFileImageService.getSharedFileImage(sharedFileImageElement, productType);
			if(sharedFileImage == null){
				response.setStatus(HttpStatus.BAD_REQUEST.value());
				logger.debug("SharedFileImage does not exist");
				return;
			}
			// Existing users are added to the share inside the organisation before their mails are
			// sent, and the same list replaces the element's userShareList for the mail step.
			sharedFileImageService.shareFileForOrg(cl.getCloud(), exisUsers, sharedFileImage);
			sharedFileImageElement.setUserShareList(exisUsers);
			// toEmailHeaderVal is passed on so the audit entry can quote every address the request
			// named, not just the existing users.
			sendEmailToSharedUsersNew(cl.getCloud(), cloudName, cloudId, sharedFileImageElement, user, downloadLink, fileName, decryptedPwd, toEmailHeaderVal);
			
			logger.debug(AFTER_SENDING_EMAIL);
			response.setStatus(HttpStatus.OK.value());
		} catch (final BaseException e) {
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
			logger.error(BAD_REQUEST_EXCEPTION + e.getMessage());
		}
		logger.debug("@@END send Share emails.....");
	}
	
	
	/**
	 * Returns true when any non-null detail is named "LDAP Enabled" ignoring case. Null entries
	 * are removed from the list returned by getCloudCustomisableDetails before the scan.
	 */
	private boolean isLdapEnabledForCloud(Cloud cloud) {
		boolean isLdapEnabled = false;
		List<CloudCustomisableDetails> list = cloud.getCloudCustomisableDetails();
		list.removeAll(Collections.singleton(null));
		if (!CollectionUtils.isEmpty(list)) {
			for (CloudCustomisableDetails cloudPluginDetails : list) {
				if ("LDAP Enabled".equalsIgnoreCase(cloudPluginDetails.getName())) {
					isLdapEnabled = true;
					break;
				}

			}
		}
		return isLdapEnabled;
	}

	/**
	 * Looks a person up in the directory by the given address and creates a cloud user from it,
	 * with feature flags from the cloud's customisable details and default policies from the
	 * registry. Success is audited as an AD migration and returns true; a missing person or any
	 * exception sets 401 on the response and returns false.
	 */
	private boolean checkWithADandMigrateUser(CloudLicenseTo cl, int cloudId,
			String cloudName, String userEmail, HttpServletResponse response) {
		boolean success = false;
		boolean isSyncEnabled = false;
		boolean isBackupEnabled = false;
		boolean isO365Enabled = false;
		boolean gmailBkpEnabled = false;
		boolean gdriveBkpEnabled = false;

		List<CloudCustomisableDetails> list = cl.getCloud().getCloudCustomisableDetails();
		try {

			// A null person means the address is not in the directory; the 401 set here is the
			// caller's status only if nothing later replaces it.
			Person person = ldapService.getPerson(cloudId, userEmail);

			if (person == null) {
				response.setStatus(HttpStatus.UNAUTHORIZED.value());

				logger.debug(" PERSON NOT FOUND  ..... " + userEmail);

				return false;
			}

			for (CloudCustomisableDetails customisableDetails : list) {

				if ("Sync Enabled".equalsIgnoreCase(customisableDetails.getName())) {
					isSyncEnabled = true;

				}

				if ("Backup Enabled".equalsIgnoreCase(customisableDetails.getName())) {
					isBackupEnabled = true;

				}

				if ("OneDrive Backup Enabled".equalsIgnoreCase(customisableDetails.getName())) {
					isO365Enabled = true;
				}

				if ("GMAIL Backup Enabled".equalsIgnoreCase(customisableDetails.getName())) {
					gmailBkpEnabled = true;
				}

				if ("GDRIVE Backup Enabled".equalsIgnoreCase(customisableDetails.getName())) {
					gdriveBkpEnabled = true;
				}

			}

			// The directory's full name becomes the new user's name, while email and
			// organisational unit are copied as they are.
			LdapUserElement ldapUserElement = new LdapUserElement();

			ldapUserElement.setUserName(person.getFullName());
			ldapUserElement.setEmailId(person.getEmailId());
			ldapUserElement.setOrganizationUnit(person.getOrganizationalUnit());
			ldapUserElement
					.setDefaultPolicy(registry.get(cloudId).getPropertyFileValueDefaultBkpPolicy());
			ldapUserElement
					.setDefaultSyncPolicy(registry.get(cloudId).getPropertyFileValueDefaultSyncPolicy());

			ldapUserElement.setDefaultO365Policy(registry.get(cloudId).getPropertyFileValueDefaultO365PolicyName());

			ldapUserElement
					.setDefaultGmailPolicy(registry.get(cloudId).getDefaultGmailPolicy());
			ldapUserElement
					.setDefaultGdrivePolicyName(registry.get(cloudId).getDefaultGdrivePolicyName());

			// "AUTO" is recorded as the migrating actor, and the same isO365Enabled flag fills two
			// adjacent product parameters of createUserFromLdap.
			managementService.createUserFromLdap(cloudId, cloudName, ldapUserElement, "AUTO", isSyncEnabled,
					isBackupEnabled, isO365Enabled, isO365Enabled, gmailBkpEnabled, gdriveBkpEnabled);

			auditHistoryService.saveStatisticToDatabase(cloudId, cloudName, "MIGRATION", "AUTO",
					ldapUserElement.getUserName(), "LDAP", System.currentTimeMillis(),
					PCActionTypes.AD_USER_MIGRATION.getActionTypeValue());

			success = true;
		} catch (Exception e) {
			// Any failure during creation or audit is reported as 401 and false, the same as a
			// missing person.
			response.setStatus(HttpStatus.UNAUTHORIZED.value());
			success = false;

			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}

		return success;
	}
	
	
	
	
	/**
	 * Returns the addresses a guest caller may share with, or an empty list when the service
	 * returns none. Only the token record is checked, with no call to performAuthorization; a
	 * missing record answers 401. Non-guest callers get 200 with no list in the model.
	 */
	@RequestMapping(value = "cloud/{cloudName}/users/allowedForShare/", method = RequestMethod.GET)
	public ModelAndView getAllowedUsersForSharing(
			@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug(".....inside cloud/{cloudName}/users/allowedForShare/");
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("jsonview");
		try {

			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return null;
			}

			int cloudId = cl.getCloud().getCloudId();
			cloudName = cl.getCloud().getCloudName();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			if (StringUtils.isNotEmpty(userName)) {
				userName = decodeBase64UTFString(userName);
			}

			// The Base64-decoded user name is not used for the check; the token alone identifies
			// the caller.
			AuthorizationTokens authorizationTokens = authorizationService
					.getTokenDetailsForToken(cloudId, cloudName, token);
			if (authorizationTokens == null) {
				response.setStatus(HttpStatus.UNAUTHORIZED.value());
				return null;
			}
			
			User user = authorizationTokens.getUser();
			if(user.isGuest()) {

				List<String> usersAllowedForSharing = sharedFileImageService.getUsersAllowedForSharing(cloudId, user.getUserName());
				
				if (!CollectionUtils.isEmpty(usersAllowedForSharing)) {
					logger.debug("users allowed for sharing model and view......."+usersAllowedForSharing.size());
					modelAndView.addObject(usersAllowedForSharing);
				}else {
					modelAndView.addObject(new ArrayList<String>());
				}
			}else {
				logger.error("....user is not guest..... "+user.getUserName()+"...."+user.isGuest());
			}
			response.setStatus(HttpStatus.OK.value());
		} catch (final Exception e) {
			logger.trace("Error failed to get .....inside cloud/{cloudName}/users/allowedForShare/ ..." + e);
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			logger.error("Error failed to get .....inside cloud/{cloudName}/users/allowedForShare/ ..." + e.getMessage());
		}
		logger.debug("end of inside cloud/{cloudName}/users/allowedForShare/ ...");
		return modelAndView;
	}

	/**
	 * Mails a multi-factor setup link to the address in the mailId header. The user is found by
	 * name or email, or through the AAD login id when the cloud has AAD enabled, with no match
	 * answering 404. A user without a secret key gets a new one saved first; the link is the
	 * mfaLink header plus the Base64 user name, "/" and the secret key.
	 */
	@Deprecated
	@RequestMapping(value = "cloud/{cloudName}/qrcode/share", method = RequestMethod.POST)
	public void shareQrCode(@PathVariable("cloudName") String cloudName,
			HttpServletRequest request, HttpServletResponse response) {
		logger.debug("calling /files/share/mail..............");
		String mailID = request.getHeader("mailId");
		try {
			// check if license is valid
			CloudLicenseTo cl = licenseService.validateLicense(cloudName);
			if (!checkLicense(cl, response)) {
				return;
			}

			int cloudId = cl.getCloud().getCloudId();
			String token = request.getHeader("token");
			String userName = request.getHeader(USER_NAME);
			String azrToken = request.getHeader("azuretToken");
			if (!getAuthToken(cloudName, cloudId, token, response, userName, azrToken)) {
				return;
			}
			cloudName = cl.getCloud().getCloudName();

			// A lookup by name or email comes first; the AAD login id is tried only when that
			// fails and the cloud lists "AAD Enabled".
			UserElement user = this.managementService.getUserByUserNameOrEmail(cl.getCloud(),
					mailID);
			Cloud cloud = cl.getCloud();

			if (user == null && isAADEnabled(cloud.getCloudCustomisableDetails())) {
				user = managementService.getUserByAADLoginId(cl.getCloud(), mailID);
			}

			if (user == null) {
				logger.debug("user not found....");
				// user is not migrated
				response.setStatus(HttpStatus.NOT_FOUND.value());
				return;
			}

			String mfaLink = request.getHeader("mfaLink");
			logger.debug("mfaLink..." + mfaLink);
			logger.debug(BEFORE_SENDING_EMAIL);
			// The key is generated and stored once; later calls reuse the stored key so a link
			// sent earlier stays valid.
			if(StringUtils.isEmpty(user.getGoogleSecretKey())) {
				logger.debug("secret key is empty so create it...");
				String qrCode = userManagementController.getGoogleSecurityKey();
				user.setGoogleSecretKey(qrCode);
				managementService.updateUserInfo(cloudId, cloudName, user, null);
			}
			
			EmailProps email = new EmailProps();
			email.setCloudName(cloud.getCloudName());
			List<EmailRecipent> emailRecipents = new ArrayList<EmailRecipent>();

			email.setAction(PORTAL_SHARED_QR_LINK);

			email.setActionBy(user.getEmailId());

			String encodedUserName = encodeBase64UTFString(user.getUserName());
			// The user name is Base64-encoded so it survives as a single path segment of the link.
			email.setMfaLink(mfaLink + encodedUserName + "/"
					+ user.getGoogleSecretKey());
			EmailRecipent emailRecipentObj = new EmailRecipent();

			emailRecipentObj.setUserName("");
			emailRecipentObj.setEmail(mailID);

			emailRecipents.add(emailRecipentObj);
			email.setRecipents(emailRecipents);
			cloudMailService.sendMail(cloud, email);

			logger.debug(AFTER_SENDING_EMAIL);
			response.setStatus(HttpStatus.OK.value());
		} catch (final BaseException e) {
			e.printStackTrace();
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			logger.trace(BAD_REQUEST_EXCEPTION + e);
			logger.error(BAD_REQUEST_EXCEPTION + e.getMessage());
		}catch (Exception e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			e.printStackTrace();
			logger.error("error to send qr code mail"+e.getMessage());
		}
		
		logger.debug("@@END send Share emails.....");
	}
	
	
	/**
	 * Sends one mail per existing recipient for shareFileNew, each with a link tagged with that
	 * user's guest flag and user name, then writes one audit entry for the share. Guests are
	 * skipped when a password is present, and addresses without an account are ignored here
	 * because shareFileNew has already mailed them.
	 */
	private void sendEmailToSharedUsersNew(Cloud cloud, String cloudName,
			int cloudId, SharedFileImageElement sharedFileImageElement,
			User user, String downloadLink, String fileName, String password,
			String toEmailHeaderVal) {
		String originalFileName = fileName;
		List<String> userEmails = sharedFileImageElement.getUserShareList();
		String emailMessage = sharedFileImageElement.getEmailMessage();
		String emailSubject = sharedFileImageElement.getEmailSubject();
		logger.debug(BEFORE_SENDING_EMAIL + fileName);
		EmailProps email = new EmailProps();
		email.setCloudName(cloud.getCloudName());
		List<EmailRecipent> notifyRecipents = new ArrayList<EmailRecipent>();
		List<EmailRecipent> emailRecipents = new ArrayList<EmailRecipent>();
		
		if (StringUtils.isEmpty(emailSubject) && StringUtils.isEmpty(emailMessage)) {
			email.setAction(PORTAL_SHARED_FILES);
		} else {
			email.setAction("portal-custom-shared-file");
			if (!StringUtils.isEmpty(emailSubject))
				email.setCustomMailSubject(emailSubject);
			else
				email.setCustomMailSubject(user.getUserName()
						+ " has shared a file with you.");
			if (StringUtils.isEmpty(emailMessage))
				emailMessage = " ";
			email.setCustomMailMessage(emailMessage);
		}
		boolean isPathInsideMC = false;
		String mcName = "";
		if(isPathInsideMC(cloudId, sharedFileImageElement.getDevicePath())) {
			isPathInsideMC = true;
			mcName = getMCName(sharedFileImageElement.getDevicePath());
		}

		EmailRecipent emailRecipent = new EmailRecipent();
		emailRecipent.setUserName(user.getUserName());
		emailRecipent.setEmail(user.getEmailId());

		notifyRecipents.add(emailRecipent);
		logger.debug("...notify receipient ... " + user.getEmailId());
		
		// The action-by text is the display name with the email in parentheses, or just the email
		// when there is no display name.
		String userValActionBy = user.getEmailId();
		if(!StringUtils.isEmpty(user.getDisplayName()))
			userValActionBy = user.getDisplayName()+" ("+user.getEmailId()+")";
		
		email.setActionBy(userValActionBy);
		email.setStartDate(DateUtil.getDateInddMMMyyyy(System
				.currentTimeMillis()));

		if (registry.get(cloudId).isShareFileNameEnabled()) {
			fileName = " " + fileName;
		} else {
			fileName = "";
		}
		email.setFileName(fileName);
		email.setDownloadLink(downloadLink);
		email.setClientMailName(registry.get(cloudId).getClientMailName());
		email.setClientSupportMailName(registry.get(cloudId)
				.getClientSupportMailName());

		// emailRecipents is rebuilt on every pass and the single EmailProps reused, so each
		// sendMail carries exactly one recipient and that recipient's own link.
		for (String userEmail : userEmails) {
			logger.debug(" emails for user lat ......... " + userEmail);
			EmailRecipent emailRecipentObj = new EmailRecipent();
			emailRecipents = new ArrayList<EmailRecipent>();

			User recipientUser = managementService.getUserDetailsForEmail(cloudId,
					userEmail);
			if (recipientUser != null) {
				// Guests receive nothing here when a password is present; the empty branch leaves
				// them without a mail from this method.
				if (recipientUser.isGuest() && !StringUtils.isEmpty(password)) {
					
				} else {
					
					String userVal = recipientUser.getEmailId();
					if(!StringUtils.isEmpty(recipientUser.getDisplayName()))
						userVal = recipientUser.getDisplayName();
					
					emailRecipentObj.setUserName(userVal);
					emailRecipentObj.setEmail(recipientUser.getEmailId());
					emailRecipents.add(emailRecipentObj);
					// For a recipient with user name "bob" who is not a guest, the link becomes
					// downloadLink + "?guestUser=false&userName=bob".
					email.setDownloadLink(downloadLink+"?guestUser="+recipientUser.isGuest()+"&userName="+recipientUser.getUserName());
					email.setRecipents(emailRecipents);
					email.setNotifyRecipents(notifyRecipents);
					email.setToUser(true);
					cloudMailService.sendMail(cloud, email);
					logger.debug("...new downloadLink ...."+email.getDownloadLink());
				}
			} 
		}
		logger.debug(" email receipients .... " + emailRecipents.size());
		// Because the list is replaced on each pass, this check reflects only the last address
		// processed: the audit is written only when that address produced a mail and the header
		// list is non-empty.
		if (!CollectionUtils.isEmpty(emailRecipents) && StringUtils.isNotEmpty(toEmailHeaderVal)) {
			String auditLogForMultipleFileShare = "";
			// The multi-item suffix follows the same rule as in shareFile: three ids give " and 2
			// other item(s)", and a null id list gives no suffix.
			if(sharedFileImageElement.getSharedBackupImageIds() != null) {
				List<String> multipleImageIds = Arrays.asList(sharedFileImageElement.getSharedBackupImageIds().split(","));
				if(multipleImageIds.size() > 1) {
					auditLogForMultipleFileShare = " and "+(multipleImageIds.size()-1)+" other item(s)";
				}
			} 
			
			String auditStringNameForSyncShare = auditSyncSecureRestrictionForShare(cloudName, cloudId, user, sharedFileImageElement);
			
			if(isPathInsideMC) {
				auditHistoryService.saveStatisticToDatabase(cloudId,
						cloudName, "shared a file with \""+toEmailHeaderVal+" and "+auditStringNameForSyncShare+ "\", file name "  , user.getUserName(),
						 sharedFileImageElement.getDevicePath()+ '/'+originalFileName + auditLogForMultipleFileShare, "Portal",
						System.currentTimeMillis(), PCActionTypes.FILE_SHARE.getActionTypeValue(),isPathInsideMC,mcName);
			} else {
				auditHistoryService.saveStatisticToDatabase(cloudId,
						cloudName, "shared a file with \""+toEmailHeaderVal+" and "+auditStringNameForSyncShare+ "\", file name ", user.getUserName(),
						sharedFileImageElement.getDevicePath()+ '/'+originalFileName+auditLogForMultipleFileShare, "Portal",
						System.currentTimeMillis(), PCActionTypes.FILE_SHARE.getActionTypeValue());
			}
		}
	}
	
	/**
	 * Tells a client whether a public link needs an access code before it asks for the file list.
	 * Blank keys or an unknown share answer 404; otherwise only the googleAuthIsEnabled header is
	 * returned with 200, without checking expiry or password.
	 */
	@RequestMapping(value = "multiple/files/share/info", method = RequestMethod.GET)
	public void getMultipleShareFileURL(HttpServletRequest request,
			HttpServletResponse response) {
		logger.debug("get sharing file for url files/share/info..");
		try {
			String key12 = request.getHeader("key12");
			String key14 = request.getHeader("key14");
			String key18 = request.getHeader("key18");
			String key20 = request.getHeader("key20");

			if (StringUtils.isBlank(key12) || StringUtils.isBlank(key14)
					|| StringUtils.isBlank(key18) || StringUtils.isBlank(key20)) {
				response.setStatus(HttpStatus.NOT_FOUND.value());
				return ;
			}
			SharedFileImageElement fileImageElement = sharedFileImageService
					.getSharedFileInfo(key12, key14, key18, key20);
			if (fileImageElement == null) {
				response.setStatus(HttpStatus.NOT_FOUND.value());
				return ;
			}

			response.setHeader("googleAuthIsEnabled", String.valueOf(fileImageElement.isGoogleAuthIsEnabled()));
			response.setStatus(HttpStatus.OK.value());
		} catch (Exception e) {
			e.printStackTrace();
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION, e);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
		}
		logger.debug("end of get sharing file for url files/share/info..");
	}
	
	
	/**
	 * Resolves a multi-file public link to the list of files it covers. After the key, access-key,
	 * password and expiry checks, every id in sharedBackupImageIds becomes its own element copied
	 * from the share and filled with that file's id, path, name, size and SAS flag. Missing or
	 * failed checks answer 404, and an expired link answers 204, as does a single-file share whose
	 * file has gone.
	 */
	@RequestMapping(value = "multiple/files/share/Elements", method = RequestMethod.GET)
	public ModelAndView getMultipleShareFile(HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setViewName("xmlview");
		logger.debug("get sharing file for url multiple/files/share/Elements..");
		try {
			String key12 = request.getHeader("key12");
			String key14 = request.getHeader("key14");
			String key18 = request.getHeader("key18");
			String key20 = request.getHeader("key20");
			String accessType = request.getHeader("accessType");
			String passwordHash = request.getHeader("passwordHash");
			String actionByUserName= request.getHeader("actionByUserName");
			String fileInfo= request.getHeader("fileInfo");
			// actionByUserName arrives Base64-encoded and is recorded in history in place of the
			// owner when present.
			if (!StringUtils.isEmpty(actionByUserName)) {
				
				actionByUserName=decodeBase64UTFString(actionByUserName);
			}
			String accesskey = request.getHeader("accessKey");
			String uniqueId = request.getHeader("userId");
			int cloudId = 1;
			if (StringUtils.isBlank(key12) || StringUtils.isBlank(key14)
					|| StringUtils.isBlank(key18) || StringUtils.isBlank(key20)) {
				response.setStatus(HttpStatus.NOT_FOUND.value());
				return null;
			}
			SharedFileImageElement fileImageElement = sharedFileImageService
					.getSharedFileInfo(key12, key14, key18, key20);
			if (fileImageElement == null) {
				response.setStatus(HttpStatus.NOT_FOUND.value());
				return null;
			}

			// Every access-key problem here answers 404, unlike the 451 of the single-file
			// endpoint, so clients cannot distinguish a bad key from an unknown link.
			if (fileImageElement.isGoogleAuthIsEnabled() && StringUtils.isEmpty(accesskey)) {
				logger.error("access key not found....");
				response.setStatus(HttpStatus.NOT_FOUND.value());
				return null;
			}
			CloudLicenseTo cl = licenseService.validateLicense(fileImageElement
					.getCloudName());
			// The access-key check matches getShareFileURL: the userId is resolved to an email,
			// the token compared ignoring case, and the OTP refused once modifiedTime plus the
			// expiry minutes times 60000 ms is earlier than now.
			if (! StringUtils.isEmpty(accesskey)) {

				if (StringUtils.isEmpty(uniqueId)) {
					logger.error("unique id not found....");
					response.setStatus(HttpStatus.NOT_FOUND
							.value());
					return null;
				}
				cloudId = cl.getCloud().getCloudId();

				UserElement ue = managementService
						.getUserByUserNameOrEmail(cloudId, uniqueId);
				if (ue != null) {
					uniqueId = ue.getEmailId();
				}
				OTPValidation otpValidation = authorizationService
						.getOTPForUniqueId(cloudId, uniqueId);

				if (otpValidation == null
						|| !accesskey.equalsIgnoreCase(otpValidation.getToken())) {
					logger.error("access key validation not successfull..");
					response.setStatus(HttpStatus.NOT_FOUND
							.value());
					return null;

				}
				if (accesskey.equalsIgnoreCase(otpValidation.getToken())
						&& otpValidation.getModifiedTime()
								+ registry.get(cloudId)
										.getAccessCodeExpiryTimeInMins() * 60
								* 1000 < System.currentTimeMillis()) {
					logger.error("access key validation not successfull.."
							+ registry.get(cloudId)
									.getAccessCodeExpiryTimeInMins() * 60
							* 1000);
					response.setStatus(HttpStatus.NOT_FOUND
							.value());
					return null;
				}

			}
			
			// A share with a stored hash requires the passwordHash header; the header is never
			// decoded or hashed here, so the client must send the hash itself.
			if (StringUtils.isEmpty(passwordHash) && !StringUtils.isEmpty(fileImageElement.getPasswordHash())) {
				response.setStatus(HttpStatus.NOT_FOUND
						.value());
				return null;
			}
			// The stored hash and the header must match exactly, letter case included.
			if (!fileImageElement.getPasswordHash().equals(passwordHash)) {
				response.setStatus(HttpStatus.NOT_FOUND
						.value());
				return null;
			}
			long currentTimestamp = System.currentTimeMillis();
			// Expiry is checked after the password, so a wrong password on an expired link answers
			// 404, not 204.
			if (currentTimestamp > fileImageElement.getValidUntil()) {
				response.setStatus(HttpStatus.NO_CONTENT.value());
				return null;
			}

			boolean isBackupFileInfo = fileImageElement.isBackup();
			String fsPath = null;

			Cloud cloud = cl.getCloud();
			String cloudName = cloud.getCloudName();
			cloudId = cloud.getCloudId();
			String userName = fileImageElement.getUserName();
			response.setHeader("googleAuthIsEnabled", String.valueOf(fileImageElement.isGoogleAuthIsEnabled()));
			logger.debug("destination collection.."+fileImageElement.getDestinationCollection());
			SharedFileImageElementList elementList = new SharedFileImageElementList();
			List<SharedFileImageElement> elements = new ArrayList<SharedFileImageElement>();
			String sharedBackupImgIds = fileImageElement.getSharedBackupImageIds();
			
			// Each id in the comma-separated list becomes one element; the response headers below
			// are overwritten on every pass, so they describe the last file processed.
			List<String> backupIds = Arrays.asList(sharedBackupImgIds.split(","));
			
			for (String backupId : backupIds) {
				SharedFileImageElement sharedFileImageElement = new SharedFileImageElement();
				// BeanUtils.copyProperties takes the destination first, so each element starts as
				// a copy of the share's properties before its own file details are filled in.
				BeanUtils.copyProperties(sharedFileImageElement, fileImageElement);
				logger.debug("destination collection.."+fileImageElement.getDestinationCollection());
				// A backup share first reads the image by id from the destination collection, then
				// re-reads it by name, path and deviceUUID to get the stored path and size.
				if (isBackupFileInfo) {
					BackUpImage bkpImg = sharedFileImageService.getBackUpImageForSharedFile(cloud.getCloudId(), new ObjectId(backupId),
										fileImageElement.getDestinationCollection());
					BackUpImage backUpImage = sharedFileImageService
							.getBackupImageForDeviceUUID(cloud.getCloudId(),
									cloudName, bkpImg.getFileName(),
									bkpImg.getDevicePath(),
									bkpImg.getDeviceUUID());
					logger.debug("!!!!! @@@@ " + backUpImage.getfSPath());
					fsPath = backUpImage.getfSPath();
					if (StringUtils.isNotEmpty(fsPath)
							&& sharedFileImageService.isSASURL(fsPath)) {
						sharedFileImageElement.setSasURL(true);
					} else {
						sharedFileImageElement.setSasURL(false);
					}
					sharedFileImageElement.setBackup(true);
					sharedFileImageElement.setBackupId(backUpImage.getId().toString());
					sharedFileImageElement.setDevicePath(backUpImage.getDevicePath());
					sharedFileImageElement.setSize(backUpImage.getSize());
					sharedFileImageElement.setFileName(backUpImage.getFileName());
					response.setHeader("filePath", backUpImage.getDevicePath());
					response.setHeader("backupID", backUpImage.getId().toString());
					response.setHeader("fileSize",
							Long.toString(backUpImage.getSize()));
				} else {

					// A share fixed to revisions uses each id's image as stored; an image that is
					// missing or not present ends a single-file share with 204 and is skipped in a
					// multi-file share.
					if (!fileImageElement.isShareLatestVersion()) {
						BackUpImage backUpImage = sharedFileImageService
								.getBackUpImageForSharedFile(cloud.getCloudId(),
										new ObjectId(backupId),
										fileImageElement
												.getDestinationCollection());
						if (backUpImage == null || !backUpImage.isPresent()) {
							if (backupIds.size() == 1) {
								logger.error(" file not found ......."
										+ fileImageElement.getDevicePath());
								response.setStatus(HttpStatus.NO_CONTENT.value());
								return null;
							} else {
								logger.debug("backup image is null it could have been deleted but it is multiple share so continue..");
								continue;
							}

						}

						fsPath = backUpImage.getfSPath();
						if (StringUtils.isNotEmpty(fsPath)
								&& sharedFileImageService.isSASURL(fsPath)) {
							sharedFileImageElement.setSasURL(true);
						} else {
							sharedFileImageElement.setSasURL(false);
						}
						sharedFileImageElement.setBackupId(backUpImage.getId().toString());
						sharedFileImageElement.setDevicePath(backUpImage.getDevicePath());
						sharedFileImageElement.setSize(backUpImage.getSize());
						sharedFileImageElement.setFileName(backUpImage.getFileName());
						sharedFileImageElement.setBackup(false);
						logger.debug(String.valueOf(backUpImage.getId())
								+ "     !!!!! @@@@  .....  ");
						response.setHeader("filePath",
								backUpImage.getDevicePath());
						response.setHeader("syncRevisionId", backUpImage.getId()
								.toString());
						response.setHeader("fileSize",
								String.valueOf(backUpImage.getSize()));

					} else {
						// A latest-version share still needs each id's image to find the file's
						// name and path, then takes path, backup id and size from
						// validateResourceFile.
						BackUpImage backUpImage = sharedFileImageService
								.getBackUpImageForSharedFile(cloud.getCloudId(),
										new ObjectId(backupId),
										fileImageElement
												.getDestinationCollection());
						if (backUpImage == null || !backUpImage.isPresent()) {
							if (backupIds.size() == 1) {
								logger.error(" file not found ......."
										+ fileImageElement.getDevicePath());
								response.setStatus(HttpStatus.NO_CONTENT.value());
								return null;
							} else {
								logger.debug("backup image is null it could have been deleted but it is multiple share so continue..");
								continue;
							}
						}
						FileRevisionElement element = sharedFileImageService
								.validateResourceFile(cloud.getCloudId(),
										fileImageElement.getUserName(), cloudName,
										backUpImage.getFileName(),
										backUpImage.getDevicePath());
							fsPath = element.getfSPath();
							if (StringUtils.isNotEmpty(fsPath)
									&& sharedFileImageService.isSASURL(fsPath)) {
								sharedFileImageElement.setSasURL(true);
							} else {
								sharedFileImageElement.setSasURL(false);
							}
							sharedFileImageElement.setBackup(false);
							sharedFileImageElement.setBackupId(element.getBackupId().toString());
							sharedFileImageElement.setDevicePath(backUpImage.getDevicePath());
							sharedFileImageElement.setFileName(backUpImage.getFileName());
							sharedFileImageElement.setSize(Long.valueOf(element.getSize()));
							logger.debug(String.valueOf(element.getRevisionId())
									+ "     !!!!! @@@@  .....  "
									+ element.getFileRevisionId());
							response.setHeader("filePath",
									element.getFileCompletePath());
							response.setHeader("syncRevisionId", element.getRevisionId()
									.toString());
							response.setHeader("fileSize", element.getSize());
						}

				}
				// The password hash is cleared on each returned element so it never goes back to
				// the client.
				sharedFileImageElement.setPasswordHash(null);
				elements.add(sharedFileImageElement);
			} 
			elementList.setSharedFiles(elements);
			// Access history is written only when the fileInfo header is "yes" ignoring case, so
			// listing the files alone does not count as an access.
			if (!StringUtils.isEmpty(fileInfo) && fileInfo.equalsIgnoreCase("yes")) {
			// Add entry for SHARED_AH
			SharedFileImageHistory sharedFileImageHistory = new SharedFileImageHistory();
			sharedFileImageHistory.setDevicePath(fileImageElement
					.getDevicePath());
			sharedFileImageHistory.setFileName(fileImageElement.getFileName());
			sharedFileImageHistory.setAccessTimeStamp(System
					.currentTimeMillis());
			sharedFileImageHistory.setAccessType(accessType);
			sharedFileImageHistory.setCloudName(cloudName);
			if (!StringUtils.isEmpty(actionByUserName)) {
				sharedFileImageHistory.setUserName(actionByUserName);
			}
			else if (userName != null) {
				sharedFileImageHistory.setUserName(userName);
				}
				sharedFileImageService.saveShareAH(sharedFileImageHistory);
			}

			// The per-recipient secret key list is fetched for the share's recipient list and
			// owner and set on the share element.
			List<UserGooglesecretkeyElement> mailIDWithGooglesecretkey = sharedFileImageService
					.getSecretKeyForMail(cloud.getCloudId(),
							fileImageElement.getToEmailList(),
							fileImageElement.getUserName());
			fileImageElement.setDevicePath(fsPath);
			fileImageElement.setUserGooglesecretkeyElement(mailIDWithGooglesecretkey);
			modelAndView.addObject(elementList);
			response.setStatus(HttpStatus.OK.value());
		} catch (Exception e) {
			e.printStackTrace();
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION, e);
			final ErrorElement err = createErrorElement(null, null);
			modelAndView.addObject(err);
			response.setStatus(HttpStatus.BAD_REQUEST.value());
		}
		logger.debug("end of get sharing file for url files/share/info..");
		return modelAndView;
	}

}
