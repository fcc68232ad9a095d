/*
 * Defines the regions response that Jackson reads and writes as "regions" and "total". The
 * parameters of create are annotated with the same names so Jackson can bind JSON to them, and
 * create hands both to AutoValue_RegionsResponse.
 */
package org.zennoren.plugins.archive.rest.s3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonAutoDetect
public abstract class RegionsResponse {

  private static final String REGIONS = "regions";
  private static final String TOTAL = "total";

  @JsonProperty(REGIONS)
  public abstract List<AWSRegion> regions();

  @JsonProperty(TOTAL)
  public abstract long total();

  public static RegionsResponse create(
          @JsonProperty(REGIONS) List<AWSRegion> regions,
          @JsonProperty(TOTAL) long total) {
    return new AutoValue_RegionsResponse(regions, total);
  }

}
