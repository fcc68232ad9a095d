/*
 * Runs a local HTTPS sign-in provider for tests on MockWebServer, with this object as its
 * dispatcher. The constructor makes an in-memory RSA signing key and has keytool write a
 * self-signed PKCS12 certificate for 127.0.0.1. It serves HTTPS with that certificate and points
 * the JVM trust-store properties at the same file before the server starts. dispatch answers
 * discovery, token, userinfo, introspection and key requests below the configured path, and
 * answers any other path from apiReplies. idToken signs tokens whose kid matches the one key jwk
 * publishes, and close stops the server and clears the three trust-store properties.
 */
package org.zennoren.plugins.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * An OIDC/Okta sign-in service on https://127.0.0.1 for tests: discovery, token, userinfo,
 * introspection and keys below {@link #baseUrl()}, id tokens signed with a key made at start, and
 * replies given per path for the Okta management API. Its certificate (made at start with keytool)
 * is the JVM's trust store while it runs, as the Okta libraries accept https only.
 */
public class IdentityProvider extends Dispatcher implements AutoCloseable {
    /**
     * The token endpoint only issues tokens when the form body carries CODE, and idToken names
     * CLIENT_ID as the audience.
     */
    public static final String CLIENT_ID = "graylog-client";
    public static final String CODE = "the-code";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final MockWebServer server = new MockWebServer();
    private final KeyPair keyPair;
    private final String path;
    /**
     * These maps are read on every request or token, so tests can change replies between calls
     * without restarting the server.
     */
    public final Map<String, Object> userinfo = new HashMap<>();
    public final Map<String, Object> idTokenClaims = new HashMap<>();
    public final Map<String, String> apiReplies = new HashMap<>();

    public IdentityProvider(String path) throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The signing key exists only in memory for this instance, and jwk publishes its public
        // half.
        this.keyPair = generator.generateKeyPair();
        this.path = path;
        // The dispatcher is set before start so the first request already reaches dispatch.
        server.setDispatcher(this);
        final java.nio.file.Path store = java.nio.file.Files.createTempDirectory("idp").resolve("idp.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "idp", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start().waitFor();
        final java.security.KeyStore keyStore = java.security.KeyStore.getInstance("PKCS12");
        try (var in = java.nio.file.Files.newInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        final javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        final javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server.useHttps(ssl.getSocketFactory(), false);
        // These are set before start so TLS clients created from here on trust the generated
        // certificate.
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Port 0 takes a free port, which baseUrl reads back from the server.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Default claims that tests may add to; nothing here clears the map, so additions last for
        // the life of the instance.
        userinfo.putAll(Map.of("sub", "00u1", "email", "jane@example.org", "preferred_username", "jane", "name", "Jane Doe"));
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getPort() + path;
    }

    public RecordedRequest takeRequest() throws InterruptedException {
        // Waits at most one second and returns null when nothing arrived, so callers can drain the
        // queue in a loop.
        return server.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    public String idToken() {
        // The issuer equals baseUrl, matching discovery, and expiry is 300 seconds after issue;
        // idTokenClaims are added last, so a key such as "aud" replaces the audience set before
        // it.
        return Jwts.builder().setHeaderParam("kid", "k1").setIssuer(baseUrl()).setAudience(CLIENT_ID).setSubject("00u1")
                .setIssuedAt(new Date()).setExpiration(Date.from(Instant.now().plusSeconds(300)))
                .addClaims(idTokenClaims).signWith(keyPair.getPrivate(), SignatureAlgorithm.RS256).compact();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            final String full = request.getRequestUrl().encodedPath();
            // Strips the configured prefix, so "/oauth2/default/token" becomes "/token"; a path
            // without the prefix is matched unchanged.
            final String p = full.startsWith(path) ? full.substring(path.length()) : full;
            final String base = baseUrl();
            return switch (p) {
                case "/.well-known/openid-configuration" -> json(Map.of("issuer", base, "authorization_endpoint", base + "/authorize",
                        "token_endpoint", base + "/token", "userinfo_endpoint", base + "/userinfo",
                        "introspection_endpoint", base + "/introspect", "jwks_uri", base + "/v1/keys"));
                // Any form body that lacks "code=" plus CODE gets a 400 invalid_grant.
                case "/token" -> request.getBody().readUtf8().contains("code=" + CODE)
                        ? json(Map.of("access_token", "at-1", "id_token", idToken(), "token_type", "Bearer"))
                        : new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}");
                // Only the exact access token handed out by /token is accepted; any other header
                // gets 401.
                case "/userinfo" -> "Bearer at-1".equals(request.getHeader("Authorization")) ? json(userinfo) : new MockResponse().setResponseCode(401);
                // Introspection reports every token as inactive.
                case "/introspect" -> json(Map.of("active", false));
                case "/v1/keys" -> json(Map.of("keys", List.of(jwk())));
                // The fallback looks up apiReplies by the full path, not the stripped one, so keys
                // must include any prefix; unknown paths get a 404 with a JSON error body.
                default -> apiReplies.containsKey(full)
                        ? new MockResponse().setHeader("Content-Type", "application/json").setBody(apiReplies.get(full))
                        : new MockResponse().setResponseCode(404).setHeader("Content-Type", "application/json").setBody("{\"errorCode\":\"E0000007\",\"errorSummary\":\"Not found\"}");
            };
        } catch (Exception e) {
            // Any failure while building a reply, for example in JSON serialisation, becomes a
            // bare 500.
            return new MockResponse().setResponseCode(500);
        }
    }

    private Map<String, Object> jwk() {
        // The kid "k1" must match the header idToken writes, so verifiers can pick this key.
        final RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return Map.of("kty", "RSA", "alg", "RS256", "use", "sig", "kid", "k1",
                "n", encoder.encodeToString(unsigned(key.getModulus().toByteArray())),
                "e", encoder.encodeToString(unsigned(key.getPublicExponent().toByteArray())));
    }

    private static byte[] unsigned(byte[] bytes) {
        // BigInteger.toByteArray adds a leading zero byte when the top bit is set, so a 2048-bit
        // modulus gives 257 bytes; this trims it to 256, because JWK values are unsigned
        // big-endian.
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static MockResponse json(Object body) throws Exception {
        // Serialises with the shared ObjectMapper and labels the reply as JSON.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(MAPPER.writeValueAsString(body));
    }

    @Override
    public void close() throws Exception {
        server.shutdown();
        // The properties are cleared, not set back to any earlier values.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }
}
