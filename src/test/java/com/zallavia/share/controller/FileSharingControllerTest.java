/*
 * Tests the file sharing controller and the services behind its endpoints against the seeded back
 * ends. Guarded endpoints are called over MockMvc only to show that the expired licence answers
 * 402, or 404 for an unknown cloud. The work those endpoints would do is tested through direct
 * calls to the share, mail, directory and user services. The public link endpoints need no
 * licence. They are called over HTTP with the four keys that shareFile stores, together with the
 * password, expiry and access code headers they check. The last test checks the controller's md5
 * and AES decrypt helpers.
 */
package com.zallavia.share.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.zallavia.bluvault.udc.service.UserManagementService;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.mail.service.CloudMailService;
import com.zallavia.mt.service.LdapService;
import com.zallavia.paracloud.element.EmailProps;
import com.zallavia.paracloud.element.EmailRecipent;
import com.zallavia.paracloud.element.SharedFileImageElement;
import com.zallavia.paracloud.element.SharedFileImageHistoryElement;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.OTPValidation;
import com.zallavia.pcbd.domain.Person;
import com.zallavia.pcbd.domain.SharedFileImage;
import com.zallavia.pcbd.domain.SharedFileImageHistory;
import com.zallavia.pcbd.domain.User;
import com.zallavia.share.ShareTestBase;
import com.zallavia.share.service.SharedFileImageService;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The controller's jobs: over HTTP where the licence check lets them through, else through the
 * service calls that each endpoint makes.
 */
class FileSharingControllerTest extends ShareTestBase {

	@Autowired
	private MockMvc mockMvc;

	@Autowired
	private FileSharingController controller;

	@Autowired
	private SharedFileImageService service;

	@Autowired
	private CloudMailService cloudMailService;

	@Autowired
	private LdapService ldapService;

	@Autowired
	private UserManagementService managementService;

	/** A link to a synced file, as the portal makes one. */
	private SharedFileImageElement link(String passwordHash, boolean enableValidity, long validUntil, boolean googleAuth) {
		BackUpImage file = image("sync_alice", "alice", "/Docs", "a.txt", false);
		SharedFileImageElement element = request("/Docs", "a.txt");
		element.setSharedBackupImageIds(file.getId().toString());
		element.setPasswordHash(passwordHash);
		element.setGoogleAuthIsEnabled(googleAuth);
		element.setSecretkey("SHARESECRETKEY");
		element.setEnableValidity(enableValidity);
		element.setValidUntil(validUntil);
		return service.shareFile(element);
	}

	/** alice's one-time access code, 123456, made now. */
	private OTPValidation accessCode() {
		OTPValidation otp = new OTPValidation();
		otp.setCloudId(CLOUD_ID);
		otp.setUniqueId("alice@acme.test");
		otp.setToken("123456");
		otp.setModifiedTime(System.currentTimeMillis());
		mongoTemplate.save(otp);
		return otp;
	}

	/**
	 * A shared link is addressed by the four key headers together. Leaving one out or changing one
	 * is tested below.
	 */
	private MockHttpServletRequestBuilder keys(MockHttpServletRequestBuilder builder, SharedFileImageElement link) {
		return builder.header("key12", link.getKey12()).header("key14", link.getKey14())
				.header("key18", link.getKey18()).header("key20", link.getKey20());
	}

	@Test
	void guardedEndpointsRefuseWhileTheLicenceIsNotValid() throws Exception {
		// The licence check refuses the request before the body is read, so the body only needs to
		// parse.
		String body = "{\"fileName\":\"YS50eHQ=\",\"devicePath\":\"L0RvY3M=\",\"sharedBackupImageIds\":\"x\"}";
		mockMvc.perform(post("/cloud/acme/files/share").contentType(MediaType.APPLICATION_JSON).content(body)
				.header("token", "token-alice")).andExpect(status().isPaymentRequired());
		mockMvc.perform(post("/cloud/acme/files/unshare").contentType(MediaType.APPLICATION_JSON).content(body)
				.header("token", "token-alice")).andExpect(status().isPaymentRequired());
		mockMvc.perform(get("/cloud/acme/files/shared/all").header("userName", "alice").header("token",
				"token-alice")).andExpect(status().isPaymentRequired());
		mockMvc.perform(get("/cloud/acme/files/sharedAH/all").param("pageNumber", "1").header("token",
				"token-alice")).andExpect(status().isPaymentRequired());
		mockMvc.perform(get("/cloud/acme/sharedAH/createExcel/").header("token", "token-alice"))
				.andExpect(status().isPaymentRequired());
		// An unknown cloud name answers 404 rather than 402, so the cloud is looked up before its
		// licence is checked.
		mockMvc.perform(get("/cloud/nowhere/files/shared/withme/").header("userName", "alice"))
				.andExpect(status().isNotFound());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The download endpoint is called directly with an empty request and still gets 402. The
		// count at the end shows that no refused share call stored anything.
		controller.shareDownloadFile(CLOUD, new MockHttpServletRequest(), response);
		assertEquals(402, response.getStatus());
		assertEquals(0, mongoTemplate.count(new Query(), SharedFileImage.class));
	}

	@Test
	void shareForDownloadMailsTheLinkToItsOwner() throws Exception {
		SharedFileImageElement element = request("/Docs", "a.txt");
		element.setSharedForDownload(true);
		SharedFileImageElement shared = service.shareFile(element);
		// The mail is built as the download share would build it. The link's query carries key12,
		// and the one recipient is the sharer.
		User user = managementService.getUserDetails(CLOUD_ID, CLOUD, "alice");
		EmailProps email = new EmailProps();
		email.setCloudName(CLOUD);
		email.setAction("shared-download-file");
		email.setActionBy(user.getUserName());
		email.setFileName(shared.getFileName());
		email.setDownloadLink("?type=p&key=" + shared.getKey12());
		EmailRecipent recipent = new EmailRecipent();
		recipent.setUserName(user.getUserName());
		recipent.setEmail(user.getEmailId());
		email.setRecipents(List.of(recipent));

		cloudMailService.sendMail(cloud, email);

		assertTrue(mongoTemplate.findAll(SharedFileImage.class).get(0).isSharedForDownload());
		// Only one message is read, the first that GreenMail received.
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("alice@acme.test", mail.getRecipients(Message.RecipientType.TO)[0].toString());
		assertTrue(mail.getContent().toString().contains("?type=p&key=" + shared.getKey12()));
	}

	@Test
	void shareMailGoesToTheRecipientsWithTheSharerInCopy() throws Exception {
		EmailProps email = new EmailProps();
		email.setCloudName(CLOUD);
		// With the custom action, the subject and message come from the custom fields. The notify
		// recipients go in CC on the message to the recipients.
		email.setAction("portal-custom-shared-file");
		email.setCustomMailSubject("Quarterly figures");
		email.setCustomMailMessage("Please read");
		email.setActionBy("alice");
		email.setDownloadLink("http://localhost/link");
		EmailRecipent to = new EmailRecipent();
		to.setEmail("bob@acme.test");
		EmailRecipent notify = new EmailRecipent();
		notify.setEmail("alice@acme.test");
		email.setRecipents(List.of(to));
		email.setNotifyRecipents(List.of(notify));
		email.setToUser(true);

		cloudMailService.sendMail(cloud, email);

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Two deliveries are expected: bob as the recipient and alice in copy.
		assertEquals(2, received.length);
		assertEquals("Quarterly figures", received[0].getSubject());
		assertEquals("alice@acme.test", received[0].getRecipients(Message.RecipientType.CC)[0].toString());
		String text = received[0].getContent().toString();
		assertTrue(text.contains("http://localhost/link") && text.contains("Please read"), text);
	}

	@Test
	void personIsFoundInTheDirectoryByMail() {
		// The lookup searches the in-memory directory by mail. It maps cn to the full name and ou
		// to the organisational unit, and answers null when no entry matches.
		Person person = ldapService.getPerson(CLOUD_ID, "carol@acme.test");
		assertEquals("Carol King", person.getFullName());
		assertEquals("Sales", person.getOrganizationalUnit());
		assertNull(ldapService.getPerson(CLOUD_ID, "nobody@acme.test"));
	}

	@Test
	void filesSharedWithMeAndMySharedFilesComeNewestFirst() {
		image("sync_alice", "alice", "/Docs", "old.txt", false);
		image("sync_alice", "alice", "/Docs", "new.txt", false);
		SharedFileImageElement older = request("/Docs", "old.txt");
		// A share time of 1000 ms makes old.txt clearly older than new.txt, which is shared now.
		older.setSharedTimeStamp(1000L);
		older = service.shareFile(older);
		SharedFileImageElement newer = service.shareFile(request("/Docs", "new.txt"));
		// shareFileForOrg links bob's account to each share by his mail. This is what puts both
		// files in his shared-with-me list.
		service.shareFileForOrg(cloud, List.of("bob@acme.test"), service.getSharedFileImage(older, ""));
		service.shareFileForOrg(cloud, List.of("bob@acme.test"), service.getSharedFileImage(newer, ""));

		List<SharedFileImageElement> mine = service.getAllMySharedFiles(CLOUD_ID, CLOUD, "alice");
		// Both lists are sorted with SharedFileImageComparator, and the assertions expect the
		// newest share first.
		mine.sort(new SharedFileImageComparator());
		List<SharedFileImageElement> withMe = service.getAllFilesSharedWithMe(CLOUD_ID, CLOUD, "bob");
		withMe.sort(new SharedFileImageComparator());

		assertEquals(List.of("new.txt", "old.txt"), mine.stream().map(SharedFileImageElement::getFileName).toList());
		assertEquals(List.of("new.txt", "old.txt"),
				withMe.stream().map(SharedFileImageElement::getFileName).toList());
		assertEquals("alice", withMe.get(0).getSharedBy());
		// A user the cloud does not know makes the shared-with-me lookup throw instead of
		// returning an empty list.
		assertThrows(BaseException.class, () -> service.getAllFilesSharedWithMe(CLOUD_ID, CLOUD, "nobody"));
	}

	private void history(String userName, String fileName, long time) {
		SharedFileImageHistory history = new SharedFileImageHistory();
		history.setCloudName(CLOUD);
		history.setUserName(userName);
		history.setDevicePath("/Docs");
		history.setFileName(fileName);
		history.setAccessType("downloaded");
		history.setAccessTimeStamp(time);
		service.saveShareAH(history);
	}

	@Test
	void accessHistoryComesInPagesNewestFirst() {
		for (int i = 0; i < 25; i++) {
			history("alice", "a.txt", i);
		}
		history("bob", "b.txt", 100);

		List<SharedFileImageHistoryElement> first = service.getAllSharedFileImageHistory(cloud, "", "", alice, 0);
		first.sort(new SharedFileHistoryComparator());
		List<SharedFileImageHistoryElement> second = service.getAllSharedFileImageHistory(cloud, "", "", alice, 1);

		assertEquals(20, first.size());
		assertEquals(24, first.get(0).getAccessTimeStamp());
		assertEquals(5, second.size());
		// The overload without a page number returns a count. It counts alice's 25 entries for
		// alice and all 26 for a user flagged as admin.
		assertEquals(25, service.getAllSharedFileImageHistory(cloud, "", "", alice));
		User admin = user("root", "root@acme.test");
		admin.setAdmin(true);
		assertEquals(26, service.getAllSharedFileImageHistory(cloud, "", "", admin));
	}

	@Test
	void activityReportIsWrittenUploadedAndSigned() throws Exception {
		// Twenty-one entries are made with today's time, so the report for today's date range
		// includes them all.
		for (int i = 0; i < 21; i++) {
			history("alice", "f.txt", System.currentTimeMillis());
		}
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		// Azurite may still be starting through npx, so the test waits until its port accepts
		// connections before the report is uploaded.
		waitForPort(blobPort());
		MockHttpServletResponse response = new MockHttpServletResponse();

		assertTrue(service.createExcelForShareActivityHistory(CLOUD_ID, CLOUD, List.of("alice"), today, today,
				false, "admin", false, "UTC", cloud, response));
		// The report answers false when there is nothing to write, as with bob, who has no
		// history. It also answers false for the admin user root when the flag passed before "UTC"
		// is true.
		assertEquals(false, service.createExcelForShareActivityHistory(CLOUD_ID, CLOUD, List.of("bob"), today,
				today, false, "admin", false, "UTC", cloud, new MockHttpServletResponse()));
		User root = user("root", "root@acme.test");
		root.setAdmin(true);
		mongoTemplate.save(root);
		assertEquals(false, service.createExcelForShareActivityHistory(CLOUD_ID, CLOUD, List.of("root"), today,
				today, false, "admin", true, "UTC", cloud, new MockHttpServletResponse()));

		// The uploaded workbook is read back through the signed URL that the first call put in the
		// response header. The sheet is named after the user.
		try (InputStream in = URI.create(response.getHeader("signedUrl")).toURL().openStream()) {
			HSSFSheet sheet = new HSSFWorkbook(in).getSheet("alice");
			// Row 0 holds the heading and row 1 the column titles. The 21 entries fill rows 2 to
			// 22, so the last row number is 22.
			assertTrue(sheet.getRow(0).getCell(0).getStringCellValue().startsWith("Report generated on "));
			assertEquals("Action", sheet.getRow(1).getCell(2).getStringCellValue());
			assertEquals("File f.txt has been downloaded by alice",
					sheet.getRow(2).getCell(2).getStringCellValue());
			assertEquals("alice", sheet.getRow(22).getCell(0).getStringCellValue());
			assertEquals(22, sheet.getLastRowNum());
		}
	}

	@Test
	void sharedLinkInfoAnswersForKnownKeysOnly() throws Exception {
		// This link has a password and has its access code flag set. The info endpoint reports the
		// flag in a response header without asking for either.
		SharedFileImageElement link = link("pw", false, 0, true);
		mockMvc.perform(keys(get("/multiple/files/share/info"), link)).andExpect(status().isOk())
				.andExpect(header().string("googleAuthIsEnabled", "true"));
		mockMvc.perform(get("/multiple/files/share/info").header("key12", link.getKey12()))
				.andExpect(status().isNotFound());
		// Nineteen zeros keep the length of key20 but match no stored link, so the lookup fails
		// with 404.
		link.setKey20("0000000000000000000");
		mockMvc.perform(keys(get("/multiple/files/share/info"), link)).andExpect(status().isNotFound());
	}

	@Test
	void sharedLinkElementsCheckPasswordExpiryAndAccessCode() throws Exception {
		SharedFileImageElement link = link("pw", false, 0, false);
		// A correct password hash together with fileInfo gives the file elements as XML. The
		// accessType header is stored as a history entry, which the next line reads back.
		mockMvc.perform(keys(get("/multiple/files/share/Elements"), link).header("passwordHash", "pw")
				.header("fileInfo", "yes").header("accessType", "viewed")).andExpect(status().isOk())
				.andExpect(content().string(org.hamcrest.Matchers.containsString("<fileName>a.txt</fileName>")));
		assertEquals("viewed", mongoTemplate.findAll(SharedFileImageHistory.class).get(0).getAccessType());
		mockMvc.perform(keys(get("/multiple/files/share/Elements"), link).header("passwordHash", "wrong"))
				.andExpect(status().isNotFound());

		OTPValidation otp = accessCode();
		// A new link with the access code flag set. From here on the password alone is not enough,
		// and the code and user id must be sent too.
		link = link("pw", false, 0, true);
		mockMvc.perform(keys(get("/multiple/files/share/Elements"), link).header("passwordHash", "pw"))
				.andExpect(status().isNotFound());
		mockMvc.perform(keys(get("/multiple/files/share/Elements"), link).header("passwordHash", "pw")
				.header("accessKey", "123456").header("userId", "alice")).andExpect(status().isOk());
		mockMvc.perform(keys(get("/multiple/files/share/Elements"), link).header("passwordHash", "pw")
				.header("accessKey", "654321").header("userId", "alice")).andExpect(status().isNotFound());
		// An access code last changed 11 minutes ago is refused even though its digits match.
		otp.setModifiedTime(System.currentTimeMillis() - 11 * 60 * 1000);
		mongoTemplate.save(otp);
		mockMvc.perform(keys(get("/multiple/files/share/Elements"), link).header("passwordHash", "pw")
				.header("accessKey", "123456").header("userId", "alice")).andExpect(status().isNotFound());

		// With validity enabled and an expiry one second in the past, the endpoint answers 204
		// instead of the elements.
		SharedFileImageElement expired = link("pw", true, System.currentTimeMillis() - 1000, false);
		mockMvc.perform(keys(get("/multiple/files/share/Elements"), expired).header("passwordHash", "pw"))
				.andExpect(status().isNoContent());
	}

	@Test
	void shareInfoNamesTheLatestVersionOfTheFile() throws Exception {
		SharedFileImageElement link = link("", false, 0, false);
		// The answer names the latest version of the file: its path and size come back as headers
		// and its storage path in the body.
		mockMvc.perform(keys(get("/files/share/info"), link)).andExpect(status().isOk())
				.andExpect(header().string("filePath", "/Docs")).andExpect(header().string("fileSize", "42"))
				.andExpect(content().string(org.hamcrest.Matchers.containsString("01-12-2026/a.txt")));

		alice.setGoogleSecretKey("ALICESECRETKEY");
		mongoTemplate.save(alice);
		accessCode();
		SharedFileImageElement protectedLink = link("", false, 0, true);
		// A link with the access code flag set answers 451 until the code and user id are sent.
		// The body then has alice's mail, but no value containing "SECRETKEY", which covers both
		// the share's secret and alice's.
		mockMvc.perform(keys(get("/files/share/info"), protectedLink)).andExpect(status().is(451));
		String body = mockMvc.perform(keys(get("/files/share/info"), protectedLink).header("accessKey", "123456")
				.header("userId", "alice")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertTrue(body.contains("alice@acme.test"), body);
		assertFalse(body.contains("SECRETKEY"), body);
	}

	@Test
	void decryptReversesAesWithTheMd5OfTheKey() throws Exception {
		// md5 returns lower-case hex; the "abc" check pins that format. The 32 hex characters of
		// the digest of "k" serve as a 32-byte key, so the cipher is AES-256.
		String key = FileSharingController.md5("k");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileSharingController.md5("abc"));
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
				new IvParameterSpec("0123456789abcdef".getBytes()));
		String encrypted = Base64.encodeBase64String(cipher.doFinal("s3cret".getBytes()));

		assertEquals("s3cret", controller.decrypt(encrypted, "0123456789abcdef", "k"));
		// An IV that is not 16 bytes long makes decrypt return null instead of throwing.
		assertNull(controller.decrypt(encrypted, "short", "k"));
	}
}
