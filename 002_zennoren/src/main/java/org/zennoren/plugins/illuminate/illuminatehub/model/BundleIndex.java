/*
 * Abstract JSON model for a list of bundle entries. Jackson deserializes it by calling
 * Builder.create(), passing the bundles array to bundles(), and then calling build(), which throws
 * if no bundles value was set.
 */
package org.zennoren.plugins.illuminate.illuminatehub.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonAutoDetect
@JsonDeserialize(builder = BundleIndex.Builder.class)
public abstract class BundleIndex {
  @JsonProperty("bundles")
  public abstract List<BundleIndexEntry> bundles();

  public abstract static class Builder {
    @JsonProperty("bundles")
    public abstract Builder bundles(List<BundleIndexEntry> bundles);

    @JsonCreator
    public static Builder create() {
      return new AutoValue_BundleIndex.Builder();
    }

    public abstract BundleIndex build();
  }
}
