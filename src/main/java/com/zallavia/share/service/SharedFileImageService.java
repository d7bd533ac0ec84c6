/*
 * Declares the operations for sharing and unsharing files and for querying shares, where the file
 * is described by a cloud id or name, a user name, a device path and a file name, or by a
 * SharedFileImageElement. Lookups return sync, backup and consolidated image records and share
 * activity history. Deletions of shared file images take BSON ObjectId lists. No call order is
 * fixed by the interface itself.
 */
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

  public boolean unShareFile(int cloudId, SharedFileImageElement sharedFileImageElement);

  public SharedFileImageElement shareFile(SharedFileImageElement sharedFileImageElement);

  /**
   * The four String key arguments share one type, so the compiler cannot catch them being passed
   * in the wrong order.
   */
  public SharedFileImageElement getSharedFileInfo(String key12, String key14, String key18,
      String key20);

  public SharedFileImageElement isFileShared(SharedFileImageElement sharedFileImageElement);

  /**
   * Unlike most methods here, this one takes the cloud by name and no cloudId.
   */
  public List<SharedFileImageElement> getAllSharedFiles(String cloudName, String userName,
      List<MiniCloudElement> syncMiniClouds);

  /**
   * Returns void, so callers get no per-file outcome for the names and paths in the two lists.
   */
  public void unShareFileList(String cloudName, List<String> fileNameList, List<String> devicePathList);

  public SharedFileImageElement shareExternalFile(SharedFileImageElement sharedFileImageElement);

  public List<SharedFileImage> getAllSharedFileImages(String cloudName);

  public void deleteSharedFileImages(List<ObjectId> sharedFileImageIds);

  /**
   * Unlike deleteSharedFileImages, this one is scoped by cloudId as well as by the image ids.
   */
  public void deleteUsersSharedFilesBySharedFileImageIds(int cloudId,
      List<ObjectId> sharedFileImageIds);

  /**
   * Has no public modifier, but interface methods are implicitly public and abstract, so access
   * matches the others.
   */
  List<SharedFileImageHistoryElement> getAllSharedFileImageHistory(Cloud cloud, String devicePath,
      String fileName, User user, int skipValue);

  public void saveShareAH(SharedFileImageHistory sharedFileImageHistory);

  public SharedFileImageElement updateSharedFile(SharedFileImageElement sfie);

  /**
   * Takes cloudId, userName and cloudName together with the file name and destination path.
   */
  public FileRevisionElement validateResourceFile(int cloudId, String userName,
      String cloudName, String fileName, String destinationPath);

  public List<SharedFileImageElement> getAllMySharedFiles(int cloudId,String cloudName,
      String userName);

  public List<SharedFileImageElement> getAllFilesSharedWithMe(int cloudId,String cloudName,
      String userName);

  public ConsolidatedImage getExistingConsolidatedImage(int cloudId, String userName,
      String cloudName, String fileName, String destinationPath);

  /**
   * Takes the user both as a name and as a User object, plus the MiniCloud to search.
   */
  public BackUpImage getExistingSyncBackUpImage(int cloudId, String userName, String cloudName,
      String fileName, String destinationPath, User user, MiniCloud miniCloud);

  public BackUpImage getBackupImageForDeviceUUID(int cloudId, String cloudName, String fileName,
      String devicePath, String deviceUUID);

  public List<UsersSharedFile> getAllUsersSharedFile(int cloudId,
      ObjectId sharedFileImageId);

  /**
   * This overload locates the sync image by path and fileName, in its mini cloud when
   * isPathInsideMC is set.
   */
  public boolean markForSharing(Cloud cloud, String userName, String relativePath, String fileName,
      boolean share, String sharedBy, boolean isPathInsideMC);

  /**
   * This overload takes the file as a SharedFileImageElement and also links each recipient on its
   * share list to the consolidated image.
   */
  public boolean markForSharing(Cloud cloud, String userName, SharedFileImageElement sfie,
      boolean share, boolean fileSharedByMe, String sharedBy, boolean isPathInsideMC);
  
  /**
   * Dates and the time zone arrive as plain Strings, so their format is set by the implementation.
   * The servlet response is passed in, and the boolean is the only result the caller gets back.
   */
  public boolean createExcelForShareActivityHistory(int cloudId, String cloudName,
      List<String> userList, String startDate, String endDate,
      boolean isAllAdmin, String adminName, boolean isShareWithInOrg, String timeZone,
      Cloud cloud, HttpServletResponse response);

  public BackUpImage getBackupImageForDevicePath(int cloudId, String cloudName, String fileName,
      String devicePath);

  public User getUserDetailsByName(int cloudId, String userName, String cloudName);

  public List<SharedFileImageElement> getAllMyBackupSharedFiles(int cloudId, String cloudName,
      String userName);

  public SharedFileImageElement shareFileForBackup(SharedFileImageElement sfie, String productType);

  public boolean unShareBackupFile(SharedFileImageElement sfieNew);

  public SharedFileImageElement isFileSharedForBackup(SharedFileImageElement sfie);

  public BackUpImage getBackupImageFileForBackupID(int cloudId, String backupID,
      String deviceUUID);

  public boolean markForSharingForBackup(int cloudId, String userName, String cloudName,
      boolean share, String sharedBy, BackUpImage imageFile);

public List<String> getUsersAllowedForSharing(int cloudId, String userName);

public boolean isTwoWayShareEnabledInPolicyForUser(int cloudId, String userName);
 /**
  * Unlike updateSharedFile, this takes the match criteria and the new values as two separate
  * elements.
  */
 public SharedFileImageElement updateSharedFileNew(SharedFileImageElement sfieCriteria, SharedFileImageElement sfieUpdate);
 
 /**
  * This overload differs from the list-returning one only by the missing int skipValue.
  * Dropping that argument selects this version, which returns the number of entries.
  */
 public long getAllSharedFileImageHistory(Cloud cloud,
			String devicePath, String fileName, User user);

 /**
  * Returns void, so the caller gets nothing back about the update.
  */
 public void updateSharedFileImageTOMailList(SharedFileImageElement sfie, String productType,
 		String toEmailHeaderVal, String downloadLink);

/**
 * Being void, it can report a missing user only through an exception or a change of state.
 */
public void checkUserPresent(int cloudId, List<String> userList);

/**
 * The recipients arrive as one String and not as a list.
 */
List<UserGooglesecretkeyElement> getSecretKeyForMail(int cloudId,String tomailIdList,String fileOwner); 

public void shareFileForOrg(Cloud cloud, List<String> userMails, SharedFileImage sharedFileImage);

/**
 * Takes no cloud or user, so the lookup is not limited to a single cloud.
 */
public List<SharedFileImage> getAllSharedFilesWithLinkExpiry();

public SharedFileImage getSharedFileImage(SharedFileImageElement sfie,String productType);

/**
 * The collection to read from is chosen by the caller through destinationCollection.
 */
public BackUpImage getBackUpImageForSharedFile(int cloudId,
		ObjectId backUpImageId, String destinationCollection);

/**
 * The caller supplies currentTime, so the caller picks the timestamp that is recorded.
 */
public void updateModifiedTimeForFileAndFolder(int cloudId,SharedFileImageElement sfie,
		User user, long currentTime,MiniCloud miniCloud, String cloudName,boolean isPathInsideMC);

/**
 * Implicitly public, and it takes only the path, with no cloud or user context.
 */
boolean isSASURL(String path);

}
