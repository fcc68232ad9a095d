package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_GitRepositoryResponse extends GitRepositoryResponse {

  private final String id;

  private final String name;

  private final String uri;

  private final List<String> directories;

  private final String branch;

  private AutoValue_GitRepositoryResponse(
      String id,
      String name,
      String uri,
      List<String> directories,
      String branch) {
    this.id = id;
    this.name = name;
    this.uri = uri;
    this.directories = directories;
    this.branch = branch;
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

  @JsonProperty("uri")
  @Override
  public String uri() {
    return uri;
  }

  @JsonProperty("directories")
  @Override
  public List<String> directories() {
    return directories;
  }

  @JsonProperty("branch")
  @Override
  public String branch() {
    return branch;
  }

  @Override
  public String toString() {
    return "GitRepositoryResponse{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "uri=" + uri + ", "
        + "directories=" + directories + ", "
        + "branch=" + branch
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GitRepositoryResponse) {
      GitRepositoryResponse that = (GitRepositoryResponse) o;
      return this.id.equals(that.id())
          && this.name.equals(that.name())
          && this.uri.equals(that.uri())
          && this.directories.equals(that.directories())
          && this.branch.equals(that.branch());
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
    h$ *= 1000003;
    h$ ^= uri.hashCode();
    h$ *= 1000003;
    h$ ^= directories.hashCode();
    h$ *= 1000003;
    h$ ^= branch.hashCode();
    return h$;
  }

  static final class Builder extends GitRepositoryResponse.Builder {
    private String id;
    private String name;
    private String uri;
    private List<String> directories;
    private String branch;
    Builder() {
    }
    @Override
    public GitRepositoryResponse.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public GitRepositoryResponse.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public GitRepositoryResponse.Builder uri(String uri) {
      if (uri == null) {
        throw new NullPointerException("Null uri");
      }
      this.uri = uri;
      return this;
    }
    @Override
    public GitRepositoryResponse.Builder directories(List<String> directories) {
      if (directories == null) {
        throw new NullPointerException("Null directories");
      }
      this.directories = directories;
      return this;
    }
    @Override
    public GitRepositoryResponse.Builder branch(String branch) {
      if (branch == null) {
        throw new NullPointerException("Null branch");
      }
      this.branch = branch;
      return this;
    }
    @Override
    public GitRepositoryResponse build() {
      if (this.id == null
          || this.name == null
          || this.uri == null
          || this.directories == null
          || this.branch == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.uri == null) {
          missing.append(" uri");
        }
        if (this.directories == null) {
          missing.append(" directories");
        }
        if (this.branch == null) {
          missing.append(" branch");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_GitRepositoryResponse(
          this.id,
          this.name,
          this.uri,
          this.directories,
          this.branch);
    }
  }

}
