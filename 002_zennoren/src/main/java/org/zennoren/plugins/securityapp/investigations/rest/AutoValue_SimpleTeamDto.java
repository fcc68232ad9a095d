package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SimpleTeamDto extends SimpleTeamDto {

  private final String id;

  private final String name;

  private AutoValue_SimpleTeamDto(
      String id,
      String name) {
    this.id = id;
    this.name = name;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return "SimpleTeamDto{"
        + "id=" + id + ", "
        + "name=" + name
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SimpleTeamDto) {
      SimpleTeamDto that = (SimpleTeamDto) o;
      return this.id.equals(that.id())
          && this.name.equals(that.name());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    return h$;
  }

  @Override
  public SimpleTeamDto.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends SimpleTeamDto.Builder {
    private String id;
    private String name;
    Builder() {
    }
    private Builder(SimpleTeamDto source) {
      this.id = source.id();
      this.name = source.name();
    }
    @Override
    public SimpleTeamDto.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public SimpleTeamDto.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public SimpleTeamDto build() {
      if (this.id == null
          || this.name == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.name == null) {
          missing.append(" name");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SimpleTeamDto(
          this.id,
          this.name);
    }
  }

}
