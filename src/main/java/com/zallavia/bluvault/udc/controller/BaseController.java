package com.zallavia.bluvault.udc.controller;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.helper.element.ErrorElement;
import com.zallavia.pcbd.dao.MiniCloudDao;
import com.zallavia.pcbd.dao.UserMiniCloudMappingDao;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;

/**
 * Licence, token and mini cloud checks and the response helpers shared by the controllers.
 */
public abstract class BaseController {
	private static Logger logger = LogManager.getLogger(BaseController.class);

	@Autowired
	protected AuthorizationService authorizationService;

	@Autowired
	private MiniCloudDao miniCloudDao;

	@Autowired
	private UserMiniCloudMappingDao userMiniCloudMappingDao;

	/** False with 404 when there is no such cloud, with 402 when its licence has expired. */
	protected boolean checkLicense(CloudLicenseTo cl, HttpServletResponse response) {
		if (cl == null || cl.getCloud() == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return false;
		}
		if (!cl.isValid()) {
			logger.error("licence expired for cloud " + cl.getCloud().getCloudName());
			response.setStatus(HttpStatus.PAYMENT_REQUIRED.value());
			return false;
		}
		return true;
	}

	protected boolean performAuthorization(int cloudId, String cloudName, String token,
			HttpServletResponse response, String userName) {
		return getAuthorizedUser(cloudId, cloudName, token, response, userName) != null;
	}

	/** Authorizes as above and copies the token's user into the given one. */
	protected boolean performAuthorization(int cloudId, String cloudName, String token, User user,
			HttpServletResponse response, String userName) {
		User tokenUser = getAuthorizedUser(cloudId, cloudName, token, response, userName);
		if (tokenUser == null) {
			return false;
		}
		BeanUtils.copyProperties(tokenUser, user);
		return true;
	}

	/** Authorizes the app token; the Azure AD token is checked the same way when there is no app token. */
	protected boolean getAuthToken(String cloudName, int cloudId, String token, HttpServletResponse response,
			String userName, String azrToken) {
		String checkedToken = StringUtils.isEmpty(token) ? azrToken : token;
		return performAuthorization(cloudId, cloudName, checkedToken, response, userName);
	}

	/**
	 * The user of a known token, which must belong to userName (user name or email, ignoring case)
	 * when one is given; else null with 401.
	 */
	private User getAuthorizedUser(int cloudId, String cloudName, String token, HttpServletResponse response,
			String userName) {
		AuthorizationTokens tokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName, token);
		User user = tokens == null ? null : tokens.getUser();
		if (user == null || (StringUtils.isNotEmpty(userName) && !userName.equalsIgnoreCase(user.getUserName())
				&& !userName.equalsIgnoreCase(user.getEmailId()))) {
			response.setStatus(HttpStatus.UNAUTHORIZED.value());
			return null;
		}
		return user;
	}

	/**
	 * params is a device path split at "/": when params[1] names a mini cloud, the user must have
	 * been given access to it; else false with 403.
	 */
	protected boolean validateMiniCloudByName(HttpServletResponse response, int cloudId, String cloudName,
			User user, String[] params) {
		if (params == null || params.length < 2) {
			return true;
		}
		MiniCloud miniCloud = miniCloudDao.getMiniCloudByName(cloudId, cloudName, params[1]);
		if (miniCloud == null) {
			return true;
		}
		boolean allowed = user != null && userMiniCloudMappingDao
				.getUserMiniCloudMappings(cloudId, miniCloud.getMiniCloudName()).stream()
				.anyMatch(mapping -> StringUtils.equalsIgnoreCase(mapping.getUserName(), user.getUserName()));
		if (!allowed) {
			response.setStatus(HttpStatus.FORBIDDEN.value());
		}
		return allowed;
	}

	protected ErrorElement createErrorElement(String errorCode, String errorMessage) {
		ErrorElement errorElement = new ErrorElement();
		errorElement.setErrorCode(errorCode);
		errorElement.setErrorMessage(errorMessage);
		return errorElement;
	}

	protected String encodeBase64UTFString(String value) {
		return value == null ? null : Base64.encodeBase64String(value.getBytes(StandardCharsets.UTF_8));
	}

	/** Paging facts of a page; uri is the request's with its query parameters. */
	protected Object getMetadataElement(int pageSize, int pageNumber, long totalRecords, String requestURI,
			Map<String, String[]> params) {
		StringBuilder uri = new StringBuilder(requestURI);
		char separator = '?';
		if (params != null) {
			for (Map.Entry<String, String[]> param : params.entrySet()) {
				for (String value : param.getValue()) {
					uri.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
							.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
					separator = '&';
				}
			}
		}
		Map<String, Object> metadata = new LinkedHashMap<>();
		metadata.put("pageSize", pageSize);
		metadata.put("pageNumber", pageNumber);
		metadata.put("totalRecords", totalRecords);
		metadata.put("totalPages", pageSize > 0 ? (totalRecords + pageSize - 1) / pageSize : 0);
		metadata.put("uri", uri.toString());
		return metadata;
	}

	protected Object toJSON(int status) {
		return toJSON(status, null, null);
	}

	protected Object toJSON(int status, Object metadata, Object data) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("status", status);
		json.put("metadata", metadata);
		json.put("data", data);
		return json;
	}
}
