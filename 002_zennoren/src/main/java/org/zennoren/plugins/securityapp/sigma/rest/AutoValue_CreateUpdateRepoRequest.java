package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_CreateUpdateRepoRequest extends CreateUpdateRepoRequest {

  private final String name;

  @Nullable
  private final String uri;

  private final String branch;

  private final List<String> directories;

  private AutoValue_CreateUpdateRepoRequest(
      String name,
      @Nullable String uri,
      String branch,
      List<String> directories) {
    this.name = name;
    this.uri = uri;
    this.branch = branch;
    this.directories = directories;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("uri")
  @Nullable
  @Override
  public String uri() {
    return uri;
  }

  @JsonProperty("branch")
  @Override
  public String branch() {
    return branch;
  }

  @JsonProperty("directories")
  @Override
  public List<String> directories() {
    return directories;
  }

  @Override
  public String toString() {
    return "CreateUpdateRepoRequest{"
        + "name=" + name + ", "
        + "uri=" + uri + ", "
        + "branch=" + branch + ", "
        + "directories=" + directories
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CreateUpdateRepoRequest) {
      CreateUpdateRepoRequest that = (CreateUpdateRepoRequest) o;
      return this.name.equals(that.name())
          && (this.uri == null ? that.uri() == null : this.uri.equals(that.uri()))
          && this.branch.equals(that.branch())
          && this.directories.equals(that.directories());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (uri == null) ? 0 : uri.hashCode();
    h$ *= 1000003;
    h$ ^= branch.hashCode();
    h$ *= 1000003;
    h$ ^= directories.hashCode();
    return h$;
  }

  static final class Builder extends CreateUpdateRepoRequest.Builder {
    private String name;
    private String uri;
    private String branch;
    private List<String> directories;
    Builder() {
    }
    @Override
    public CreateUpdateRepoRequest.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public CreateUpdateRepoRequest.Builder uri(String uri) {
      this.uri = uri;
      return this;
    }
    @Override
    public CreateUpdateRepoRequest.Builder branch(String branch) {
      if (branch == null) {
        throw new NullPointerException("Null branch");
      }
      this.branch = branch;
      return this;
    }
    @Override
    public CreateUpdateRepoRequest.Builder directories(List<String> directories) {
      if (directories == null) {
        throw new NullPointerException("Null directories");
      }
      this.directories = directories;
      return this;
    }
    @Override
    public CreateUpdateRepoRequest build() {
      if (this.name == null
          || this.branch == null
          || this.directories == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.branch == null) {
          missing.append(" branch");
        }
        if (this.directories == null) {
          missing.append(" directories");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CreateUpdateRepoRequest(
          this.name,
          this.uri,
          this.branch,
          this.directories);
    }
  }

}
