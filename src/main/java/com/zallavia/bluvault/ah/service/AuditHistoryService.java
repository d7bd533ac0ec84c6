/*
 * Records audit entries. Each public overload fills in defaults and hands every value to one
 * private method, which builds an AuditHistory and passes it to the DAO with the cloud id and
 * name. The overloads differ only in whether the caller may supply additional info or the mini
 * cloud flag and name.
 */
package com.zallavia.bluvault.ah.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.domain.AuditHistory;

@Service
public class AuditHistoryService {

	@Autowired
	private AuditHistoryDao auditHistoryDao;

	public void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnObject, String device, long timestamp, int actionType) {
		// Without mini cloud details the entry is saved as not mini cloud, with no mini cloud
		// name.
		saveStatisticToDatabase(cloudId, cloudName, action, actionByUser, actionOnObject, device, timestamp,
				actionType, false, null);
	}

	public void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnObject, String device, long timestamp, int actionType, boolean isMiniCloud,
			String miniCloudName) {
		// Additional info is null on this path.
		save(cloudId, cloudName, action, actionByUser, actionOnObject, device, timestamp, actionType, null,
				isMiniCloud, miniCloudName);
	}

	/** ignored: callers pass null, nothing is kept of it. */
	public void saveStatisticToDatabase(int cloudId, String cloudName, String action, String actionByUser,
			String actionOnObject, String device, long timestamp, String ignored, String additionalInfo,
			int actionType) {
		save(cloudId, cloudName, action, actionByUser, actionOnObject, device, timestamp, actionType,
				additionalInfo, false, null);
	}

	/**
	 * The device argument is stored as the object the action used; the cloud id and name go to the
	 * DAO rather than onto the entry.
	 */
	private void save(int cloudId, String cloudName, String action, String actionByUser, String actionOnObject,
			String device, long timestamp, int actionType, String additionalInfo, boolean isMiniCloud,
			String miniCloudName) {
		AuditHistory audit = new AuditHistory();
		audit.setAction(action);
		audit.setActionByUserName(actionByUser);
		audit.setActionOnObject(actionOnObject);
		audit.setActionUsingObject(device);
		audit.setTimestamp(timestamp);
		audit.setActionType(actionType);
		audit.setAdditionalInfo(additionalInfo);
		audit.setMiniCloud(isMiniCloud);
		audit.setMiniCloudName(miniCloudName);
		auditHistoryDao.saveAudit(cloudId, cloudName, audit);
	}
}
