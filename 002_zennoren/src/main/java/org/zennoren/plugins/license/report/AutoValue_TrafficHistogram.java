/*
 * Immutable implementation of TrafficHistogram. It holds a from and a to DateTime plus three maps
 * from DateTime to Long count, for input, output and decoded traffic, written to JSON under those
 * names. There is no builder: the constructor, reached through TrafficHistogram.create, rejects
 * null for each of the five arguments. Equality and hash code delegate to DateTime and Map
 * equality, so two histograms match only when both bounds and every key and count match.
 */
package org.zennoren.plugins.license.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Map;
import org.joda.time.DateTime;

final class AutoValue_TrafficHistogram extends TrafficHistogram {

  private final DateTime from;

  private final DateTime to;

  private final Map<DateTime, Long> input;

  private final Map<DateTime, Long> output;

  private final Map<DateTime, Long> decoded;

  /**
   * Package-private so that TrafficHistogram.create can call it. The maps are stored by reference
   * as passed, so later changes to a caller's map show through this object.
   */
  AutoValue_TrafficHistogram(
      DateTime from,
      DateTime to,
      Map<DateTime, Long> input,
      Map<DateTime, Long> output,
      Map<DateTime, Long> decoded) {
    // Checks run in field order, so if both from and to are null the exception names from.
    if (from == null) {
      throw new NullPointerException("Null from");
    }
    this.from = from;
    if (to == null) {
      throw new NullPointerException("Null to");
    }
    this.to = to;
    if (input == null) {
      throw new NullPointerException("Null input");
    }
    this.input = input;
    if (output == null) {
      throw new NullPointerException("Null output");
    }
    this.output = output;
    if (decoded == null) {
      throw new NullPointerException("Null decoded");
    }
    this.decoded = decoded;
  }

  @JsonProperty("from")
  @Override
  public DateTime from() {
    return from;
  }

  @JsonProperty("to")
  @Override
  public DateTime to() {
    return to;
  }

  @JsonProperty("input")
  @Override
  public Map<DateTime, Long> input() {
    return input;
  }

  @JsonProperty("output")
  @Override
  public Map<DateTime, Long> output() {
    return output;
  }

  @JsonProperty("decoded")
  @Override
  public Map<DateTime, Long> decoded() {
    return decoded;
  }

  @Override
  public String toString() {
    return "TrafficHistogram{"
        + "from=" + from + ", "
        + "to=" + to + ", "
        + "input=" + input + ", "
        + "output=" + output + ", "
        + "decoded=" + decoded
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TrafficHistogram) {
      TrafficHistogram that = (TrafficHistogram) o;
      // Joda DateTime equality compares both the instant and the chronology. The same instant in
      // two time zones is therefore unequal, both here and as a map key.
      return this.from.equals(that.from())
          && this.to.equals(that.to())
          && this.input.equals(that.input())
          && this.output.equals(that.output())
          && this.decoded.equals(that.decoded());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing, so swapping two
    // equal-hash maps between fields still changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= from.hashCode();
    h$ *= 1000003;
    h$ ^= to.hashCode();
    h$ *= 1000003;
    h$ ^= input.hashCode();
    h$ *= 1000003;
    h$ ^= output.hashCode();
    h$ *= 1000003;
    h$ ^= decoded.hashCode();
    return h$;
  }

}
