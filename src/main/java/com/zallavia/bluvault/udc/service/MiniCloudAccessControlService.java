/*
 * Reads mini clouds and their members through the DAOs: a single mini cloud by name, all of a
 * cloud's mini clouds reduced to their names, and the users mapped to one mini cloud resolved into
 * full User records.
 */
package com.zallavia.bluvault.udc.service;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.pcbd.dao.MiniCloudDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserMiniCloudMappingDao;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;

@Service
public class MiniCloudAccessControlService {

	@Autowired
	private MiniCloudDao miniCloudDao;

	@Autowired
	private UserMiniCloudMappingDao userMiniCloudMappingDao;

	@Autowired
	private UserDao userDao;

	public MiniCloud getMiniCloudByName(int cloudId, String miniCloudName) {
		// The DAO gets null for the cloud name here, so only the cloud id and the mini cloud name
		// come from the caller.
		return miniCloudDao.getMiniCloudByName(cloudId, null, miniCloudName);
	}

	public MiniCloudElementList getAllMiniClouds(int cloudId, String cloudName) {
		List<MiniCloudElement> elements = miniCloudDao.getAllMiniCloud(cloudId, cloudName).stream()
				.map(miniCloud -> {
					MiniCloudElement element = new MiniCloudElement();
					element.setMiniCloudName(miniCloud.getMiniCloudName());
					return element;
				}).collect(Collectors.toList());
		MiniCloudElementList elementList = new MiniCloudElementList();
		elementList.setMiniClouds(elements);
		return elementList;
	}

	/** The users given access to the mini cloud. */
	public List<User> getAllUserForMiniCloud(int cloudId, String cloudName, String miniCloudName) {
		// Mappings are matched by cloud id and mini cloud name; a mapped user name with no stored
		// user is dropped by the filter, so the list can be shorter than the mappings.
		return userMiniCloudMappingDao.getUserMiniCloudMappings(cloudId, miniCloudName).stream()
				.map(mapping -> userDao.getUserInfoByName(cloudId, cloudName, mapping.getUserName()))
				.filter(Objects::nonNull).collect(Collectors.toList());
	}
}
