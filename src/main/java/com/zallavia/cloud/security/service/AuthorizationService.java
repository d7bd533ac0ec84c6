package com.zallavia.cloud.security.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.zallavia.pcbd.dao.AuthorizationDao;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.OTPValidation;

@Service
public class AuthorizationService {

	@Autowired
	private AuthorizationDao authorizationDao;

	/** The stored token with its user; null when the token is unknown. Tokens carry no cloud name. */
	public AuthorizationTokens getTokenDetailsForToken(int cloudId, String cloudName, String token) {
		return authorizationDao.getTokenDetailsForToken(cloudId, token);
	}

	public OTPValidation getOTPForUniqueId(int cloudId, String uniqueId) {
		return authorizationDao.getOTPForUniqueId(cloudId, uniqueId);
	}
}
