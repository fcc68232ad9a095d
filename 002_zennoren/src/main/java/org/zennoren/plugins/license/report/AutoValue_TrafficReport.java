/*
 * Immutable implementation of TrafficReport with one string written as "traffic". The constructor
 * rejects null, and equality and hashing use only that string.
 */
package org.zennoren.plugins.license.report;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_TrafficReport extends TrafficReport {

  private final String traffic;

  AutoValue_TrafficReport(
      String traffic) {
    if (traffic == null) {
      throw new NullPointerException("Null traffic");
    }
    this.traffic = traffic;
  }

  @JsonProperty("traffic")
  @Override
  public String traffic() {
    return traffic;
  }

  @Override
  public String toString() {
    return "TrafficReport{"
        + "traffic=" + traffic
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TrafficReport) {
      TrafficReport that = (TrafficReport) o;
      // Two reports are equal only when their token strings match character for character.
      return this.traffic.equals(that.traffic());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= traffic.hashCode();
    return h$;
  }

}
