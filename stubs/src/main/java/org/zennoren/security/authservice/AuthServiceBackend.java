// Stand-in for the host server's authentication service backend API: only the members this project calls.
package org.zennoren.security.authservice;

import java.util.Optional;

import javax.annotation.Nullable;

import org.zennoren.security.authservice.test.AuthServiceBackendTestResult;

public interface AuthServiceBackend {
    interface Factory<TYPE extends AuthServiceBackend> {
        TYPE create(AuthServiceBackendDTO backend);
    }

    Optional<AuthenticationDetails> authenticateAndProvision(AuthServiceToken token, ProvisionerService provisionerService);

    String backendType();

    String backendId();

    String backendTitle();

    AuthServiceBackendTestResult testConnection(@Nullable AuthServiceBackendDTO existingBackendConfig);

    AuthServiceBackendTestResult testLogin(AuthServiceCredentials credentials, @Nullable AuthServiceBackendDTO existingConfig);

    /** Called before an edited backend is stored; by default the new one is stored as given. */
    default AuthServiceBackendDTO prepareConfigUpdate(AuthServiceBackendDTO existingBackend, AuthServiceBackendDTO newBackend) {
        return newBackend;
    }
}
