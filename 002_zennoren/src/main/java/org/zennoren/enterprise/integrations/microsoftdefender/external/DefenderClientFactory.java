/*
 * Builds MSAL confidential client applications for a tenant and combines each one with a Retrofit
 * API bound to the Defender resource URL to create a DefenderClient. The injected ObjectMapper and
 * OkHttpClient are shared by every client this factory creates. checkCredentials uses the same
 * application setup to test a tenant ID, client ID and secret by requesting one token and
 * discarding it.
 */
package org.zennoren.enterprise.integrations.microsoftdefender.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IClientCredential;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import okhttp3.OkHttpClient;

import org.zennoren.enterprise.integrations.microsoftdefender.external.model.DefenderEndpoints;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.shared.utilities.ExceptionUtils;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DefenderClientFactory {
    private static final Logger LOG = LoggerFactory.getLogger(DefenderClientFactory.class);

    private final ObjectMapper objectMapper;
    private final OkHttpClient okHttpClient;

    @Inject
    public DefenderClientFactory(ObjectMapper objectMapper,
                                 OkHttpClient okHttpClient) {
        this.objectMapper = objectMapper;
        this.okHttpClient = okHttpClient;
    }

    /**
     * The authority is the Microsoft login URL with the tenant ID as its path segment; build
     * declares MalformedURLException for an authority it cannot parse.
     */
    public ConfidentialClientApplication clientApplication(String tenantId, String clientId, String clientSecret) throws MalformedURLException {
        IClientCredential credential = ClientCredentialFactory.createFromSecret(clientSecret);
        return ConfidentialClientApplication.builder(clientId, credential)
                .authority(StringUtils.f("https://login.microsoftonline.com/%s/", tenantId))
                .build();
    }

    public String checkCredentials(String tenantId, String clientId, String clientSecret) throws MalformedURLException {
        try {
            // A failure to build the application also falls into the catch below, so this method
            // reports it as a bad request rather than as MalformedURLException.
            ConfidentialClientApplication cca = clientApplication(tenantId, clientId, clientSecret);

            final ClientCredentialParameters parameters = ClientCredentialParameters.builder(ImmutableSet.of(DefenderEndpoints.AUTH_SCOPE)).build();

            cca.acquireToken(parameters).get(1, TimeUnit.MINUTES); // Just checking creds; any token is fine.
        } catch (Exception e) {
            // Any failure becomes a 400 Bad Request that carries only the root-cause message,
            // whether it is a rejected secret, a timeout after one minute or a bad authority.
            throw new BadRequestException(ExceptionUtils.getRootCauseMessage(e));
        }
        // This fixed JSON body is returned only when a token was obtained.
        return "{\"result\":\"valid\"}";
    }

    public DefenderClient getClient(String tenantId,
                                    String clientId,
                                    String clientSecret,
                                    boolean enableRetries,
                                    InputFailureRecorder inputFailureRecorder) throws MalformedURLException {
        LOG.debug("Creating new Microsoft Defender client for Tenant ID [{}] Client ID [{}]", tenantId, clientId);
        final ConfidentialClientApplication cca = clientApplication(tenantId, clientId, clientSecret);
        // Converter order matters. Retrofit asks the scalars converter first, which covers strings
        // and primitives, and Jackson handles the remaining types, such as JsonNode.
        final Retrofit retrofit = new Retrofit.Builder().client(okHttpClient)
                .baseUrl(DefenderEndpoints.RESOURCE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build();

        final RawDefenderManagementApi rawApi = retrofit.create(RawDefenderManagementApi.class);

        // The DefenderClient constructor is package-private, so code outside this package obtains
        // clients through this method.
        return new DefenderClient(cca, rawApi, enableRetries, inputFailureRecorder);
    }
}
