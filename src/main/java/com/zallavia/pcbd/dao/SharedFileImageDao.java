package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ExternalRestoreFileImage;
import com.zallavia.pcbd.domain.SharedFileImage;
import com.zallavia.pcbd.domain.SharedFileImageHistory;

/**
 * Shares (SharedFileImage), external restore shares and the access history of shares
 * (SharedFileImageHistory), all scoped by cloud name. A null or empty String argument adds no
 * condition, except devicePath and fileName of a share, which are always matched.
 */
@Repository
public class SharedFileImageDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	@Autowired
	private CloudConfigRegistry registry;

	@Autowired
	private CloudDao cloudDao;

	public SharedFileImage getSharedFileImage(String cloudName, String key12, String key14, String key18, String key20) {
		Query query = inCloud(cloudName).addCriteria(
				where("key12").is(key12).and("key14").is(key14).and("key18").is(key18).and("key20").is(key20));
		return mongoTemplate.findOne(query, SharedFileImage.class);
	}

	public SharedFileImage getSharedFileImageById(ObjectId id, String cloudName) {
		return mongoTemplate.findOne(inCloud(cloudName).addCriteria(where("id").is(id)), SharedFileImage.class);
	}

	public SharedFileImage getSharedFileImageByCloud(String cloudName, String deviceUUID, String devicePath, String fileName) {
		return mongoTemplate.findOne(atPath(cloudName, deviceUUID, devicePath, fileName), SharedFileImage.class);
	}

	public List<SharedFileImage> getAllMySharedFileImages(String cloudName, String userName) {
		return getAllSharedFileImages(cloudName, userName, List.of());
	}

	/**
	 * A non-empty list of mini cloud names narrows to shares in those mini clouds; "" in it also
	 * stands for shares with no mini cloud name at all.
	 */
	public List<SharedFileImage> getAllSharedFileImages(String cloudName, String userName, List<String> miniCloudNames) {
		Query query = inCloud(cloudName);
		addIfNotEmpty(query, "userName", userName);
		if (miniCloudNames != null && !miniCloudNames.isEmpty()) {
			List<String> names = new ArrayList<>(miniCloudNames);
			if (names.contains("")) {
				names.add(null);
			}
			query.addCriteria(where("miniCloudName").in(names));
		}
		return mongoTemplate.find(query, SharedFileImage.class);
	}

	public List<SharedFileImage> getAllSharedFileImages(String cloudName) {
		return mongoTemplate.find(inCloud(cloudName), SharedFileImage.class);
	}

	public List<SharedFileImage> getAllSharedFilesWithLinkExpiry() {
		return mongoTemplate.find(query(where("linkExpiryAlertsEnabled").is(true)), SharedFileImage.class);
	}

	public void deleteSharedFileImage(String cloudName, String fileName, String devicePath) {
		mongoTemplate.remove(atPath(cloudName, null, devicePath, fileName), SharedFileImage.class);
	}

	public void deleteFileImage(SharedFileImage sharedFileImage) {
		mongoTemplate.remove(sharedFileImage);
	}

	public void deleteSharedFileImages(List<ObjectId> ids) {
		mongoTemplate.remove(query(where("id").in(ids)), SharedFileImage.class);
	}

	/**
	 * The given share comes from a request and has no id: its settings go to the newest stored
	 * share of the same cloud, path, name and (when set) device UUID, whose id is then set on it.
	 * Keys, ids and recipients stay as stored.
	 */
	public void updateSharedFileImage(SharedFileImage sharedFileImage) {
		Query query = atPath(sharedFileImage.getCloudName(), sharedFileImage.getDeviceUUID(),
				sharedFileImage.getDevicePath(), sharedFileImage.getFileName()).with(Sort.by(Sort.Direction.DESC, "id"));
		Update update = new Update().set("view", sharedFileImage.isView())
				.set("download", sharedFileImage.isDownload())
				.set("validUntil", sharedFileImage.getValidUntil())
				.set("enableValidity", sharedFileImage.isEnableValidity())
				.set("sharedForDownload", sharedFileImage.isSharedForDownload())
				.set("passwordProtected", sharedFileImage.isPasswordProtected())
				.set("passwordHash", sharedFileImage.getPasswordHash())
				.set("googleAuthIsEnabled", sharedFileImage.isGoogleAuthIsEnabled())
				.set("secretkey", sharedFileImage.getSecretkey())
				.set("linkExpiryAlertsEnabled", sharedFileImage.isLinkExpiryAlertsEnabled())
				.set("twoWayShareEnabled", sharedFileImage.isTwoWayShareEnabled())
				.set("sharedTimeStamp", sharedFileImage.getSharedTimeStamp());
		SharedFileImage stored = mongoTemplate.findAndModify(query, update, SharedFileImage.class);
		if (stored != null) {
			sharedFileImage.setId(stored.getId());
		}
	}

	public void updateSharedFileImageTOMailList(SharedFileImage sharedFileImage) {
		Update update = new Update().set("toEmailList", sharedFileImage.getToEmailList())
				.set("downloadLink", sharedFileImage.getDownloadLink());
		mongoTemplate.updateFirst(query(where("id").is(sharedFileImage.getId())), update, SharedFileImage.class);
	}

	public void saveFileImage(SharedFileImage sharedFileImage) {
		mongoTemplate.save(sharedFileImage);
	}

	public void saveExternalRestoreFileImage(ExternalRestoreFileImage externalRestoreFileImage) {
		mongoTemplate.save(externalRestoreFileImage);
	}

	public void saveShareAH(SharedFileImageHistory sharedFileImageHistory) {
		mongoTemplate.save(sharedFileImageHistory);
	}

	/**
	 * One page of a file's access history; userName adds no condition, as the history of a
	 * file is what admins look at.
	 */
	public List<SharedFileImageHistory> getAllShareAH(int cloudId, String cloudName, String devicePath, String fileName,
			String userName, int page) {
		return page(fileHistory(cloudName, devicePath, fileName), cloudId, page);
	}

	/**
	 * One page of a user's access history.
	 */
	public List<SharedFileImageHistory> getAllShareAH(int cloudId, String cloudName, String userName, int page) {
		return page(userHistory(cloudName, userName), cloudId, page);
	}

	/**
	 * One page of a user's access history between two times (both included); the name matches
	 * exactly, so an empty name finds none. The page size is that of the cloud with the name; an
	 * unknown cloud has no pages.
	 */
	public List<SharedFileImageHistory> getAllShareAH(String cloudName, String userName, long from, long to, int page) {
		Cloud cloud = cloudDao.getCloudByName(cloudName);
		if (cloud == null) {
			return new ArrayList<>();
		}
		Query query = inCloud(cloudName)
				.addCriteria(where("userName").is(userName).and("accessTimeStamp").gte(from).lte(to));
		return page(query, cloud.getCloudId(), page);
	}

	public long getAllShareAH(String cloudName, String devicePath, String fileName, String userName) {
		return mongoTemplate.count(fileHistory(cloudName, devicePath, fileName), SharedFileImageHistory.class);
	}

	public long getAllShareAH(String cloudName, String userName) {
		return mongoTemplate.count(userHistory(cloudName, userName), SharedFileImageHistory.class);
	}

	/**
	 * Page number page (0 first), newest access first, of the cloud's report page size.
	 */
	private List<SharedFileImageHistory> page(Query query, int cloudId, int page) {
		int size = registry.get(cloudId).getReportDisplayRecords();
		query.with(Sort.by(Sort.Direction.DESC, "accessTimeStamp")).skip((long) page * size).limit(size);
		return mongoTemplate.find(query, SharedFileImageHistory.class);
	}

	private static Query fileHistory(String cloudName, String devicePath, String fileName) {
		Query query = inCloud(cloudName);
		addIfNotEmpty(query, "devicePath", devicePath);
		addIfNotEmpty(query, "fileName", fileName);
		return query;
	}

	private static Query userHistory(String cloudName, String userName) {
		Query query = inCloud(cloudName);
		addIfNotEmpty(query, "userName", userName);
		return query;
	}

	private static Query atPath(String cloudName, String deviceUUID, String devicePath, String fileName) {
		Query query = inCloud(cloudName).addCriteria(where("devicePath").is(devicePath).and("fileName").is(fileName));
		addIfNotEmpty(query, "deviceUUID", deviceUUID);
		return query;
	}

	private static Query inCloud(String cloudName) {
		Query query = new Query();
		addIfNotEmpty(query, "cloudName", cloudName);
		return query;
	}

	private static void addIfNotEmpty(Query query, String field, String value) {
		if (StringUtils.isNotEmpty(value)) {
			query.addCriteria(where(field).is(value));
		}
	}
}
