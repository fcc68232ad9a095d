// Stand-in for the host server's result of an authentication backend test.
package org.zennoren.security.authservice.test;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record AuthServiceBackendTestResult(@JsonProperty("success") boolean isSuccess,
                                           @JsonProperty("message") String message,
                                           @JsonProperty("errors") List<String> errors) {
    public static AuthServiceBackendTestResult createSuccess(String message) {
        return new AuthServiceBackendTestResult(true, message, List.of());
    }

    public static AuthServiceBackendTestResult createFailure(String message) {
        return createFailure(message, List.of());
    }

    public static AuthServiceBackendTestResult createFailure(String message, List<String> errors) {
        return new AuthServiceBackendTestResult(false, message, List.copyOf(errors));
    }
}
