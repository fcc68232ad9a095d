/*
 * Defines the immutable JSON view of a stored Git repository: id, name, URI, list of rule
 * directories and branch. It can be built field by field, copied from a GitRepository with
 * fromRepository, or deserialized by Jackson through the annotated builder. Because it is an
 * AutoValue type, build() fails if any of the five properties was never set.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import org.zennoren.plugins.securityapp.sigma.git.GitRepository;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = GitRepositoryResponse.Builder.class)
public abstract class GitRepositoryResponse {

  @JsonProperty("id")
  public abstract String id();

  @JsonProperty("name")
  public abstract String name();

  @JsonProperty("uri")
  public abstract String uri();

  @JsonProperty("directories")
  public abstract List<String> directories();

  @JsonProperty("branch")
  public abstract String branch();

  public static Builder builder() {
    return new AutoValue_GitRepositoryResponse.Builder();
  }

  /**
   * Copies all five fields from the stored repository, so a GitRepository with a null value in any
   * of them makes the builder reject that value.
   */
  public static GitRepositoryResponse fromRepository(GitRepository repository) {
    return builder()
            .id(repository.id())
            .name(repository.name())
            .uri(repository.uri())
            .directories(repository.directories())
            .branch(repository.branch())
            .build();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    @JsonCreator
    public static Builder create() {
      return new AutoValue_GitRepositoryResponse.Builder();
    }

    /**
     * The MongoJack annotations mark this property as the document's _id, to be handled as an
     * ObjectId, while the JSON key stays "id".
     */
    @Id
    @ObjectId
    @JsonProperty("id")
    public abstract Builder id(String id);

    @JsonProperty("name")
    public abstract Builder name(String name);

    @JsonProperty("uri")
    public abstract Builder uri(String uri);

    @JsonProperty("directories")
    public abstract Builder directories(List<String> directories);

    @JsonProperty("branch")
    public abstract Builder branch(String branch);

    public abstract GitRepositoryResponse build();
  }

}
