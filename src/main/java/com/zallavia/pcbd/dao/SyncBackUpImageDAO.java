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
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;

/**
 * Images of the sync product. They live in the collection named by the owner's
 * syncDestinationCollection: the user's when a user is given, else the mini cloud's. Without
 * either there is no collection and lookups answer null. Several records at one path and name
 * are versions of one file; the newest (largest id) answers single lookups.
 */
@Repository
public class SyncBackUpImageDAO {

	@Autowired
	private MongoTemplate mongoTemplate;

	public BackUpImage getBackUpImageByIdAndDestinationCollection(int cloudId, ObjectId id, String collection) {
		if (id == null || StringUtils.isEmpty(collection)) {
			return null;
		}
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("id").is(id)), BackUpImage.class, collection);
	}

	public BackUpImage getLatestBackUpImageVersionByDevicePathAndFileNameAndDestCollection(int cloudId, String devicePath,
			String fileName, String collection) {
		if (StringUtils.isEmpty(collection)) {
			return null;
		}
		return mongoTemplate.findOne(byPath(cloudId, null, devicePath, fileName), BackUpImage.class, collection);
	}

	public BackUpImage getBackUpImageDBRecordByDevicePath(int cloudId, String userName, String cloudName,
			String devicePath, String fileName, User user, MiniCloud miniCloud) {
		String collection = collectionOf(user, miniCloud);
		if (collection == null) {
			return null;
		}
		return mongoTemplate.findOne(byPath(cloudId, userName, devicePath, fileName), BackUpImage.class, collection);
	}

	public BackUpImage getBackUpImageDBRecordByDevicePathForPresentRecord(int cloudId, String userName, String cloudName,
			String devicePath, String fileName, User user, MiniCloud miniCloud) {
		String collection = collectionOf(user, miniCloud);
		if (collection == null) {
			return null;
		}
		Query query = byPath(cloudId, userName, devicePath, fileName).addCriteria(where("present").is(true));
		return mongoTemplate.findOne(query, BackUpImage.class, collection);
	}

	/**
	 * Every version at the path and name, newest first.
	 */
	public List<BackUpImage> getBackUpImageDBRecordsByDevicePathAndFileName(int cloudId, String userName,
			String cloudName, String devicePath, String fileName, User user, MiniCloud miniCloud) {
		String collection = collectionOf(user, miniCloud);
		if (collection == null) {
			return new ArrayList<>();
		}
		return mongoTemplate.find(byPath(cloudId, userName, devicePath, fileName), BackUpImage.class, collection);
	}

	public void saveToBackUpImageDB(int cloudId, String cloudName, BackUpImage image, User user, MiniCloud miniCloud) {
		image.setCloudId(cloudId);
		mongoTemplate.save(image, collectionOf(user, miniCloud));
	}

	private static String collectionOf(User user, MiniCloud miniCloud) {
		String collection = null;
		if (user != null) {
			collection = user.getSyncDestinationCollection();
		} else if (miniCloud != null) {
			collection = miniCloud.getSyncDestinationCollection();
		}
		return StringUtils.isEmpty(collection) ? null : collection;
	}

	/**
	 * Records at the path and name, newest first; an empty user name adds no condition.
	 */
	private static Query byPath(int cloudId, String userName, String devicePath, String fileName) {
		Query query = query(where("cloudId").is(cloudId).and("devicePath").is(devicePath).and("fileName").is(fileName));
		if (StringUtils.isNotEmpty(userName)) {
			query.addCriteria(where("userName").is(userName));
		}
		return query.with(Sort.by(Sort.Direction.DESC, "id"));
	}
}
