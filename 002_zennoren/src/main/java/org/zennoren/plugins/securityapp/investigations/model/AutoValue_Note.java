package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.processing.Generated;
import org.joda.time.DateTime;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_Note extends Note {

  private final String id;

  private final DateTime createdAt;

  private final String createdBy;

  private final String content;

  private AutoValue_Note(
      String id,
      DateTime createdAt,
      String createdBy,
      String content) {
    this.id = id;
    this.createdAt = createdAt;
    this.createdBy = createdBy;
    this.content = content;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("created_at")
  @Override
  public DateTime createdAt() {
    return createdAt;
  }

  @JsonProperty("created_by")
  @Override
  public String createdBy() {
    return createdBy;
  }

  @JsonProperty("content")
  @Override
  public String content() {
    return content;
  }

  @Override
  public String toString() {
    return "Note{"
        + "id=" + id + ", "
        + "createdAt=" + createdAt + ", "
        + "createdBy=" + createdBy + ", "
        + "content=" + content
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Note) {
      Note that = (Note) o;
      return this.id.equals(that.id())
          && this.createdAt.equals(that.createdAt())
          && this.createdBy.equals(that.createdBy())
          && this.content.equals(that.content());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= createdAt.hashCode();
    h$ *= 1000003;
    h$ ^= createdBy.hashCode();
    h$ *= 1000003;
    h$ ^= content.hashCode();
    return h$;
  }

  @Override
  public Note.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends Note.Builder {
    private String id;
    private DateTime createdAt;
    private String createdBy;
    private String content;
    Builder() {
    }
    private Builder(Note source) {
      this.id = source.id();
      this.createdAt = source.createdAt();
      this.createdBy = source.createdBy();
      this.content = source.content();
    }
    @Override
    public Note.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public Note.Builder createdAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public Note.Builder createdBy(String createdBy) {
      if (createdBy == null) {
        throw new NullPointerException("Null createdBy");
      }
      this.createdBy = createdBy;
      return this;
    }
    @Override
    public Note.Builder content(String content) {
      if (content == null) {
        throw new NullPointerException("Null content");
      }
      this.content = content;
      return this;
    }
    @Override
    public Note build() {
      if (this.id == null
          || this.createdAt == null
          || this.createdBy == null
          || this.content == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.createdAt == null) {
          missing.append(" createdAt");
        }
        if (this.createdBy == null) {
          missing.append(" createdBy");
        }
        if (this.content == null) {
          missing.append(" content");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Note(
          this.id,
          this.createdAt,
          this.createdBy,
          this.content);
    }
  }

}
