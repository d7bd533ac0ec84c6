/*
 * Keeps the mapping from shares to recipient users in MongoDB, with every read, delete and save
 * keyed by cloud id. Lookups go by share id or by user name. Removal goes by one record's id or in
 * bulk by share ids.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.UsersSharedFile;

/**
 * Which user a share, or a shared file, was given to; sharedFileImageId holds the id of either.
 */
@Repository
public class UsersSharedFileDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	public List<UsersSharedFile> getAllUsersSharedFile(int cloudId, ObjectId sharedFileImageId) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("sharedFileImageId").is(sharedFileImageId)),
				UsersSharedFile.class);
	}

	/**
	 * userName is matched exactly, case included.
	 */
	public List<UsersSharedFile> getUsersSharedFile(int cloudId, String userName) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("userName").is(userName)), UsersSharedFile.class);
	}

	public void removeUserSharedFile(int cloudId, UsersSharedFile usersSharedFile) {
		// The cloudId condition leaves a record of another cloud untouched even if its id matches.
		mongoTemplate.remove(query(where("id").is(usersSharedFile.getId()).and("cloudId").is(cloudId)), UsersSharedFile.class);
	}

	public void removeUsersSharedFilesBySharedFileImageIds(int cloudId, List<ObjectId> sharedFileImageIds) {
		// Deletes every mapping whose share id is in the list; an empty list removes nothing.
		mongoTemplate.remove(query(where("cloudId").is(cloudId).and("sharedFileImageId").in(sharedFileImageIds)),
				UsersSharedFile.class);
	}

	public void saveUsersSharedFile(int cloudId, UsersSharedFile usersSharedFile) {
		// Stamps the cloud id first so that later cloud-scoped lookups find the record.
		usersSharedFile.setCloudId(cloudId);
		mongoTemplate.save(usersSharedFile);
	}
}
