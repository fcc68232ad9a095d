/*
 * Immutable value holding a user's id and an optional full name, serialized by Jackson under the
 * keys "id" and "full_name". Instances come from the nested Builder, either fresh or seeded from
 * an existing object through toBuilder(). Builder.build() requires id to be set, while fullName
 * defaults to an empty Optional.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

final class AutoValue_SimpleUserDto extends SimpleUserDto {

  private final String id;

  private final Optional<String> fullName;

  /**
   * Private so that construction goes through Builder.build(), which has already checked that id
   * is non-null.
   */
  private AutoValue_SimpleUserDto(
      String id,
      Optional<String> fullName) {
    this.id = id;
    this.fullName = fullName;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("full_name")
  @Override
  public Optional<String> fullName() {
    return fullName;
  }

  @Override
  public String toString() {
    return "SimpleUserDto{"
        + "id=" + id + ", "
        + "fullName=" + fullName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SimpleUserDto that) {
      // Optional.equals compares contents, so two empty names match, and Optional.of("A") matches
      // another Optional.of("A").
      return this.id.equals(that.id())
          && this.fullName.equals(that.fullName());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Multiplying by 1000003 before each XOR spreads the earlier value, so the two field hashes
    // are not simply XORed together.
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= fullName.hashCode();
    return h$;
  }

  @Override
  public SimpleUserDto.Builder toBuilder() {
    return new AutoValue_SimpleUserDto.Builder(this);
  }

  static final class Builder extends SimpleUserDto.Builder {
    private String id;
    private Optional<String> fullName = Optional.empty();
    Builder() {
    }
    private Builder(SimpleUserDto source) {
      this.id = source.id();
      this.fullName = source.fullName();
    }
    @Override
    public SimpleUserDto.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public SimpleUserDto.Builder fullName(@Nullable String fullName) {
      // A null name is stored as Optional.empty(), which lets a caller clear a name that
      // toBuilder() copied in.
      this.fullName = Optional.ofNullable(fullName);
      return this;
    }
    @Override
    public SimpleUserDto build() {
      if (this.id == null) {
        String missing = " id";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SimpleUserDto(
          this.id,
          this.fullName);
    }
  }

}
