/*
 * Wraps a single import backend configuration as an immutable request value, written by Jackson
 * under asset_import_backend_configuration. The nested Builder rejects a null configuration as
 * soon as it is set and refuses to build until one has been supplied. Equality and hashing depend
 * only on that configuration.
 */
package org.zennoren.plugins.securityapp.asset.sources.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.zennoren.plugins.securityapp.asset.sources.model.AssetImportBackendRequest;

final class AutoValue_AssetImportTestRequest extends AssetImportTestRequest {

  private final AssetImportBackendRequest assetImportBackendConfiguration;

  private AutoValue_AssetImportTestRequest(
      AssetImportBackendRequest assetImportBackendConfiguration) {
    this.assetImportBackendConfiguration = assetImportBackendConfiguration;
  }

  @JsonProperty("asset_import_backend_configuration")
  @Override
  public AssetImportBackendRequest assetImportBackendConfiguration() {
    return assetImportBackendConfiguration;
  }

  @Override
  public String toString() {
    return "AssetImportTestRequest{"
        + "assetImportBackendConfiguration=" + assetImportBackendConfiguration
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AssetImportTestRequest) {
      AssetImportTestRequest that = (AssetImportTestRequest) o;
      // The field is never null once built, so calling equals on it directly cannot throw.
      return this.assetImportBackendConfiguration.equals(that.assetImportBackendConfiguration());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // With one field the hash is (1 × 1000003) XOR the configuration's hash.
    h$ ^= assetImportBackendConfiguration.hashCode();
    return h$;
  }

  static final class Builder extends AssetImportTestRequest.Builder {
    private AssetImportBackendRequest assetImportBackendConfiguration;
    Builder() {
    }
    @Override
    public AssetImportTestRequest.Builder assetImportBackendConfiguration(AssetImportBackendRequest assetImportBackendConfiguration) {
      // Null is rejected at set time, so build only ever sees an unset field, never a null that
      // was explicitly set.
      if (assetImportBackendConfiguration == null) {
        throw new NullPointerException("Null assetImportBackendConfiguration");
      }
      this.assetImportBackendConfiguration = assetImportBackendConfiguration;
      return this;
    }
    @Override
    public AssetImportTestRequest build() {
      // The missing-property message is built up as a string; if the configuration was never set,
      // it reads "Missing required properties: assetImportBackendConfiguration".
      String missing = "";
      if (this.assetImportBackendConfiguration == null) {
        missing += " assetImportBackendConfiguration";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AssetImportTestRequest(
          this.assetImportBackendConfiguration);
    }
  }

}
