/*
 * Stores audit entries in MongoDB after stamping each with the cloud id and name passed in. Any
 * values the caller had set are overwritten.
 */
package com.zallavia.pcbd.dao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.AuditHistory;

@Repository
public class AuditHistoryDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * save inserts when the id is null and replaces the document with that id otherwise.
	 */
	public void saveAudit(int cloudId, String cloudName, AuditHistory audit) {
		audit.setCloudId(cloudId);
		audit.setCloudName(cloudName);
		mongoTemplate.save(audit);
	}
}
