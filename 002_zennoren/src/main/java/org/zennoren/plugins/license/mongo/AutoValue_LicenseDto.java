/*
 * Holds one license record for MongoDB through mongojack: a database object id, the license id and
 * subject, expiration and issue dates, and the license as a String. objectId is the only value
 * allowed to be null. The constructor rejects null in every other field, so equals, hashCode and
 * toString need a null branch only for objectId.
 */
package org.zennoren.plugins.license.mongo;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Date;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_LicenseDto extends LicenseDto {

  @Nullable
  private final String objectId;

  private final String id;

  private final String subject;

  private final Date expirationDate;

  private final Date issuedAt;

  private final String license;

  AutoValue_LicenseDto(
      @Nullable String objectId,
      String id,
      String subject,
      Date expirationDate,
      Date issuedAt,
      String license) {
    this.objectId = objectId;
    // The checks run in the order id, subject, expirationDate, issuedAt, license, so the
    // NullPointerException names the first null among them.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (subject == null) {
      throw new NullPointerException("Null subject");
    }
    this.subject = subject;
    if (expirationDate == null) {
      throw new NullPointerException("Null expirationDate");
    }
    this.expirationDate = expirationDate;
    if (issuedAt == null) {
      throw new NullPointerException("Null issuedAt");
    }
    this.issuedAt = issuedAt;
    if (license == null) {
      throw new NullPointerException("Null license");
    }
    this.license = license;
  }

  @JsonProperty("_id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String objectId() {
    return objectId;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("subject")
  @Override
  public String subject() {
    return subject;
  }

  @JsonProperty("expiration_date")
  @Override
  public Date expirationDate() {
    return expirationDate;
  }

  @JsonProperty("issued_at")
  @Override
  public Date issuedAt() {
    return issuedAt;
  }

  @JsonProperty("license")
  @Override
  public String license() {
    return license;
  }

  @Override
  public String toString() {
    return "LicenseDto{"
        + "objectId=" + objectId + ", "
        + "id=" + id + ", "
        + "subject=" + subject + ", "
        + "expirationDate=" + expirationDate + ", "
        + "issuedAt=" + issuedAt + ", "
        + "license=" + license
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LicenseDto) {
      LicenseDto that = (LicenseDto) o;
      // A null objectId equals only another null objectId. The other fields compare with equals
      // directly, since the constructor made them non-null.
      return (this.objectId == null ? that.objectId() == null : this.objectId.equals(that.objectId()))
          && this.id.equals(that.id())
          && this.subject.equals(that.subject())
          && this.expirationDate.equals(that.expirationDate())
          && this.issuedAt.equals(that.issuedAt())
          && this.license.equals(that.license());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null objectId contributes 0, so a record without one still hashes. The first step then
    // leaves 1000003 ^ 0 = 1000003.
    h$ ^= (objectId == null) ? 0 : objectId.hashCode();
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= subject.hashCode();
    h$ *= 1000003;
    h$ ^= expirationDate.hashCode();
    h$ *= 1000003;
    h$ ^= issuedAt.hashCode();
    h$ *= 1000003;
    h$ ^= license.hashCode();
    return h$;
  }

}
