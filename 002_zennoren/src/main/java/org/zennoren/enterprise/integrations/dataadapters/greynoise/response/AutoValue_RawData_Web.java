/*
 * Holds an immutable Web value with two optional string lists, request paths and user agents, and
 * a Builder that accepts any combination of them, including none.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_RawData_Web extends RawData.Web {

  @Nullable
  private final List<String> paths;

  @Nullable
  private final List<String> userAgents;

  /**
   * Stores the list references as given, without copying them, so the caller's list and this
   * object share their contents.
   */
  private AutoValue_RawData_Web(
      @Nullable List<String> paths,
      @Nullable List<String> userAgents) {
    this.paths = paths;
    this.userAgents = userAgents;
  }

  @JsonProperty("paths")
  @Override
  @Nullable
  public List<String> paths() {
    return paths;
  }

  /**
   * The JSON key is the single word useragents, not user_agents, so it must stay as written to
   * match incoming and outgoing documents.
   */
  @JsonProperty("useragents")
  @Override
  @Nullable
  public List<String> userAgents() {
    return userAgents;
  }

  @Override
  public String toString() {
    return "Web{"
        + "paths=" + paths + ", "
        + "userAgents=" + userAgents
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RawData.Web) {
      RawData.Web that = (RawData.Web) o;
      // Null-aware comparison of each list; an empty list and null are treated as different
      // values.
      return (this.paths == null ? that.paths() == null : this.paths.equals(that.paths()))
          && (this.userAgents == null ? that.userAgents() == null : this.userAgents.equals(that.userAgents()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (paths == null) ? 0 : this.paths.hashCode();
    h *= 1000003;
    h ^= (userAgents == null) ? 0 : this.userAgents.hashCode();
    return h;
  }

  static final class Builder extends RawData.Web.Builder {
    private List<String> paths;
    private List<String> userAgents;
    @Override
    public RawData.Web.Builder paths(@Nullable List<String> paths) {
      this.paths = paths;
      return this;
    }
    @Override
    public RawData.Web.Builder userAgents(@Nullable List<String> userAgents) {
      this.userAgents = userAgents;
      return this;
    }
    /**
     * Never throws, since neither property is required.
     */
    @Override
    public RawData.Web build() {
      return new AutoValue_RawData_Web(
          this.paths,
          this.userAgents);
    }
  }

}
