/*
 * Sends OAuth requests through a shared OkHttpClient and turns the replies into a body string or a
 * JSON tree. It also builds the client-credentials Basic header from a config, using the decrypted
 * secret. The fetch methods layer on each other: JSON parsing sits over body reading, which sits
 * over the raw call.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.unboundid.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.graylog2.security.encryption.EncryptedValueService;
import org.graylog2.shared.security.AuthenticationServiceUnavailableException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OauthRequestUtils {
    private static final Logger log = LoggerFactory.getLogger(OauthRequestUtils.class);

    private final OkHttpClient httpClient;
    private final EncryptedValueService encryptedValueService;
    private final ObjectMapper objectMapper;

    public OauthRequestUtils(OkHttpClient httpClient, EncryptedValueService encryptedValueService, ObjectMapper objectMapper) {
        this.httpClient = httpClient;
        this.encryptedValueService = encryptedValueService;
        this.objectMapper = objectMapper;
    }

    /**
     * Returns null when the body is empty, as it is for a non-2xx reply, or is not valid JSON.
     */
    public JsonNode fetchJsonBodyFromAuthServer(Request request) {
        final String body = fetchResponseBodyFromAuthServer(request);
        JsonNode jsonBody = null;
        if (!body.isEmpty()) {
            try {
                jsonBody = objectMapper.readTree(body);
            } catch (IOException e) {
                log.error("Unable to parse JSON response from auth server");
            }
        }
        return jsonBody;
    }

    /**
     * Returns an empty string for a non-2xx status, a missing body or a read error, and closes the
     * response in all cases.
     */
    protected String fetchResponseBodyFromAuthServer(Request request) {
        String body = "";
        try (Response response = fetchResponseFromAuthServer(request)){
            if (response.isSuccessful() && response.body() != null) {
                body = response.body().string();
            }
        } catch (IOException e) {
            log.error(e.toString());
        }

        return body;
    }

    /**
     * Runs the call synchronously and returns the open response for the caller to close. Non-2xx
     * statuses are logged but still returned, while any thrown exception becomes an
     * AuthenticationServiceUnavailableException.
     */
    protected Response fetchResponseFromAuthServer(Request request) {
        try {
            final Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                log.debug("Auth server responded with {} {}", response.code(), response.message());
            } else {
                log.error("Error attempting to fetch data from auth server. Got: {} {}", response.code(), response.message());
            }

            return response;
        } catch (Exception e) {
            log.error("Unable to fetch data from auth server.", e);
            throw new AuthenticationServiceUnavailableException(e);
        }
    }

    /**
     * Joins clientId and the decrypted secret with a colon and Base64-encodes the UTF-8 bytes; for
     * example, id abc and secret xyz give "Basic YWJjOnh5eg==".
     */
    protected String getBasicAuthHeaderValue(OauthAuthServiceBackendConfig config) {
        final String credentials = config.clientId() + ":" + encryptedValueService.decrypt(config.clientSecret());
        return "Basic " + Base64.encode(credentials.getBytes(StandardCharsets.UTF_8));
    }

}
