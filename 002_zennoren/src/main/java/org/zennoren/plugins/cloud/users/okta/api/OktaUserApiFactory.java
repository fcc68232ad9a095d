/*
 * Builds Retrofit-backed clients for the Okta user API. createClient combines three injected
 * collaborators: the shared OkHttpClient, a Jackson converter over the injected ObjectMapper, and
 * a base URL read from AuthConfiguration. Retrofit then turns the OktaUserApi interface into a
 * callable proxy.
 */
package org.zennoren.plugins.cloud.users.okta.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import org.zennoren.plugins.cloud.auth.AuthConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class OktaUserApiFactory {
    private static final Logger LOG = LoggerFactory.getLogger(OktaUserApiFactory.class);

    private final ObjectMapper objectMapper;
    private final OkHttpClient okHttpClient;
    private final AuthConfiguration configuration;

    @Inject
    public OktaUserApiFactory(ObjectMapper objectMapper, OkHttpClient okHttpClient, AuthConfiguration configuration) {
        this.objectMapper = objectMapper;
        this.okHttpClient = okHttpClient;
        this.configuration = configuration;
    }

    public OktaUserApi createClient() {
        final String orgUrl = configuration.getOktaOrgUrl().toString();

        LOG.debug("Creating Okta client for org url [{}].", orgUrl);

        final Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(orgUrl)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build();

        return retrofit.create(OktaUserApi.class);
    }
}
