/*
 * Immutable identity of a license holder (company, name, email), built from JSON through the
 * @JsonCreator factory or from a claim map via fromClaims.
 */
package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.HashMap;
import java.util.Map;

@AutoValue
@JsonAutoDetect
public abstract class Licensee {
    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_EMAIL = "email";

    @JsonProperty(FIELD_COMPANY)
    public abstract String company();

    @JsonProperty(FIELD_NAME)
    public abstract String name();

    @JsonProperty(FIELD_EMAIL)
    public abstract String email();

    @JsonCreator
    public static Licensee create(
            @JsonProperty(FIELD_COMPANY) String company,
            @JsonProperty(FIELD_NAME) String name,
            @JsonProperty(FIELD_EMAIL) String email) {
        return new AutoValue_Licensee(company, name, email);
    }

    /**
     * Works on a HashMap copy, so removing the three keys leaves the caller's map intact. A
     * missing key yields null for that field, and a non-String value under one of the keys fails
     * the cast with ClassCastException. All other claims are ignored.
     */
    public static Licensee fromClaims(Map<String, Object> claims) {
        final Map<String, Object> map = new HashMap<>(claims);
        return create(
                (String) map.remove(FIELD_COMPANY),
                (String) map.remove(FIELD_NAME),
                (String) map.remove(FIELD_EMAIL)
        );
    }
}
