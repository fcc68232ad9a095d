/*
 * Immutable status entry with an optional id, a required status string and a default flag,
 * serialized under "id", "status" and "default". The id getter also carries the mongojack @Id and
 * @ObjectId annotations, which map it to the document identifier stored as an ObjectId. Instances
 * are made through the nested Builder, whose build() rejects a missing status or an unset
 * isDefault.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_StatusResponse extends StatusResponse {

  @Nullable
  private final String id;

  private final String status;

  private final boolean isDefault;

  private AutoValue_StatusResponse(
      @Nullable String id,
      String status,
      boolean isDefault) {
    this.id = id;
    this.status = status;
    this.isDefault = isDefault;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("status")
  @Override
  public String status() {
    return status;
  }

  @JsonProperty("default")
  @Override
  public boolean isDefault() {
    return isDefault;
  }

  @Override
  public String toString() {
    return "StatusResponse{"
        + "id=" + id + ", "
        + "status=" + status + ", "
        + "isDefault=" + isDefault
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof StatusResponse that) {
      // id may be null, so it is compared null-safely: two null ids match, but a null id and a
      // non-null id do not.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.status.equals(that.status())
          && this.isDefault == that.isDefault();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.id == null ? 0 : this.id.hashCode();
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so this matches
    // hashing a boxed Boolean.
    h$ ^= isDefault ? 1231 : 1237;
    return h$;
  }

  @Override
  public StatusResponse.Builder toBuilder() {
    return new AutoValue_StatusResponse.Builder(this);
  }

  static final class Builder extends StatusResponse.Builder {
    private String id;
    private String status;
    private boolean isDefault;
    /**
     * Bit 1 records whether isDefault was set. A primitive boolean cannot be null, so this flag
     * lets build() tell an explicit false from a value that was never set.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(StatusResponse source) {
      this.id = source.id();
      this.status = source.status();
      this.isDefault = source.isDefault();
      // Copying from a source counts as setting isDefault, so a builder from toBuilder() can build
      // without calling isDefault again.
      set$0 = 1;
    }
    @Override
    public StatusResponse.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public StatusResponse.Builder status(String status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public StatusResponse.Builder isDefault(boolean isDefault) {
      this.isDefault = isDefault;
      set$0 |= 1;
      return this;
    }
    @Override
    public StatusResponse build() {
      if (set$0 != 1
          || status == null) {
        // For example, Builder() followed by status(x) and build() has status set but set$0 equal
        // to 0, so the message is "Missing required properties: isDefault".
        StringBuilder missing = new StringBuilder();
        if (status == null) {
          missing.append(" status");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" isDefault");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_StatusResponse(
          this.id,
          this.status,
          this.isDefault);
    }
  }

}
