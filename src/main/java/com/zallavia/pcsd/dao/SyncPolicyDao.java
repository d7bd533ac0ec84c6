/*
 * Looks up a single SyncPolicy through the injected MongoTemplate by cloud id and policy name.
 */
package com.zallavia.pcsd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * Sync policies carry no cloud name; the cloud id scopes the lookup.
 */
@Repository
public class SyncPolicyDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * Returns null when no document matches; if several match, findOne returns the first one
	 * MongoDB yields, so duplicates under one cloud id and name go unnoticed.
	 */
	public SyncPolicy getSyncPolicy(int cloudId, String cloudName, String policyName) {
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("policyName").is(policyName)), SyncPolicy.class);
	}
}
