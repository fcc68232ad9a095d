package org.zennoren.plugins.securityapp.sigma.git;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_GitRepository extends GitRepository {

  @Nullable
  private final String id;

  private final String name;

  private final String uri;

  @Nullable
  private final String branch;

  private final List<String> directories;

  private final List<SigmaRepoFile> files;

  private AutoValue_GitRepository(
      @Nullable String id,
      String name,
      String uri,
      @Nullable String branch,
      List<String> directories,
      List<SigmaRepoFile> files) {
    this.id = id;
    this.name = name;
    this.uri = uri;
    this.branch = branch;
    this.directories = directories;
    this.files = files;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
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

  @JsonProperty("branch")
  @Nullable
  @Override
  public String branch() {
    return branch;
  }

  @JsonProperty("directories")
  @Override
  public List<String> directories() {
    return directories;
  }

  @JsonProperty("files")
  @Override
  public List<SigmaRepoFile> files() {
    return files;
  }

  @Override
  public String toString() {
    return "GitRepository{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "uri=" + uri + ", "
        + "branch=" + branch + ", "
        + "directories=" + directories + ", "
        + "files=" + files
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GitRepository) {
      GitRepository that = (GitRepository) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.name.equals(that.name())
          && this.uri.equals(that.uri())
          && (this.branch == null ? that.branch() == null : this.branch.equals(that.branch()))
          && this.directories.equals(that.directories())
          && this.files.equals(that.files());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= uri.hashCode();
    h$ *= 1000003;
    h$ ^= (branch == null) ? 0 : branch.hashCode();
    h$ *= 1000003;
    h$ ^= directories.hashCode();
    h$ *= 1000003;
    h$ ^= files.hashCode();
    return h$;
  }

  @Override
  public GitRepository.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends GitRepository.Builder {
    private String id;
    private String name;
    private String uri;
    private String branch;
    private List<String> directories;
    private List<SigmaRepoFile> files;
    Builder() {
    }
    private Builder(GitRepository source) {
      this.id = source.id();
      this.name = source.name();
      this.uri = source.uri();
      this.branch = source.branch();
      this.directories = source.directories();
      this.files = source.files();
    }
    @Override
    public GitRepository.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public GitRepository.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public GitRepository.Builder uri(String uri) {
      if (uri == null) {
        throw new NullPointerException("Null uri");
      }
      this.uri = uri;
      return this;
    }
    @Override
    public GitRepository.Builder branch(String branch) {
      this.branch = branch;
      return this;
    }
    @Override
    public GitRepository.Builder directories(List<String> directories) {
      if (directories == null) {
        throw new NullPointerException("Null directories");
      }
      this.directories = directories;
      return this;
    }
    @Override
    public GitRepository.Builder files(List<SigmaRepoFile> files) {
      if (files == null) {
        throw new NullPointerException("Null files");
      }
      this.files = files;
      return this;
    }
    @Override
    public List<SigmaRepoFile> files() {
      if (this.files == null) {
        throw new IllegalStateException("Property \"files\" has not been set");
      }
      return files;
    }
    @Override
    public GitRepository build() {
      if (this.name == null
          || this.uri == null
          || this.directories == null
          || this.files == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.uri == null) {
          missing.append(" uri");
        }
        if (this.directories == null) {
          missing.append(" directories");
        }
        if (this.files == null) {
          missing.append(" files");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_GitRepository(
          this.id,
          this.name,
          this.uri,
          this.branch,
          this.directories,
          this.files);
    }
  }

}
