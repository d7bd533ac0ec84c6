package com.zallavia.cloud.security.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.Cloud;

@Service
public class LicenseService {

	@Autowired
	private CloudDao cloudDao;

	/**
	 * The cloud of that name (null when none) and whether its licence is still running. The cloud
	 * is returned even when its licence has expired.
	 */
	public CloudLicenseTo validateLicense(String cloudName) {
		Cloud cloud = cloudDao.getCloudByName(cloudName);
		CloudLicenseTo cloudLicenseTo = new CloudLicenseTo();
		cloudLicenseTo.setCloud(cloud);
		cloudLicenseTo.setValid(cloud != null && cloud.getLicenseExpiryTime() > System.currentTimeMillis());
		return cloudLicenseTo;
	}
}
