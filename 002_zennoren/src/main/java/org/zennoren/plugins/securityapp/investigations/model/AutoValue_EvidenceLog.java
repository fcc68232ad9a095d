package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_EvidenceLog extends EvidenceLog {

  private final String id;

  private final String index;

  private AutoValue_EvidenceLog(
      String id,
      String index) {
    this.id = id;
    this.index = index;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("index")
  @Override
  public String index() {
    return index;
  }

  @Override
  public String toString() {
    return "EvidenceLog{"
        + "id=" + id + ", "
        + "index=" + index
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EvidenceLog) {
      EvidenceLog that = (EvidenceLog) o;
      return this.id.equals(that.id())
          && this.index.equals(that.index());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= index.hashCode();
    return h$;
  }

  static final class Builder extends EvidenceLog.Builder {
    private String id;
    private String index;
    Builder() {
    }
    @Override
    public EvidenceLog.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public EvidenceLog.Builder index(String index) {
      if (index == null) {
        throw new NullPointerException("Null index");
      }
      this.index = index;
      return this;
    }
    @Override
    public EvidenceLog build() {
      if (this.id == null
          || this.index == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.index == null) {
          missing.append(" index");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EvidenceLog(
          this.id,
          this.index);
    }
  }

}
