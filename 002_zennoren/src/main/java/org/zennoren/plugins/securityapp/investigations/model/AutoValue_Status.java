package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_Status extends Status {

  @Nullable
  private final String id;

  private final String status;

  private AutoValue_Status(
      @Nullable String id,
      String status) {
    this.id = id;
    this.status = status;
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

  @Override
  public String toString() {
    return "Status{"
        + "id=" + id + ", "
        + "status=" + status
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Status) {
      Status that = (Status) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.status.equals(that.status());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= status.hashCode();
    return h$;
  }

  @Override
  public Status.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends Status.Builder {
    private String id;
    private String status;
    Builder() {
    }
    private Builder(Status source) {
      this.id = source.id();
      this.status = source.status();
    }
    @Override
    public Status.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public Status.Builder status(String status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public Status build() {
      if (this.status == null) {
        String missing = " status";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Status(
          this.id,
          this.status);
    }
  }

}
