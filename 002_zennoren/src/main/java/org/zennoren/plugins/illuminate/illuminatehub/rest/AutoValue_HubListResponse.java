/*
 * Immutable page of bundle entries together with a total count, written as bundles and total. The
 * Builder requires a non-null list and uses one bit to record whether total was set; build() names
 * whichever of the two is missing. The list reference is stored as given, and equals compares it
 * with List.equals, so element order matters.
 */
package org.zennoren.plugins.illuminate.illuminatehub.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_HubListResponse extends HubListResponse {

  private final List<HubBundleResponse> bundles;

  private final int total;

  private AutoValue_HubListResponse(
      List<HubBundleResponse> bundles,
      int total) {
    this.bundles = bundles;
    this.total = total;
  }

  @JsonProperty("bundles")
  @Override
  public List<HubBundleResponse> bundles() {
    return bundles;
  }

  @JsonProperty("total")
  @Override
  public int total() {
    return total;
  }

  @Override
  public String toString() {
    return "HubListResponse{"
        + "bundles=" + bundles + ", "
        + "total=" + total
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HubListResponse) {
      HubListResponse that = (HubListResponse) o;
      // Accepts any HubListResponse and compares the list contents and the int total.
      return (this.bundles.equals(that.bundles()))
           && (this.total == that.total());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= bundles.hashCode();
    h$ *= 1000003;
    // total is XORed in directly as its own hash, after the list hash has been multiplied.
    h$ ^= total;
    return h$;
  }

  static final class Builder extends HubListResponse.Builder {
    private List<HubBundleResponse> bundles;
    private int total;
    // set once total has been assigned
    private byte set$0;
    Builder() {
    }
    @Override
    public HubListResponse.Builder bundles(List<HubBundleResponse> bundles) {
      if (bundles == null) {
        throw new NullPointerException("Null bundles");
      }
      this.bundles = bundles;
      return this;
    }
    @Override
    public HubListResponse.Builder total(int total) {
      this.total = total;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public HubListResponse build() {
      // set$0 is exactly 1 once total has been called. HubListResponse.builder() presets total to
      // 0, so from there only bundles can be missing, which gives "Missing required properties:
      // bundles".
      if (set$0 != 1 || this.bundles == null) {
        StringBuilder missing = new StringBuilder();
        if (this.bundles == null) {
          missing.append(" bundles");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" total");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HubListResponse(
          this.bundles,
          this.total);
    }
  }

}
