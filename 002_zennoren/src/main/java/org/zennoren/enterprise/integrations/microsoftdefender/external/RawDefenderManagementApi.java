package org.zennoren.enterprise.integrations.microsoftdefender.external;

import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/** The Defender alerts list; the OData filter is sent as written ("+" stands for the spaces). */
public interface RawDefenderManagementApi {
    @GET("api/alerts")
    Call<JsonNode> fetchContent(@Header("Authorization") String authorization,
                                @Query(value = "$filter", encoded = true) String filter,
                                @Query(value = "$expand", encoded = true) String expand);
}
