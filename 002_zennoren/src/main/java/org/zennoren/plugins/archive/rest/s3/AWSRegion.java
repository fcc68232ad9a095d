/*
 * Defines the region value that Jackson reads and writes as "value" and "label". The parameters of
 * create carry the same names so Jackson can bind JSON to them, and create passes both to
 * AutoValue_AWSRegion.
 */
package org.zennoren.plugins.archive.rest.s3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect
public abstract class AWSRegion {

  private static final String VALUE = "value";
  private static final String LABEL = "label";

  @JsonProperty(VALUE)
  public abstract String regionId();

  @JsonProperty(LABEL)
  public abstract String displayValue();

  public static AWSRegion create(
          @JsonProperty(VALUE) String value,
          @JsonProperty(LABEL) String label) {
    return new AutoValue_AWSRegion(value, label);
  }

}
