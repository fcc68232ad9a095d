/*
 * Retrofit declarations for the CrowdStrike OAuth2 token, feed discovery, feed stream and session
 * refresh calls. The last two take a full URL through @Url instead of a path relative to the base.
 */
package org.zennoren.enterprise.integrations.crowdstrike.external;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** The CrowdStrike OAuth2 and event-streams endpoints, relative to the API base URL. */
public interface RawCrowdStrikeManagementApi {
    @POST("oauth2/token")
    Call<JsonNode> accessToken(@Body FormBody credentials);

    @GET("sensors/entities/datafeed/v2?format=json")
    Call<JsonNode> fetchResource(@Header("Authorization") String authorization, @Query("appId") String appId);

    @Streaming
    @GET
    Call<ResponseBody> readDatafeedStream(@Header("Authorization") String authorization, @Url String dataFeedUrl, @Query("offset") Long offset);

    @POST
    Call<JsonNode> refreshStream(@Header("Authorization") String authorization, @Url String refreshUrl);
}
