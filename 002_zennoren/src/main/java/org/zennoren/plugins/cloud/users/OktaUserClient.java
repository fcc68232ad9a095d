/*
 * Wraps the Okta users API for user lifecycle work: create with activation, profile update, status
 * lookup, suspend, unsuspend, set or change a password, and delete. Each method builds a request
 * body, gets an API client from the factory, adds an SSWS token header from the auth
 * configuration, and runs the call through execute. execute turns I/O errors, 404s and other
 * non-2xx answers into OktaNotFoundException or OktaException.
 */
package org.zennoren.plugins.cloud.users;

import java.io.IOException;
import java.util.Set;

import javax.inject.Inject;

import org.zennoren.plugins.cloud.auth.AuthConfiguration;
import org.zennoren.plugins.cloud.users.okta.api.OktaException;
import org.zennoren.plugins.cloud.users.okta.api.OktaNotFoundException;
import org.zennoren.plugins.cloud.users.okta.api.OktaUserApi;
import org.zennoren.plugins.cloud.users.okta.api.OktaUserApiFactory;
import org.zennoren.plugins.cloud.users.okta.api.model.ChangePasswordRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.CreateUserRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.SetPasswordRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.UpdateUserRequest;
import org.zennoren.plugins.cloud.users.okta.api.model.UserResponse;

import retrofit2.Call;
import retrofit2.Response;

/** The user management calls of the Okta users API; every failure becomes an OktaException. */
public class OktaUserClient {
    private final OktaUserApiFactory apiFactory;
    private final AuthConfiguration configuration;

    @Inject
    public OktaUserClient(OktaUserApiFactory apiFactory, AuthConfiguration configuration) {
        this.apiFactory = apiFactory;
        this.configuration = configuration;
    }

    /** Creates and activates the user with this password; returns the Okta user id. */
    public String createUser(String login, String firstName, String lastName, String email, String password) throws OktaException {
        // The profile builder requires every field, so a null name or email throws
        // NullPointerException before any request is sent; the user is added to no groups.
        final CreateUserRequest request = CreateUserRequest.builder()
                .profile(CreateUserRequest.UserProfile.builder().login(login).email(email).firstName(firstName).lastName(lastName).build())
                .credentials(CreateUserRequest.Credentials.create(password))
                .groupIds(Set.of())
                .build();
        // activate=true asks Okta to activate the account at once; the returned id is read from
        // the response body.
        return execute(api().createUser(auth(), true, request)).id();
    }

    public void updateUser(String id, String firstName, String lastName) throws OktaException {
        // Only first and last name go into the profile body; login and email are not sent.
        execute(api().updateUser(auth(), id, UpdateUserRequest.builder()
                .profile(UpdateUserRequest.UserProfile.builder().firstName(firstName).lastName(lastName).build()).build()));
    }

    /** The Okta status of the user, e.g. ACTIVE or SUSPENDED. */
    public String getStatus(String id) throws OktaException {
        // An unknown id throws OktaNotFoundException instead of returning a status.
        return execute(api().getUser(auth(), id)).status();
    }

    public void suspendUser(String id) throws OktaException {
        execute(api().suspendUser(auth(), id));
    }

    public void unsuspendUser(String id) throws OktaException {
        execute(api().unsuspendUser(auth(), id));
    }

    public void setUserPassword(String id, String password) throws OktaException {
        // Sets the password without the old one, by posting only credentials to the same path
        // updateUser uses.
        execute(api().setPassword(auth(), id, SetPasswordRequest.builder().credentials(SetPasswordRequest.Credentials.create(password)).build()));
    }

    public void changeUserPassword(String id, String oldPassword, String newPassword) throws OktaException {
        // Posts both the old and the new password to the change_password endpoint, unlike
        // setUserPassword.
        execute(api().changePassword(auth(), id, ChangePasswordRequest.builder()
                .oldPassword(ChangePasswordRequest.Value.create(oldPassword))
                .newPassword(ChangePasswordRequest.Value.create(newPassword)).build()));
    }

    /** Okta deletes only deactivated users, so the user is deactivated first. */
    public void deleteUser(String id) throws OktaException {
        // If deactivation throws, the delete is not attempted; if the delete throws, the user
        // stays deactivated.
        execute(api().deactivateUser(auth(), id));
        execute(api().deleteUser(auth(), id));
    }

    private OktaUserApi api() {
        // Each call asks the factory for a client; nothing is cached in this class.
        return apiFactory.createClient();
    }

    private String auth() {
        // The token is read for every request and never stored in this class.
        return "SSWS " + configuration.getApiToken();
    }

    private static <T> T execute(Call<T> call) throws OktaException {
        final Response<T> response;
        try {
            // IOException covers connection failures and timeouts; the message carries the cause's
            // text.
            response = call.execute();
        } catch (IOException e) {
            throw new OktaException("Okta request failed: " + e.getMessage(), e);
        }
        // This is checked before the general success test, so callers can catch the subclass to
        // tell an unknown user apart; a 404 from any endpoint is reported as a missing user.
        if (response.code() == 404) {
            throw new OktaNotFoundException("Okta user not found: " + call.request().url());
        }
        if (!response.isSuccessful()) {
            String body = "";
            // try-with-resources closes the error body; if reading it fails, only the status code
            // is reported.
            try (var errorBody = response.errorBody()) {
                body = errorBody == null ? "" : errorBody.string();
            } catch (IOException ignored) {
                // the status alone is reported
            }
            throw new OktaException("Okta request failed with HTTP " + response.code() + ": " + body);
        }
        return response.body();
    }
}
