package org.zennoren.plugins.securityapp.sigma.git;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SigmaRepoFile extends SigmaRepoFile {

  private final String id;

  private final String name;

  private final String title;

  private final String path;

  private final String type;

  private final String ruleDescription;

  @Nullable
  private final String product;

  @Nullable
  private final String tags;

  private AutoValue_SigmaRepoFile(
      String id,
      String name,
      String title,
      String path,
      String type,
      String ruleDescription,
      @Nullable String product,
      @Nullable String tags) {
    this.id = id;
    this.name = name;
    this.title = title;
    this.path = path;
    this.type = type;
    this.ruleDescription = ruleDescription;
    this.product = product;
    this.tags = tags;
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

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("path")
  @Override
  public String path() {
    return path;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("rule_description")
  @Override
  public String ruleDescription() {
    return ruleDescription;
  }

  @JsonProperty("product")
  @Nullable
  @Override
  public String product() {
    return product;
  }

  @JsonProperty("tags")
  @Nullable
  @Override
  public String tags() {
    return tags;
  }

  @Override
  public String toString() {
    return "SigmaRepoFile{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "path=" + path + ", "
        + "type=" + type + ", "
        + "ruleDescription=" + ruleDescription + ", "
        + "product=" + product + ", "
        + "tags=" + tags
        + "}";
  }

  @Override
  public SigmaRepoFile.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends SigmaRepoFile.Builder {
    private String id;
    private String name;
    private String title;
    private String path;
    private String type;
    private String ruleDescription;
    private String product;
    private String tags;
    Builder() {
    }
    private Builder(SigmaRepoFile source) {
      this.id = source.id();
      this.name = source.name();
      this.title = source.title();
      this.path = source.path();
      this.type = source.type();
      this.ruleDescription = source.ruleDescription();
      this.product = source.product();
      this.tags = source.tags();
    }
    @Override
    public SigmaRepoFile.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public SigmaRepoFile.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public SigmaRepoFile.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public SigmaRepoFile.Builder path(String path) {
      if (path == null) {
        throw new NullPointerException("Null path");
      }
      this.path = path;
      return this;
    }
    @Override
    public SigmaRepoFile.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public SigmaRepoFile.Builder ruleDescription(String ruleDescription) {
      if (ruleDescription == null) {
        throw new NullPointerException("Null ruleDescription");
      }
      this.ruleDescription = ruleDescription;
      return this;
    }
    @Override
    public SigmaRepoFile.Builder product(String product) {
      this.product = product;
      return this;
    }
    @Override
    public SigmaRepoFile.Builder tags(String tags) {
      this.tags = tags;
      return this;
    }
    @Override
    public SigmaRepoFile build() {
      if (this.id == null
          || this.name == null
          || this.title == null
          || this.path == null
          || this.type == null
          || this.ruleDescription == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.path == null) {
          missing.append(" path");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.ruleDescription == null) {
          missing.append(" ruleDescription");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SigmaRepoFile(
          this.id,
          this.name,
          this.title,
          this.path,
          this.type,
          this.ruleDescription,
          this.product,
          this.tags);
    }
  }

}
