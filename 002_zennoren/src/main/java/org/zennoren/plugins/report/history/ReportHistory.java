/*
 * Report-history record mapped for Jackson and MongoJack, with package-visible FIELD_ constants
 * naming its stored properties. The JSON creator rebuilds a record from stored values. The
 * four-argument factory mints a new BSON ObjectId hex string and hands it to that creator, so both
 * paths end in the same null-checking implementation.
 */
package org.zennoren.plugins.report.history;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZonedDateTime;

import javax.validation.constraints.NotEmpty;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * Data transfer object for report history records.
 */
@JsonAutoDetect
public abstract class ReportHistory {

  // collection name is in ReportHistoryService

  /* package access */ static final String FIELD_ID = "id";

  /* package access */ static final String FIELD_REPORT_ID = "report_id";

  /* package access */ static final String FIELD_STATUS = "status";

  /* package access */ static final String FIELD_MESSAGE = "message";

  /* package access */ static final String FIELD_GENERATED_AT = "generated_at";

  @JsonProperty("id")
  @Id
  @ObjectId
  public abstract String id();

  @JsonProperty(FIELD_REPORT_ID)
  public abstract String reportId();

  @JsonProperty(FIELD_STATUS)
  public abstract ReportStatus status();

  @JsonProperty(FIELD_MESSAGE)
  public abstract String message();

  @JsonProperty(FIELD_GENERATED_AT)
  public abstract ZonedDateTime generatedAt();

  /**
   * Jackson calls this when reading stored documents. Any null argument makes the constructor
   * throw NullPointerException, so a stored document missing one of these fields cannot be read.
   */
  @JsonCreator
  public static ReportHistory create(
      @Id @ObjectId @JsonProperty(FIELD_ID) String id,
      @JsonProperty(FIELD_REPORT_ID) String reportId,
      @JsonProperty(FIELD_STATUS) ReportStatus status,
      @JsonProperty(FIELD_MESSAGE) String message,
      @JsonProperty(FIELD_GENERATED_AT) ZonedDateTime generatedAt
  ) {
    return new AutoValue_ReportHistory(
        id,
        reportId,
        status,
        message,
        generatedAt
    );
  }

  // used for creating new history records with a fresh id
  public static ReportHistory create(
      @NotEmpty String reportId,
      @NotEmpty ReportStatus status,
      @NotEmpty String message,
      @NotEmpty ZonedDateTime generatedAt
  ) {
    // Each call gets a new ObjectId, so two records built from identical arguments still differ in
    // id and are not equal.
    return create(
        new org.bson.types.ObjectId().toHexString(),
        reportId,
        status,
        message,
        generatedAt
    );
  }

}
