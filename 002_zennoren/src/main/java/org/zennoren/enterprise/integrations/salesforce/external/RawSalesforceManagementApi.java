/*
 * Declares a Retrofit interface for three Salesforce HTTP calls: a client-credentials token
 * request, a SOQL query, and a download from a full log file path passed with @Url. The token and
 * query answers come back as Jackson JSON trees, and the log file body comes back as one string.
 */
package org.zennoren.enterprise.integrations.salesforce.external;

import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** Salesforce OAuth2 client-credentials token, SOQL query and EventLogFile download. */
public interface RawSalesforceManagementApi {
    /**
     * The path is resolved against the Retrofit base URL, and the id, secret and grant type travel
     * in the query string rather than in a form body.
     */
    @POST("services/oauth2/token")
    Call<JsonNode> authenticate(@Query("client_id") String clientId,
                                @Query("client_secret") String clientSecret,
                                @Query("grant_type") String grantType);

    /**
     * The API version is fixed in the path, and the caller passes the whole Authorization header
     * value.
     */
    @GET("services/data/v58.0/query")
    Call<JsonNode> fetchAvailableEvents(@Header("Authorization") String authorization, @Query("q") String soql);

    /** The LogFile path of an EventLogFile record, e.g. /services/data/v58.0/sobjects/EventLogFile/{id}/LogFile. */
    @GET
    Call<String> fetchFullEvent(@Header("Authorization") String authorization, @Url String logFilePath);
}
