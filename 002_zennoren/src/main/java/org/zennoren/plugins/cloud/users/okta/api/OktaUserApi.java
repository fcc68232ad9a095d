/*
 * Retrofit interface for the Okta user endpoints. Paths are relative and resolve against the base
 * URL of the Retrofit instance. Each method takes the full Authorization header value, which
 * OktaUserClient builds as "SSWS " plus the API token. Calls typed UserResponse are parsed into
 * that model; lifecycle and password-change calls return the raw body.
 */
package org.zennoren.plugins.cloud.users.okta.api;

import org.zennoren.plugins.cloud.users.okta.api.model.ChangePasswordRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.CreateUserRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.SetPasswordRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.UpdateUserRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.UserResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The calls of Okta's users API (api/v1/users) this server makes, authorised with an SSWS API token. */
public interface OktaUserApi {
    @POST("api/v1/users")
    Call<UserResponse> createUser(@Header("Authorization") String authorization, @Query("activate") boolean activate, @Body CreateUserRequest request);

    @GET("api/v1/users/{id}")
    Call<UserResponse> getUser(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * updateUser and setPassword both post to this path; the body type decides whether the profile
     * or the credentials change.
     */
    @POST("api/v1/users/{id}")
    Call<UserResponse> updateUser(@Header("Authorization") String authorization, @Path("id") String id, @Body UpdateUserRequest request);

    @POST("api/v1/users/{id}/lifecycle/suspend")
    Call<ResponseBody> suspendUser(@Header("Authorization") String authorization, @Path("id") String id);

    @POST("api/v1/users/{id}/lifecycle/unsuspend")
    Call<ResponseBody> unsuspendUser(@Header("Authorization") String authorization, @Path("id") String id);

    @POST("api/v1/users/{id}")
    Call<UserResponse> setPassword(@Header("Authorization") String authorization, @Path("id") String id, @Body SetPasswordRequest request);

    /**
     * A change rather than a reset: the body carries both the old and the new password.
     */
    @POST("api/v1/users/{id}/credentials/change_password")
    Call<ResponseBody> changePassword(@Header("Authorization") String authorization, @Path("id") String id, @Body ChangePasswordRequest request);

    /**
     * OktaUserClient.deleteUser calls this before every delete.
     */
    @POST("api/v1/users/{id}/lifecycle/deactivate")
    Call<ResponseBody> deactivateUser(@Header("Authorization") String authorization, @Path("id") String id);

    @DELETE("api/v1/users/{id}")
    Call<ResponseBody> deleteUser(@Header("Authorization") String authorization, @Path("id") String id);
}
