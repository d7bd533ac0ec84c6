package com.zallavia.pcbd.dao;

import org.springframework.stereotype.Repository;

/**
 * Backup policies; nothing reads or writes them through this DAO yet.
 */
@Repository
public class BackupPolicyDao {
}
