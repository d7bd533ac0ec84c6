package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.UserMiniCloudMapping;

@Repository
public class UserMiniCloudMappingDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * The users given access to one mini cloud, its name matched ignoring case (as mini cloud
	 * lookups do); a null name finds none.
	 */
	public List<UserMiniCloudMapping> getUserMiniCloudMappings(int cloudId, String miniCloudName) {
		if (miniCloudName == null) {
			return new ArrayList<>();
		}
		Pattern name = Pattern.compile("^" + Pattern.quote(miniCloudName) + "$", Pattern.CASE_INSENSITIVE);
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("miniCloudName").regex(name)),
				UserMiniCloudMapping.class);
	}
}
