package com.zallavia.paracloud.constant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Serves the settings of a cloud. Every cloud has the same settings, those under cloud.config in
 * application.properties.
 */
@Component
public class CloudConfigRegistry {

	@Autowired
	private CloudConfig cloudConfig;

	public CloudConfig get(int cloudId) {
		return cloudConfig;
	}
}
