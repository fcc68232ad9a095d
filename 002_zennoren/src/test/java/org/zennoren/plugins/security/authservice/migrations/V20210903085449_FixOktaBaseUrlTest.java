/*
 * Checks the migration that adds a default server path to Okta base URLs. The test saves one
 * backend with a bare host and one with a custom path, then deletes the cluster config so the
 * migration runs again. It checks that only the bare URL gains "/oauth2/default" and that only
 * that backend's id is recorded as migrated. A second upgrade then leaves a backend saved later
 * unchanged, because the completion record now exists.
 */
package org.zennoren.plugins.security.authservice.migrations;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.security.encryption.EncryptedValue;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.security.EnterpriseSecurityModule;
import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;

class V20210903085449_FixOktaBaseUrlTest {
    private static AuthServiceBackendDTO okta(String baseUrl) {
        return AuthServiceBackendDTO.builder().title("Okta").config(OktaAuthServiceBackendConfig.builder().oktaBaseUrl(baseUrl)
                .callbackUrl("https://graylog.example.org/callback").clientId("c").clientSecret(EncryptedValue.createUnset())
                .tokenVerifierConnectTimeout(Duration.ofSeconds(10)).build()).build();
    }

    private static String baseUrl(DBAuthServiceBackendService backends, AuthServiceBackendDTO dto) {
        // Reads the stored config back, with a cast that holds because only Okta configs are saved
        // here.
        return ((OktaAuthServiceBackendConfig) backends.get(dto.id()).orElseThrow().config()).oktaBaseUrl();
    }

    @Test
    void appendsTheDefaultServerToOktaBaseUrlsWithoutOneAndRunsOnce() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new EnterpriseSecurityModule());
        final DBAuthServiceBackendService backends = host.get(DBAuthServiceBackendService.class);
        final AuthServiceBackendDTO old = backends.save(okta("https://acme.okta.com"));
        final AuthServiceBackendDTO custom = backends.save(okta("https://acme.okta.com/oauth2/aus1"));
        host.get(MongoConnection.class).getMongoDatabase().getCollection("cluster_config").deleteMany(new Document()); // the start ran it on no backends

        // This run happens only because the completion record was deleted above.
        host.get(V20210903085449_FixOktaBaseUrl.class).upgrade();

        assertEquals("https://acme.okta.com/oauth2/default", baseUrl(backends, old));
        assertEquals("https://acme.okta.com/oauth2/aus1", baseUrl(backends, custom));
        // The completion record lists just the backend that was changed, not the one left as it
        // was.
        assertEquals(List.of(old.id()), host.get(ClusterConfigService.class)
                .get(V20210903085449_FixOktaBaseUrl.MigrationCompleted.class).serviceIds());

        final AuthServiceBackendDTO later = backends.save(okta("https://later.okta.com"));
        // With the record written by the first run present, this call changes nothing.
        host.get(V20210903085449_FixOktaBaseUrl.class).upgrade();
        assertEquals("https://later.okta.com", baseUrl(backends, later));
    }
}
