/*
 * Builds a fresh CloudPropertyElement on each call that holds only the configured provisioning
 * email id; cloudId does not change the result.
 */
package com.zallavia.bluvault.udc.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.zallavia.paracloud.element.CloudPropertyElement;

/**
 * Cloud properties from the settings; every cloud has the same ones.
 */
@Service
public class CloudSettingsService {

	/**
	 * Injected from cloud.property.cpp-provisioning-email-id when the bean is created.
	 */
	@Value("${cloud.property.cpp-provisioning-email-id}")
	private String cppProvisioningEmailId;

	public CloudPropertyElement getCloudPropertyElement(int cloudId) {
		CloudPropertyElement element = new CloudPropertyElement();
		element.setCppProvisioningEmailId(cppProvisioningEmailId);
		return element;
	}
}
