/*
 * Holds a list of regions and a total count as an immutable value, which Jackson writes as
 * "regions" and "total". Nothing checks that total matches the list size.
 */
package org.zennoren.plugins.archive.rest.s3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

abstract class $AutoValue_RegionsResponse extends RegionsResponse {

  private final List<AWSRegion> regions;

  private final long total;

  $AutoValue_RegionsResponse(
      List<AWSRegion> regions,
      long total) {
    // Only the list can be null here, and a null list throws NullPointerException; total is a
    // primitive.
    if (regions == null) {
      throw new NullPointerException("Null regions");
    }
    this.regions = regions;
    this.total = total;
  }

  @JsonProperty("regions")
  @Override
  public List<AWSRegion> regions() {
    return regions;
  }

  @JsonProperty("total")
  @Override
  public long total() {
    return total;
  }

  @Override
  public String toString() {
    return "RegionsResponse{"
        + "regions=" + regions + ", "
        + "total=" + total
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegionsResponse) {
      RegionsResponse that = (RegionsResponse) o;
      return this.regions.equals(that.regions())
          && this.total == that.total();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= regions.hashCode();
    h$ *= 1000003;
    // Folds the long into an int by XORing its high 32 bits onto its low 32 bits, e.g. total 5
    // hashes as 5, while 2^32 gives (1 ^ 2^32) cast to int, which is 1.
    h$ ^= (int) ((total >>> 32) ^ total);
    return h$;
  }

}
