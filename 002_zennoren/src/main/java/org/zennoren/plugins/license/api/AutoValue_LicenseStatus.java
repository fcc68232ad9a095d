/*
 * Holds the outcome of a license check in twelve final fields: eight boolean flags, two Durations,
 * the License and a list of traffic-limit violation times. Jackson writes them through the
 * annotated accessors. The constructor is private, so instances come from the nested Builder.
 * build() refuses to construct until every value is supplied, which lets equals, hashCode and
 * toString use the four object fields without null checks. toBuilder() starts a Builder from an
 * existing status, so a caller can change a few values and build a new one.
 */
package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.time.Duration;
import java.util.List;
import org.joda.time.DateTime;

final class AutoValue_LicenseStatus extends LicenseStatus {

  private final boolean violated;

  private final boolean expired;

  private final boolean expirationUpcoming;

  private final Duration expiredSince;

  private final Duration expiresIn;

  private final boolean trial;

  private final License license;

  private final List<DateTime> trafficLimitViolations;

  private final boolean trafficExceeded;

  private final boolean clusterNotCovered;

  private final boolean nodesExceeded;

  private final boolean remoteChecksFailed;

  /**
   * Has no null checks of its own. Its only caller is Builder.build(), which first confirms that
   * all four object arguments are non-null.
   */
  private AutoValue_LicenseStatus(
      boolean violated,
      boolean expired,
      boolean expirationUpcoming,
      Duration expiredSince,
      Duration expiresIn,
      boolean trial,
      License license,
      List<DateTime> trafficLimitViolations,
      boolean trafficExceeded,
      boolean clusterNotCovered,
      boolean nodesExceeded,
      boolean remoteChecksFailed) {
    this.violated = violated;
    this.expired = expired;
    this.expirationUpcoming = expirationUpcoming;
    this.expiredSince = expiredSince;
    this.expiresIn = expiresIn;
    this.trial = trial;
    this.license = license;
    this.trafficLimitViolations = trafficLimitViolations;
    this.trafficExceeded = trafficExceeded;
    this.clusterNotCovered = clusterNotCovered;
    this.nodesExceeded = nodesExceeded;
    this.remoteChecksFailed = remoteChecksFailed;
  }

  /**
   * Each accessor returns its field unchanged and carries its JSON property name. Multi-word names
   * use snake_case, so expirationUpcoming is written as expiration_upcoming.
   */
  @JsonProperty("violated")
  @Override
  public boolean violated() {
    return violated;
  }

  @JsonProperty("expired")
  @Override
  public boolean expired() {
    return expired;
  }

  @JsonProperty("expiration_upcoming")
  @Override
  public boolean expirationUpcoming() {
    return expirationUpcoming;
  }

  @JsonProperty("expired_since")
  @Override
  public Duration expiredSince() {
    return expiredSince;
  }

  @JsonProperty("expires_in")
  @Override
  public Duration expiresIn() {
    return expiresIn;
  }

  @JsonProperty("trial")
  @Override
  public boolean trial() {
    return trial;
  }

  @JsonProperty("license")
  @Override
  public License license() {
    return license;
  }

  @JsonProperty("traffic_limit_violations")
  @Override
  public List<DateTime> trafficLimitViolations() {
    return trafficLimitViolations;
  }

  @JsonProperty("traffic_exceeded")
  @Override
  public boolean trafficExceeded() {
    return trafficExceeded;
  }

  @JsonProperty("cluster_not_covered")
  @Override
  public boolean clusterNotCovered() {
    return clusterNotCovered;
  }

  @JsonProperty("nodes_exceeded")
  @Override
  public boolean nodesExceeded() {
    return nodesExceeded;
  }

  @JsonProperty("remote_checks_failed")
  @Override
  public boolean remoteChecksFailed() {
    return remoteChecksFailed;
  }

  /**
   * Prints all twelve values in declaration order. The License and the list print through their
   * own toString.
   */
  @Override
  public String toString() {
    return "LicenseStatus{"
        + "violated=" + violated + ", "
        + "expired=" + expired + ", "
        + "expirationUpcoming=" + expirationUpcoming + ", "
        + "expiredSince=" + expiredSince + ", "
        + "expiresIn=" + expiresIn + ", "
        + "trial=" + trial + ", "
        + "license=" + license + ", "
        + "trafficLimitViolations=" + trafficLimitViolations + ", "
        + "trafficExceeded=" + trafficExceeded + ", "
        + "clusterNotCovered=" + clusterNotCovered + ", "
        + "nodesExceeded=" + nodesExceeded + ", "
        + "remoteChecksFailed=" + remoteChecksFailed
        + "}";
  }

  /**
   * Accepts any LicenseStatus, not only this class, and reads the other object through its
   * accessors. Booleans compare with == and the four object fields with equals. This side's object
   * fields are non-null because build() rejected nulls.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LicenseStatus) {
      LicenseStatus that = (LicenseStatus) o;
      return this.violated == that.violated()
          && this.expired == that.expired()
          && this.expirationUpcoming == that.expirationUpcoming()
          && this.expiredSince.equals(that.expiredSince())
          && this.expiresIn.equals(that.expiresIn())
          && this.trial == that.trial()
          && this.license.equals(that.license())
          && this.trafficLimitViolations.equals(that.trafficLimitViolations())
          && this.trafficExceeded == that.trafficExceeded()
          && this.clusterNotCovered == that.clusterNotCovered()
          && this.nodesExceeded == that.nodesExceeded()
          && this.remoteChecksFailed == that.remoteChecksFailed();
    }
    return false;
  }

  /**
   * Folds the fields in declaration order: multiply the running value by 1000003, then XOR in the
   * field's hash. Booleans use 1231 for true and 1237 for false, the values Boolean.hashCode uses.
   * Int overflow just wraps. For example, violated=true turns 1 into 1000003 and then 1000003 ^
   * 1231 = 1001100. It covers the same fields as equals, so equal statuses hash alike.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= violated ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= expired ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= expirationUpcoming ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= expiredSince.hashCode();
    h$ *= 1000003;
    h$ ^= expiresIn.hashCode();
    h$ *= 1000003;
    h$ ^= trial ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= license.hashCode();
    h$ *= 1000003;
    h$ ^= trafficLimitViolations.hashCode();
    h$ *= 1000003;
    h$ ^= trafficExceeded ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= clusterNotCovered ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= nodesExceeded ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= remoteChecksFailed ? 1231 : 1237;
    return h$;
  }

  /**
   * The copying Builder constructor takes all twelve values and marks every boolean as set, so
   * calling build() on the result succeeds without further setter calls.
   */
  @Override
  public LicenseStatus.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Collects the twelve values step by step. A primitive boolean cannot show on its own whether it
   * was set, so each boolean setter records itself in the bit mask set$0. The four object values
   * count as unset while they are null.
   */
  static final class Builder extends LicenseStatus.Builder {
    private boolean violated;
    private boolean expired;
    private boolean expirationUpcoming;
    private Duration expiredSince;
    private Duration expiresIn;
    private boolean trial;
    private License license;
    private List<DateTime> trafficLimitViolations;
    private boolean trafficExceeded;
    private boolean clusterNotCovered;
    private boolean nodesExceeded;
    private boolean remoteChecksFailed;
    /**
     * One bit per boolean: violated 1, expired 2, expirationUpcoming 4, trial 8, trafficExceeded
     * 0x10, clusterNotCovered 0x20, nodesExceeded 0x40, remoteChecksFailed 0x80. With all eight
     * set the mask is 0xff, which as a signed byte is -1.
     */
    private byte set$0;
    /**
     * Starts with the mask at 0 and every object field null, so every property counts as missing.
     */
    Builder() {
    }
    private Builder(LicenseStatus source) {
      this.violated = source.violated();
      this.expired = source.expired();
      this.expirationUpcoming = source.expirationUpcoming();
      this.expiredSince = source.expiredSince();
      this.expiresIn = source.expiresIn();
      this.trial = source.trial();
      this.license = source.license();
      this.trafficLimitViolations = source.trafficLimitViolations();
      this.trafficExceeded = source.trafficExceeded();
      this.clusterNotCovered = source.clusterNotCovered();
      this.nodesExceeded = source.nodesExceeded();
      this.remoteChecksFailed = source.remoteChecksFailed();
      // All eight bits are set at once. Object values copied as null would still be caught by the
      // null checks in build().
      set$0 = (byte) 0xff;
    }
    @Override
    public LicenseStatus.Builder violated(boolean violated) {
      this.violated = violated;
      // OR adds this property's bit and leaves the others alone. Setting the same property twice
      // keeps the bit set, and the last value wins.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public LicenseStatus.Builder expired(boolean expired) {
      this.expired = expired;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public LicenseStatus.Builder expirationUpcoming(boolean expirationUpcoming) {
      this.expirationUpcoming = expirationUpcoming;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public LicenseStatus.Builder expiredSince(Duration expiredSince) {
      // Object setters reject null immediately rather than at build(). They set no bit because a
      // non-null field already counts as set.
      if (expiredSince == null) {
        throw new NullPointerException("Null expiredSince");
      }
      this.expiredSince = expiredSince;
      return this;
    }
    @Override
    public LicenseStatus.Builder expiresIn(Duration expiresIn) {
      if (expiresIn == null) {
        throw new NullPointerException("Null expiresIn");
      }
      this.expiresIn = expiresIn;
      return this;
    }
    @Override
    public LicenseStatus.Builder trial(boolean trial) {
      this.trial = trial;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    public LicenseStatus.Builder license(License license) {
      if (license == null) {
        throw new NullPointerException("Null license");
      }
      this.license = license;
      return this;
    }
    @Override
    public LicenseStatus.Builder trafficLimitViolations(List<DateTime> trafficLimitViolations) {
      if (trafficLimitViolations == null) {
        throw new NullPointerException("Null trafficLimitViolations");
      }
      this.trafficLimitViolations = trafficLimitViolations;
      return this;
    }
    @Override
    public LicenseStatus.Builder trafficExceeded(boolean trafficExceeded) {
      this.trafficExceeded = trafficExceeded;
      set$0 |= (byte) 0x10;
      return this;
    }
    @Override
    public LicenseStatus.Builder clusterNotCovered(boolean clusterNotCovered) {
      this.clusterNotCovered = clusterNotCovered;
      set$0 |= (byte) 0x20;
      return this;
    }
    @Override
    public LicenseStatus.Builder nodesExceeded(boolean nodesExceeded) {
      this.nodesExceeded = nodesExceeded;
      set$0 |= (byte) 0x40;
      return this;
    }
    @Override
    public LicenseStatus.Builder remoteChecksFailed(boolean remoteChecksFailed) {
      this.remoteChecksFailed = remoteChecksFailed;
      set$0 |= (byte) 0x80;
      return this;
    }
    @Override
    public LicenseStatus build() {
      // set$0 is widened to int before the comparison, so a full mask compares equal to -1. If
      // every boolean except remoteChecksFailed is set, the mask is 0x7f, which is 127, so this
      // branch runs.
      if (set$0 != -1
          || this.expiredSince == null
          || this.expiresIn == null
          || this.license == null
          || this.trafficLimitViolations == null) {
        // Lists every missing property in declaration order, each with a leading space. For
        // example, a fresh Builder given only the four object values reports " violated expired
        // expirationUpcoming trial trafficExceeded clusterNotCovered nodesExceeded
        // remoteChecksFailed".
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" violated");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" expired");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" expirationUpcoming");
        }
        if (this.expiredSince == null) {
          missing.append(" expiredSince");
        }
        if (this.expiresIn == null) {
          missing.append(" expiresIn");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" trial");
        }
        if (this.license == null) {
          missing.append(" license");
        }
        if (this.trafficLimitViolations == null) {
          missing.append(" trafficLimitViolations");
        }
        if ((set$0 & 0x10) == 0) {
          missing.append(" trafficExceeded");
        }
        if ((set$0 & 0x20) == 0) {
          missing.append(" clusterNotCovered");
        }
        if ((set$0 & 0x40) == 0) {
          missing.append(" nodesExceeded");
        }
        if ((set$0 & 0x80) == 0) {
          missing.append(" remoteChecksFailed");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LicenseStatus(
          this.violated,
          this.expired,
          this.expirationUpcoming,
          this.expiredSince,
          this.expiresIn,
          this.trial,
          this.license,
          this.trafficLimitViolations,
          this.trafficExceeded,
          this.clusterNotCovered,
          this.nodesExceeded,
          this.remoteChecksFailed);
    }
  }

}
