/*
 * Two Retrofit calls that must run in order: login posts a credentials map (keys per F5Property:
 * username, password, loginProviderName) and returns JSON holding the token, which each log
 * request then sends in the X-F5-Auth-Token header.
 */
package org.zennoren.enterprise.integrations.f5networks.external;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The BIG-IP iControl REST calls: token login and the system log of one log type. */
public interface RawF5ManagementApi {
    @POST("mgmt/shared/authn/login")
    Call<JsonNode> login(@Body Map<String, String> credentials);

    /**
     * Since encoded is true, the options value such as "range,<from>--<to>,lines,1000" goes into
     * the query verbatim, not percent-encoded.
     */
    @GET("mgmt/tm/sys/log/{type}/stats")
    Call<JsonNode> listAvailableContent(@Header("X-F5-Auth-Token") String token,
                                        @Path("type") String apiString,
                                        @Query(value = "options", encoded = true) String option);
}
