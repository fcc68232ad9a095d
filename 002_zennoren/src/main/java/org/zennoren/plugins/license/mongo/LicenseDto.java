/*
 * Value type mapped to a MongoDB document through its Jackson names. The JSON creator rebuilds a
 * stored document with its _id. The five-argument factory builds a new license from ZonedDateTime
 * values, passes no document id, and converts each time to a java.util.Date at the same instant.
 */
package org.zennoren.plugins.license.mongo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.time.ZonedDateTime;
import java.util.Date;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * A stored license: the raw token with the id, subject and dates read from it, so the store can
 * look licenses up by id and subject and order them by issue date.
 */
@AutoValue
public abstract class LicenseDto {
    @Id
    @ObjectId
    @Nullable
    @JsonProperty("_id")
    public abstract String objectId();

    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("subject")
    public abstract String subject();

    @JsonProperty("expiration_date")
    public abstract Date expirationDate();

    @JsonProperty("issued_at")
    public abstract Date issuedAt();

    @JsonProperty("license")
    public abstract String license();

    @JsonCreator
    public static LicenseDto create(@JsonProperty("_id") @Id @ObjectId @Nullable String objectId,
                                    @JsonProperty("id") String id,
                                    @JsonProperty("subject") String subject,
                                    @JsonProperty("expiration_date") Date expirationDate,
                                    @JsonProperty("issued_at") Date issuedAt,
                                    @JsonProperty("license") String license) {
        return new AutoValue_LicenseDto(objectId, id, subject, expirationDate, issuedAt, license);
    }

    /**
     * Time zones are dropped and only the instant survives. For example, 12:00+02:00 and 10:00Z
     * produce equal dates.
     */
    public static LicenseDto create(String id, String subject, ZonedDateTime expirationDate, ZonedDateTime issueDate, String license) {
        // Passes null as objectId, so the resulting license carries no document id.
        return create(null, id, subject, Date.from(expirationDate.toInstant()), Date.from(issueDate.toInstant()), license);
    }
}
