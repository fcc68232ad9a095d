package org.zennoren.plugins.license;

import com.google.common.eventbus.Subscribe;

import io.jsonwebtoken.UnsupportedJwtException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.events.ClusterEventBus;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.api.LicenseService;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Licence store: every token is refused (no signing key is shipped), so nothing is stored or announced. */
class LicenseServiceImplTest {
    private static String part(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void tokensAreRefusedAndStoredTokensThatFailToParseAreDropped() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new LicenseModule());
        final LicenseService service = host.get(LicenseService.class);
        final List<Object> events = new ArrayList<>();
        host.get(ClusterEventBus.class).register(new Object() {
            @Subscribe
            public void on(Object event) {
                events.add(event);
            }
        });
        final String claims = part("{\"jti\":\"l1\",\"sub\":\"/license/enterprise\",\"version\":2}");

        // A signed token needs the license keystore, which does not exist: the resolver refuses it.
        final IllegalArgumentException noKey = assertThrows(IllegalArgumentException.class,
                () -> service.loadLicense(part("{\"alg\":\"RS256\"}") + "." + claims + ".c2lnbmF0dXJl"));
        assertTrue(noKey.getMessage().contains("license-keys.jks"));
        assertThrows(UnsupportedJwtException.class, () -> service.loadLicense(part("{\"alg\":\"none\"}") + "." + claims + "."));
        assertThrows(IllegalArgumentException.class, () -> service.loadLicense(""));

        final var licenses = host.get(MongoConnection.class).getMongoDatabase().getCollection(LicenseServiceImpl.COLLECTION_NAME);
        assertEquals(0, licenses.countDocuments());
        assertTrue(service.getLicenses().isEmpty());

        // A stored token that does not verify is left out of the per-subject listing.
        licenses.insertOne(new Document("id", "l1").append("subject", "/license/enterprise")
                .append("expiration_date", new java.util.Date()).append("issued_at", new java.util.Date()).append("license", "not-a-token"));
        assertTrue(service.getLicensesBySubject().isEmpty());
        assertTrue(service.getToken("l1").isPresent());

        // Removing it deletes the document, but no delete event is posted for a token that does not verify.
        assertThrows(RuntimeException.class, () -> service.removeLicense("l1"));
        assertEquals(0, licenses.countDocuments());
        assertTrue(events.isEmpty());
    }
}
