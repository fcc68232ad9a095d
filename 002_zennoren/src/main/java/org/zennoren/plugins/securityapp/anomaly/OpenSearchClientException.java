package org.zennoren.plugins.securityapp.anomaly;

import java.util.Optional;

import org.zennoren.plugins.securityapp.anomaly.model.ApiError;

/**
 * A failed call to the OpenSearch anomaly detection API, with the API's error answer when there was one.
 */
public class OpenSearchClientException extends RuntimeException {
    private final ApiError apiError;

    public OpenSearchClientException(String message, ApiError apiError, Throwable cause) {
        super(message, cause);
        this.apiError = apiError;
    }

    public Optional<ApiError> getApiError() {
        return Optional.ofNullable(apiError);
    }

    /** The API's root cause reason when known, the exception message otherwise. */
    public String getErrorMessage() {
        final String reason = apiError == null ? null : apiError.getRootCauseReason();
        return reason != null ? reason : getMessage();
    }
}
