/*
 * Reads clouds by name, keeps per-cloud sync counters in the syncOverview collection and stores
 * migration status records. Each migration status is stamped with its cloud id before saving. All
 * access goes through one injected MongoTemplate.
 */
package com.zallavia.pcbd.dao;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.MigrationStatus;

/**
 * Clouds, their sync overview counters and the outcome of user migrations.
 */
@Repository
public class CloudDao {

	private static final String SYNC_OVERVIEW = "syncOverview";

	@Autowired
	private MongoTemplate mongoTemplate;

	/** The cloud of that name, ignoring case; null when none. */
	public Cloud getCloudByName(String cloudName) {
		if (StringUtils.isEmpty(cloudName)) {
			return null;
		}
		// Pattern.quote makes the name literal, and the anchors plus the i flag demand a
		// whole-name match in any case, so "Alpha" finds "alpha" but not "alpha2".
		Criteria name = Criteria.where("cloudName").regex("^" + Pattern.quote(cloudName) + "$", "i");
		return mongoTemplate.findOne(new Query(name), Cloud.class);
	}

	/** Adds the counts to the cloud's counters, creating them on first use. */
	public void incrementSyncOverview(int cloudId, int uploads, int downloads, int shares, int deletes) {
		Update update = new Update().inc("uploads", uploads).inc("downloads", downloads)
				.inc("shares", shares).inc("deletes", deletes);
		// The upsert with $inc creates the counter document on the first call with the given
		// counts as starting values. For example, uploads 3 and then 2 leaves 5, and a negative
		// count lowers the counter.
		mongoTemplate.findAndModify(new Query(Criteria.where("cloudId").is(cloudId)), update,
				FindAndModifyOptions.options().upsert(true), org.bson.Document.class, SYNC_OVERVIEW);
	}

	/**
	 * Overwrites any cloud id already on the status before saving.
	 */
	public void saveMigrationStatus(int cloudId, MigrationStatus migrationStatus) {
		migrationStatus.setCloudId(cloudId);
		mongoTemplate.save(migrationStatus);
	}
}
