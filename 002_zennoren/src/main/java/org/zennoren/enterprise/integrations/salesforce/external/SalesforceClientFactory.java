/*
 * Builds Salesforce API clients and checks credentials, both against the my.salesforce.com host
 * derived from the instance name. checkCredentials makes one direct OkHttp token request.
 * getClient wires a Retrofit proxy for RawSalesforceManagementApi over the shared OkHttp client
 * and object mapper, then wraps it in a new SalesforceClient.
 */
package org.zennoren.enterprise.integrations.salesforce.external;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.zennoren.enterprise.integrations.salesforce.SalesforceInput;
import org.graylog2.plugin.InputFailureRecorder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SalesforceClientFactory {
    private static final Logger LOG = LoggerFactory.getLogger(SalesforceClientFactory.class);

    private final ObjectMapper objectMapper;
    private final OkHttpClient okHttpClient;

    @Inject
    public SalesforceClientFactory(ObjectMapper objectMapper, OkHttpClient okHttpClient) {
        this.objectMapper = objectMapper;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Posts an empty body to the OAuth token endpoint, with the client credentials grant and both
     * credentials as query parameters. Any non-2xx reply becomes a BadRequestException carrying
     * the HTTP reason phrase. On success the reply's token is not read, and a fixed JSON result is
     * returned.
     */
    public String checkCredentials(String clientId,
                                   String clientSecret,
                                   String instanceName) throws IOException {
        final String baseUrl = "https://" + instanceName + ".my.salesforce.com/services/oauth2/token";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder()
                .addQueryParameter("client_id", clientId)
                .addQueryParameter("grant_type", "client_credentials")
                .addQueryParameter("client_secret", clientSecret);
        String url = urlBuilder.build().toString();

        RequestBody reqbody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .url(url)
                .method("POST", reqbody)
                .build();

        // try-with-resources closes the response and its body on both the success and the
        // exception path.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new BadRequestException(response.message());
            return "{\"result\":\"valid\"}";
        }

    }

    /**
     * No network call happens here; the credentials are only stored in the client and first used
     * when it builds a request.
     */
    public SalesforceClient getClient(String clientId,
                                      String clientSecret,
                                      String instanceName,
                                      SalesforceInput input,
                                      boolean enableRetries,
                                      InputFailureRecorder inputFailureRecorder,
                                      int accessTokenExpiresIn) throws MalformedURLException {
        LOG.debug("Creating new Salesforce Client for the Instance [{}]", instanceName);

        final Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("https://" + instanceName + ".my.salesforce.com")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build();

        final RawSalesforceManagementApi rawApi = retrofit.create(RawSalesforceManagementApi.class);
        return new SalesforceClient(clientId, clientSecret, rawApi, input, enableRetries, inputFailureRecorder, accessTokenExpiresIn);
    }

}
