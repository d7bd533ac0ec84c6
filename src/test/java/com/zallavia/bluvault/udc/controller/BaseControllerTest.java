/*
 * Checks the two guards that the file sharing controller runs before its guarded endpoints do any
 * work. The first is the token check, which answers 401 when it fails. The second is the mini
 * cloud check on a split path, which answers 403 when it fails. Both tests use the cloud, the
 * users and alice's token that the base class seeds.
 */
package com.zallavia.bluvault.udc.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallavia.pcbd.domain.User;
import com.zallavia.share.ShareTestBase;
import com.zallavia.share.controller.FileSharingController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The token and mini cloud checks that every guarded endpoint of the controller makes.
 */
class BaseControllerTest extends ShareTestBase {

	@Autowired
	private FileSharingController controller;

	@Test
	void performAuthorizationAcceptsOnlyTheTokensOwnUser() {
		// An unknown token is refused with 401. So is alice's token when the caller claims to be
		// bob. Each call gets a fresh response so that one call's status cannot hide another's.
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertFalse(controller.performAuthorization(CLOUD_ID, CLOUD, "unknown", response, null));
		assertEquals(401, response.getStatus());
		response = new MockHttpServletResponse();
		assertFalse(controller.performAuthorization(CLOUD_ID, CLOUD, "token-alice", response, "bob"));
		assertEquals(401, response.getStatus());

		assertTrue(controller.performAuthorization(CLOUD_ID, CLOUD, "token-alice", new MockHttpServletResponse(),
				"ALICE@acme.test"));
		User user = new User();
		assertTrue(controller.performAuthorization(CLOUD_ID, CLOUD, "token-alice", user,
				new MockHttpServletResponse(), "alice"));
		assertTrue(user.isSyncEnabled());
		assertTrue(controller.getAuthToken(CLOUD, CLOUD_ID, "", new MockHttpServletResponse(), "alice",
				"token-alice"));
	}

	@Test
	void miniCloudPathsNeedAccessToTheMiniCloud() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Splitting "/Projects/x" on "/" gives "", "Projects" and "x", and the second segment
		// names the seeded mini cloud. Only alice is mapped to that mini cloud, so bob gets 403.
		// "Docs" names no mini cloud, so bob passes there.
		assertFalse(controller.validateMiniCloudByName(response, CLOUD_ID, CLOUD, bob, "/Projects/x".split("/")));
		assertEquals(403, response.getStatus());
		assertTrue(controller.validateMiniCloudByName(new MockHttpServletResponse(), CLOUD_ID, CLOUD, alice,
				"/Projects/x".split("/")));
		assertTrue(controller.validateMiniCloudByName(new MockHttpServletResponse(), CLOUD_ID, CLOUD, bob,
				"/Docs/x".split("/")));
	}
}
