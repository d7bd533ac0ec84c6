package com.zallavia.paracloud.constant;

/**
 * Kinds of audited actions; the int value is what an AuditHistory record stores.
 */
public enum PCActionTypes {

	FILE_SHARE(1), FILE_UNSHARE(2), FILE_SHARE_UPDATE(3), AGENT_FILE_SHARE(4), BACKUP_POLICY_UPDATE(5),
	AAD_USER_MIGRATION(6), AD_USER_MIGRATION(7);

	private int actionTypeValue;

	PCActionTypes(int actionTypeValue) {
		this.actionTypeValue = actionTypeValue;
	}

	public int getActionTypeValue() {
		return actionTypeValue;
	}
}
