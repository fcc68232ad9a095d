/*
 * Immutable value holding a user's profile claims, with sub and email required and every other
 * named claim optional. Unknown claims are kept in extraClaims. Jackson serializes each accessor
 * under the name in its @JsonProperty, using snake_case where one is given. The private
 * constructor is reached only through the nested Builder, whose build() checks the required fields
 * and defaults extraClaims to an empty map. equals and hashCode cover all twenty fields in the
 * same order.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

final class AutoValue_OauthUserinfo extends OauthUserinfo {

  /**
   * sub and email are the only plain String fields, and build() refuses to create an instance
   * while either is null.
   */
  private final String sub;

  private final Optional<String> name;

  private final Optional<String> familyName;

  private final Optional<String> givenName;

  private final Optional<String> middleName;

  private final Optional<String> nickname;

  private final Optional<String> preferredUsername;

  private final Optional<String> profile;

  private final Optional<String> picture;

  private final Optional<String> website;

  private final Optional<String> gender;

  private final Optional<String> birthdate;

  private final Optional<String> zoneinfo;

  private final Optional<String> locale;

  private final Optional<String> updatedAt;

  private final String email;

  private final Optional<Boolean> emailVerified;

  /**
   * The role and team sets are stored as handed to the builder, wrapped in Optional.
   */
  private final Optional<Set<String>> initialGraylogRoles;

  private final Optional<Set<String>> graylogTeams;

  /**
   * Never null once built: build() substitutes an empty map when no extra claims were added.
   */
  private final ImmutableMap<String, JsonNode> extraClaims;

  /**
   * Only Builder.build() calls this, after checking sub and email, so no field here is null. The
   * optional fields arrive as Optional.empty() unless their setter received a value.
   */
  private AutoValue_OauthUserinfo(
      String sub,
      Optional<String> name,
      Optional<String> familyName,
      Optional<String> givenName,
      Optional<String> middleName,
      Optional<String> nickname,
      Optional<String> preferredUsername,
      Optional<String> profile,
      Optional<String> picture,
      Optional<String> website,
      Optional<String> gender,
      Optional<String> birthdate,
      Optional<String> zoneinfo,
      Optional<String> locale,
      Optional<String> updatedAt,
      String email,
      Optional<Boolean> emailVerified,
      Optional<Set<String>> initialGraylogRoles,
      Optional<Set<String>> graylogTeams,
      ImmutableMap<String, JsonNode> extraClaims) {
    this.sub = sub;
    this.name = name;
    this.familyName = familyName;
    this.givenName = givenName;
    this.middleName = middleName;
    this.nickname = nickname;
    this.preferredUsername = preferredUsername;
    this.profile = profile;
    this.picture = picture;
    this.website = website;
    this.gender = gender;
    this.birthdate = birthdate;
    this.zoneinfo = zoneinfo;
    this.locale = locale;
    this.updatedAt = updatedAt;
    this.email = email;
    this.emailVerified = emailVerified;
    this.initialGraylogRoles = initialGraylogRoles;
    this.graylogTeams = graylogTeams;
    this.extraClaims = extraClaims;
  }

  @JsonProperty
  @Override
  public String sub() {
    return sub;
  }

  @JsonProperty
  @Override
  public Optional<String> name() {
    return name;
  }

  /**
   * The JSON name differs from the accessor name, so renaming the accessor leaves the serialized
   * key family_name unchanged.
   */
  @JsonProperty("family_name")
  @Override
  public Optional<String> familyName() {
    return familyName;
  }

  @JsonProperty("given_name")
  @Override
  public Optional<String> givenName() {
    return givenName;
  }

  @JsonProperty("middle_name")
  @Override
  public Optional<String> middleName() {
    return middleName;
  }

  @JsonProperty
  @Override
  public Optional<String> nickname() {
    return nickname;
  }

  @JsonProperty("preferred_username")
  @Override
  public Optional<String> preferredUsername() {
    return preferredUsername;
  }

  @JsonProperty
  @Override
  public Optional<String> profile() {
    return profile;
  }

  @JsonProperty
  @Override
  public Optional<String> picture() {
    return picture;
  }

  @JsonProperty
  @Override
  public Optional<String> website() {
    return website;
  }

  @JsonProperty
  @Override
  public Optional<String> gender() {
    return gender;
  }

  @JsonProperty
  @Override
  public Optional<String> birthdate() {
    return birthdate;
  }

  @JsonProperty
  @Override
  public Optional<String> zoneinfo() {
    return zoneinfo;
  }

  @JsonProperty
  @Override
  public Optional<String> locale() {
    return locale;
  }

  @JsonProperty("updated_at")
  @Override
  public Optional<String> updatedAt() {
    return updatedAt;
  }

  @JsonProperty
  @Override
  public String email() {
    return email;
  }

  @JsonProperty("email_verified")
  @Override
  public Optional<Boolean> emailVerified() {
    return emailVerified;
  }

  @JsonProperty("initial_graylog_roles")
  @Override
  public Optional<Set<String>> initialGraylogRoles() {
    return initialGraylogRoles;
  }

  @JsonProperty("graylog_teams")
  @Override
  public Optional<Set<String>> graylogTeams() {
    return graylogTeams;
  }

  /**
   * Serialized as one nested object under extra_claims rather than merged into the top-level
   * fields.
   */
  @JsonProperty("extra_claims")
  @Override
  public ImmutableMap<String, JsonNode> extraClaims() {
    return extraClaims;
  }

  /**
   * Optional fields print as Optional[value] or Optional.empty, and extraClaims prints its whole
   * map.
   */
  @Override
  public String toString() {
    return "OauthUserinfo{"
        + "sub=" + sub + ", "
        + "name=" + name + ", "
        + "familyName=" + familyName + ", "
        + "givenName=" + givenName + ", "
        + "middleName=" + middleName + ", "
        + "nickname=" + nickname + ", "
        + "preferredUsername=" + preferredUsername + ", "
        + "profile=" + profile + ", "
        + "picture=" + picture + ", "
        + "website=" + website + ", "
        + "gender=" + gender + ", "
        + "birthdate=" + birthdate + ", "
        + "zoneinfo=" + zoneinfo + ", "
        + "locale=" + locale + ", "
        + "updatedAt=" + updatedAt + ", "
        + "email=" + email + ", "
        + "emailVerified=" + emailVerified + ", "
        + "initialGraylogRoles=" + initialGraylogRoles + ", "
        + "graylogTeams=" + graylogTeams + ", "
        + "extraClaims=" + extraClaims
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The check accepts any OauthUserinfo, not only this class, and reads the other side through
    // its accessors. Two instances are equal when all twenty values match. Optional.equals
    // compares contents, so two empty Optionals match.
    if (o instanceof OauthUserinfo) {
      OauthUserinfo that = (OauthUserinfo) o;
      // Fields need no null checks here because the constructor only ever receives non-null values
      // from build().
      return this.sub.equals(that.sub())
          && this.name.equals(that.name())
          && this.familyName.equals(that.familyName())
          && this.givenName.equals(that.givenName())
          && this.middleName.equals(that.middleName())
          && this.nickname.equals(that.nickname())
          && this.preferredUsername.equals(that.preferredUsername())
          && this.profile.equals(that.profile())
          && this.picture.equals(that.picture())
          && this.website.equals(that.website())
          && this.gender.equals(that.gender())
          && this.birthdate.equals(that.birthdate())
          && this.zoneinfo.equals(that.zoneinfo())
          && this.locale.equals(that.locale())
          && this.updatedAt.equals(that.updatedAt())
          && this.email.equals(that.email())
          && this.emailVerified.equals(that.emailVerified())
          && this.initialGraylogRoles.equals(that.initialGraylogRoles())
          && this.graylogTeams.equals(that.graylogTeams())
          && this.extraClaims.equals(that.extraClaims());
    }
    return false;
  }

  /**
   * Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash, in
   * declaration order. With a sub of "a" (hash 97), the first step gives 1000003 ^ 97 = 999970;
   * the next multiply wraps around int range. The fields match those in equals, so equal instances
   * hash alike.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.sub.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.familyName.hashCode();
    h *= 1000003;
    h ^= this.givenName.hashCode();
    h *= 1000003;
    h ^= this.middleName.hashCode();
    h *= 1000003;
    h ^= this.nickname.hashCode();
    h *= 1000003;
    h ^= this.preferredUsername.hashCode();
    h *= 1000003;
    h ^= this.profile.hashCode();
    h *= 1000003;
    h ^= this.picture.hashCode();
    h *= 1000003;
    h ^= this.website.hashCode();
    h *= 1000003;
    h ^= this.gender.hashCode();
    h *= 1000003;
    h ^= this.birthdate.hashCode();
    h *= 1000003;
    h ^= this.zoneinfo.hashCode();
    h *= 1000003;
    h ^= this.locale.hashCode();
    h *= 1000003;
    h ^= this.updatedAt.hashCode();
    h *= 1000003;
    h ^= this.email.hashCode();
    h *= 1000003;
    h ^= this.emailVerified.hashCode();
    h *= 1000003;
    h ^= this.initialGraylogRoles.hashCode();
    h *= 1000003;
    h ^= this.graylogTeams.hashCode();
    h *= 1000003;
    h ^= this.extraClaims.hashCode();
    return h;
  }

  /**
   * Mutable and not thread-safe. Optional fields start empty, while sub, email and the
   * extra-claims holders start null until set.
   */
  static final class Builder extends OauthUserinfo.Builder {
    private String sub;
    private Optional<String> name = Optional.empty();
    private Optional<String> familyName = Optional.empty();
    private Optional<String> givenName = Optional.empty();
    private Optional<String> middleName = Optional.empty();
    private Optional<String> nickname = Optional.empty();
    private Optional<String> preferredUsername = Optional.empty();
    private Optional<String> profile = Optional.empty();
    private Optional<String> picture = Optional.empty();
    private Optional<String> website = Optional.empty();
    private Optional<String> gender = Optional.empty();
    private Optional<String> birthdate = Optional.empty();
    private Optional<String> zoneinfo = Optional.empty();
    private Optional<String> locale = Optional.empty();
    private Optional<String> updatedAt = Optional.empty();
    private String email;
    private Optional<Boolean> emailVerified = Optional.empty();
    private Optional<Set<String>> initialGraylogRoles = Optional.empty();
    private Optional<Set<String>> graylogTeams = Optional.empty();
    /**
     * Only one of these two fields feeds build(): the builder wins when it exists, otherwise
     * extraClaims, otherwise an empty map.
     */
    private ImmutableMap.Builder<String, JsonNode> extraClaimsBuilder;
    private ImmutableMap<String, JsonNode> extraClaims;
    Builder() {
    }
    @Override
    public OauthUserinfo.Builder sub(String sub) {
      // A null sub is rejected at once rather than deferred to build().
      if (sub == null) {
        throw new NullPointerException("Null sub");
      }
      this.sub = sub;
      return this;
    }
    @Override
    public OauthUserinfo.Builder name(@Nullable String name) {
      // A null argument stores Optional.empty(), so calling a nullable setter with null clears a
      // value set earlier.
      this.name = Optional.ofNullable(name);
      return this;
    }
    @Override
    public OauthUserinfo.Builder familyName(@Nullable String familyName) {
      this.familyName = Optional.ofNullable(familyName);
      return this;
    }
    @Override
    public OauthUserinfo.Builder givenName(@Nullable String givenName) {
      this.givenName = Optional.ofNullable(givenName);
      return this;
    }
    @Override
    public OauthUserinfo.Builder middleName(@Nullable String middleName) {
      this.middleName = Optional.ofNullable(middleName);
      return this;
    }
    @Override
    public OauthUserinfo.Builder nickname(@Nullable String nickname) {
      this.nickname = Optional.ofNullable(nickname);
      return this;
    }
    @Override
    public OauthUserinfo.Builder preferredUsername(@Nullable String preferredUsername) {
      this.preferredUsername = Optional.ofNullable(preferredUsername);
      return this;
    }
    @Override
    public OauthUserinfo.Builder profile(@Nullable String profile) {
      this.profile = Optional.ofNullable(profile);
      return this;
    }
    @Override
    public OauthUserinfo.Builder picture(@Nullable String picture) {
      this.picture = Optional.ofNullable(picture);
      return this;
    }
    @Override
    public OauthUserinfo.Builder website(@Nullable String website) {
      this.website = Optional.ofNullable(website);
      return this;
    }
    @Override
    public OauthUserinfo.Builder gender(@Nullable String gender) {
      this.gender = Optional.ofNullable(gender);
      return this;
    }
    @Override
    public OauthUserinfo.Builder birthdate(@Nullable String birthdate) {
      this.birthdate = Optional.ofNullable(birthdate);
      return this;
    }
    @Override
    public OauthUserinfo.Builder zoneinfo(@Nullable String zoneinfo) {
      this.zoneinfo = Optional.ofNullable(zoneinfo);
      return this;
    }
    @Override
    public OauthUserinfo.Builder locale(@Nullable String locale) {
      this.locale = Optional.ofNullable(locale);
      return this;
    }
    @Override
    public OauthUserinfo.Builder updatedAt(@Nullable String updatedAt) {
      this.updatedAt = Optional.ofNullable(updatedAt);
      return this;
    }
    @Override
    public OauthUserinfo.Builder email(String email) {
      if (email == null) {
        throw new NullPointerException("Null email");
      }
      this.email = email;
      return this;
    }
    @Override
    public OauthUserinfo.Builder emailVerified(@Nullable Boolean emailVerified) {
      this.emailVerified = Optional.ofNullable(emailVerified);
      return this;
    }
    @Override
    public OauthUserinfo.Builder initialGraylogRoles(Set<String> initialGraylogRoles) {
      // Optional.of throws NullPointerException on null, so unlike the nullable setters this one
      // cannot be used to clear roles.
      this.initialGraylogRoles = Optional.of(initialGraylogRoles);
      return this;
    }
    @Override
    public OauthUserinfo.Builder graylogTeams(Set<String> graylogTeams) {
      // Same as initialGraylogRoles: a null set throws here instead of storing Optional.empty().
      this.graylogTeams = Optional.of(graylogTeams);
      return this;
    }
    @Override
    ImmutableMap.Builder<String, JsonNode> extraClaimsBuilder() {
      // Created on first call, and the same instance is returned afterwards, so entries added
      // through separate calls accumulate into one map.
      if (extraClaimsBuilder == null) {
        extraClaimsBuilder = ImmutableMap.builder();
      }
      return extraClaimsBuilder;
    }
    @Override
    public OauthUserinfo build() {
      if (extraClaimsBuilder != null) {
        // buildOrThrow throws IllegalArgumentException if the same key was put twice. This runs
        // before the required-field check, so that error wins over a missing sub or email.
        extraClaims = extraClaimsBuilder.buildOrThrow();
      } else if (extraClaims == null) {
        // Keeps extraClaims non-null, so equals, hashCode and toString can call it without a
        // guard.
        extraClaims = ImmutableMap.of();
      }
      if (this.sub == null
          || this.email == null) {
        // Names every missing field at once. With neither sub nor email set, the message is
        // "Missing required properties: sub email".
        StringBuilder missing = new StringBuilder();
        if (this.sub == null) {
          missing.append(" sub");
        }
        if (this.email == null) {
          missing.append(" email");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_OauthUserinfo(
          this.sub,
          this.name,
          this.familyName,
          this.givenName,
          this.middleName,
          this.nickname,
          this.preferredUsername,
          this.profile,
          this.picture,
          this.website,
          this.gender,
          this.birthdate,
          this.zoneinfo,
          this.locale,
          this.updatedAt,
          this.email,
          this.emailVerified,
          this.initialGraylogRoles,
          this.graylogTeams,
          this.extraClaims);
    }
  }

}
