/*
 * Finds and saves users in MongoDB per cloud id. Every single-user lookup goes through findUser,
 * which builds a literal, anchored, case-insensitive regex and ORs it across one or more fields,
 * so a name-or-email lookup takes one query. List queries and saves use plain equality on cloudId.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.User;

/**
 * Users carry no cloud name; the cloud id scopes every lookup. Names, emails and login ids are
 * matched ignoring case; an empty one finds no user.
 */
@Repository
public class UserDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	public User getUserByName(int cloudId, String userName) {
		return findUser(cloudId, userName, "userName");
	}

	/**
	 * Runs the same query as getUserByName; cloudName is ignored.
	 */
	public User getUserInfoByName(int cloudId, String cloudName, String userName) {
		return findUser(cloudId, userName, "userName");
	}

	public User getUserDetailsForEmail(int cloudId, String emailId) {
		return findUser(cloudId, emailId, "emailId");
	}

	/**
	 * A user matches when either field equals the value, so one input can serve as a name or an
	 * email.
	 */
	public User getUserByUserNameOrEmail(int cloudId, String userNameOrEmail) {
		return findUser(cloudId, userNameOrEmail, "userName", "emailId");
	}

	public User getUserByUserNameOrAADLoginId(int cloudId, String userNameOrLoginId) {
		return findUser(cloudId, userNameOrLoginId, "userName", "aadLoginId");
	}

	/**
	 * admin must be stored as boolean true; a missing field does not match.
	 */
	public List<User> getAllAdmins(int cloudId, String cloudName) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("admin").is(true)), User.class);
	}

	public List<User> getAllUsers(int cloudId) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId)), User.class);
	}

	/**
	 * The cloud id passed in replaces the user's own before saving.
	 */
	public void saveUser(int cloudId, String cloudName, User user) {
		user.setCloudId(cloudId);
		mongoTemplate.save(user);
	}

	/**
	 * The user of the cloud whose value in any of the fields equals the given one, ignoring case.
	 */
	private User findUser(int cloudId, String value, String... fields) {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		// Quoting keeps characters such as . or * literal, so "a.b" does not match "axb", and the
		// anchors rule out partial matches.
		Pattern pattern = Pattern.compile("^" + Pattern.quote(value) + "$", Pattern.CASE_INSENSITIVE);
		// Builds one criterion per field, combined by orOperator under the cloudId condition. For
		// example, userName and emailId give cloudId = id AND (userName ~ v OR emailId ~ v).
		Criteria[] anyField = Arrays.stream(fields).map(field -> where(field).regex(pattern)).toArray(Criteria[]::new);
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).orOperator(anyField)), User.class);
	}
}
