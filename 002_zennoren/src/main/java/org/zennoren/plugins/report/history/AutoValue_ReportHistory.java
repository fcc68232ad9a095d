/*
 * Immutable ReportHistory holding five values, each rejected with NullPointerException when null
 * at construction. Its accessors carry the Jackson property names and the MongoJack id mapping, so
 * the stored form is read from them. equals and hashCode both work over the same five fields,
 * which keeps them consistent.
 */
package org.zennoren.plugins.report.history;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZonedDateTime;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_ReportHistory extends ReportHistory {

  private final String id;

  private final String reportId;

  private final ReportStatus status;

  private final String message;

  private final ZonedDateTime generatedAt;

  AutoValue_ReportHistory(
      String id,
      String reportId,
      ReportStatus status,
      String message,
      ZonedDateTime generatedAt) {
    // The checks run in field order, so the message names the first null argument; with both
    // reportId and status null, the message is "Null reportId".
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (reportId == null) {
      throw new NullPointerException("Null reportId");
    }
    this.reportId = reportId;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    if (message == null) {
      throw new NullPointerException("Null message");
    }
    this.message = message;
    if (generatedAt == null) {
      throw new NullPointerException("Null generatedAt");
    }
    this.generatedAt = generatedAt;
  }

  @JsonProperty("id")
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("report_id")
  @Override
  public String reportId() {
    return reportId;
  }

  @JsonProperty("status")
  @Override
  public ReportStatus status() {
    return status;
  }

  @JsonProperty("message")
  @Override
  public String message() {
    return message;
  }

  @JsonProperty("generated_at")
  @Override
  public ZonedDateTime generatedAt() {
    return generatedAt;
  }

  @Override
  public String toString() {
    return "ReportHistory{"
        + "id=" + id + ", "
        + "reportId=" + reportId + ", "
        + "status=" + status + ", "
        + "message=" + message + ", "
        + "generatedAt=" + generatedAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The other object is read through its accessors, not its fields, so any ReportHistory
    // implementation holding the same five values counts as equal.
    if (o instanceof ReportHistory) {
      ReportHistory that = (ReportHistory) o;
      return this.id.equals(that.id())
          && this.reportId.equals(that.reportId())
          && this.status.equals(that.status())
          && this.message.equals(that.message())
          && this.generatedAt.equals(that.generatedAt());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field's hash, so field order changes
    // the result. The int arithmetic wraps silently on overflow, which is harmless for a hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= reportId.hashCode();
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= generatedAt.hashCode();
    return h$;
  }

}
