/*
 * Builds Retrofit proxies for a BIG-IP management endpoint on MANAGEMENT_PORT over HTTPS and wraps
 * them in F5Client. getManagementApi registers scalar and Jackson converters. It uses the injected
 * OkHttpClient, or, when TLS checks are disabled, a derived client that accepts any certificate
 * and hostname. checkCredentials performs one direct login to validate input, with no retry
 * wrapper. getClient hands a new proxy to an F5Client that is used for log fetching.
 */
package org.zennoren.enterprise.integrations.f5networks.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.BadRequestException;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.LOGIN_PROVIDER_NAME;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.MANAGEMENT_PORT;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.PASSWORD;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.USER_NAME;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.VALID_RESULT;
import static org.graylog2.shared.utilities.StringUtils.f;

public class F5ClientFactory {

    private static final Logger LOG = LoggerFactory.getLogger(F5ClientFactory.class);

    private final ObjectMapper objectMapper;
    private final OkHttpClient okHttpClient;

    @Inject
    public F5ClientFactory(ObjectMapper objectMapper, OkHttpClient okHttpClient) {
        this.objectMapper = objectMapper;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Sends a single login with provider "tmos" and returns VALID_RESULT on a 2xx. Any other
     * status becomes a BadRequestException carrying the HTTP reason phrase. Transport failures
     * from execute propagate as IOException.
     */
    public String checkCredentials(String userName, String password, String managementIP, boolean disableTLSCheck) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put(USER_NAME, userName);
        map.put(PASSWORD, password);
        map.put(LOGIN_PROVIDER_NAME, "tmos");

        Response<JsonNode> response = getManagementApi(managementIP, disableTLSCheck).login(map).execute();
        if (response.isSuccessful()) {
            return VALID_RESULT;
        } else {
            throw new BadRequestException(response.message());
        }
    }

    /**
     * Each call builds a new Retrofit proxy and client. No token is requested until the returned
     * client makes its first request.
     */
    public F5Client getClient(String managementIP,
                              String userName,
                              String password,
                              boolean enableRetries,
                              boolean disableTLSCheck) throws MalformedURLException {
        LOG.debug("Creating new F5 BIG-IP client for Management server [{}]", managementIP);
        return new F5Client(getManagementApi(managementIP, disableTLSCheck), userName, password, enableRetries);
    }


    public RawF5ManagementApi getManagementApi(String managementIP, boolean disableTLSCheck) {
        String endpoint = f("https://%s:%d", managementIP, MANAGEMENT_PORT);
        // The scalars converter is registered first, so String and primitive bodies are handled as
        // plain text. Other types such as JsonNode fall through to Jackson with the injected
        // mapper.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(endpoint)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper));

        Retrofit retrofit;
        if (disableTLSCheck) {
            retrofit = retrofitBuilder.client(getTrustAllHttpClient()).build();
        } else {
            retrofit = retrofitBuilder.client(okHttpClient).build();
        }

        return retrofit.create(RawF5ManagementApi.class);
    }

    /**
     * Derives from the injected client and keeps its other settings. It overrides the read and
     * connect timeouts to 60 seconds, sets an SSL socket factory whose trust manager accepts every
     * certificate chain, and uses a hostname verifier that accepts every host. A new client is
     * built on every call.
     */
    public OkHttpClient getTrustAllHttpClient() {
        try {
            final TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                            // Nothing to do
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                            // Nothing to do
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            // Returns an empty array, so no accepted issuers are advertised.
                            return new X509Certificate[0];
                        }
                    }
            };

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final OkHttpClient.Builder builder = okHttpClient.newBuilder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS);

            // OkHttp takes the trust manager alongside the socket factory, and the same accept-all
            // instance is used for both.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustAllCerts[0]);
            builder.hostnameVerifier((hostname, session) -> true);

            return builder.build();
        } catch (Exception e) {
            // Checked exceptions from SSLContext.getInstance or init are rethrown unchecked, so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

}
