/*
 * Looks up one Azure AD user per call by sending a GET to the configured Graph users endpoint with
 * the URL-encoded name appended, then maps the JSON body onto an AADUserElement. The Cloud
 * overload takes only the cloud's id and delegates, and the id is used for logging alone.
 */
package com.zallavia.bluvault.udc.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallavia.paracloud.element.AADUserElement;
import com.zallavia.pcbd.domain.Cloud;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Reads users from Azure AD through the Graph users endpoint (aad.graph-url). */
@Service
public class AADManagementService {

	private static Logger logger = LogManager.getLogger(AADManagementService.class);

	// userPrincipalName, mail and the extension attribute productType; other user fields are ignored
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final HttpClient httpClient = HttpClient.newHttpClient();

	@Value("${aad.graph-url}")
	private String graphUrl;

	/** The user whose principal name or mail is userName, or null when the directory has none. */
	public AADUserElement getAADUsersFromUserName(int cloudId, String userName) {
		HttpRequest request = HttpRequest.newBuilder(
				URI.create(graphUrl + "/users/" + URLEncoder.encode(userName, StandardCharsets.UTF_8))).GET().build();
		// join blocks until the response arrives and rethrows a transport failure wrapped in a
		// CompletionException.
		HttpResponse<String> response = httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString()).join();
		logger.debug("cloud " + cloudId + " AAD lookup of " + userName + ": " + response.statusCode());
		if (response.statusCode() == 404) {
			return null;
		}
		// Any status other than 200 and 404 is thrown as an error rather than returned as an
		// absent user, so a caller cannot mistake a failed lookup for null.
		if (response.statusCode() != 200) {
			throw new IllegalStateException("AAD lookup of " + userName + " failed: " + response.statusCode());
		}
		try {
			return MAPPER.readValue(response.body(), AADUserElement.class);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	public AADUserElement getAADUserFromUserName(Cloud cloud, String userPrincipalName) {
		return getAADUsersFromUserName(cloud.getCloudId(), userPrincipalName);
	}
}
