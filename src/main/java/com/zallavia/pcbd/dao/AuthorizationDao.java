/*
 * Looks up sign-in tokens and one-time codes in MongoDB, each scoped by cloud id plus an exact
 * key. An empty key returns null without running a query.
 */
package com.zallavia.pcbd.dao;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.OTPValidation;

/**
 * Sign-in tokens and one-time access codes.
 */
@Repository
public class AuthorizationDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * Matches the token exactly; returns null when no token of that cloud matches.
	 */
	public AuthorizationTokens getTokenDetailsForToken(int cloudId, String token) {
		if (StringUtils.isEmpty(token)) {
			return null;
		}
		Query query = new Query(Criteria.where("cloudId").is(cloudId).and("token").is(token));
		return mongoTemplate.findOne(query, AuthorizationTokens.class);
	}

	/** The newest access code of that id; null when none. */
	public OTPValidation getOTPForUniqueId(int cloudId, String uniqueId) {
		if (StringUtils.isEmpty(uniqueId)) {
			return null;
		}
		// findOne takes the first record in this order, so with codes modified at 100 and 200 the
		// one at 200 answers; older codes stay stored.
		Query query = new Query(Criteria.where("cloudId").is(cloudId).and("uniqueId").is(uniqueId))
				.with(Sort.by(Sort.Direction.DESC, "modifiedTime"));
		return mongoTemplate.findOne(query, OTPValidation.class);
	}
}
