// Stand-ins for the outside servers, for local runs: MongoDB (mongo-java-server, :27017, seeded below),
// SMTP/IMAP (GreenMail, :3025/:3143), LDAP (UnboundID in-memory directory, :3389, stubs/people.ldif)
// and the Azure AD Graph users endpoint (JDK HttpServer, :8089, stubs/aad-users.json).
// Run from the project root: java -cp "$(cat target/cp.txt)" stubs/StandIns.java
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mongodb.DBRef;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.bson.Document;
import org.bson.types.ObjectId;

public class StandIns {

	public static void main(String[] args) throws Exception {
		MongoServer mongo = new MongoServer(new MemoryBackend());
		mongo.bind("localhost", 27017);

		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(3025, "127.0.0.1", "smtp"),
				new ServerSetup(3143, "127.0.0.1", "imap") });
		mail.start();

		InMemoryDirectoryServerConfig ldapConfig = new InMemoryDirectoryServerConfig("dc=zallavia,dc=local");
		ldapConfig.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		ldapConfig.setListenerConfigs(
				InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 3389, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(ldapConfig);
		ldap.importFromLDIF(true, new File("stubs/people.ldif"));
		ldap.startListening();

		JsonNode aadUsers = new ObjectMapper().readTree(new File("stubs/aad-users.json")).get("users");
		HttpServer aad = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		// Unlike the real Graph users endpoint, which answers 401 to a request without a valid
		// bearer token, this handler ignores all request headers and the HTTP method, so any
		// request under this path gets the same lookup.
		aad.createContext("/v1.0/users/", exchange -> {
			String id = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/v1.0/users/".length()),
					StandardCharsets.UTF_8);
			byte[] body = "{\"error\":{\"code\":\"Request_ResourceNotFound\"}}".getBytes(StandardCharsets.UTF_8);
			int status = 404;
			for (JsonNode user : aadUsers) {
				// The path segment is matched, ignoring case, against userPrincipalName or mail.
				// The real endpoint takes an object id or a userPrincipalName, not a mail address.
				// Object ids are never matched here.
				if (id.equalsIgnoreCase(user.path("userPrincipalName").asText())
						|| id.equalsIgnoreCase(user.path("mail").asText())) {
					body = user.toString().getBytes(StandardCharsets.UTF_8);
					status = 200;
				}
			}
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		aad.start();

		try (MongoClient client = MongoClients.create("mongodb://localhost:27017")) {
			seed(client.getDatabase("zallavia"));
		}
		System.out.println("stand-ins up: mongo 27017, smtp 3025, imap 3143, ldap 3389, aad 8089");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			aad.stop(0);
			ldap.shutDown(true);
			mail.stop();
			mongo.shutdown();
		}));
		Thread.currentThread().join();
	}

	private static void seed(MongoDatabase db) {
		ObjectId alice = new ObjectId("650000000000000000000011");
		ObjectId file = new ObjectId("650000000000000000000042");
		// licence ended 2020-01-01: the demo cloud never has a valid licence
		db.getCollection("cloud").insertOne(new Document("_id", new ObjectId("650000000000000000000001"))
				.append("cloudId", 1).append("cloudName", "demo").append("licenseExpiryTime", 1577836800000L)
				.append("cloudCustomisableDetails",
						List.of(new Document("name", "Sync Enabled"), new Document("name", "LDAP Enabled"))));
		db.getCollection("user").insertMany(List.of(
				user(alice, "alice").append("syncEnabled", true).append("syncDestinationCollection", "sync_alice"),
				user(new ObjectId("650000000000000000000012"), "bob").append("syncEnabled", true)
						.append("syncDestinationCollection", "sync_bob"),
				user(new ObjectId("650000000000000000000013"), "guest").append("guest", true)));
		db.getCollection("authorizationTokens").insertOne(new Document("_id", new ObjectId("650000000000000000000021"))
				.append("cloudId", 1).append("token", "token-alice").append("user", new DBRef("user", alice)));
		db.getCollection("miniCloud").insertOne(new Document("_id", new ObjectId("650000000000000000000031"))
				.append("cloudId", 1).append("miniCloudName", "Projects")
				.append("syncDestinationCollection", "sync_projects"));
		db.getCollection("userMiniCloudMapping").insertOne(new Document("_id", new ObjectId("650000000000000000000032"))
				.append("cloudId", 1).append("miniCloudName", "Projects").append("userName", "alice"));
		db.getCollection("sync_alice").insertMany(List.of(
				new Document("_id", new ObjectId("650000000000000000000041")).append("cloudId", 1)
						.append("userName", "alice").append("devicePath", "").append("fileName", "Docs")
						.append("folder", true).append("present", true),
				new Document("_id", file).append("cloudId", 1).append("userName", "alice")
						.append("devicePath", "/Docs").append("fileName", "report.txt").append("folder", false)
						.append("present", true).append("status", "ADDED").append("fSPath", "01-12-2026/report.txt")
						.append("size", 42L)));
		db.getCollection("sharedFileImage").insertOne(new Document("_id", new ObjectId("650000000000000000000051"))
				.append("cloudName", "demo").append("userName", "alice").append("devicePath", "/Docs")
				.append("fileName", "report.txt").append("key12", "3f9a1c7e2b4").append("key14", "8d2e6b0a5c7f1")
				.append("key18", "c4a7e19b3d6f2085a").append("key20", "5b1f9e3c7a2d8064b1e")
				.append("sharedTimeStamp", 1767225600000L).append("validUntil", 4102444800000L)
				.append("view", true).append("download", true).append("shareLatestVersion", true)
				.append("sharedBackupImageIds", file.toHexString()).append("destinationCollection", "sync_alice")
				.append("passwordHash", ""));
	}

	private static Document user(ObjectId id, String name) {
		return new Document("_id", id).append("cloudId", 1).append("userName", name)
				.append("userNameLowerCase", name).append("emailId", name + "@zallavia.local")
				.append("displayName", Character.toUpperCase(name.charAt(0)) + name.substring(1))
				.append("active", true);
	}
}
