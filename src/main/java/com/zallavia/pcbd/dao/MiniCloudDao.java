package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.MiniCloud;

/**
 * Mini clouds carry no cloud name; the cloud id scopes every lookup.
 */
@Repository
public class MiniCloudDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	public List<MiniCloud> getAllMiniCloud(int cloudId, String cloudName) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId)), MiniCloud.class);
	}

	/**
	 * The name is matched ignoring case; a null name finds nothing.
	 */
	public MiniCloud getMiniCloudByName(int cloudId, String cloudName, String miniCloudName) {
		if (miniCloudName == null) {
			return null;
		}
		Pattern name = Pattern.compile("^" + Pattern.quote(miniCloudName) + "$", Pattern.CASE_INSENSITIVE);
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("miniCloudName").regex(name)), MiniCloud.class);
	}
}
