/*
 * Builds CrowdStrike clients and checks credentials against the OAuth token endpoint. Both paths
 * use the injected OkHttpClient and post the client-id/secret form from buildAuthBody;
 * CrowdStrikeClient's token manager uses that same form.
 */
package org.zennoren.enterprise.integrations.crowdstrike.external;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.graylog2.plugin.InputFailureRecorder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CrowdStrikeClientFactory {
    private static final Logger LOG = LoggerFactory.getLogger(CrowdStrikeClientFactory.class);

    private final ObjectMapper objectMapper;
    private final OkHttpClient okHttpClient;

    @Inject
    public CrowdStrikeClientFactory(ObjectMapper objectMapper, OkHttpClient okHttpClient) {
        this.objectMapper = objectMapper;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Posts the credentials once, without retries, to clientBaseUrl + "/oauth2/token". Any non-2xx
     * status throws BadRequestException carrying the HTTP reason phrase, and success returns a
     * fixed JSON result. try-with-resources closes the response either way.
     */
    public String checkCredentials(String clientId, String clientSecret, String clientBaseUrl) throws Exception {
        final Request request = new Request.Builder()
                .url(clientBaseUrl + "/oauth2/token")
                .post(buildAuthBody(clientId, clientSecret))
                .build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new BadRequestException(response.message());
            }
            return "{\"result\":\"valid\"}";
        }
    }

    public CrowdStrikeClient create(String clientId,
                                    String clientSecret,
                                    String clientBaseUrl,
                                    boolean enableRetries,
                                    InputFailureRecorder inputFailureRecorder) {
        LOG.debug("Creating new CrowdStrike client for Client ID [{}]", clientId);
        // Converter order matters: Retrofit uses the first factory that accepts a type, so String
        // and primitive bodies go to the scalars converter and other types, such as JsonNode, go
        // to Jackson with the injected mapper.
        final Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(clientBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build();
        RawCrowdStrikeManagementApi rawApi = retrofit.create(RawCrowdStrikeManagementApi.class);

        return new CrowdStrikeClient(clientId, clientSecret, rawApi, enableRetries, inputFailureRecorder);
    }

    /**
     * Form body with client_id and client_secret fields, the shape of an OAuth2 client-credentials
     * token request.
     */
    static FormBody buildAuthBody(String clientId, String clientSecret) {
        return new FormBody.Builder()
                .add("client_id", clientId)
                .add("client_secret", clientSecret)
                .build();
    }
}
