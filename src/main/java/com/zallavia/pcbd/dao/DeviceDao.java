/*
 * Fetches device records from MongoDB by owner or by UUID, always within one cloud id.
 */
package com.zallavia.pcbd.dao;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.domain.Device;

@Repository
public class DeviceDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * Matches the user name exactly, case included, unlike UserDao's lookups. A null name matches
	 * devices that have no userName value.
	 */
	public List<Device> getAllDeviceByUserName(int cloudId, String userName) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("userName").is(userName)), Device.class);
	}

	/**
	 * Devices carry no cloud name; the cloud id scopes the lookup.
	 */
	public Device getDeviceInfoByUUID(int cloudId, String cloudName, String deviceUUID) {
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("deviceUUID").is(deviceUUID)), Device.class);
	}
}
