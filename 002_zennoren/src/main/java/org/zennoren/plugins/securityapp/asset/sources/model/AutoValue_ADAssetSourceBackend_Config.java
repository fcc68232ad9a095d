/*
 * The concrete immutable value behind ADAssetSourceBackend.Config, created by Config.create. The
 * constructor rejects a null type, hostname or transportSecurity, and lets both system-user fields
 * be null. equals and hashCode cover all seven fields, so two configs are equal only when every
 * setting matches, the password included.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_ADAssetSourceBackend_Config extends ADAssetSourceBackend.Config {

  private final String type;

  private final String hostname;

  private final int port;

  private final String transportSecurity;

  private final boolean verifyCertificates;

  @Nullable
  private final String systemUserDn;

  @Nullable
  private final String systemUserPassword;

  AutoValue_ADAssetSourceBackend_Config(
      String type,
      String hostname,
      int port,
      String transportSecurity,
      boolean verifyCertificates,
      @Nullable String systemUserDn,
      @Nullable String systemUserPassword) {
    // Null checks run in field order. When several fields are null, the message names the first
    // one, for example type before hostname.
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (hostname == null) {
      throw new NullPointerException("Null hostname");
    }
    this.hostname = hostname;
    // port is a primitive and takes any int. No range is checked here.
    this.port = port;
    if (transportSecurity == null) {
      throw new NullPointerException("Null transportSecurity");
    }
    this.transportSecurity = transportSecurity;
    this.verifyCertificates = verifyCertificates;
    // Both system-user fields are stored as given and may be null.
    this.systemUserDn = systemUserDn;
    this.systemUserPassword = systemUserPassword;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("hostname")
  @Override
  public String hostname() {
    return hostname;
  }

  @JsonProperty("port")
  @Override
  public int port() {
    return port;
  }

  @JsonProperty("transport_security")
  @Override
  public String transportSecurity() {
    return transportSecurity;
  }

  @JsonProperty("verify_certificates")
  @Override
  public boolean verifyCertificates() {
    return verifyCertificates;
  }

  @JsonProperty("system_user_dn")
  @Nullable
  @Override
  public String systemUserDn() {
    return systemUserDn;
  }

  @JsonProperty("system_user_password")
  @Nullable
  @Override
  public String systemUserPassword() {
    return systemUserPassword;
  }

  @Override
  public String toString() {
    return "Config{"
        + "type=" + type + ", "
        + "hostname=" + hostname + ", "
        + "port=" + port + ", "
        + "transportSecurity=" + transportSecurity + ", "
        + "verifyCertificates=" + verifyCertificates + ", "
        + "systemUserDn=" + systemUserDn + ", "
        + "systemUserPassword=" + systemUserPassword
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any ADAssetSourceBackend.Config through its accessors, not only against
    // this class.
    if (o instanceof ADAssetSourceBackend.Config) {
      ADAssetSourceBackend.Config that = (ADAssetSourceBackend.Config) o;
      return this.type.equals(that.type())
          && this.hostname.equals(that.hostname())
          && this.port == that.port()
          && this.transportSecurity.equals(that.transportSecurity())
          && this.verifyCertificates == that.verifyCertificates()
          && (this.systemUserDn == null ? that.systemUserDn() == null : this.systemUserDn.equals(that.systemUserDn()))
          && (this.systemUserPassword == null ? that.systemUserPassword() == null : this.systemUserPassword.equals(that.systemUserPassword()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in turn: the running value is multiplied by 1000003 and then XORed with
    // the field's hash. The result depends on field order, and int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= hostname.hashCode();
    h$ *= 1000003;
    h$ ^= port;
    h$ *= 1000003;
    h$ ^= transportSecurity.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h$ ^= verifyCertificates ? 1231 : 1237;
    h$ *= 1000003;
    // A null field adds 0 to the hash.
    h$ ^= (systemUserDn == null) ? 0 : systemUserDn.hashCode();
    h$ *= 1000003;
    h$ ^= (systemUserPassword == null) ? 0 : systemUserPassword.hashCode();
    return h$;
  }

}
