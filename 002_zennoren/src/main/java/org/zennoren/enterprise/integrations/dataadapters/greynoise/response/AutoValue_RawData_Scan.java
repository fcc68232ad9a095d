/*
 * Holds an immutable Scan entry pairing a port number with a required protocol string, and a
 * Builder that builds it only after both have been supplied.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_RawData_Scan extends RawData.Scan {

  private final int port;

  /**
   * Never null, since protocol(...) throws on null and build() checks that it was set.
   */
  private final String protocol;

  private AutoValue_RawData_Scan(
      int port,
      String protocol) {
    this.port = port;
    this.protocol = protocol;
  }

  @JsonProperty("port")
  @Override
  public int port() {
    return port;
  }

  @JsonProperty("protocol")
  @Override
  public String protocol() {
    return protocol;
  }

  @Override
  public String toString() {
    return "Scan{"
        + "port=" + port + ", "
        + "protocol=" + protocol
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RawData.Scan) {
      RawData.Scan that = (RawData.Scan) o;
      // The int port is compared with ==, and the protocol with String.equals, so the case of the
      // text matters.
      return this.port == that.port()
          && this.protocol.equals(that.protocol());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The order of the properties matters: port is mixed in before protocol, so swapping them
    // would change every hash.
    int h = 1;
    h *= 1000003;
    h ^= this.port;
    h *= 1000003;
    h ^= this.protocol.hashCode();
    return h;
  }

  static final class Builder extends RawData.Scan.Builder {
    private int port;
    private String protocol;
    private byte set$0;
    @Override
    public RawData.Scan.Builder port(int port) {
      this.port = port;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RawData.Scan.Builder protocol(String protocol) {
      if (protocol == null) {
        throw new NullPointerException("Null protocol");
      }
      this.protocol = protocol;
      return this;
    }
    @Override
    public RawData.Scan build() {
      // Unlike the fingerprint classes, port is reported before protocol, following the order in
      // which the properties are declared.
      if (set$0 != 1 || protocol == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" port");
        }
        if (protocol == null) {
          missing.append(" protocol");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RawData_Scan(
          this.port,
          this.protocol);
    }
  }

}
