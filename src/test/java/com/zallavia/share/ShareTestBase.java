/*
 * Gives each Spring Boot test a full set of real back ends and a known starting state. A static
 * initialiser starts in-memory MongoDB, LDAP and SMTP servers, and launches Azurite blob storage
 * through npx on free ports. A dynamic property source then points the application's connection
 * settings at those servers. Before each test, seed() empties the database and stores one cloud
 * whose licence ended a day ago, users alice and bob, a token for alice, and a mini cloud mapped
 * to alice. Helper methods build share requests and synced file records on top of that seed.
 */
package com.zallavia.share;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.zallavia.paracloud.element.SharedFileImageElement;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserMiniCloudMapping;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts what the service talks to in this process (MongoDB, SMTP and LDAP servers) and Azurite
 * through npx, and lays down one cloud with its users before every test. The cloud's licence has
 * expired, as everywhere else.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ShareTestBase {

	/**
	 * Cloud id and name that every seeded record and every request use, so that the service's
	 * lookups by cloud find the seeded data.
	 */
	protected static final int CLOUD_ID = 7;
	protected static final String CLOUD = "acme";

	/**
	 * The Mongo server must be bound before MONGO_URI is built. Static fields initialise in
	 * textual order, so the port in the URI is the bound one.
	 */
	private static final MongoServer MONGO = new MongoServer(new MemoryBackend());
	private static final String MONGO_URI = "mongodb://localhost:" + MONGO.bind().getPort() + "/test";
	/**
	 * Each port comes from freePort(), which closes its socket before returning. The port is free
	 * when chosen, and a server must bind it afterwards.
	 */
	private static final int LDAP_PORT = freePort();
	private static final int BLOB_PORT = freePort();
	private static final int SMTP_PORT = freePort();

	/**
	 * The SMTP server listens on the chosen port, and spring.mail.port is set to the same port
	 * below, so mail the service sends arrives in this server.
	 */
	@RegisterExtension
	protected static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(SMTP_PORT, null, "smtp"));

	static {
		try {
			// The in-memory directory holds the base entry and one person, carol. Her mail, cn and
			// ou are what the directory lookup test expects to read back.
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=zallavia,dc=local");
			config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", LDAP_PORT));
			InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
			ldap.add("dn: dc=zallavia,dc=local", "objectClass: domain", "dc: zallavia");
			ldap.add("dn: uid=carol,dc=zallavia,dc=local", "objectClass: inetOrgPerson", "uid: carol",
					"cn: Carol King", "sn: King", "mail: carol@acme.test", "ou: Sales");
			ldap.startListening();
			// Azurite keeps its blob data and its log in a fresh temporary directory, so earlier
			// runs leave no blobs behind.
			File blobDir = Files.createTempDirectory("azurite").toFile();
			Process azurite = new ProcessBuilder("npx", "-y", "-p", "azurite@3.37.0", "azurite-blob", "--blobHost",
					"127.0.0.1", "--blobPort", String.valueOf(BLOB_PORT), "--location", blobDir.getPath(),
					"--disableTelemetry", "--skipApiVersionCheck").redirectErrorStream(true)
					.redirectOutput(new File(blobDir, "log")).start();
			// npx starts Azurite as a child process. The hook destroys the descendants first so
			// that the blob server does not outlive the test JVM when only npx is ended.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				azurite.descendants().forEach(ProcessHandle::destroy);
				azurite.destroy();
			}));
		} catch (Exception e) {
			// Any failure to start a server stops class initialisation, so no test runs against a
			// half-started environment.
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void servers(DynamicPropertyRegistry registry) {
		// Each property is supplied as a supplier, so Spring reads the port values chosen above
		// when the context starts.
		registry.add("spring.data.mongodb.uri", () -> MONGO_URI);
		registry.add("spring.mail.port", () -> SMTP_PORT);
		registry.add("ldap.url", () -> "ldap://localhost:" + LDAP_PORT);
		// The connection string targets Azurite's development storage account on the chosen blob
		// port over plain HTTP.
		registry.add("blob.connection-string", () -> "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;"
				+ "AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==;"
				+ "BlobEndpoint=http://127.0.0.1:" + BLOB_PORT + "/devstoreaccount1;");
	}

	@Autowired
	protected MongoTemplate mongoTemplate;

	protected Cloud cloud;
	protected User alice;
	protected User bob;

	@BeforeEach
	void seed() {
		// Dropping the whole database before each test gives every test the same seed, whatever
		// earlier tests stored.
		mongoTemplate.getDb().drop();
		cloud = new Cloud();
		cloud.setCloudId(CLOUD_ID);
		cloud.setCloudName(CLOUD);
		// The expiry is 86400000 ms, one day, in the past. Guarded endpoints therefore answer 402,
		// and those tests call the service directly instead.
		cloud.setLicenseExpiryTime(System.currentTimeMillis() - 86400000L);
		List<CloudCustomisableDetails> features = new ArrayList<>();
		// Only the names of the three features are set; each CloudCustomisableDetails carries no
		// other field.
		for (String name : new String[] { "Sync Enabled", "Backup Enabled", "LDAP Enabled" }) {
			CloudCustomisableDetails feature = new CloudCustomisableDetails();
			feature.setName(name);
			features.add(feature);
		}
		cloud.setCloudCustomisableDetails(features);
		mongoTemplate.save(cloud);
		alice = user("alice", "alice@acme.test");
		bob = user("bob", "bob@acme.test");
		// The token record ties "token-alice" to alice within this cloud. The controller's token
		// checks resolve it to her user.
		AuthorizationTokens token = new AuthorizationTokens();
		token.setCloudId(CLOUD_ID);
		token.setToken("token-alice");
		token.setUser(alice);
		mongoTemplate.save(token);
		MiniCloud miniCloud = new MiniCloud();
		miniCloud.setCloudId(CLOUD_ID);
		miniCloud.setMiniCloudName("Projects");
		miniCloud.setSyncDestinationCollection("sync_projects");
		mongoTemplate.save(miniCloud);
		// This mapping is the only access any user has to the "Projects" mini cloud, so bob is
		// refused paths under it.
		UserMiniCloudMapping mapping = new UserMiniCloudMapping();
		mapping.setCloudId(CLOUD_ID);
		mapping.setMiniCloudName("Projects");
		mapping.setUserName("alice");
		mongoTemplate.save(mapping);
	}

	/**
	 * Saves a sync-enabled user whose sync collection is "sync_" plus the name, for example
	 * "sync_bob". A lower-cased copy of the name is stored next to it.
	 */
	protected User user(String name, String email) {
		User user = new User();
		user.setCloudId(CLOUD_ID);
		user.setUserName(name);
		user.setUserNameLowerCase(name.toLowerCase());
		user.setEmailId(email);
		user.setSyncEnabled(true);
		user.setSyncDestinationCollection("sync_" + name);
		mongoTemplate.save(user);
		return user;
	}

	/**
	 * A share request for a file of alice's, shared now, as the portal sends one.
	 */
	protected SharedFileImageElement request(String path, String fileName) {
		SharedFileImageElement element = new SharedFileImageElement();
		element.setCloudName(CLOUD);
		element.setUserName("alice");
		element.setDevicePath(path);
		element.setFileName(fileName);
		element.setView(true);
		element.setShareLatestVersion(true);
		element.setDestinationCollection("sync_alice");
		element.setSharedTimeStamp(System.currentTimeMillis());
		return element;
	}

	/**
	 * A synced file or folder record in the given sync collection.
	 */
	protected BackUpImage image(String collection, String owner, String path, String name, boolean folder) {
		BackUpImage image = new BackUpImage();
		image.setCloudId(CLOUD_ID);
		image.setUserName(owner);
		image.setDevicePath(path);
		image.setFileName(name);
		image.setFolder(folder);
		image.setPresent(true);
		image.setStatus("ADDED");
		image.setSize(42);
		image.setfSPath("01-12-2026/" + name);
		mongoTemplate.save(image, collection);
		return image;
	}

	/**
	 * Tries to connect up to 600 times, sleeping 200 ms after each failure, which is about two
	 * minutes in all. It returns on the first successful connect and throws if nothing answers.
	 */
	protected static void waitForPort(int port) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("nothing listens on " + port);
	}

	protected static int blobPort() {
		return BLOB_PORT;
	}

	/**
	 * Binding port 0 makes the operating system pick an unused port. The socket is closed again,
	 * leaving the number for a server to bind later.
	 */
	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
