package com.zallavia.pcbd.dao;

import org.springframework.stereotype.Repository;

/**
 * File revisions; nothing reads or writes them through this DAO yet.
 */
@Repository
public class FileRevisionDao {
}
