/*
 * Builds a DefenderClient the way its factory does, but gives MSAL an IHttpClient that forwards
 * each token request through vendor.client to a mock web server. The Retrofit API uses the same
 * OkHttp client, so both the token call and the alert call land in one request queue. Each
 * fetchContent call therefore takes two queued answers in order: first the token, then the alert
 * list. The tests check the client-credentials grant, the filter and expand query, the bearer
 * header, and that a 403 answer yields null.
 */
package org.zennoren.enterprise.integrations.microsoftdefender.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.HttpResponse;
import com.microsoft.aad.msal4j.IHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zennoren.enterprise.integrations.VendorServer;
import org.zennoren.enterprise.integrations.microsoftdefender.external.model.DefenderEndpoints;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Entra ID token endpoint and Defender alerts answered by a stand-in. MSAL's own HTTP client is
 * handed in (the factory's application reaches the vendor host only), so the client is built here
 * as the factory builds it.
 */
class DefenderClientTest {
    private final ObjectMapper mapper = new ObjectMapperProvider().get();
    private VendorServer vendor;
    private DefenderClient client;

    @BeforeEach
    void start() throws Exception {
        vendor = new VendorServer();
        // Converts MSAL's request into an OkHttp request: the URL and headers are copied, and a
        // body, when present, is posted as form-encoded; without a body the request stays a GET.
        final IHttpClient msalHttp = request -> {
            final Request.Builder forward = new Request.Builder().url(request.url());
            request.headers().forEach(forward::header);
            if (request.body() != null) {
                forward.post(RequestBody.create(request.body(), MediaType.get("application/x-www-form-urlencoded")));
            }
            // try-with-resources closes the OkHttp response once its body has been read into a
            // string.
            try (okhttp3.Response response = vendor.client.newCall(forward.build()).execute()) {
                final HttpResponse answer = new HttpResponse().statusCode(response.code()).body(response.body().string());
                // The header multimap is copied into a HashMap before it is passed to addHeaders.
                final Map<String, List<String>> headers = new HashMap<>(response.headers().toMultimap());
                answer.addHeaders(headers);
                return answer;
            }
        };
        // With instance discovery off, MSAL goes straight to the tenant's token endpoint, which is
        // why the first recorded request is the token call.
        final ConfidentialClientApplication cca = ConfidentialClientApplication.builder("client", ClientCredentialFactory.createFromSecret("secret"))
                .authority("https://login.microsoftonline.com/tenant/")
                .instanceDiscovery(false)
                .httpClient(msalHttp)
                .build();
        // Calls go to the resource URL, but vendor.client delivers them to the mock server, as the
        // recorded request paths show.
        final RawDefenderManagementApi api = new Retrofit.Builder().client(vendor.client).baseUrl(DefenderEndpoints.RESOURCE_URL)
                .addConverterFactory(JacksonConverterFactory.create(mapper)).build().create(RawDefenderManagementApi.class);
        client = new DefenderClient(cca, api, false, new InputFailureRecorder());
    }

    @AfterEach
    void stop() throws Exception {
        vendor.close();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    void fetchesAlertsCreatedSinceATimeWithAClientCredentialsToken() throws Exception {
        // The token answer is queued first because the token is fetched before the alert list is
        // requested.
        vendor.server.enqueue(json("{\"token_type\":\"Bearer\",\"expires_in\":3600,\"ext_expires_in\":3600,\"access_token\":\"dtok\"}"));
        vendor.server.enqueue(json("{\"value\":[{\"id\":\"da1\",\"title\":\"Suspicious PowerShell\",\"evidence\":[]}]}"));

        final JsonNode alerts = client.fetchContent(new DateTime(2024, 5, 1, 0, 0, DateTimeZone.UTC));

        assertEquals("Suspicious PowerShell", alerts.get("value").get(0).get("title").asText());
        final RecordedRequest token = vendor.server.takeRequest();
        // The token path is built from the authority's tenant segment followed by
        // /oauth2/v2.0/token.
        assertEquals("/tenant/oauth2/v2.0/token", token.getRequestUrl().encodedPath());
        assertTrue(token.getBody().readUtf8().contains("grant_type=client_credentials"));
        final RecordedRequest list = vendor.server.takeRequest();
        // The since time is written in ISO form with milliseconds and Z, the spaces of the filter
        // are encoded as '+', and evidence is expanded.
        assertEquals("/api/alerts?$filter=alertCreationTime+ge+2024-05-01T00:00:00.000Z&$expand=evidence", list.getPath());
        assertEquals("Bearer dtok", list.getHeader("Authorization"));
    }

    @Test
    void clientErrorAnswerGivesNoAlerts() {
        vendor.server.enqueue(json("{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"dtok\"}"));
        vendor.server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"error\":{\"code\":\"Forbidden\"}}"));
        // A 403 on the alert list makes fetchContent return null instead of throwing.
        assertNull(client.fetchContent(DateTime.now(DateTimeZone.UTC)));
    }
}
