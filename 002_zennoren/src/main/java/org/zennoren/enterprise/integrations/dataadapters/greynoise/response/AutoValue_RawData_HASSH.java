/*
 * Holds an immutable HASSH entry, a required fingerprint string and port number, and the Builder
 * that builds it only after both have been set.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_RawData_HASSH extends RawData.HASSH {

  /**
   * Never null, since both the setter and build() reject a missing fingerprint.
   */
  private final String fingerprint;

  private final int port;

  private AutoValue_RawData_HASSH(
      String fingerprint,
      int port) {
    this.fingerprint = fingerprint;
    this.port = port;
  }

  @JsonProperty("fingerprint")
  @Override
  public String fingerprint() {
    return fingerprint;
  }

  @JsonProperty("port")
  @Override
  public int port() {
    return port;
  }

  @Override
  public String toString() {
    return "HASSH{"
        + "fingerprint=" + fingerprint + ", "
        + "port=" + port
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RawData.HASSH) {
      RawData.HASSH that = (RawData.HASSH) o;
      return this.fingerprint.equals(that.fingerprint())
          && this.port == that.port();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: with fingerprint hash F and port p, the result is ((1 * 1000003) ^ F) * 1000003 ^ p
    // in wrapping int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= this.fingerprint.hashCode();
    h *= 1000003;
    h ^= this.port;
    return h;
  }

  static final class Builder extends RawData.HASSH.Builder {
    private String fingerprint;
    private int port;
    /**
     * Bit 1 is set once port(...) has been called, because an int port of 0 can't be told apart
     * from "never set".
     */
    private byte set$0;
    @Override
    public RawData.HASSH.Builder fingerprint(String fingerprint) {
      if (fingerprint == null) {
        throw new NullPointerException("Null fingerprint");
      }
      this.fingerprint = fingerprint;
      return this;
    }
    @Override
    public RawData.HASSH.Builder port(int port) {
      this.port = port;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RawData.HASSH build() {
      // Reports every missing property at once, fingerprint first, in a single
      // IllegalStateException.
      if (set$0 != 1 || fingerprint == null) {
        StringBuilder missing = new StringBuilder();
        if (fingerprint == null) {
          missing.append(" fingerprint");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" port");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RawData_HASSH(
          this.fingerprint,
          this.port);
    }
  }

}
