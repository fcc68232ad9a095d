/*
 * Holds one immutable input definition for MongoDB storage and JSON: a title, an int version, an
 * input profile id, a creation time, a free-form configuration map and a type string. Records come
 * from Builder, either fresh or through toBuilder, and build refuses to create one until every
 * property except id has been given. Because version is a primitive int, the builder tracks
 * whether it was set with a bit flag instead of a null check. equals and hashCode span all seven
 * fields.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_ForwarderInputDto extends ForwarderInputDto {

  @Nullable
  private final String id;

  private final String title;

  /**
   * Primitive, so it can never be null. A default of 0 would otherwise pass silently, and the
   * builder's set$0 flag is what prevents that.
   */
  private final int version;

  private final String inputProfileId;

  private final DateTime createdAt;

  /**
   * Values are untyped Objects. Equality and hashing defer to the map's own equals and hashCode,
   * and the map is stored as passed in, without a copy.
   */
  private final Map<String, Object> configuration;

  private final String type;

  private AutoValue_ForwarderInputDto(
      @Nullable String id,
      String title,
      int version,
      String inputProfileId,
      DateTime createdAt,
      Map<String, Object> configuration,
      String type) {
    this.id = id;
    this.title = title;
    this.version = version;
    this.inputProfileId = inputProfileId;
    this.createdAt = createdAt;
    this.configuration = configuration;
    this.type = type;
  }

  @Override
  @JsonProperty("id")
  @Id
  @ObjectId
  @Nullable
  public String id() {
    return id;
  }

  @Override
  @JsonProperty("title")
  public String title() {
    return title;
  }

  @Override
  @JsonProperty("version")
  public int version() {
    return version;
  }

  @Override
  @JsonProperty("input_profile_id")
  public String inputProfileId() {
    return inputProfileId;
  }

  @Override
  @JsonProperty("created_at")
  public DateTime createdAt() {
    return createdAt;
  }

  @Override
  @JsonProperty("configuration")
  public Map<String, Object> configuration() {
    return configuration;
  }

  @Override
  @JsonProperty("type")
  public String type() {
    return type;
  }

  @Override
  public String toString() {
    return "ForwarderInputDto{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "version=" + version + ", "
        + "inputProfileId=" + inputProfileId + ", "
        + "createdAt=" + createdAt + ", "
        + "configuration=" + configuration + ", "
        + "type=" + type
        + "}";
  }

  /**
   * version is compared with ==; every other non-id field calls equals directly because the
   * builder never lets it be null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ForwarderInputDto) {
      ForwarderInputDto that = (ForwarderInputDto) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.title.equals(that.title())
          && this.version == that.version()
          && this.inputProfileId.equals(that.inputProfileId())
          && this.createdAt.equals(that.createdAt())
          && this.configuration.equals(that.configuration())
          && this.type.equals(that.type());
    }
    return false;
  }

  /**
   * Uses the same multiply-by-1000003-then-xor scheme as the other records. The int version is
   * xored in directly rather than through a hash, so version 3 mixes in exactly 3.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= version;
    h$ *= 1000003;
    h$ ^= inputProfileId.hashCode();
    h$ *= 1000003;
    h$ ^= createdAt.hashCode();
    h$ *= 1000003;
    h$ ^= configuration.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

  @Override
  public ForwarderInputDto.Builder toBuilder() {
    return new AutoValue_ForwarderInputDto.Builder(this);
  }

  static final class Builder extends ForwarderInputDto.Builder {
    private String id;
    private String title;
    private int version;
    private String inputProfileId;
    private DateTime createdAt;
    private Map<String, Object> configuration;
    private String type;
    /**
     * Bit 1 records that version() was called. 0 is an ordinary int value, so the field itself
     * cannot show whether it was set.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(ForwarderInputDto source) {
      this.id = source.id();
      this.title = source.title();
      this.version = source.version();
      this.inputProfileId = source.inputProfileId();
      this.createdAt = source.createdAt();
      this.configuration = source.configuration();
      this.type = source.type();
      // A source record always carries a version, so the flag starts set and build will not report
      // version as missing.
      set$0 = (byte) 1;
    }
    @Override
    public ForwarderInputDto.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public ForwarderInputDto.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ForwarderInputDto.Builder version(int version) {
      this.version = version;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public ForwarderInputDto.Builder inputProfileId(String inputProfileId) {
      if (inputProfileId == null) {
        throw new NullPointerException("Null inputProfileId");
      }
      this.inputProfileId = inputProfileId;
      return this;
    }
    @Override
    public ForwarderInputDto.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public ForwarderInputDto.Builder configuration(Map<String, Object> configuration) {
      if (configuration == null) {
        throw new NullPointerException("Null configuration");
      }
      this.configuration = configuration;
      return this;
    }
    @Override
    public ForwarderInputDto.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    /**
     * set$0 != 1 holds only when bit 1 is clear, since no other bit is ever set. Example: a
     * builder given inputProfileId, createdAt, configuration and type but nothing else fails with
     * "Missing required properties: title version".
     */
    @Override
    public ForwarderInputDto build() {
      if (set$0 != 1
          || this.title == null
          || this.inputProfileId == null
          || this.createdAt == null
          || this.configuration == null
          || this.type == null) {
        StringBuilder missing = new StringBuilder();
        if (this.title == null) {
          missing.append(" title");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" version");
        }
        if (this.inputProfileId == null) {
          missing.append(" inputProfileId");
        }
        if (this.createdAt == null) {
          missing.append(" createdAt");
        }
        if (this.configuration == null) {
          missing.append(" configuration");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ForwarderInputDto(
          this.id,
          this.title,
          this.version,
          this.inputProfileId,
          this.createdAt,
          this.configuration,
          this.type);
    }
  }

}
