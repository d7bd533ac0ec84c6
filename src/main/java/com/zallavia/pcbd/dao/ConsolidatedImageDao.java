/*
 * Reads and saves consolidated image records in MongoDB, each query narrowed by cloud id. Path
 * lookups share byPath, which adds the path and name filters, an optional user filter and a
 * newest-first order, so findOne returns the newest matching version. The present-record variant
 * adds one more filter on top of that. The cloudName arguments never enter a query.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.ConsolidatedImage;

/**
 * Consolidated images carry no cloud name; the cloud id scopes every lookup. Several records at
 * one path and name are versions; the newest (largest id) answers.
 */
@Repository
public class ConsolidatedImageDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * An empty id list matches nothing, and ids belonging to another cloud are dropped by the
	 * cloudId filter.
	 */
	public List<ConsolidatedImage> getAllConsolidatedImages(int cloudId, List<ObjectId> ids) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("id").in(ids)), ConsolidatedImage.class);
	}

	public ConsolidatedImage getExistingConsolidatedImageDBRecordByDevicePath(int cloudId, String userName,
			String cloudName, String devicePath, String fileName) {
		return mongoTemplate.findOne(byPath(cloudId, userName, devicePath, fileName), ConsolidatedImage.class);
	}

	/**
	 * The present filter skips newer versions that are not present, so with version 3 absent and
	 * version 2 present, version 2 is returned.
	 */
	public ConsolidatedImage getConsolidatedImageDBRecordByDevicePathForPresentRecord(int cloudId, String userName,
			String cloudName, String devicePath, String fileName) {
		Query query = byPath(cloudId, userName, devicePath, fileName).addCriteria(where("present").is(true));
		return mongoTemplate.findOne(query, ConsolidatedImage.class);
	}

	/**
	 * cloudId is overwritten before the save, and no cloud name is stored.
	 */
	public void saveToConsolidatedImageDB(int cloudId, String cloudName, ConsolidatedImage consolidatedImage) {
		consolidatedImage.setCloudId(cloudId);
		mongoTemplate.save(consolidatedImage);
	}

	/**
	 * Records at the path and name, newest first; an empty user name adds no condition.
	 */
	private static Query byPath(int cloudId, String userName, String devicePath, String fileName) {
		Query query = query(where("cloudId").is(cloudId).and("devicePath").is(devicePath).and("fileName").is(fileName));
		if (StringUtils.isNotEmpty(userName)) {
			query.addCriteria(where("userName").is(userName));
		}
		// ObjectIds lead with their creation time, so sorting by id in descending order puts the
		// latest inserted version first.
		return query.with(Sort.by(Sort.Direction.DESC, "id"));
	}
}
