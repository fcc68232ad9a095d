/*
 * Reports zip validation results as a list of FileErrors, each pairing a file name with that
 * file's validation messages. They serialize as "errors" entries holding "file_name" and "errors".
 * Both the outer response and each FileErrors entry are immutable AutoValue objects built through
 * nested builders, so every field must be set before build. The service builds one of these, and
 * the validate_zip endpoint returns it unchanged.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SigmaRuleZipValidationResponse {

    @JsonProperty("errors")
    public abstract List<FileErrors> errors();

    public static SigmaRuleZipValidationResponse.Builder builder() {
        return new AutoValue_SigmaRuleZipValidationResponse.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract SigmaRuleZipValidationResponse build();

        public abstract Builder errors(List<FileErrors> errors);
    }

    /**
     * One entry per checked file inside the zip. Its name and messages are kept together so a
     * client can show errors next to the file they came from.
     */
    @AutoValue
    public abstract static class FileErrors {
        @JsonProperty("file_name")
        public abstract String fileName();

        @JsonProperty("errors")
        public abstract List<String> errors();

        public static SigmaRuleZipValidationResponse.FileErrors.Builder builder() {
            return new AutoValue_SigmaRuleZipValidationResponse_FileErrors.Builder();
        }
        @AutoValue.Builder
        public abstract static class Builder {
            public abstract SigmaRuleZipValidationResponse.FileErrors build();

            public abstract SigmaRuleZipValidationResponse.FileErrors.Builder fileName(String fileName);

            public abstract SigmaRuleZipValidationResponse.FileErrors.Builder errors(List<String> errors);
        }
    }
}
