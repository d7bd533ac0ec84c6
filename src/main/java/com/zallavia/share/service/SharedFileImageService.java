package com.zallavia.share.service;

import com.zallavia.paracloud.element.FileRevisionElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.SharedFileImageElement;
import com.zallavia.paracloud.element.SharedFileImageHistoryElement;
import com.zallavia.paracloud.element.UserGooglesecretkeyElement;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.SharedFileImage;
import com.zallavia.pcbd.domain.SharedFileImageHistory;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UsersSharedFile;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.bson.types.ObjectId;

public interface SharedFileImageService {

  public boolean unShareFile(int organizationId, SharedFileImageElement sharedFileImageElement);

  public SharedFileImageElement shareFile(SharedFileImageElement sharedFileImageElement);

  public SharedFileImageElement getSharedFileInfo(String fileName, String path, String userName,
      String deviceUUID);

  public SharedFileImageElement isFileShared(SharedFileImageElement sharedFileImageElement);

  /**
   * The organization id is a String here, while the other methods in this interface take an int.
   */
  public List<SharedFileImageElement> getAllSharedFiles(String organizationId, String userName,
      List<MiniCloudElement> syncMiniClouds);

  public void unShareFileList(String title, List<String> selectedFiles, List<String> selectedIds);

  public SharedFileImageElement shareExternalFile(SharedFileImageElement sharedFileImageElement);

  public List<SharedFileImage> getAllSharedFileImages(String user);

  public void deleteSharedFileImages(List<ObjectId> sharedFileImageIds);

  public void deleteUsersSharedFilesBySharedFileImageIds(int orgId,
      List<ObjectId> sharedFileImageIds);

  List<SharedFileImageHistoryElement> getAllSharedFileImageHistory(Cloud cloud, String fromDate,
      String toDate, User sharedFileImageHistoryUser, int organizationId);

  public void saveShareAH(SharedFileImageHistory sharedFileImageHistory);

  public SharedFileImageElement updateSharedFile(SharedFileImageElement sfie);

  public FileRevisionElement validateResourceFile(int organizationId, String path,
      String fileName, String userName, String deviceUUID);

  public List<SharedFileImageElement> getAllMySharedFiles(int organizationId,String domain,
      String user);

  public List<SharedFileImageElement> getAllFilesSharedWithMe(int organizationId,String domain,
      String user);

  /**
   * fileName comes before path here, as in getSharedFileInfo, but several sibling methods take
   * path before fileName. All of them are Strings, so swapping the two still compiles and only
   * shows up as a failed lookup.
   */
  public ConsolidatedImage getExistingConsolidatedImage(int organizationId, String fileName,
      String path, String userName, String deviceUUID);

  /**
   * Path precedes fileName here, as in validateResourceFile and getBackupImageForDeviceUUID.
   */
  public BackUpImage getExistingSyncBackUpImage(int organizationId, String path, String fileName,
      String userName, String deviceUUID, User user, MiniCloud miniCloud);

  public BackUpImage getBackupImageForDeviceUUID(int organizationId, String path, String fileName,
      String userName, String deviceUUID);

  public List<UsersSharedFile> getAllUsersSharedFile(int organizationId,
      ObjectId sharedFileImageId);

  /**
   * This overload locates the file by path and fileName. isConsolidatedImage chooses between
   * consolidated and backup images.
   */
  public boolean markForSharing(Cloud cloud, String path, String fileName, String userName,
      boolean is2way, String deviceUUID, boolean isConsolidatedImage);

  /**
   * This overload takes the file as a SharedFileImageElement. It adds allCloud and
   * updateAuditTrail flags.
   */
  public boolean markForSharing(Cloud cloud, String userName, SharedFileImageElement sfie,
      boolean is2way, boolean allCloud, String deviceUUID, boolean updateAuditTrail);
  
  public boolean createExcelForShareActivityHistory(int organizationId, String userName,
      List<String> downloadFileIdsArray, String strFromDate, String strToDate,
      boolean isSuperUserLoggedIn, String domainName, boolean selectAll, String searchLoginType,
      Cloud cloud, HttpServletResponse response);

  /**
   * userName comes before path and fileName here, unlike the other lookups, where it follows them.
   */
  public BackUpImage getBackupImageForDevicePath(int organizationId, String userName, String path,
      String fileName);

  public User getUserDetailsByName(int organizationId, String userName, String domainName);

  public List<SharedFileImageElement> getAllMyBackupSharedFiles(int organizationId, String userName,
      String domain);

  public SharedFileImageElement shareFileForBackup(SharedFileImageElement sfie, String deviceUUID);

  public boolean unShareBackupFile(SharedFileImageElement sfieNew);

  public SharedFileImageElement isFileSharedForBackup(SharedFileImageElement sfie);

  public BackUpImage getBackupImageFileForBackupID(int organizationId, String userName,
      String newBackupId);

  public boolean markForSharingForBackup(int organizationId, String userName, String backupId,
      boolean is2way, String deviceUUID, BackUpImage backupImage);

public List<String> getUsersAllowedForSharing(int organizationId, String userName);

public boolean isTwoWayShareEnabledInPolicyForUser(int organizationId, String userName);
 /**
  * Matching criteria and new values arrive as separate elements, whereas updateSharedFile takes a
  * single element.
  */
 public SharedFileImageElement updateSharedFileNew(SharedFileImageElement sfieCriteria, SharedFileImageElement sfieUpdate);
 
 /**
  * This overload differs from the list-returning one only by the missing int organizationId.
  * Dropping that argument selects this version, which returns a long.
  */
 public long getAllSharedFileImageHistory(Cloud cloud,
			String fromDate, String toDate, User sharedFileImageHistoryUser);

 public void updateSharedFileImageTOMailList(SharedFileImageElement sfie, String user,
 		String path, String fileName);

public void checkUserPresent(int organizationId, List<String> userList);

List<UserGooglesecretkeyElement> getSecreyKeyForMail(int orgId,String userName,String userNameId); 

public void shareFileForOrg(Cloud cloud, List<String> groupEmailList, SharedFileImage sharedFileImage);

public List<SharedFileImage> getAllSharedFilesWithLinkExpiry();

public SharedFileImage getSharedFileImage(SharedFileImageElement sfie,String userName);

public BackUpImage getBackUpImageForSharedFile(int organizationId,
		ObjectId sharedFileImageId, String folderbackupImageId);

public void updateModifiedTimeForFileAndFolder(int orgId,SharedFileImageElement sfie,
		User user, long lastModifiedDate,MiniCloud miniCloud, String name,boolean isOnlySharedFileUpdate);

boolean isSASURL(String link);

}
