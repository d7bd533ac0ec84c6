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

import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Device;

/**
 * Images of the backup product, all in the collection "backUpImage" (BackUpImage's default),
 * each with the UUID of its device. They carry no cloud name; the cloud id scopes every lookup.
 * Several records at one path and name are versions; the newest (largest id) answers.
 */
@Repository
public class BackUpImageDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * The shared images (sharedBy set and non-empty) on the given devices.
	 */
	public List<BackUpImage> getAllMyBackupSharedFiles(int cloudId, String cloudName, String userName, List<Device> devices) {
		List<String> deviceUUIDs = devices.stream().map(Device::getDeviceUUID).toList();
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("deviceUUID").in(deviceUUIDs)
				.and("sharedBy").nin(null, "")), BackUpImage.class);
	}

	/**
	 * An empty device UUID adds no condition.
	 */
	public BackUpImage getBackupImageForDeviceUUID(int cloudId, String cloudName, String fileName, String devicePath,
			String deviceUUID) {
		Query query = byPath(cloudId, fileName, devicePath);
		if (StringUtils.isNotEmpty(deviceUUID)) {
			query.addCriteria(where("deviceUUID").is(deviceUUID));
		}
		return mongoTemplate.findOne(query, BackUpImage.class);
	}

	public BackUpImage getBackupImageForDevicePath(int cloudId, String cloudName, String fileName, String devicePath) {
		return mongoTemplate.findOne(byPath(cloudId, fileName, devicePath), BackUpImage.class);
	}

	/**
	 * The image with the id (a hex string), on the device when one is given.
	 */
	public BackUpImage getBackupImageForDevice(int cloudId, String backupId, Device device) {
		Query query = query(where("cloudId").is(cloudId).and("id").is(new ObjectId(backupId)));
		if (device != null) {
			query.addCriteria(where("deviceUUID").is(device.getDeviceUUID()));
		}
		return mongoTemplate.findOne(query, BackUpImage.class);
	}

	/**
	 * Saves the image, tagged with the device's UUID when a device is given.
	 */
	public void saveImageToBackUpDao(int cloudId, String cloudName, BackUpImage image, Device device) {
		image.setCloudId(cloudId);
		if (device != null) {
			image.setDeviceUUID(device.getDeviceUUID());
		}
		mongoTemplate.save(image);
	}

	private static Query byPath(int cloudId, String fileName, String devicePath) {
		return query(where("cloudId").is(cloudId).and("devicePath").is(devicePath).and("fileName").is(fileName))
				.with(Sort.by(Sort.Direction.DESC, "id"));
	}
}
