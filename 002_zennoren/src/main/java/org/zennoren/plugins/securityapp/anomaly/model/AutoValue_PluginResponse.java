/*
 * Immutable value holding a node name, a plugin and a version, made only through the nested
 * Builder. Each Builder setter rejects null, and build() lists every property still unset in one
 * exception, so a built instance never holds a null field. Jackson writes node under the key
 * "name" and plugin under "component". equals accepts any PluginResponse and compares the three
 * strings through its accessors, and hashCode mixes the same three strings in the same order, so
 * equal values hash alike.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_PluginResponse extends PluginResponse {

  private final String node;

  private final String plugin;

  private final String version;

  /**
   * Private, so the only caller is Builder.build(), which has already checked all three values for
   * null; no checks are repeated here.
   */
  private AutoValue_PluginResponse(
      String node,
      String plugin,
      String version) {
    this.node = node;
    this.plugin = plugin;
    this.version = version;
  }

  /**
   * The JSON key differs from the accessor name, so a client sees "name" where the code says node.
   */
  @JsonProperty("name")
  @Override
  public String node() {
    return node;
  }

  @JsonProperty("component")
  @Override
  public String plugin() {
    return plugin;
  }

  @JsonProperty("version")
  @Override
  public String version() {
    return version;
  }

  @Override
  public String toString() {
    return "PluginResponse{"
        + "node=" + node + ", "
        + "plugin=" + plugin + ", "
        + "version=" + version
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PluginResponse) {
      PluginResponse that = (PluginResponse) o;
      // No null guards are needed because build() guarantees all three fields are set.
      return this.node.equals(that.node())
          && this.plugin.equals(that.plugin())
          && this.version.equals(that.version());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value before XOR-ing in the next field, so field order
    // matters: for node alone, h starts at 1, becomes 1000003, then 1000003 ^ node.hashCode().
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= node.hashCode();
    h$ *= 1000003;
    h$ ^= plugin.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

  static final class Builder extends PluginResponse.Builder {
    private String node;
    private String plugin;
    private String version;
    Builder() {
    }
    @Override
    public PluginResponse.Builder node(String node) {
      if (node == null) {
        throw new NullPointerException("Null node");
      }
      this.node = node;
      return this;
    }
    @Override
    public PluginResponse.Builder plugin(String plugin) {
      if (plugin == null) {
        throw new NullPointerException("Null plugin");
      }
      this.plugin = plugin;
      return this;
    }
    @Override
    public PluginResponse.Builder version(String version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public PluginResponse build() {
      // If only node was set, the message reads "Missing required properties: plugin version".
      if (this.node == null
          || this.plugin == null
          || this.version == null) {
        StringBuilder missing = new StringBuilder();
        if (this.node == null) {
          missing.append(" node");
        }
        if (this.plugin == null) {
          missing.append(" plugin");
        }
        if (this.version == null) {
          missing.append(" version");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PluginResponse(
          this.node,
          this.plugin,
          this.version);
    }
  }

}
