package com.zallavia.psc.service;

import org.springframework.stereotype.Service;

/**
 * Injected into the file sharing controller, which calls nothing on it.
 */
@Service
public class UserAndDeviceStatisticService {
}
