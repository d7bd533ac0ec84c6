/*
 * Stores and looks up file-share links and per-user share rows, joining share records with backup
 * or sync image records, consolidated images and users. Creating a share copies the caller's
 * element into a SharedFileImage, fills in four random link keys and a validity time, saves it,
 * then copies the saved values back into the returned element; lookups run the same copy the other
 * way. Marking a file for sharing stamps a shared time and sharer on its image record, and
 * unmarking clears them and removes the UsersSharedFile rows keyed by that record's id. Share
 * access history is exported page by page into an HSSF workbook, one sheet per user, that
 * writeExcel stores and uploads, and edits to a share are written to audit history. The fields
 * hold only injected DAOs and helpers, so calls share no state held here.
 */
package com.zallavia.share.service.impl;

import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.bluvault.udc.service.MiniCloudAccessControlService;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.mail.service.CloudMailService;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.FileRevisionElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.SharedFileImageElement;
import com.zallavia.paracloud.element.SharedFileImageHistoryElement;
import com.zallavia.paracloud.element.UserGooglesecretkeyElement;
import com.zallavia.paracloud.util.FileTypeHelper;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackUpImageDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.dao.MiniCloudDao;
import com.zallavia.pcbd.dao.SharedFileImageDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserMiniCloudMappingDao;
import com.zallavia.pcbd.dao.UsersSharedFileDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ExternalRestoreFileImage;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.SharedFileImage;
import com.zallavia.pcbd.domain.SharedFileImageHistory;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UsersSharedFile;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.share.service.SharedFileImageService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.bson.types.ObjectId;
import org.javers.core.Javers;
import org.javers.core.JaversBuilder;
import org.javers.core.diff.Diff;
import org.javers.core.diff.changetype.ValueChange;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SharedFileImageServiceImpl implements SharedFileImageService {
	private static Logger logger = LogManager.getLogger(SharedFileImageServiceImpl.class);

	@Resource
	SharedFileImageDao sharedFileImageDao;
	
	@Resource
	FileRevisionDao fileRevisionDao;
	
	@Resource
	private UserDao userDao;
	
	@Resource
	private DeviceDao deviceDao;

	@Resource
	private ConsolidatedImageDao consolidatedImageDao;
	
	@Resource
	private UserMiniCloudMappingDao userMiniCloudMappingDao;
	
	@Resource
	private MiniCloudDao miniCloudDao;
	
	@Resource
	private UsersSharedFileDao usersSharedFileDao;
	
	@Autowired
	private CloudMailService cloudMailService;
	/**
	 * These two DAOs are injected through the setters below.
	 */
	private BackupPolicyDao backupPolicyDao;
	private SyncPolicyDao syncPolicyDao;
	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	private CloudDao cloudDao;
	
	@Resource
	private BackUpImageDao backUpImageDao;
	
	/**
	 * Backup image records for synced files, looked up by user or by mini cloud; the share
	 * listings and the folder-time walk resolve their images through it.
	 */
	@Resource
	private SyncBackUpImageDAO syncBackUpImageDAO;
	
	@Autowired
	private MiniCloudAccessControlService miniCloudAccessControlService;
		
	/**
	 * Per-cloud configuration, read here only for the default guest sync policy in
	 * createUserObjWithEmailId.
	 */
	@Autowired
	CloudConfigRegistry registry;
	
	/**
	 * Used by writeExcel to create the report folder and upload the finished report file.
	 */
	@Autowired
	private BlobStorageHelper blobStorageHelper;

	private static final String NUMBER_FORMAT_EXCEPTION = "NumberFormatException  ";

	private static final String EXCEPTION = "Exception ";

	/**
	 * Status values compared against backup image records: RESTORED makes validateResourceFile
	 * look for another live record of the same file, and DELETED keeps an image out of every share
	 * listing below.
	 */
	private static final String RESTORED = "RESTORED";

	private static final String DELETED = "DELETED";

	private static final String PARSE_EXCEPTION = "ParseException ";

	private static final String NO_FILES_SHARED_WITH_ME = " #!$$!$!@$@!$!@ Get shared with me  no files ........";

	private static final String BACKUP = "backup";

	/**
	 * Matches a file-system path that starts with two digits, a dash, two digits, a dash, four
	 * digits and a slash, followed by anything; isSASURL treats any path that does not match as a
	 * SAS URL.
	 */
	private static final Pattern DATE_PATH_PATTERN = Pattern.compile("^\\d{2}-\\d{2}-\\d{4}/.*");

	@Autowired
	public void setBackupPolicyDao(BackupPolicyDao backupPolicyDao) {
		this.backupPolicyDao = backupPolicyDao;
	}

	@Autowired
	public void setSyncPolicyDao(SyncPolicyDao syncPolicyDao) {
		this.syncPolicyDao = syncPolicyDao;
	}

	@Override
	public SharedFileImageElement shareFile(SharedFileImageElement fileImageElement) {
		SharedFileImage sharedFileImage = new SharedFileImage();
		BeanUtils.copyProperties(fileImageElement, sharedFileImage);
		sharedFileImage.setDownload(fileImageElement.isDownload());
		sharedFileImage.setView(fileImageElement.isView());
		sharedFileImage.setEnableValidity(fileImageElement.isEnableValidity());
		// With validity enabled the caller's expiry is kept; otherwise validUntil is the current
		// time plus a fixed millisecond offset, so the element's own validUntil is not used when
		// validity is off.
		if(sharedFileImage.isEnableValidity()) {
			sharedFileImage.setValidUntil(fileImageElement.getValidUntil());
		}else {
			sharedFileImage.setValidUntil(System.currentTimeMillis() + 3155695200000l);
		}
		sharedFileImage.setSharedForDownload(fileImageElement.isSharedForDownload());
		sharedFileImage.setLinkExpiryAlertsEnabled(fileImageElement.isLinkExpiryAlertsEnabled());
		sharedFileImage.setGoogleAuthIsEnabled(fileImageElement.isGoogleAuthIsEnabled());
		sharedFileImage.setSecretkey(fileImageElement.getSecretkey());
		sharedFileImage.setSharedBackupImageIds(fileImageElement.getSharedBackupImageIds());
		UUID uuid12 = UUID.randomUUID();
		UUID uuid14= UUID.randomUUID();
		UUID uuid18= UUID.randomUUID();
		UUID uuid20= UUID.randomUUID();
		UUID uuid= UUID.randomUUID();
		// Five random UUIDs are joined; each is 36 characters including four hyphens, so once the
		// hyphens are removed key holds 5 × 32 = 160 hex characters.
		String key1 = uuid12.toString()+uuid14.toString()+uuid18.toString()+uuid20.toString()+uuid.toString();
		String key = key1.replaceAll("-", "");
		// The four slices are 11, 13, 17 and 19 characters long (end index minus start index); the
		// characters at positions 11, 25 and 43 and everything from 63 on are left out.
		// getSharedFileInfo finds the share again by these four values.
		sharedFileImage.setKey12(key.substring(0, 11));
		sharedFileImage.setKey14(key.substring(12, 25));
		sharedFileImage.setKey18(key.substring(26,43));
		sharedFileImage.setKey20(key.substring(44,63));
		// A device path equal to ZallaVia, ignoring case, clears the mini cloud name;
		// getDevicePath must not be null here, or equalsIgnoreCase is called on null and throws.
		if(fileImageElement.getDevicePath().equalsIgnoreCase("ZallaVia")) {
			sharedFileImage.setMiniCloudName("");
		}
		if(!StringUtils.isEmpty(fileImageElement.getDeviceUUID())){
			sharedFileImage.setDeviceUUID(fileImageElement.getDeviceUUID());
		}
		
		sharedFileImage.setShareLatestVersion(fileImageElement.isShareLatestVersion());
		// A version-pinned share needs backupId to be a valid ObjectId hex string, since the
		// ObjectId constructor rejects anything else; latest-version shares leave backupImageId
		// unset and are resolved by path and name when read, as getAllMySharedFiles does.
		if(!fileImageElement.isShareLatestVersion()) {
			sharedFileImage.setBackupImageId(new ObjectId(fileImageElement.getBackupId()));	
		}
		sharedFileImage.setDestinationCollection(fileImageElement.getDestinationCollection());
		sharedFileImage.setTimeZone(fileImageElement.getTimeZone());
		sharedFileImageDao.saveFileImage(sharedFileImage);
		// The copy back overwrites the element with the record's values; the id is then set
		// separately as the ObjectId's string form, since the String and ObjectId id types differ.
		BeanUtils.copyProperties(sharedFileImage, fileImageElement);
		fileImageElement.setId(sharedFileImage.getId().toString());
		if(!StringUtils.isEmpty(sharedFileImage.getDeviceUUID())) {
		fileImageElement.setDeviceUUID(sharedFileImage.getDeviceUUID());	
		}
		return fileImageElement;
	}

	@Override
	public SharedFileImageElement shareFileForBackup(SharedFileImageElement fileImageElement, String productType) {
		SharedFileImage sharedFileImage = new SharedFileImage();
		BeanUtils.copyProperties(fileImageElement, sharedFileImage);
		sharedFileImage.setDownload(fileImageElement.isDownload());
		sharedFileImage.setView(fileImageElement.isView());
		// No enableValidity check here: whatever validUntil the caller sends is stored.
		sharedFileImage.setValidUntil(fileImageElement.getValidUntil());
		sharedFileImage.setSharedForDownload(fileImageElement.isSharedForDownload());
		sharedFileImage.setProductType(productType);
		sharedFileImage.setDeviceUUID(fileImageElement.getDeviceUUID());
		sharedFileImage.setGoogleAuthIsEnabled(fileImageElement.isGoogleAuthIsEnabled());
		sharedFileImage.setLinkExpiryAlertsEnabled(fileImageElement.isLinkExpiryAlertsEnabled());
		sharedFileImage.setSecretkey(fileImageElement.getSecretkey());
		sharedFileImage.setSharedBackupImageIds(fileImageElement.getSharedBackupImageIds());
		UUID uuid12 = UUID.randomUUID();
		UUID uuid14= UUID.randomUUID();
		UUID uuid18= UUID.randomUUID();
		UUID uuid20= UUID.randomUUID();
		UUID uuid= UUID.randomUUID();
		String key1 = uuid12.toString()+uuid14.toString()+uuid18.toString()+uuid20.toString()+uuid.toString();
		String key = key1.replaceAll("-", "");
		sharedFileImage.setKey12(key.substring(0, 11));
		sharedFileImage.setKey14(key.substring(12, 25));
		sharedFileImage.setKey18(key.substring(26,43));
		sharedFileImage.setKey20(key.substring(44,63));
		if(fileImageElement.getDevicePath().equalsIgnoreCase("ZallaVia")) {
			sharedFileImage.setMiniCloudName("");
		}
		if(!StringUtils.isEmpty(fileImageElement.getDeviceUUID())){
			sharedFileImage.setDeviceUUID(fileImageElement.getDeviceUUID());
		}
		sharedFileImageDao.saveFileImage(sharedFileImage);
		// Each recipient gets a copy of the record saved above, with its own id and the recipient's
		// name; the owner's record and the element returned keep the owner's name. With no
		// recipients the record is simply saved a second time unchanged.
		if (!CollectionUtils.isEmpty(fileImageElement.getUserShareList())) {
			for (String userStr : fileImageElement.getUserShareList()) {
				SharedFileImage recipientImage = new SharedFileImage();
				BeanUtils.copyProperties(sharedFileImage, recipientImage);
				recipientImage.setId(null);
				recipientImage.setUserName(userStr);
				sharedFileImageDao.saveFileImage(recipientImage);
			}
		} else {
			sharedFileImageDao.saveFileImage(sharedFileImage);
		}
		// The returned element carries the owner's record, not any recipient copy, and unlike
		// shareFile its id is not set from the saved record here.
		BeanUtils.copyProperties(sharedFileImage, fileImageElement);
		if(!StringUtils.isEmpty(sharedFileImage.getDeviceUUID())) {
		fileImageElement.setDeviceUUID(sharedFileImage.getDeviceUUID());	
		}
		return fileImageElement;
	}

	@Override
	public SharedFileImageElement getSharedFileInfo(String key12, String key14,String key18,String key20) {
		SharedFileImageElement fileImageElement = new SharedFileImageElement();
		// The cloud name passed is the one held by the new, empty element, so the lookup rests on
		// the four keys together with that element's default cloud name.
		SharedFileImage sharedFileImage = sharedFileImageDao.getSharedFileImage(fileImageElement.getCloudName(),key12,key14,key18,key20);
		if (sharedFileImage != null) {
			BeanUtils.copyProperties(sharedFileImage, fileImageElement);
			String productType = sharedFileImage.getProductType();
			// Any non-empty productType on the stored record flags the element as a backup share.
			if (!StringUtils.isEmpty(productType)) {
				fileImageElement.setBackup(true);
			}
			// backupId is filled only for version-pinned shares; for latest-version shares it
			// keeps whatever the bean copy left.
			if(!sharedFileImage.isShareLatestVersion()) {
				fileImageElement.setBackupId(String.valueOf(sharedFileImage.getBackupImageId()));
			}
			fileImageElement.setValidUntil(sharedFileImage.getValidUntil());
			fileImageElement.setDownload(sharedFileImage.isDownload());
			fileImageElement.setView(sharedFileImage.isView());
			return fileImageElement;
		}
		return null;
	}

	@Override
	public SharedFileImageElement isFileShared(SharedFileImageElement fileImageElement) {
		SharedFileImageElement sharedFileImageElement = new SharedFileImageElement();
		SharedFileImage fileImage = StringUtils.isEmpty(fileImageElement.getId())
				? sharedFileImageDao.getSharedFileImageByCloud(fileImageElement.getCloudName(), "",
						fileImageElement.getDevicePath(), fileImageElement.getFileName())
				: sharedFileImageDao.getSharedFileImageById(new ObjectId(fileImageElement.getId()),
				fileImageElement.getCloudName());
		logger.debug("fileImage...................." + fileImage);
		if (fileImage == null) {
			return null;
		}
		BeanUtils.copyProperties(fileImage, sharedFileImageElement);
		sharedFileImageElement.setSharedForDownload(fileImage.isSharedForDownload());
		// String.valueOf turns a null backupImageId into the text "null", so latest-version shares
		// come back with that text as backupId rather than null.
		sharedFileImageElement.setBackupId(String.valueOf(fileImage.getBackupImageId()));
		sharedFileImageElement.setId(fileImage.getId().toString());
		return sharedFileImageElement;
	}

	@Override
	public void updateSharedFileImageTOMailList(SharedFileImageElement fileImageElement, String productType, String toEmailHeaderVal, String downloadLink) {
	logger.debug("fileImage id...................." + fileImageElement.getId());
		SharedFileImage fileImage = sharedFileImageDao.getSharedFileImageById(new ObjectId(fileImageElement.getId()),
				fileImageElement.getCloudName());
		logger.debug("fileImage...................." + fileImage);
		if (fileImage == null) {
			return ;
		}
		// With stored list "a,b" and header "c" the result is "a,b,c"; a stored list ending in a
		// comma, such as "a,b,", gets no extra comma. Duplicate recipients are kept as they are.
		if(StringUtils.isNotEmpty(fileImage.getToEmailList())) {
			if(fileImage.getToEmailList().endsWith(",")) {
				toEmailHeaderVal = fileImage.getToEmailList()+toEmailHeaderVal;
			}else {
				toEmailHeaderVal = fileImage.getToEmailList()+","+toEmailHeaderVal;
			}
			
		}
		fileImage.setToEmailList(toEmailHeaderVal);
		// The download link is replaced, not added to.
		fileImage.setDownloadLink(downloadLink);
		logger.debug(".................." + fileImage.getToEmailList());
		sharedFileImageDao.updateSharedFileImageTOMailList(fileImage);
}
	
	@Override
	public SharedFileImageElement isFileSharedForBackup(SharedFileImageElement fileImageElement) {
		SharedFileImageElement sharedFileImageElement = new SharedFileImageElement();
		SharedFileImage fileImage = sharedFileImageDao.getSharedFileImageById(new ObjectId(fileImageElement.getId()),
				fileImageElement.getCloudName());
		logger.debug("fileImage...................." + fileImage);
		if (fileImage == null) {
			return null;
		}
		BeanUtils.copyProperties(fileImage, sharedFileImageElement);
		sharedFileImageElement.setSharedForDownload(fileImage.isSharedForDownload());
		return sharedFileImageElement;
	}

	@Override
	public boolean unShareFile(int cloudId, SharedFileImageElement fileImageElement) {
		SharedFileImage fileImage = sharedFileImageDao.getSharedFileImageById(new ObjectId(fileImageElement.getId()),
				fileImageElement.getCloudName());
		if (fileImage == null) {
			return false;
		}
		sharedFileImageDao.deleteFileImage(fileImage);
		// The id comes from the record fetched before deletion, so the per-user rows can still be
		// found after the record itself is gone.
		List<UsersSharedFile> sharedFileList = usersSharedFileDao.getAllUsersSharedFile(cloudId, fileImage.getId());
		for (UsersSharedFile sharedFile : sharedFileList) {
			usersSharedFileDao.removeUserSharedFile(cloudId, sharedFile);
		}
		return true;
	}
	
	@Override
	public boolean unShareBackupFile(SharedFileImageElement fileImageElement) {
		SharedFileImage fileImage = sharedFileImageDao.getSharedFileImageByCloud(fileImageElement.getCloudName(),
				fileImageElement.getDeviceUUID(), fileImageElement.getDevicePath(), fileImageElement.getFileName());
		if (fileImage == null) {
			return false;
		}
		sharedFileImageDao.deleteFileImage(fileImage);
		return true;
	}	

	@Override
	public List<SharedFileImageElement> getAllSharedFiles(String cloudName, String userName, List<MiniCloudElement> cloudElements) {
		List<String> miniClouds = new ArrayList<String>();
		// When mini clouds are given, their names plus an empty string are passed, so records with
		// no mini cloud name match as well; with none given the list passed stays empty and
		// filtering is left to the DAO.
		if(cloudElements != null && !cloudElements.isEmpty()) {
			for(MiniCloudElement cloudElement : cloudElements) {
				miniClouds.add(cloudElement.getMiniCloudName());
			}
			miniClouds.add("");
		}
		
		List<SharedFileImage> images = sharedFileImageDao.getAllSharedFileImages(cloudName, userName,miniClouds);
		// Returns null, not an empty list, when the DAO finds nothing.
		if (images != null && !images.isEmpty()) {
			List<SharedFileImageElement> fileImageElements = new ArrayList<SharedFileImageElement>();
			SharedFileImageElement fileImageElement;
			for (SharedFileImage fileImage : images) {
				fileImageElement = new SharedFileImageElement();
				BeanUtils.copyProperties(fileImage, fileImageElement);
				fileImageElements.add(fileImageElement);
			}
			return fileImageElements;
		}
		return null;
	}

	@Override
	public void unShareFileList(String cloudName, List<String> fileNameList,List<String> devicePathList) {
		if (fileNameList != null && !fileNameList.isEmpty()) {
			int size = fileNameList.size();
			for (int indexOfFile = 0; indexOfFile < size; indexOfFile++) {
				sharedFileImageDao.deleteSharedFileImage(cloudName, fileNameList.get(indexOfFile),devicePathList.get(indexOfFile));
			}
		}
	}

	@Override
	public SharedFileImageElement shareExternalFile(SharedFileImageElement fileImageElement) {
		ExternalRestoreFileImage externalRestoreFileImage = new ExternalRestoreFileImage();
		BeanUtils.copyProperties(fileImageElement, externalRestoreFileImage);
		UUID uuid12 = UUID.randomUUID();
		UUID uuid14= UUID.randomUUID();
		UUID uuid18= UUID.randomUUID();
		UUID uuid20= UUID.randomUUID();
		UUID uuid= UUID.randomUUID();
		String key1 = uuid12.toString()+uuid14.toString()+uuid18.toString()+uuid20.toString()+uuid.toString();
		String key = key1.replaceAll("-", "");
		externalRestoreFileImage.setKey12(key.substring(0, 11));
		externalRestoreFileImage.setKey14(key.substring(12, 25));
		externalRestoreFileImage.setKey18(key.substring(26,43));
		externalRestoreFileImage.setKey20(key.substring(44,63));	
		sharedFileImageDao.saveExternalRestoreFileImage(externalRestoreFileImage);
		BeanUtils.copyProperties(externalRestoreFileImage, fileImageElement);
		return fileImageElement;
	}

	/**
	 * Parses a day in dd-MM-yyyy form and returns midnight at the start of that day as epoch
	 * milliseconds.
	 */
	public static long getDayTime(String startDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date date = null;
		try {
			date = sdf.parse(startDate);
		} catch (ParseException e) {
			logger.trace(" ParseException  :" + e);
			logger.error(" ParseException  :" + e.getMessage());
		}
		// Calendar.getInstance uses the JVM default zone, so the same string gives a different
		// instant on servers set to different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00000);
		return calendar.getTime().getTime();
	}

	@Override
	public List<SharedFileImage> getAllSharedFileImages(String cloudName) {
		return sharedFileImageDao.getAllSharedFileImages(cloudName);
	}

	@Override
	public void deleteSharedFileImages(List<ObjectId> idList) {
		sharedFileImageDao.deleteSharedFileImages(idList);
	}
	
	@Override
	public void deleteUsersSharedFilesBySharedFileImageIds(int cloudId, List<ObjectId> sharedFileImageIdList) {
		usersSharedFileDao.removeUsersSharedFilesBySharedFileImageIds(cloudId, sharedFileImageIdList);
	}


	@Override
	public List<SharedFileImageHistoryElement> getAllSharedFileImageHistory(Cloud cloud, String devicePath,
			String fileName, User user, int skipValue) {
		String cloudName = cloud.getCloudName();
		String userName = user.getUserName();
		List<SharedFileImageHistory> list;
		if (user.isAdmin()) {
			list = sharedFileImageDao.getAllShareAH(cloud.getCloudId(), cloudName, devicePath, fileName, userName, skipValue);
		} else {
			list = sharedFileImageDao.getAllShareAH(cloud.getCloudId(), cloudName, userName, skipValue);
		}
		List<SharedFileImageHistoryElement> elementList = new ArrayList<SharedFileImageHistoryElement>();
		SharedFileImageHistoryElement element;
		for (SharedFileImageHistory fileImageHistory : list) {
			element = new SharedFileImageHistoryElement();
			BeanUtils.copyProperties(fileImageHistory, element);
			elementList.add(element);
		}
		return elementList;
	}

	@Override
	public void saveShareAH(SharedFileImageHistory sharedFileImageHistory) {
		sharedFileImageDao.saveShareAH(sharedFileImageHistory);
	}

	@Override
	public SharedFileImageElement updateSharedFile(SharedFileImageElement fileImageElement) {
		SharedFileImage sharedFileImage = new SharedFileImage();
		BeanUtils.copyProperties(fileImageElement, sharedFileImage);
		sharedFileImage.setDownload(fileImageElement.isDownload());
		sharedFileImage.setView(fileImageElement.isView());
		sharedFileImage.setValidUntil(fileImageElement.getValidUntil());
		sharedFileImage.setSharedForDownload(fileImageElement.isSharedForDownload());
		if(fileImageElement.getDevicePath().equalsIgnoreCase("ZallaVia")) {
			sharedFileImage.setMiniCloudName("");
		}
		sharedFileImageDao.updateSharedFileImage(sharedFileImage);
		BeanUtils.copyProperties(sharedFileImage, fileImageElement);
		if(!StringUtils.isEmpty(sharedFileImage.getDeviceUUID())) {
		fileImageElement.setDeviceUUID(sharedFileImage.getDeviceUUID());	
		}
		return fileImageElement;
	}

	@Override
	public FileRevisionElement validateResourceFile(int cloudId, String userName, String cloudName, String fileName,
			String destinationPath) {
		String userNameVal = userName;
		User user = null;
		MiniCloud miniCloud = null;
		// When the path's second segment names an existing mini cloud, the lookup is scoped to
		// that mini cloud with an empty user name; otherwise it is scoped to the user found by
		// name.
		boolean isPathInsideMC = isPathInsideMC(cloudId, destinationPath);
		if(isPathInsideMC) {
			String mcName = getMCName(destinationPath);
			miniCloud = miniCloudDao.getMiniCloudByName(cloudId, cloudName, mcName);
			userNameVal = "";
		}else {
			user = userDao.getUserByName(cloudId, userName);
		}
		BackUpImage backUpImage = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePath(cloudId, userNameVal, cloudName, destinationPath, fileName, user, miniCloud);
		if(backUpImage != null && backUpImage.isPresent()) {
			// A RESTORED record is swapped for another record of the same path and name that is
			// neither RESTORED nor DELETED, when one exists.
			backUpImage=getLatestImageForDeletedFiles(cloudId, userName, backUpImage, user, miniCloud);
			FileRevisionElement fileRevisionElement = new FileRevisionElement();
			convertFileRevisionDomainToElement(backUpImage, fileRevisionElement);
			// Conversion already stored the id as backupId; revisionId is set to the same backup
			// image id afterwards.
			fileRevisionElement.setRevisionId(backUpImage.getId());
			return fileRevisionElement;
		}
		return null;
	}

	/**
	 * Returns the first record for the same path and name whose status is neither RESTORED nor
	 * DELETED, in the order the DAO returns them; for any other input status, or when no such
	 * record exists, the input is returned unchanged.
	 */
	private BackUpImage getLatestImageForDeletedFiles(int cloudId, String userName, BackUpImage backUpImage,User user, MiniCloud miniCloud) {
		if(!StringUtils.isEmpty(backUpImage.getStatus())  && backUpImage.getStatus().equals(RESTORED)) {
		List<BackUpImage> backUpImageList=syncBackUpImageDAO.getBackUpImageDBRecordsByDevicePathAndFileName(cloudId, userName, "", backUpImage.getDevicePath(), backUpImage.getFileName(), user, miniCloud);
		for (BackUpImage image : backUpImageList) {
			// getStatus is called without a null check, so every record listed here must carry a
			// status.
			if(!image.getStatus().equals(RESTORED) && !image.getStatus().equals(DELETED) ) {
				return image;
			}
		}
		}
		return backUpImage;
	}
	
	/**
	 * Maps a backup image onto a FileRevisionElement, with the image id as backupId.
	 */
	private void convertFileRevisionDomainToElement(BackUpImage imageFile, FileRevisionElement fileRevisionElement) {
		fileRevisionElement.setFileCompletePath(imageFile.getDevicePath());
		fileRevisionElement.setFileName(imageFile.getFileName());
		fileRevisionElement.setExists(imageFile.isPresent());
		fileRevisionElement.setFolder(imageFile.isFolder());
		fileRevisionElement.setfSPath(imageFile.getfSPath());
		fileRevisionElement.setStatus(imageFile.getStatus());
		fileRevisionElement.setLastModifiedTimestamp(imageFile.getLastClientModifiedTime());
		fileRevisionElement.setMd5checksum(imageFile.getMd5Checksum());
		// Size is carried as text in the element.
		fileRevisionElement.setSize(String.valueOf(imageFile.getSize()));
		fileRevisionElement.setFileUserOwner(imageFile.getUserName());
		fileRevisionElement.setBackupId(imageFile.getId().toString());

		// Only image and video extensions get a thumbnail path, built from the fixed /t/ZallaVia
		// prefix, the cloud path separator and the stored file-system path.
		String extension = FilenameUtils.getExtension(imageFile.getFileName());
		if (FileTypeHelper.isImageFile(extension) || FileTypeHelper.isVideoFile(extension)) {
			fileRevisionElement.setThumbnailPath("/t/ZallaVia"
					+ GeneralHelperConstant.CLOUD_PATH_SEPARATOR + imageFile.getfSPath());
		}
	}	
	
	@Override
	public List<SharedFileImageElement> getAllMySharedFiles(int cloudId, String cloudName, String userName) {
		List<SharedFileImageElement> elements = new ArrayList<>();
		BackUpImage backUpImage;
		List<SharedFileImage> sharedFileImages = sharedFileImageDao.getAllMySharedFileImages(cloudName, userName);
		for (SharedFileImage sharedFileImage : sharedFileImages) {

			if (!sharedFileImage.isShareLatestVersion()) {
				backUpImage = syncBackUpImageDAO.getBackUpImageByIdAndDestinationCollection(cloudId,
						sharedFileImage.getBackupImageId(), sharedFileImage.getDestinationCollection());
			} else {
				backUpImage = syncBackUpImageDAO.getLatestBackUpImageVersionByDevicePathAndFileNameAndDestCollection(
						cloudId, sharedFileImage.getDevicePath(), sharedFileImage.getFileName(),
						sharedFileImage.getDestinationCollection());
			}
			// getStatus must be non-null here, since equals is called on it.
			if (backUpImage != null && !backUpImage.getStatus().equals(DELETED)) {
				elements.add(convertSyncBackUpImageAndSharedFileImageToSharedFileImageElement(backUpImage,
						sharedFileImage, cloudName, ""));
			}
		}
		return elements;
	}

	@Override
	public List<SharedFileImageElement> getAllMyBackupSharedFiles(int cloudId, String cloudName, String userName) {
		List<SharedFileImageElement> fileImageElements = new ArrayList<SharedFileImageElement>();
		List<Device> deviceList = deviceDao.getAllDeviceByUserName(cloudId, userName);
		// get all shared files for user
		List<BackUpImage> backupImages = backUpImageDao.getAllMyBackupSharedFiles(cloudId, cloudName, userName, deviceList);
		fileImageElements.addAll(convertToSharedFileElements(cloudId, backupImages, cloudName));
		return fileImageElements;
	}
		
	/**
	 * Overload for FileRevision records: path, name, presence and folder flag come from the linked
	 * consolidated image, the rest from the revision itself; a null comment becomes an empty
	 * string.
	 */
	private void convertFileRevisionDomainToElement(FileRevision fileRevision,
			FileRevisionElement fileRevisionElement) {
		fileRevisionElement.setFileCompletePath(fileRevision.getConsolidatedImage().getDevicePath());
		fileRevisionElement.setFileName(fileRevision.getConsolidatedImage().getFileName());
		fileRevisionElement.setExists(fileRevision.getConsolidatedImage().isPresent());
		fileRevisionElement.setFolder(fileRevision.getConsolidatedImage().isFolder());
		fileRevisionElement.setfSPath(fileRevision.getfSPath());
		fileRevisionElement.setStatus(fileRevision.getStatus());
		fileRevisionElement.setLastModifiedTimestamp(fileRevision.getLastModifiedTime());
		fileRevisionElement.setMd5checksum(fileRevision.getMd5());
		fileRevisionElement.setMetaData(fileRevision.getMetaData());
		// Double.toString gives a decimal form, so a size of 1024 becomes "1024.0".
		fileRevisionElement.setSize(Double.toString(fileRevision.getSize()));
		fileRevisionElement.setFileUserOwner(fileRevision.getUserName());
		fileRevisionElement.setFileDeviceOwner(fileRevision.getRegID());
		if (fileRevision.getComment() == null)
			fileRevisionElement.setComment("");
		else
			fileRevisionElement.setComment(fileRevision.getComment());
		fileRevisionElement.setRevisionId(fileRevision.getId());

		String extension = FilenameUtils.getExtension(fileRevision.getConsolidatedImage().getFileName());
		if (FileTypeHelper.isImageFile(extension) || FileTypeHelper.isVideoFile(extension)) {
			fileRevisionElement.setThumbnailPath("/t/ZallaVia"
					+ GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileRevision.getfSPath());
		}
	}
	/**
	 * Merges a backup image (file data, device, path) with a share record (permissions, validity,
	 * recipients, version choice) into one element.
	 */
	private SharedFileImageElement convertSyncBackUpImageAndSharedFileImageToSharedFileImageElement(BackUpImage backUpImage,SharedFileImage sharedFileImage, String cloudName, String miniCloudName) {
		SharedFileImageElement sharedFileImageElement = new SharedFileImageElement();
		sharedFileImageElement.setCloudName(cloudName);
		sharedFileImageElement.setDeviceUUID(backUpImage.getDeviceUUID());
		sharedFileImageElement.setMiniCloudName(miniCloudName);
		sharedFileImageElement.setBackupId(String.valueOf(backUpImage.getId()));
		sharedFileImageElement.setUserName(backUpImage.getUserName());
		sharedFileImageElement.setDevicePath(backUpImage.getDevicePath());
		sharedFileImageElement.setFileName(backUpImage.getFileName());
		sharedFileImageElement.setFileSysPath(backUpImage.getfSPath());
		sharedFileImageElement.setThumbnailPath("/t/ZallaVia"
				+ GeneralHelperConstant.CLOUD_PATH_SEPARATOR + backUpImage.getfSPath());
		sharedFileImageElement.setGatewayName(backUpImage.getGatewayName());
		// sharedBy is the share record's owner, while userName above is the image's owner; the two
		// can differ.
		sharedFileImageElement.setSharedBy(sharedFileImage.getUserName());
		sharedFileImageElement.setValidUntil(sharedFileImage.getValidUntil());
		logger.debug("--- Get shared with me ........" + sharedFileImage.getDestinationCollection()
		+ sharedFileImage.isDownload() + sharedFileImage.isView());
		sharedFileImageElement.setDownload(sharedFileImage.isDownload());
		sharedFileImageElement.setView(sharedFileImage.isView());
		sharedFileImageElement.setShareLatestVersion(sharedFileImage.isShareLatestVersion());
		sharedFileImageElement.setSharedTimeStamp(sharedFileImage.getSharedTimeStamp());
		sharedFileImageElement.setToEmailList(sharedFileImage.getToEmailList());
		sharedFileImageElement.setSharedBackupImageIds(sharedFileImage.getSharedBackupImageIds());
		sharedFileImageElement.setId(sharedFileImage.getId().toString());
		sharedFileImageElement.setDestinationCollection(sharedFileImage.getDestinationCollection());
		// sasURL is true only for a non-empty file-system path that does not start with a
		// date-shaped folder, as DATE_PATH_PATTERN defines it.
		if (StringUtils.isNotEmpty(backUpImage.getfSPath()) && isSASURL(backUpImage.getfSPath())) {
			sharedFileImageElement.setSasURL(true);
		} else {
			sharedFileImageElement.setSasURL(false);
		}
		return sharedFileImageElement;
	}
	
	@Override
	public boolean isSASURL(String path) {
		return !DATE_PATH_PATTERN.matcher(path).matches();
	}
	
	/**
	 * Builds one element per backup image that is not DELETED and has a share record for its path
	 * and file name, reading device details for each image.
	 */
	private List<SharedFileImageElement> convertToSharedFileElements(int cloudId, List<BackUpImage> backupImages, String cloudName) {
		List<SharedFileImageElement> sharedFileImageElements = new ArrayList<SharedFileImageElement>();
		SharedFileImageElement element;
		long time;
		for (BackUpImage backupImage : backupImages) {
			// The device is looked up and read before the DELETED check, so each image's device
			// must exist, even for images that are then skipped.
			Device device = deviceDao.getDeviceInfoByUUID(cloudId, cloudName, backupImage.getDeviceUUID());
			element = new SharedFileImageElement();
			element.setCloudName(cloudName);
			element.setDeviceId(device.getId().toString());
			element.setDeviceUUID(device.getDeviceUUID());
			element.setDeviceName(device.getDeviceName());
			element.setMiniCloudName("");
			
			if(DELETED.equals(backupImage.getStatus())) {
				continue;
			}
			
			element.setBackupId(backupImage.getId().toString());
			element.setUserName(backupImage.getUserName());
			element.setDevicePath(backupImage.getDevicePath());
			element.setFileName(backupImage.getFileName());
			element.setFileSysPath(backupImage.getfSPath());
			element.setThumbnailPath("/t/ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
					+ backupImage.getfSPath());
			element.setGatewayName(backupImage.getGatewayName());
			element.setSharedBy(backupImage.getSharedBy());
			// The share record is matched by cloud, path and file name with an empty device UUID,
			// not by the image's own device.
			SharedFileImage fileImage = sharedFileImageDao.getSharedFileImageByCloud(cloudName,"" ,
					backupImage.getDevicePath(), backupImage.getFileName());
			if (fileImage != null) {
				element.setValidUntil(fileImage.getValidUntil());
				logger.debug(" #!$$!$!@$@!$!@@ Get shared with me ........" + fileImage.getValidUntil());
				String sharedTime;
				// A missing or empty stored shared time leaves the element's timestamp at its
				// default; a non-numeric one is logged and the element is still added.
				try {
					sharedTime = backupImage.getSharedTimeStamp();
					if (sharedTime != null && !"".equals(sharedTime)) {
						time = Long.parseLong(sharedTime);
						element.setSharedTimeStamp(time);
					}
				} catch (NumberFormatException e) {
					logger.error(NUMBER_FORMAT_EXCEPTION + e.getMessage());
					logger.debug(NUMBER_FORMAT_EXCEPTION + e);

				}
				sharedFileImageElements.add(element);
			} else {
				logger.debug(backupImage.getDevicePath() + NO_FILES_SHARED_WITH_ME
						+ backupImage.getFileName());
			}
		}
		return sharedFileImageElements;
	}

	@Override
	public List<SharedFileImageElement> getAllFilesSharedWithMe(int cloudId, String cloudName, String userName) {
		List<SharedFileImageElement> elements = new ArrayList<SharedFileImageElement>();
		SharedFileImageElement sharedFileImageElement;
		BackUpImage backUpImage;
		User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
		if (user == null) {
			throw new BaseException("User not found");
		}
		List<UsersSharedFile> usersSharedFileList = usersSharedFileDao.getUsersSharedFile(cloudId, userName);
		for (UsersSharedFile usersSharedFile : usersSharedFileList) {
			SharedFileImage sharedFileImage = sharedFileImageDao
					.getSharedFileImageById(usersSharedFile.getSharedFileImageId(), cloudName);
			logger.debug("Shared with me : " + usersSharedFile.getUserName() + "---"
					+ usersSharedFile.getSharedFileImageId());
			backUpImage = null;
			// Rows whose share record or image cannot be found are skipped rather than failing the
			// whole listing.
			if (sharedFileImage == null) {
				continue;
			}
			if (!sharedFileImage.isShareLatestVersion()) {
				backUpImage = syncBackUpImageDAO.getBackUpImageByIdAndDestinationCollection(cloudId,
						sharedFileImage.getBackupImageId(), sharedFileImage.getDestinationCollection());
			} else {
				backUpImage = syncBackUpImageDAO.getLatestBackUpImageVersionByDevicePathAndFileNameAndDestCollection(
						cloudId, sharedFileImage.getDevicePath(), sharedFileImage.getFileName(),
						sharedFileImage.getDestinationCollection());
			}
			if (backUpImage == null) {
				continue;
			}
			logger.debug("Shared with me backup image : " + backUpImage.getId() + "---"
					+ backUpImage.getDevicePath() + "---" + backUpImage.getDeviceUUID() + "---"
					+ backUpImage.getFileName());

			// Images with DELETED status stay out of the result; getStatus must not be null here.
			if (!backUpImage.getStatus().equals(DELETED)) {
				sharedFileImageElement = convertSyncBackUpImageAndSharedFileImageToSharedFileImageElement(backUpImage,
						sharedFileImage, cloudName, "");
				elements.add(sharedFileImageElement);
			}
		}
		logger.debug("--- Number of shared files with user --- " + elements.size());
		return elements;
	}

	@Override
	public ConsolidatedImage getExistingConsolidatedImage(int cloudId, String userName, String cloudName,
			String fileName, String destinationPath) {
		return consolidatedImageDao.getExistingConsolidatedImageDBRecordByDevicePath(cloudId, userName, cloudName, destinationPath, fileName);
	}

	@Override
	public BackUpImage getExistingSyncBackUpImage(int cloudId, String userName, String cloudName, String fileName,
			String destinationPath, User user, MiniCloud miniCloud) {
		return syncBackUpImageDAO.getBackUpImageDBRecordByDevicePathForPresentRecord(cloudId, userName, cloudName,
				destinationPath, fileName, user, miniCloud);
	}

	@Override
	public BackUpImage getBackupImageForDeviceUUID(int cloudId, String cloudName, String fileName, String devicePath,
			String deviceUUID) {
		return backUpImageDao.getBackupImageForDeviceUUID(cloudId, cloudName, fileName, devicePath, deviceUUID);
	}
	
	public void setSharedFileImageDao(SharedFileImageDao sharedFileImageDao) {
		this.sharedFileImageDao = sharedFileImageDao;
	}

	public void setFileRevisionDao(FileRevisionDao fileRevisionDao) {
		this.fileRevisionDao = fileRevisionDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setConsolidatedImageDao(ConsolidatedImageDao consolidatedImageDao) {
		this.consolidatedImageDao = consolidatedImageDao;
	}

	public void setUserMiniCloudMappingDao(UserMiniCloudMappingDao userMiniCloudMappingDao) {
		this.userMiniCloudMappingDao = userMiniCloudMappingDao;
	}

	public void setMiniCloudDao(MiniCloudDao miniCloudDao) {
		this.miniCloudDao = miniCloudDao;
	}
	
	public void setUsersSharedFileDao(UsersSharedFileDao usersSharedFileDao) {
		this.usersSharedFileDao = usersSharedFileDao;
	}

	public void setBackUpImageDao(BackUpImageDao backUpImageDao) {
		this.backUpImageDao = backUpImageDao;
	}
	
	
	/**
	 * True only when the path's second segment equals, ignoring case, the name of one of the
	 * cloud's mini clouds; "/Docs/a.txt" is inside when a mini cloud named docs exists.
	 */
	private boolean isPathInsideMC(int cloudId, String path) {
		String mcNameFromPath  = getMCName(path);
		if(StringUtils.isEmpty(mcNameFromPath)) {
			return false;
		}
		// All mini clouds of the cloud are loaded and scanned on every call.
		List<MiniCloud> cloudElementList = miniCloudDao.getAllMiniCloud(cloudId,"");
		boolean isPathInsideMC = false;
		for (MiniCloud miniCloudElement : cloudElementList) {
				if (mcNameFromPath.equalsIgnoreCase(miniCloudElement.getMiniCloudName())) {
					isPathInsideMC = true;
					break;
				}
		 }
		return isPathInsideMC;
	}

	/**
	 * Returns the second "/"-separated segment. Example: "/Docs/a.txt" splits to "", "Docs",
	 * "a.txt" and gives "Docs"; a path with no "/", or only "/", gives "".
	 */
	private static String getMCName(String path) {
		String[] list = path.split("/");
		if(list != null && list.length < 2) {
			return "";
		}
		return list[1];		
	}


	@Override
	public List<UsersSharedFile> getAllUsersSharedFile(int cloudId, ObjectId id) {
		return usersSharedFileDao.getAllUsersSharedFile(cloudId, id);
	}

	@Override
	public boolean markForSharing(Cloud cloud, String userName, String relativePath, String fileName, boolean share, String sharedBy, boolean isPathInsideMC) {
		int cloudId = cloud.getCloudId();
		String cloudName = cloud.getCloudName();
		User user = null;
		MiniCloud miniCloud = null;
		String userNameVal = userName;
		if(isPathInsideMC) {
			String mcName = getMCName(relativePath);
			miniCloud = miniCloudDao.getMiniCloudByName(cloudId, cloudName, mcName);
			userNameVal = "";
		}else {
			user = userDao.getUserByName(cloudId, userName);
		}
		BackUpImage backUpImageOldRecord = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePathForPresentRecord(cloudId, userNameVal,
				cloudName, relativePath, fileName, user, miniCloud);

		if (backUpImageOldRecord == null) {
			return false;
		}
		if (share) {
			// The time is stored as decimal millisecond text, which convertToSharedFileElements
			// later reads back with Long.parseLong.
			long sharedTimeStamp = System.currentTimeMillis();
			backUpImageOldRecord.setSharedTimeStamp(Long.toString(sharedTimeStamp));
			backUpImageOldRecord.setSharedBy(sharedBy);
		}else {
			backUpImageOldRecord.setSharedTimeStamp(null);
			backUpImageOldRecord.setSharedBy(null);
			// Unsharing also removes every UsersSharedFile row keyed by the image id; these rows
			// go before the image record is saved.
			List<UsersSharedFile> sharedFileList = usersSharedFileDao.getAllUsersSharedFile(cloudId, backUpImageOldRecord.getId());
			for(UsersSharedFile sharedFile : sharedFileList) {
				usersSharedFileDao.removeUserSharedFile(cloudId, sharedFile);
			}
		}
		syncBackUpImageDAO.saveToBackUpImageDB(cloudId, cloudName, backUpImageOldRecord, user, miniCloud);
		return true;
	}

	@Override
	public boolean markForSharing(Cloud cloud, String userName, SharedFileImageElement fileImageElement, boolean share, boolean fileSharedByMe, String sharedBy, boolean isPathInsideMC) {
		int cloudId = cloud.getCloudId();
		String cloudName = cloud.getCloudName();
		boolean isTwoWayShareEnabled = fileImageElement.isTwoWayShareEnabled();
		String relativePath = fileImageElement.getDevicePath();
		String fileName = fileImageElement.getFileName();
		List<String> emailIds = fileImageElement.getUserShareList();
		String userNameVal = userName;
		if(isPathInsideMC) {
			userNameVal = "";
		}
		// Inside a mini cloud only the user name is cleared; no mini cloud is looked up here,
		// unlike the other overload.
		ConsolidatedImage consolidatedImageOldRecord = consolidatedImageDao.getConsolidatedImageDBRecordByDevicePathForPresentRecord(cloudId, userNameVal,
				cloudName, relativePath, fileName);

		if (consolidatedImageOldRecord == null) {
			return false;
		}
		if (share) {
			long sharedTimeStamp = System.currentTimeMillis();
			consolidatedImageOldRecord.setSharedTimeStamp(Long.toString(sharedTimeStamp));
			consolidatedImageOldRecord.setSharedBy(sharedBy);
			logger.debug(" FILE SHARING BY ME ....... " + fileSharedByMe);
		}else {
			// On unshare only the time is cleared; sharedBy keeps its old value, unlike the
			// backup-image overload.
			consolidatedImageOldRecord.setSharedTimeStamp(null);
			logger.debug(" FILE unSHARING BY ME ....... " + fileSharedByMe);
			List<UsersSharedFile> sharedFileList = usersSharedFileDao.getAllUsersSharedFile(cloudId, consolidatedImageOldRecord.getId());
			for(UsersSharedFile sharedFile : sharedFileList) {
				usersSharedFileDao.removeUserSharedFile(cloudId, sharedFile);
			}
		}
		consolidatedImageDao.saveToConsolidatedImageDB(cloudId, cloudName, consolidatedImageOldRecord);
		/*
		 * Check whether sync and backup are enabled for the cloud.
		 */		
		List<CloudCustomisableDetails> list = cloud.getCloudCustomisableDetails();
		// Each flag depends only on whether a detail with that exact name exists, not on its
		// value; getCloudCustomisableDetails must not return null.
		boolean syncEnabled = list.stream().anyMatch(customisableDetails ->  "Sync Enabled".equals(customisableDetails.getName()));
		boolean backupEnabled = list.stream().anyMatch(customisableDetails ->  "Backup Enabled".equals(customisableDetails.getName()));
		// Recipient rows are added whether share is true or false, so emailIds must not be null;
		// each pass saves a new row for that recipient.
		for(String email : emailIds) {			
				User user = userDao.getUserDetailsForEmail(cloud.getCloudId(), email);
				logger.debug(user + " before creating user ................ " + email);
				// A guest is created only when two-way sharing is on and no user has that email;
				// its password hash comes from the share element, and it is saved before the share
				// row refers to its name.
				if (isTwoWayShareEnabled && user == null) {
					user = createUserObjWithEmailId(cloudId, sharedBy, syncEnabled, backupEnabled, email);
					/* As the user is created for share so adding isGuest as true */
						user.setGuest(true);
						user.setPasswdHash(fileImageElement.getPasswordHash());
					userDao.saveUser(cloud.getCloudId(), cloud.getCloudName(), user);
				}
				// With two-way sharing off, emails that match no user are skipped.
				if(user == null) {
					continue;
				}
				UsersSharedFile usersSharedFile = new UsersSharedFile();
				usersSharedFile.setUserName(user.getUserName());
				usersSharedFile.setSharedFileImageId(consolidatedImageOldRecord.getId());
				usersSharedFile.setSharedTimestamp(System.currentTimeMillis());
				usersSharedFileDao.saveUsersSharedFile(cloudId, usersSharedFile);
		}
		
		return true;
	}
	
	/**
	 * Builds, without saving, a user whose user name, email and lower-cased name all come from the
	 * email, marked active and as a first login, with sharedBy as migratedBy.
	 */
	private User createUserObjWithEmailId(int cloudId, String sharedBy, boolean syncEnabled, boolean backupEnabled, String email) {
		User user = new User();
		user.setMigratedBy(sharedBy);
		user.setActive(true);			
		user.setUserName(email); 
		user.setEmailId(email);
		user.setBackupEnabled(false);
		user.setSyncEnabled(syncEnabled);
		// pick from properties file
		user.setSyncPolicyName(registry.get(cloudId).getPropertyFileValueDefaultGuestSyncPolicy());
		logger.debug("******************createUserObjWithEmailId********************"+registry.get(cloudId).getPropertyFileValueDefaultGuestSyncPolicy());
		// A random UUID string serves as the security recovery key.
		UUID uuid = UUID.randomUUID();
		String recoveryKey = String.valueOf(uuid);
		user.setSecurityRecoveryKey(recoveryKey);
		user.setFirstLogin(true);		
		user.setUserNameLowerCase(email.toLowerCase());
		user.setCreatedTimestamp(String.valueOf(System.currentTimeMillis()));
		return user;
	}

	@Override
	public boolean createExcelForShareActivityHistory(int cloudId, String cloudName, List<String> userList,String startDate, String endDate,boolean isAllAdmin,String adminName,boolean isShareWithInOrg,String timeZone,Cloud cloud,HttpServletResponse response)  {

		List<String> users = userList;
		logger.debug("Before calling createExcelForShareActivityHistory ....");
		HSSFSheet firstSheet = null;
		HSSFWorkbook workbook = new HSSFWorkbook();
		boolean isSheetCreated = false;
		// With isAllAdmin the given list is replaced by the names of every admin in the cloud;
		// null entries are skipped.
		if (isAllAdmin) {
			List<User> usersList = userDao.getAllAdmins(cloudId, "");
			users = new ArrayList<String>();
			for (User user : usersList) {
				if (user == null) {
					continue;
				}
				users.add(user.getUserName());
			}
		}

		Map<String, String> mapVal = new HashMap<String, String>();

		for (String user : users) {

			int rowNum = 0;
			logger.debug("FETCHING share AH FOR USER>>...." + user);
			int skipValue = 0;
			firstSheet = null;
			String userSearchVal = "";
			// In within-organisation mode, only users that exist and, unless every admin is being
			// reported, are not admins get a search value; for the rest userSearchVal stays empty.
			// mapVal records each searched user name against its list entry.
			if (isShareWithInOrg) {
				User userObj = userDao.getUserByName(cloudId, user);
				if (userObj != null) {
					if(isAllAdmin || !userObj.isAdmin()) {
						userSearchVal = userObj.getUserName();
						mapVal.put(userObj.getUserName(), user);
					}
				}
			}else {
				userSearchVal = user;
			}
			// Pages through history with skipValue 0, 1, 2 and so on until a page comes back
			// empty; what one step of skipValue covers is up to the DAO.
			while (true) {
				// Dates arrive as MM/dd/yyyy strings; the range runs from 00:00:00.000 on
				// startDate to 23:59:59.999 on endDate in the default zone.
				List<SharedFileImageHistory> shareAHList = sharedFileImageDao.getAllShareAH(cloudName, userSearchVal,
						getStartOfDay(startDate), getEndOfDay(endDate), skipValue);

				logger.debug(userSearchVal + "after calling query ...." + shareAHList.size());

				if (shareAHList.isEmpty()) {
					logger.debug("End of iterating all users for Excel>>>>>>>>>>>>>>>>>>>>");
					break;
				}
				skipValue++;

				// A sheet named after the user is created only once history exists, so users
				// without history get no sheet; POI's createSheet throws on a repeated name, so
				// the list must not hold the same user twice.
				if (firstSheet == null) {
					firstSheet = workbook.createSheet(user);
					isSheetCreated = true;
				}
				logger.debug("Before calling create excel ....");
				Map<String, String> map = createExcel(cloudId, shareAHList, rowNum, workbook, firstSheet, user,timeZone,
						mapVal,isShareWithInOrg);
				// createExcel reports the next free row and the sheet it ended on, which may be a
				// continuation sheet; both carry over to the next page.
				rowNum = Integer.parseInt(map.get("rowNum"));

				String sheetName = map.get("workSheet");
				int sheetIndex = workbook.getSheetIndex(sheetName);
				// The sheet is fetched again by name so the next page continues on the sheet
				// createExcelFile finished on.
				firstSheet = workbook.getSheetAt(sheetIndex);
				logger.debug("sheet index>>>>>" + sheetIndex + "sheetName>>>>>" + sheetName);
				if (firstSheet == null) {
					logger.debug("sheet is NULLLL>>>>>>>>>");
				}
			}
		}

		// Without the all-admin option, an export that produced no sheets returns false and writes
		// nothing; with it, the workbook is written even when empty.
		if (!isAllAdmin) {
			if (firstSheet == null && !isSheetCreated) {
				return false;
			}
		}
		logger.debug(" create excel ..... ");
		writeExcel(cloudId, workbook, adminName, cloud, response);
		logger.debug(" excel created..... ");
		return true;
	}
	/**
	 * Writes the workbook under /zallavia//reports/<cloud name>/, uploads it and returns its signed
	 * URL in the signedUrl header. The millisecond suffix keeps repeated exports apart. Errors are
	 * only logged, so the caller still reports success and the header is absent.
	 */
	void writeExcel(int cloudId, HSSFWorkbook workbook, String name, Cloud cloud , HttpServletResponse response) {
		String fileName="Share_Audit_Overview_" + name;
		long millSec = System.currentTimeMillis();
		String filePath="/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileName + "_" + millSec + ".xls";
		File f = new File(filePath);
		// The parent folder is created before the output stream opens on the file.
		blobStorageHelper.createDirs(f.getParent());
		try (FileOutputStream fos = new FileOutputStream(f);) {
			HSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
			// The upload runs after workbook.write has written the whole workbook into the local
			// file, while the stream is still open.
			String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, ContainerNames.TYPE.REPORTS.getProductType(), fileName, false, 0l);
			response.setHeader("signedUrl", url);
			
		} catch (final Exception e) {
			logger.debug(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
	}
	
	/**
	 * Turns one page of history into rows and writes them from rowNum onward, returning the rowNum
	 * and workSheet keys for the next page; on any failure the error is logged and an empty map is
	 * returned.
	 */
	private Map<String, String> createExcel(int cloudId, List<SharedFileImageHistory> sharedFileImageHistoryList,
			int rowNum, HSSFWorkbook workbook, HSSFSheet firstSheet, String user,String timeZone,Map<String, String> mapVal,boolean isShareWithinOrg)  {
		Map<String, String> map = new HashMap<String, String>();
		if (!sharedFileImageHistoryList.isEmpty()) {
			try {
				logger.debug("before updating the workbook>>>>>>>>>>>>>>>>");
				// Called once per page of history; the two header rows are kept for the first page
				// of a sheet only.
				List<List> recordToAdd = updateValuesToExcel(sharedFileImageHistoryList, System.currentTimeMillis(),timeZone,mapVal,isShareWithinOrg, cloudId);
				if (rowNum > 0) {
					recordToAdd = recordToAdd.subList(2, recordToAdd.size());
				}
				logger.debug("After updating the workbook>>>>>>>>>>>>>>>>");

				logger.debug(" before clearing the audithstory list ...");
				// Clearing empties the caller's page list in place, once its rows have been built.
				sharedFileImageHistoryList.clear();
				logger.debug(" after  clearing the audithstory list ...");

				// Rows are written to the sheet passed in, or to new sheets when it fills.
				map = createExcelFile(recordToAdd, workbook, rowNum, firstSheet, user);

				logger.debug(" After creating excel for overview first sheet>>> ..." + firstSheet.getSheetName());

			} catch (final Exception e) {
				logger.debug(EXCEPTION + e);
				logger.error(EXCEPTION + e.getMessage());
			}
		}
		return map;
	}

	/**
	 * Stamps the report time in the JVM default zone, not the user's zone, named by its short
	 * standard or daylight saving time abbreviation as the time falls.
	 */
	private static String getTimeZoneShortFormat(long milliSeconds) {
		TimeZone toTimeZone = TimeZone.getDefault();
		DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		Date resultdate = new Date(milliSeconds);
		String displayName = toTimeZone.getDisplayName(toTimeZone.inDaylightTime(resultdate), TimeZone.SHORT);
		return sdf.format(resultdate) + " " + displayName;

	}

	/**
	 * Formats an epoch time as dd-MMM-yyyy HH:mm:ss in the given zone id, or in the default zone
	 * when the id is empty.
	 */
	private static String getDateFormat(long dateVal, String timeZoneVal) {
		String date = "";
		try {
			SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			TimeZone timeZone = TimeZone.getDefault();
			// TimeZone.getTimeZone falls back to GMT for an id it does not know, so a misspelt
			// zone gives GMT times without any error.
			if (!StringUtils.isEmpty(timeZoneVal)) {
				timeZone = TimeZone.getTimeZone(timeZoneVal);
			}
			df2.setTimeZone(timeZone);
			Date dateD = new Date(dateVal);
			date = df2.format(dateD);
		} catch (NumberFormatException e) {
			logger.trace(NUMBER_FORMAT_EXCEPTION + e);
			logger.error(NUMBER_FORMAT_EXCEPTION + e.getMessage());
		}
		return date;
	}

	/**
	 * Returns rows as lists of strings: a title row with the report time, a header row of User
	 * Name, Date and Action, then one row per history entry.
	 */
	private List<List> updateValuesToExcel(List<SharedFileImageHistory> sharedFileImageHistoryList, long reportDate,
			String timeZone, Map<String, String> mapVal, boolean isShareWithinOrg, int cloudId) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> firstRow = null;
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User Name");
		headerRow.add("Date");
		headerRow.add("Action");
		List<String> headerRow1 = new ArrayList<String>();
		// The title is a single cell, which createExcelFile merges across columns A to C.
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(reportDate));
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);
			for (SharedFileImageHistory sharedFileImageHistory : sharedFileImageHistoryList) {
				firstRow = new ArrayList<>();
				String userName = sharedFileImageHistory.getUserName();
				firstRow.add(userName);
				firstRow.add(getDateFormat(sharedFileImageHistory.getAccessTimeStamp(), timeZone));
				// An entry with no access type reads as accessed; file a.txt opened by user u1
				// gives "File a.txt has been accessed by u1".
				String accessType = "accessed";
				if(!StringUtils.isEmpty(sharedFileImageHistory.getAccessType())) {
					accessType =sharedFileImageHistory.getAccessType();
				}		
				String action = "File "+sharedFileImageHistory.getFileName() +" has been " +accessType+ " by " + sharedFileImageHistory.getUserName();
				firstRow.add(action);
				recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}
	
	/**
	 * Writes rows from startRowNum onward and returns the next free row and the current sheet
	 * name; with no rows the map stays empty.
	 */
	Map<String, String> createExcelFile(List<List> recordRows, HSSFWorkbook workbook, int startRowNum,
			HSSFSheet sheet, String user) throws Exception {
		HSSFSheet firstSheet = sheet;
		int rownum = startRowNum;
		Map<String, String> map = new HashMap<String, String>();
		try {
			int additionalPage = 1;
			logger.debug("Row Number>>>>>>" + rownum);
			for (int j = 0; j < recordRows.size(); j++) {
				// Once a sheet reaches 65000 rows, a new sheet named user-1, then user-2 within
				// the same call, starts at row 2, leaving rows 0 and 1 empty there; the HSSF
				// format allows at most 65536 rows per sheet.
				if (rownum >= 65000) {
					firstSheet = workbook.createSheet(user + "-" + additionalPage);
					additionalPage = additionalPage + 1;
					rownum = 2;
				}
				HSSFRow row = firstSheet.createRow(rownum);
				List<String> rowValues = recordRows.get(j);
				for (int k = 0; k < rowValues.size(); k++) {

					Cell cell = row.createCell(k);
					cell.setCellValue(rowValues.get(k));

					// Only rows 0 and 1 of the first sheet get the title and header styles.
					if (rownum == 0) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						HSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						// The merge of A1:C1 runs once per cell in row 0; the title row has one
						// cell, so it runs once.
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}
					if (rownum == 1) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						HSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}

				// The map is updated after each row, so it always holds the sheet and next row
				// after the last row written.
				rownum = rownum + 1;
				map.put("rowNum", Integer.toString(rownum));
				map.put("workSheet", firstSheet.getSheetName());
			}
		} catch (final Exception e) {
			logger.trace(EXCEPTION + e);
			logger.error(EXCEPTION + e.getMessage());
		}
		return map;
	}

	/**
	 * Parses MM/dd/yyyy and returns the first millisecond of that day in the default zone.
	 */
	public static long getStartOfDay(String startDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			// SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
			// instead of failing to parse.
			date = sdf.parse(startDate);
		} catch (ParseException e) {
			logger.trace(PARSE_EXCEPTION + e);
			logger.error(PARSE_EXCEPTION + e.getMessage());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00000);
		return calendar.getTime().getTime();
	}

	/**
	 * Returns the last millisecond of the day, so getStartOfDay(d) to getEndOfDay(d) covers
	 * exactly one calendar day in the default zone.
	 */
	public static long getEndOfDay(String endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = sdf.parse(endDate);
		} catch (ParseException e) {
			logger.trace(PARSE_EXCEPTION + e);
			logger.error(PARSE_EXCEPTION + e.getMessage());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 23:59:59.999 is the final millisecond before the next day's midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime().getTime();
	}

	@Override
	public BackUpImage getBackupImageForDevicePath(int cloudId, String cloudName, String fileName, String devicePath) {
		return backUpImageDao.getBackupImageForDevicePath(cloudId, cloudName, fileName, devicePath);
	}

	@Override
	public User getUserDetailsByName(int cloudId, String userName, String cloudName) {
		return userDao.getUserInfoByName(cloudId, cloudName, userName);
	}

	@Override
	public BackUpImage getBackupImageFileForBackupID(int cloudId, String backupID, String deviceUUID) {
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, "", deviceUUID);
		return backUpImageDao.getBackupImageForDevice(cloudId, backupID, device);
	}

	@Override
	public boolean markForSharingForBackup(int cloudId, String userName, String cloudName, boolean share, String sharedBy, BackUpImage imageFile) {
		Device device = deviceDao.getDeviceInfoByUUID(cloudId, cloudName, imageFile.getDeviceUUID());
		if (share) {
			long sharedTimeStamp = System.currentTimeMillis();
			imageFile.setSharedTimeStamp(Long.toString(sharedTimeStamp));
			imageFile.setSharedBy(sharedBy);
		}else {
			imageFile.setSharedTimeStamp(null);
			imageFile.setSharedBy(null);
		}
		backUpImageDao.saveImageToBackUpDao(cloudId, cloudName, imageFile, device);
		return true;
	}

	@Override
	public List<String> getUsersAllowedForSharing(int cloudId, String userName) {
		List<UsersSharedFile> list = usersSharedFileDao.getUsersSharedFile(cloudId, userName);
		List<ObjectId> consIdList = new ArrayList<ObjectId>();
		for (UsersSharedFile file : list) {
			consIdList.add(file.getSharedFileImageId());
		}
		List<ConsolidatedImage> conList = consolidatedImageDao.getAllConsolidatedImages(cloudId, consIdList);
		Set<String> userSet = new HashSet<String>();
		for (ConsolidatedImage consolidatedImage : conList) {
			User user = userDao.getUserByName(cloudId, consolidatedImage.getUserName());
			if(user != null && !StringUtils.isEmpty(user.getEmailId())) {
				userSet.add(user.getEmailId());	
			}
		}
		return new ArrayList<String>(userSet);
	}

	@Override
	public boolean isTwoWayShareEnabledInPolicyForUser(int cloudId, String userName) {
		boolean twoWayShareEnabled = false;
		User user = userDao.getUserByName(cloudId, userName);
		if (user != null) {
			// The policy is looked up by the user's sync policy name with an empty cloud name.
			SyncPolicy syncPolicy = syncPolicyDao.getSyncPolicy(cloudId, "", user.getSyncPolicyName());
			if (syncPolicy != null) {
				twoWayShareEnabled = syncPolicy.isTwoWayShareEnabled();
			}
		}
		return twoWayShareEnabled;
	}
	/**
	 * Formats epoch milliseconds as dd-MMM-yyyy in the default zone; a null argument throws when
	 * unboxed.
	 */
	private String getDateInStrFormat(Long deviceCreatedDate) {
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
		Date dateD = new Date(deviceCreatedDate);
		return df2.format(dateD);
	}

	@Override
	public SharedFileImageElement updateSharedFileNew(SharedFileImageElement existingFileImageElement,
			SharedFileImageElement newFileImageElement) {
		SharedFileImage sharedFileImage = sharedFileImageDao
				.getSharedFileImageById(new ObjectId(existingFileImageElement.getId()), existingFileImageElement.getCloudName());
		// The stored record must exist, since a null result fails on getId here.
		logger.debug(".....sharedFileImage...." + sharedFileImage.getId());
		sharedFileImage.setDownload(newFileImageElement.isDownload());
		sharedFileImage.setView(newFileImageElement.isView());
		sharedFileImage.setEnableValidity(newFileImageElement.isEnableValidity());
		// Same validity rule as shareFile: when validity is off, the expiry becomes the current
		// time plus the fixed offset.
		if(sharedFileImage.isEnableValidity()) {
			sharedFileImage.setValidUntil(newFileImageElement.getValidUntil());
		}else {
			sharedFileImage.setValidUntil(System.currentTimeMillis() + 3155695200000l);
		}
		sharedFileImage.setSharedForDownload(newFileImageElement.isSharedForDownload());
		sharedFileImage.setPasswordProtected(newFileImageElement.isPasswordProtected());
		sharedFileImage.setPasswordHash(newFileImageElement.getPasswordHash());
		sharedFileImage.setGoogleAuthIsEnabled(newFileImageElement.isGoogleAuthIsEnabled());
		sharedFileImage.setSecretkey(newFileImageElement.getSecretkey());
		sharedFileImage.setLinkExpiryAlertsEnabled(newFileImageElement.isLinkExpiryAlertsEnabled());
		sharedFileImage.setShareLatestVersion(newFileImageElement.isShareLatestVersion());
		if(!newFileImageElement.isShareLatestVersion()) {
			sharedFileImage.setBackupImageId(new ObjectId(newFileImageElement.getBackupId()));	
		}
		sharedFileImage.setDestinationCollection(newFileImageElement.getDestinationCollection());
		sharedFileImage.setTimeZone(newFileImageElement.getTimeZone());
		// Javers compares the two elements as the caller passed them, not the stored record, so
		// the audit text reflects what the caller sent as the existing state.
		Javers javers = JaversBuilder.javers().build();
		Diff diff = javers.compare(existingFileImageElement,newFileImageElement); 
		logger.debug("..."+diff);
		List<ValueChange> changesByType = diff.getChangesByType(ValueChange.class);
		Map<String, String> fieldChanges = new HashMap<String, String>();
		if(!CollectionUtils.isEmpty(changesByType)) {
			for (ValueChange change : changesByType) {
				logger.debug("....values changed..... " + change.getPropertyName());
				// Only these property names are recorded, matched ignoring case; isView and
				// linkExpiryAlertsEnabled are recorded but dropped below, as only validUntil,
				// passwordHash and isDownload get labels.
				if("validUntil".equalsIgnoreCase(change.getPropertyName())) {
					fieldChanges.put(change.getPropertyName(), "\"" +getDateInStrFormat(existingFileImageElement.getValidUntil()) + "\" => \"" + getDateInStrFormat(newFileImageElement.getValidUntil())+"\"");
				}
				if("isView".equalsIgnoreCase(change.getPropertyName())) {
					fieldChanges.put(change.getPropertyName(), "\"" +existingFileImageElement.isView() + "\" => \"" + newFileImageElement.isView()+"\"");	
				}	
				if("isDownload".equalsIgnoreCase(change.getPropertyName())) {
					fieldChanges.put(change.getPropertyName(), "\"" +existingFileImageElement.isDownload() + "\" => \"" + newFileImageElement.isDownload()+"\"");	
				}	
				if("passwordHash".equalsIgnoreCase(change.getPropertyName())) {
					fieldChanges.put(change.getPropertyName(), " is changed ");	
				}	
				if("linkExpiryAlertsEnabled".equalsIgnoreCase(change.getPropertyName())) {
					fieldChanges.put(change.getPropertyName(), " is changed ");	
				}	
			}
		}
		logger.debug("before saving the file iamge");
		sharedFileImageDao.saveFileImage(sharedFileImage);
		logger.debug("after saving the file iamge");
		SharedFileImageElement fileImageElement = new SharedFileImageElement();
		BeanUtils.copyProperties(sharedFileImage, fileImageElement);
		fileImageElement.setId(sharedFileImage.getId().toString());
		if(!StringUtils.isEmpty(sharedFileImage.getDeviceUUID())) {
			fileImageElement.setDeviceUUID(sharedFileImage.getDeviceUUID());	
			}
		// Each labelled change adds text such as ' (Valid Till values "a" => "b"), '; the order
		// follows HashMap iteration, and every entry, the last included, ends with a comma.
		StringBuilder fieldChangesResponse = new StringBuilder();
		for (String field : fieldChanges.keySet()) {
			String key = field;
			if(key.contains("validUntil")) {
				key = "Valid Till";
			}else if(key.contains("passwordHash")) {
				key = "Password";
			}else if(key.contains("isDownload")) {
				key = " Enable Download (with View) ";
			}else {
				key = "";
			}
			if(!StringUtils.isEmpty(key)) {
				fieldChangesResponse.append( " (");
				fieldChangesResponse.append( key);
				if(key.equalsIgnoreCase("Password")) {
					fieldChangesResponse.append( fieldChanges.get(field));	
				}else {
					fieldChangesResponse.append( " values ");
					fieldChangesResponse.append( fieldChanges.get(field));

				}
				fieldChangesResponse.append(")");
				if(key.length() > 1) {
				fieldChangesResponse.append(", " );
				}
			}
		}
		String changedFields = fieldChangesResponse.toString();
		// true and false are replaced anywhere in the text, so a download change reads "Enabled"
		// => "Disabled".
		changedFields = changedFields.replace("true", "Enabled");
		changedFields = changedFields.replace("false", "Disabled");
		if(!StringUtils.isEmpty(changedFields)) {
			changedFields = ". The changed fields are "+changedFields;	
		}
		// The audit entry goes to the cloud named on the stored record, with the record's owner as
		// the acting user and BACKUP_POLICY_UPDATE's value as the action type.
		Cloud cloud = cloudDao.getCloudByName(sharedFileImage.getCloudName());
		saveStatisticToDatabase(cloud.getCloudId(), cloud.getCloudName(), " modified shared details for file " + sharedFileImage.getFileName() + changedFields , sharedFileImage.getUserName(), "",PCActionTypes.BACKUP_POLICY_UPDATE.getActionTypeValue());
		return fileImageElement;
	}

	/**
	 * Saves an audit row stamped with the current time and Portal as the object used; actionOnUser
	 * is stored as the action's object.
	 */
	private void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnUser, int actionType) {
		AuditHistory audit = auditHistoryDefaultValue(action, actionByUser, actionType);
		audit.setActionOnObject(actionOnUser);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}
	
	private AuditHistory auditHistoryDefaultValue(String action, String actionByUser, int actionType) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setTimestamp(System.currentTimeMillis());
		audit.setActionUsingObject("Portal");
		audit.setActionType(actionType);
		return audit;
	}

	@Override
	public long getAllSharedFileImageHistory(Cloud cloud, String devicePath, String fileName, User user) {
		String cloudName = cloud.getCloudName();
		String userName = user.getUserName();
		if (user.isAdmin()) {
			return sharedFileImageDao.getAllShareAH(cloudName, devicePath, fileName, userName);
		}  
		return sharedFileImageDao.getAllShareAH(cloudName, userName);
	}


	@Override
	public void checkUserPresent(int cloudId, List<String> userlist) {
		List<User> users = userDao.getAllUsers(cloudId);
		List<String> userNames = users.stream()
                .filter(existingUser -> Objects.nonNull(existingUser.getUserName()))
                .map(existingUser -> existingUser.getUserName())
                .collect(Collectors.toList());
		for(String usermail: userlist) {
			if(userNames.contains(usermail)) {
				logger.debug("user already exist.....");
			}else {
				logger.debug("user doesnot exist.....");
			}
		}
	}

	@Override
	public List<UserGooglesecretkeyElement> getSecretKeyForMail(int cloudId, String tomailIdList, String fileOwner) {
		logger.debug("file Owner..." +fileOwner +"....."+cloudId);
		List<UserGooglesecretkeyElement> userGooglesecretkeyElementList = new ArrayList<UserGooglesecretkeyElement>();
		User fileOwnerUser =userDao.getUserByUserNameOrAADLoginId(cloudId, fileOwner); 
		if(StringUtils.isNotEmpty(tomailIdList)) {
			// The list is split on commas only, so spaces around entries are kept and stop those
			// entries from matching.
			List<String> list = new ArrayList<String>(Arrays.asList(tomailIdList.split(",")));
			List<User> users = this.userDao.getAllUsers(cloudId);
			for(String usermail: list) {
				for(User user :users) {
					// A recipient that matches several users, or one listed twice, produces
					// several entries.
					if(usermail.equals(user.getUserName()) || usermail.equals(user.getEmailId())|| usermail.equals(user.getAadLoginId())) {
						UserGooglesecretkeyElement userGooglesecretkeyElement = new UserGooglesecretkeyElement();
						userGooglesecretkeyElement.setMailId(usermail);
						userGooglesecretkeyElement.setGoogleSecretKey(user.getGoogleSecretKey());
						userGooglesecretkeyElementList.add(userGooglesecretkeyElement);
					}
				}
			}
		}
			// The owner's entry is added even when no recipients are given, so fileOwnerUser must
			// not be null.
			UserGooglesecretkeyElement userGooglesecretkeyElement = new UserGooglesecretkeyElement();
			userGooglesecretkeyElement.setMailId(fileOwnerUser.getEmailId());
			userGooglesecretkeyElement.setGoogleSecretKey(fileOwnerUser.getGoogleSecretKey());
			userGooglesecretkeyElementList.add(userGooglesecretkeyElement);
		return userGooglesecretkeyElementList;
	}

	@Override
	public void shareFileForOrg(Cloud cloud, List<String> userMails,SharedFileImage sharedFileImage) {
		for (String email : userMails) {
			User user = userDao.getUserDetailsForEmail(cloud.getCloudId(), email);
			logger.debug(user + " before creating user ................ " + email);
			if(user == null) {
				continue;
			}
			UsersSharedFile usersSharedFile = new UsersSharedFile();
			usersSharedFile.setUserName(user.getUserName());
			usersSharedFile.setSharedFileImageId(sharedFileImage.getId());
			usersSharedFile.setSharedTimestamp(System.currentTimeMillis());
			usersSharedFileDao.saveUsersSharedFile(cloud.getCloudId(), usersSharedFile);
		}
}

	@Override
	public List<SharedFileImage> getAllSharedFilesWithLinkExpiry() {
		return sharedFileImageDao.getAllSharedFilesWithLinkExpiry();
	}

	@Override
	public SharedFileImage getSharedFileImage(SharedFileImageElement sharedFileImageElement, String productType) {
		SharedFileImage sharedFileImage = sharedFileImageDao.getSharedFileImageById(new ObjectId(sharedFileImageElement.getId()), sharedFileImageElement.getCloudName());
		logger.debug("sharedFileImage...................." + sharedFileImage);
		return sharedFileImage;
		
	}

	@Override
	public BackUpImage getBackUpImageForSharedFile(int cloudId, ObjectId backUpImageId, String destinationCollection) {
		return syncBackUpImageDAO.getBackUpImageByIdAndDestinationCollection(cloudId, backUpImageId, destinationCollection);
	}

	@Override
	public void updateModifiedTimeForFileAndFolder(int cloudId, SharedFileImageElement sharedFileImageElement,
			User user, long currentTime, MiniCloud miniCloud, String cloudName, boolean isPathInsideMC) {
		String path = sharedFileImageElement.getDevicePath();
		String userName = user.getUserName();
		// Inside a mini cloud the lookups and saves run with no user and no user name, scoped only
		// by the mini cloud.
		if(isPathInsideMC) {
			user = null;
			userName = null;
		}
		BackUpImage accessedFile = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePath(cloudId, userName, cloudName,
				sharedFileImageElement.getDevicePath(), sharedFileImageElement.getFileName(), user, miniCloud);
		// The file itself is updated only when it exists, is not a folder and is present; folders
		// are handled by the walk below.
		if (accessedFile != null && !accessedFile.isFolder() && accessedFile.isPresent()) {
			accessedFile.setLastServerModifiedTime(currentTime);
			syncBackUpImageDAO.saveToBackUpImageDB(cloudId, cloudName, accessedFile, user, miniCloud);
		}

		// Walk up the parent folders and touch each existing one
		while (!path.isEmpty()) {
			// Example: path "/A/B" splits into "", "A", "B", so the first pass looks up folder B
			// under "/A", the second looks up folder A under "", and then the empty path ends the
			// loop. A path with no slash splits into one element and stops at once.
			String[] params = path.split("/");
			if (params.length <= 1) {
				break;
			} else {
				String fileName = params[params.length - 1];
				String filePath = path.substring(0, path.length() - (fileName.length() + 1));
				BackUpImage iFile;
				if(isPathInsideMC) {
					iFile = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePath(cloudId, null, cloudName,
						filePath, fileName, null, miniCloud);
				}else {
					iFile = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePath(cloudId, userName, cloudName,
							filePath, fileName, user, miniCloud);
				}
				// The walk stops at the first level that is missing, is not a folder or is not
				// present, so higher folders keep their old times.
				if (iFile != null && iFile.isFolder() && iFile.isPresent()) {
					iFile.setLastServerModifiedTime(currentTime);
					syncBackUpImageDAO.saveToBackUpImageDB(cloudId, cloudName, iFile, user, miniCloud);
				} else {
					break;
				}
				path = filePath;
				logger.debug("action=updateModifiedTimeForFolder for Share, filePath={}, fileName={}, cloudName={}",
						filePath, fileName, cloudName);
			}
		}
	}
	
}
