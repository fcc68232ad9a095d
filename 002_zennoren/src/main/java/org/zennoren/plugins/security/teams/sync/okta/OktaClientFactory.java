/*
 * Creates an Okta SDK client for one organisation URL, authenticated by an API token that is
 * decrypted just before the client is built.
 */
package org.zennoren.plugins.security.teams.sync.okta;

import com.okta.sdk.authc.credentials.TokenClientCredentials;
import com.okta.sdk.client.Client;
import com.okta.sdk.client.Clients;

import javax.inject.Inject;

import org.graylog2.security.encryption.EncryptedValue;
import org.graylog2.security.encryption.EncryptedValueService;

/**
 * Builds an Okta management API client for an organisation domain and an (encrypted) API token.
 */
public class OktaClientFactory {
    private final EncryptedValueService encryptedValueService;

    @Inject
    public OktaClientFactory(EncryptedValueService encryptedValueService) {
        this.encryptedValueService = encryptedValueService;
    }

    public Client createClient(EncryptedValue apiToken, String domainUrl) {
        // Builds a new client on every call; the decrypted token goes only into the credentials
        // object and is not kept by this factory.
        return Clients.builder()
                .setOrgUrl(domainUrl)
                .setClientCredentials(new TokenClientCredentials(encryptedValueService.decrypt(apiToken)))
                .build();
    }
}
