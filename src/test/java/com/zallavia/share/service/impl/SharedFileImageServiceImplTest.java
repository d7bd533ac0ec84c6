/*
 * Calls the share service implementation directly, since the expired licence keeps its endpoints
 * from reaching it over HTTP. Each test stores synced, backup or consolidated file records in the
 * seeded cloud, runs a share operation on them and reads Mongo back to check what changed. The
 * operations covered are link creation, updates with their audit entries, unsharing, sharing with
 * users inside and outside the cloud, and guest permissions. Also covered are the lookup of the
 * latest version of a file, mini cloud paths, two-way share policy, secret keys for mail and the
 * split of large reports across sheets.
 */
package com.zallavia.share.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import com.zallavia.paracloud.element.FileRevisionElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.SharedFileImageElement;
import com.zallavia.paracloud.element.UserGooglesecretkeyElement;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ExternalRestoreFileImage;
import com.zallavia.pcbd.domain.SharedFileImage;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UsersSharedFile;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.share.ShareTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Query;

/**
 * The share service's jobs as the controller's endpoints call them, behind the licence check.
 */
class SharedFileImageServiceImplTest extends ShareTestBase {

	/**
	 * 36,524.25 days in milliseconds. A share without enabled validity must expire at least this
	 * far after it was made.
	 */
	private static final long HUNDRED_YEARS = 3155695200000L;

	@Autowired
	private SharedFileImageServiceImpl service;

	/**
	 * Stores a present consolidated record for an owner's file. Organisation sharing links its
	 * recipients to this record's id.
	 */
	private ConsolidatedImage consolidated(String owner, String path, String fileName) {
		ConsolidatedImage image = new ConsolidatedImage();
		image.setCloudId(CLOUD_ID);
		image.setUserName(owner);
		image.setDevicePath(path);
		image.setFileName(fileName);
		image.setPresent(true);
		mongoTemplate.save(image);
		return image;
	}

	@Test
	void shareFileStoresKeysAndIsFoundShared() {
		BackUpImage folder = image("sync_alice", "alice", "", "Docs", true);
		BackUpImage file = image("sync_alice", "alice", "/Docs", "a.txt", false);
		long before = System.currentTimeMillis();

		SharedFileImageElement shared = service.shareFile(request("/Docs", "a.txt"));

		// The four generated keys are 11, 13, 17 and 19 characters long. The four-key lookup below
		// finds the share by them.
		assertEquals(11, shared.getKey12().length());
		assertEquals(13, shared.getKey14().length());
		assertEquals(17, shared.getKey18().length());
		assertEquals(19, shared.getKey20().length());
		assertTrue(shared.getValidUntil() >= before + HUNDRED_YEARS);
		SharedFileImageElement lookup = new SharedFileImageElement();
		lookup.setId(shared.getId());
		lookup.setCloudName(CLOUD);
		SharedFileImageElement found = service.isFileShared(lookup);
		assertEquals("a.txt", found.getFileName());
		assertEquals(shared.getKey20(), found.getKey20());
		assertTrue(found.isView());
		// Without an id, the share is found by cloud, device path and file name. A name that was
		// never shared gives null.
		SharedFileImageElement byPath = new SharedFileImageElement();
		byPath.setCloudName(CLOUD);
		byPath.setDevicePath("/Docs");
		byPath.setFileName("a.txt");
		assertEquals(shared.getId(), service.isFileShared(byPath).getId());
		byPath.setFileName("never.md");
		assertNull(service.isFileShared(byPath));
		assertEquals("/Docs", service.getSharedFileInfo(shared.getKey12(), shared.getKey14(),
				shared.getKey18(), shared.getKey20()).getDevicePath());

		assertTrue(service.markForSharing(cloud, "alice", "/Docs", "a.txt", true, "alice", false));
		// Setting the modified time to 777 updates the shared file and also the folder record
		// "Docs" under "", which is the parent of /Docs/a.txt.
		service.updateModifiedTimeForFileAndFolder(CLOUD_ID, shared, alice, 777L, null, CLOUD, false);
		BackUpImage marked = mongoTemplate.findById(file.getId(), BackUpImage.class, "sync_alice");
		assertEquals("alice", marked.getSharedBy());
		assertEquals(777L, marked.getLastServerModifiedTime());
		assertEquals(777L, mongoTemplate.findById(folder.getId(), BackUpImage.class, "sync_alice")
				.getLastServerModifiedTime());
	}

	@Test
	void shareWithEnabledValidityKeepsTheGivenExpiry() {
		SharedFileImageElement element = request("/Docs", "a.txt");
		element.setEnableValidity(true);
		element.setValidUntil(12345L);
		assertEquals(12345L, service.shareFile(element).getValidUntil());
	}

	@Test
	void shareBackupFileIsMarkedAndFound() {
		Device device = new Device();
		device.setCloudId(CLOUD_ID);
		device.setUserName("alice");
		device.setDeviceUUID("uuid-1");
		device.setDeviceName("laptop");
		mongoTemplate.save(device);
		BackUpImage backup = new BackUpImage();
		backup.setCloudId(CLOUD_ID);
		backup.setUserName("alice");
		backup.setDeviceUUID("uuid-1");
		backup.setDevicePath("/C/docs");
		backup.setFileName("b.txt");
		backup.setPresent(true);
		backup.setStatus("ADDED");
		mongoTemplate.save(backup);

		// The backup lookup takes the record id and the device UUID that the backup was made from.
		BackUpImage image = service.getBackupImageFileForBackupID(CLOUD_ID, backup.getId().toString(), "uuid-1");
		SharedFileImageElement element = request("/C/docs", "b.txt");
		element.setDeviceUUID("uuid-1");
		element.setUserShareList(List.of("bob", "carol"));
		SharedFileImageElement shared = service.shareFileForBackup(element, "backup");
		assertEquals("alice", shared.getUserName());
		// Sharing with a user list of bob and carol is expected to leave exactly one share record
		// under bob's name.
		assertEquals(1, mongoTemplate.count(query(where("userName").is("bob")), SharedFileImage.class));
		assertTrue(service.markForSharingForBackup(CLOUD_ID, "alice", CLOUD, true, "alice", image));

		assertEquals("alice", mongoTemplate.findById(backup.getId(), BackUpImage.class).getSharedBy());
		SharedFileImage stored = mongoTemplate.findOne(query(where("fileName").is("b.txt")), SharedFileImage.class);
		SharedFileImageElement lookup = new SharedFileImageElement();
		lookup.setId(stored.getId().toString());
		lookup.setCloudName(CLOUD);
		assertEquals("uuid-1", service.isFileSharedForBackup(lookup).getDeviceUUID());
		assertTrue(service.getSharedFileInfo(shared.getKey12(), shared.getKey14(), shared.getKey18(),
				shared.getKey20()).isBackup());
		List<SharedFileImageElement> mine = service.getAllMyBackupSharedFiles(CLOUD_ID, CLOUD, "alice");
		assertEquals(1, mine.size());
		// The device name comes from the Device record that matches the backup's UUID.
		assertEquals("laptop", mine.get(0).getDeviceName());
	}

	@Test
	void updateSharedFileChangesSettingsAndAuditsTheChange() {
		SharedFileImageElement shared = service.shareFile(request("/Docs", "a.txt"));
		SharedFileImageElement update = request("/Docs", "a.txt");
		update.setDownload(true);
		update.setValidUntil(99L);
		// An update found by path overwrites the download flag and the expiry of the stored share.
		service.updateSharedFile(update);
		SharedFileImage stored = mongoTemplate.findById(new ObjectId(shared.getId()), SharedFileImage.class);
		assertTrue(stored.isDownload());
		assertEquals(99L, stored.getValidUntil());

		SharedFileImageElement existing = service.isFileShared(shared);
		SharedFileImageElement changed = request("/Docs", "a.txt");
		changed.setDownload(false);
		changed.setEnableValidity(true);
		// 86400000 ms times 400 is an expiry 400 days after the epoch.
		changed.setValidUntil(86400000L * 400);
		// updateSharedFileNew compares the existing settings with the new ones and writes one
		// audit entry for the cloud. The entry names each changed field with its old and new
		// value.
		SharedFileImageElement result = service.updateSharedFileNew(existing, changed);

		assertEquals(86400000L * 400, result.getValidUntil());
		AuditHistory audit = mongoTemplate.findAll(AuditHistory.class).get(0);
		assertEquals(CLOUD_ID, audit.getCloudId());
		assertEquals(CLOUD, audit.getCloudName());
		String action = audit.getAction();
		assertTrue(action.contains("modified shared details for file a.txt. The changed fields are"), action);
		assertTrue(action.contains("( Enable Download (with View)  values \"Enabled\" => \"Disabled\")"), action);
		assertTrue(action.contains("(Valid Till values"), action);
	}

	@Test
	void unshareRemovesTheShareAndItsRecipients() {
		SharedFileImageElement shared = service.shareFile(request("/Docs", "a.txt"));
		service.shareFileForOrg(cloud, List.of("bob@acme.test"), service.getSharedFileImage(shared, ""));
		// Unsharing removes the share and the recipient links made for it. A second unshare finds
		// nothing and answers false.
		assertTrue(service.unShareFile(CLOUD_ID, shared));
		assertEquals(0, mongoTemplate.count(new Query(), SharedFileImage.class));
		assertEquals(0, mongoTemplate.count(new Query(), UsersSharedFile.class));
		assertFalse(service.unShareFile(CLOUD_ID, shared));

		SharedFileImageElement backup = request("/C/docs", "b.txt");
		backup.setDeviceUUID("uuid-1");
		service.shareFileForBackup(backup, "backup");
		assertTrue(service.unShareBackupFile(backup));
		assertFalse(service.unShareBackupFile(backup));
	}

	@Test
	void shareWithinOrganisationAndByMailLinksRecipients() {
		ConsolidatedImage image = consolidated("alice", "/Docs", "a.txt");
		SharedFileImageElement shared = service.shareFile(request("/Docs", "a.txt"));
		// With two-way share enabled, an address that matches no user gets a guest account. The
		// account carries the share's password hash.
		shared.setTwoWayShareEnabled(true);
		shared.setPasswordHash("hash");
		shared.setUserShareList(new ArrayList<>(List.of("bob@acme.test", "guest@outside.test")));

		assertTrue(service.markForSharing(cloud, "alice", shared, true, false, "alice", false));

		User guest = mongoTemplate.findOne(query(where("userName").is("guest@outside.test")), User.class);
		assertTrue(guest.isGuest());
		assertEquals("hash", guest.getPasswdHash());
		// Both addresses in the share list are linked to the consolidated record, and that record
		// gets a share time.
		assertEquals(2, service.getAllUsersSharedFile(CLOUD_ID, image.getId()).size());
		assertNotNull(mongoTemplate.findById(image.getId(), ConsolidatedImage.class).getSharedTimeStamp());

		SharedFileImage sharedFileImage = service.getSharedFileImage(shared, "");
		service.shareFileForOrg(cloud, List.of("bob@acme.test", "nobody@acme.test"), sharedFileImage);
		assertEquals(1, service.getAllUsersSharedFile(CLOUD_ID, sharedFileImage.getId()).size());
		// Each call appends an address to the comma-separated mail list. The download link keeps
		// the value from the last call.
		service.updateSharedFileImageTOMailList(shared, "", "x@outside.test", "http://link");
		service.updateSharedFileImageTOMailList(shared, "", "y@outside.test", "http://link2");
		SharedFileImage stored = mongoTemplate.findById(sharedFileImage.getId(), SharedFileImage.class);
		assertEquals("x@outside.test,y@outside.test", stored.getToEmailList());
		assertEquals("http://link2", stored.getDownloadLink());
	}

	@Test
	void withoutTwoWayShareUnknownEmailsGetNoAccount() {
		consolidated("alice", "/Docs", "a.txt");
		SharedFileImageElement shared = service.shareFile(request("/Docs", "a.txt"));
		shared.setUserShareList(List.of("guest@outside.test"));
		assertTrue(service.markForSharing(cloud, "alice", shared, true, false, "alice", false));
		assertNull(mongoTemplate.findOne(query(where("userName").is("guest@outside.test")), User.class));
		// Sharing a file with no consolidated record answers false.
		assertFalse(service.markForSharing(cloud, "alice", request("/Docs", "missing.txt"), true, false, "alice",
				false));
	}

	@Test
	void guestMayShareWithTheOwnersOfFilesSharedWithIt() {
		consolidated("alice", "/Docs", "a.txt");
		SharedFileImageElement shared = service.shareFile(request("/Docs", "a.txt"));
		shared.setTwoWayShareEnabled(true);
		shared.setUserShareList(List.of("guest@outside.test"));
		service.markForSharing(cloud, "alice", shared, true, false, "alice", false);

		// A guest may share only with the owners of files shared with it, which here means alice's
		// mail. A user with nothing shared gets an empty list.
		assertEquals(List.of("alice@acme.test"), service.getUsersAllowedForSharing(CLOUD_ID, "guest@outside.test"));
		assertTrue(service.getUsersAllowedForSharing(CLOUD_ID, "bob").isEmpty());
	}

	@Test
	void sharedImageIdsResolveToTheirLatestPresentFile() {
		BackUpImage older = image("sync_alice", "alice", "/Docs", "a.txt", false);
		BackUpImage restored = image("sync_alice", "alice", "/Docs", "a.txt", false);
		// The second record for the same path is marked RESTORED. The lookup below returns the
		// first record's id, not this one.
		restored.setStatus("RESTORED");
		mongoTemplate.save(restored, "sync_alice");

		BackUpImage byId = service.getBackUpImageForSharedFile(CLOUD_ID, older.getId(), "sync_alice");
		assertEquals("a.txt", byId.getFileName());
		FileRevisionElement revision = service.validateResourceFile(CLOUD_ID, "alice", CLOUD, "a.txt", "/Docs");
		assertEquals(older.getId().toString(), revision.getBackupId());
		// The size comes back as the string "42", taken from the record that image() stored.
		assertEquals("42", revision.getSize());
		assertNull(service.validateResourceFile(CLOUD_ID, "alice", CLOUD, "gone.txt", "/Docs"));
	}

	@Test
	void pathsWhoseSecondSegmentNamesAMiniCloudAreLookedUpInIt() {
		// "/Projects" splits to "" and "Projects", and the second segment names the mini cloud
		// mapped to "sync_projects". The file is therefore found there with bob as owner, although
		// alice asks. "/Other" names no mini cloud, and the path is not found.
		image("sync_projects", "bob", "/Projects", "plan.txt", false);
		FileRevisionElement revision = service.validateResourceFile(CLOUD_ID, "alice", CLOUD, "plan.txt",
				"/Projects");
		assertEquals("bob", revision.getFileUserOwner());
		assertNull(service.validateResourceFile(CLOUD_ID, "alice", CLOUD, "plan.txt", "/Other"));
	}

	@Test
	void otherPublicCalls() {
		// External shares are stored as ExternalRestoreFileImage records with their own
		// 19-character key20.
		SharedFileImageElement external = service.shareExternalFile(request("/Docs", "x.txt"));
		assertEquals(19, external.getKey20().length());
		assertEquals(1, mongoTemplate.count(query(where("key20").is(external.getKey20())),
				ExternalRestoreFileImage.class));

		// A null mini cloud list gives null. A list that names only another mini cloud gives one
		// of the two shares, and an empty list gives both.
		assertNull(service.getAllSharedFiles(CLOUD, "alice", null));
		SharedFileImageElement inMiniCloud = request("/Projects", "p.txt");
		inMiniCloud.setMiniCloudName("Projects");
		inMiniCloud.setLinkExpiryAlertsEnabled(true);
		service.shareFile(inMiniCloud);
		service.shareFile(request("/Docs", "a.txt"));
		MiniCloudElement other = new MiniCloudElement();
		other.setMiniCloudName("Other");
		assertEquals(1, service.getAllSharedFiles(CLOUD, "alice", List.of(other)).size());
		assertEquals(2, service.getAllSharedFiles(CLOUD, "alice", new ArrayList<>()).size());
		assertEquals(2, service.getAllSharedFileImages(CLOUD).size());
		// Only p.txt was shared with link expiry alerts, so it is the first share returned by the
		// expiry lookup.
		assertEquals("p.txt", service.getAllSharedFilesWithLinkExpiry().get(0).getFileName());

		// The file names and paths are taken pairwise, so this removes only /Docs/a.txt.
		service.unShareFileList(CLOUD, List.of("a.txt"), List.of("/Docs"));
		List<SharedFileImage> left = service.getAllSharedFileImages(CLOUD);
		assertEquals(List.of("p.txt"), left.stream().map(SharedFileImage::getFileName).toList());
		service.shareFileForOrg(cloud, List.of("bob@acme.test"), left.get(0));
		List<ObjectId> ids = List.of(left.get(0).getId());
		// Recipient links are deleted by share id, then the shares themselves. The assertions
		// check that neither is left.
		service.deleteUsersSharedFilesBySharedFileImageIds(CLOUD_ID, ids);
		service.deleteSharedFileImages(ids);
		assertTrue(service.getAllSharedFileImages(CLOUD).isEmpty());
		assertEquals(0, mongoTemplate.count(new Query(), UsersSharedFile.class));
	}

	@Test
	void twoWayShareFollowsTheUsersSyncPolicy() {
		SyncPolicy policy = new SyncPolicy();
		policy.setCloudId(CLOUD_ID);
		policy.setPolicyName("Open");
		policy.setTwoWayShareEnabled(true);
		mongoTemplate.save(policy);
		alice.setSyncPolicyName("Open");
		mongoTemplate.save(alice);

		// The answer follows the user's named policy. bob has no policy and nobody has no account,
		// and both give false.
		assertTrue(service.isTwoWayShareEnabledInPolicyForUser(CLOUD_ID, "alice"));
		assertFalse(service.isTwoWayShareEnabledInPolicyForUser(CLOUD_ID, "bob"));
		assertFalse(service.isTwoWayShareEnabledInPolicyForUser(CLOUD_ID, "nobody"));
	}

	@Test
	void secretKeysGoToEachMatchingRecipientAndTheOwnerLast() {
		bob.setGoogleSecretKey("BOBKEY");
		mongoTemplate.save(bob);
		alice.setGoogleSecretKey("ALICEKEY");
		mongoTemplate.save(alice);

		List<UserGooglesecretkeyElement> keys = service.getSecretKeyForMail(CLOUD_ID, "bob@acme.test,x@y.test",
				"alice");

		assertEquals(Arrays.asList("bob@acme.test", "alice@acme.test"),
				keys.stream().map(UserGooglesecretkeyElement::getMailId).toList());
		assertEquals("BOBKEY", keys.get(0).getGoogleSecretKey());
		assertEquals("ALICEKEY", keys.get(1).getGoogleSecretKey());
	}

	@Test
	void reportRowsPastTheSheetLimitGoToANewSheet() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("alice");
		List<List> rows = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			rows.add(List.of("alice", "date", "action " + i));
		}

		// Writing starts at row 64999. The first row stays on the given sheet and the other two go
		// to a new sheet named "alice-1" at rows 2 and 3, with row 1 left empty. The returned
		// rowNum of "4" is the next row to write on that sheet.
		java.util.Map<String, String> result = service.createExcelFile(rows, workbook, 64999, sheet, "alice");

		assertEquals("alice-1", result.get("workSheet"));
		assertEquals("4", result.get("rowNum"));
		assertEquals("action 0", sheet.getRow(64999).getCell(2).getStringCellValue());
		assertEquals("action 2", workbook.getSheet("alice-1").getRow(3).getCell(2).getStringCellValue());
		assertNull(workbook.getSheet("alice-1").getRow(1));
	}
}
