/*
 * Holds S3 backend settings as an immutable value: three required strings (bucket, output path,
 * spool directory) plus optional region, credentials, role ARN and endpoint URI, each serialized
 * under a snake_case JSON key. Values enter only through the nested Builder, whose setters reject
 * null for required fields and wrap optional ones, and whose build call checks that every required
 * field was set before calling the private constructor. toBuilder reverses this by copying an
 * existing instance into a fresh Builder, so an edited copy can be produced without touching the
 * original.
 */
package org.zennoren.plugins.archive.backends.s3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

final class AutoValue_S3BackendSettings extends S3BackendSettings {

  private final String bucket;
  private final Optional<String> awsRegion;
  private final Optional<String> awsAccessKeyId;
  private final Optional<String> awsSecretAccessKey;
  private final Optional<String> awsAssumeRoleArn;
  private final Optional<URI> endpointUri;
  private final String outputPath;
  private final String spoolDirectory;

  /**
   * Private so instances come only from Builder.build, which has already rejected null required
   * fields and ensures each Optional field is non-null; equals and hashCode dereference all of
   * them and depend on that.
   */
  private AutoValue_S3BackendSettings(
      String bucket, 
      Optional<String> awsRegion, 
      Optional<String> awsAccessKeyId, 
      Optional<String> awsSecretAccessKey, 
      Optional<String> awsAssumeRoleArn, 
      Optional<URI> endpointUri, 
      String outputPath, 
      String spoolDirectory) {
    this.bucket = bucket;
    this.awsRegion = awsRegion;
    this.awsAccessKeyId = awsAccessKeyId;
    this.awsSecretAccessKey = awsSecretAccessKey;
    this.awsAssumeRoleArn = awsAssumeRoleArn;
    this.endpointUri = endpointUri;
    this.outputPath = outputPath;
    this.spoolDirectory = spoolDirectory;
  }

  /**
   * The snake_case names on these accessors are the JSON keys; changing one changes the serialized
   * format.
   */
  @JsonProperty(value="bucket")
  @Override
  public String bucket() {
    return bucket;
  }

  @JsonProperty(value="aws_region")
  @Override
  public Optional<String> awsRegion() {
    return awsRegion;
  }

  @JsonProperty(value="aws_access_key_id")
  @Override
  public Optional<String> awsAccessKeyId() {
    return awsAccessKeyId;
  }

  @JsonProperty(value="aws_secret_access_key")
  @Override
  public Optional<String> awsSecretAccessKey() {
    return awsSecretAccessKey;
  }

  @JsonProperty(value="aws_assume_role_arn")
  @Override
  public Optional<String> awsAssumeRoleArn() {
    return awsAssumeRoleArn;
  }

  @JsonProperty(value="endpoint_uri")
  @Override
  public Optional<URI> endpointUri() {
    return endpointUri;
  }

  @JsonProperty(value="output_path")
  @Override
  public String outputPath() {
    return outputPath;
  }

  @JsonProperty(value="spool_directory")
  @Override
  public String spoolDirectory() {
    return spoolDirectory;
  }

  @Override
  public String toString() {
    return "S3BackendSettings{"
        + "bucket=" + bucket + ", "
        + "awsRegion=" + awsRegion + ", "
        + "awsAccessKeyId=" + awsAccessKeyId + ", "
        + "awsSecretAccessKey=" + awsSecretAccessKey + ", "
        + "awsAssumeRoleArn=" + awsAssumeRoleArn + ", "
        + "endpointUri=" + endpointUri + ", "
        + "outputPath=" + outputPath + ", "
        + "spoolDirectory=" + spoolDirectory
        + "}";
  }

  /**
   * Accepts any S3BackendSettings, not only this class, and compares through its accessors;
   * Optional.equals compares contents, so two empty regions are equal and a present one never
   * equals an empty one.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof S3BackendSettings) {
      S3BackendSettings that = (S3BackendSettings) o;
      return this.bucket.equals(that.bucket())
          && this.awsRegion.equals(that.awsRegion())
          && this.awsAccessKeyId.equals(that.awsAccessKeyId())
          && this.awsSecretAccessKey.equals(that.awsSecretAccessKey())
          && this.awsAssumeRoleArn.equals(that.awsAssumeRoleArn())
          && this.endpointUri.equals(that.endpointUri())
          && this.outputPath.equals(that.outputPath())
          && this.spoolDirectory.equals(that.spoolDirectory());
    }
    return false;
  }

  /**
   * Multiplies by 1000003 and XORs in each field's hash in declaration order, letting int overflow
   * wrap; e.g. after bucket alone h$ is 1000003 ^ bucket.hashCode(). It covers the same fields as
   * equals, so equal values hash alike.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.bucket.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsRegion.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsAccessKeyId.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsSecretAccessKey.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsAssumeRoleArn.hashCode();
    h$ *= 1000003;
    h$ ^= this.endpointUri.hashCode();
    h$ *= 1000003;
    h$ ^= this.outputPath.hashCode();
    h$ *= 1000003;
    h$ ^= this.spoolDirectory.hashCode();
    return h$;
  }

  /**
   * Copies every current value into a new Builder; changes made there leave this instance
   * untouched since its fields are final.
   */
  @Override
  public S3BackendSettings.Builder toBuilder() {
    return new AutoValue_S3BackendSettings.Builder(this);
  }

  /**
   * Required fields start null so build can detect them as missing, while optional fields start as
   * Optional.empty so an unset one builds as empty rather than null.
   */
  static final class Builder extends S3BackendSettings.Builder {
    private String bucket;
    private Optional<String> awsRegion = Optional.<String>empty();
    private Optional<String> awsAccessKeyId = Optional.<String>empty();
    private Optional<String> awsSecretAccessKey = Optional.<String>empty();
    private Optional<String> awsAssumeRoleArn = Optional.<String>empty();
    private Optional<URI> endpointUri = Optional.<URI>empty();
    private String outputPath;
    private String spoolDirectory;
    Builder() {
    }
    /**
     * Takes the source's Optionals as they are, so optional fields stay present or empty exactly
     * as in the source.
     */
    private Builder(S3BackendSettings source) {
      this.bucket = source.bucket();
      this.awsRegion = source.awsRegion();
      this.awsAccessKeyId = source.awsAccessKeyId();
      this.awsSecretAccessKey = source.awsSecretAccessKey();
      this.awsAssumeRoleArn = source.awsAssumeRoleArn();
      this.endpointUri = source.endpointUri();
      this.outputPath = source.outputPath();
      this.spoolDirectory = source.spoolDirectory();
    }
    /**
     * Fails at once on null rather than waiting for build, so the exception is raised inside the
     * call that passed the null.
     */
    @Override
    public S3BackendSettings.Builder bucket(String bucket) {
      if (bucket == null) {
        throw new NullPointerException("Null bucket");
      }
      this.bucket = bucket;
      return this;
    }
    /**
     * Null is accepted and stored as empty, so passing null after an earlier value clears it, e.g.
     * awsRegion("x") then awsRegion(null) builds with an empty region.
     */
    @Override
    public S3BackendSettings.Builder awsRegion(@Nullable String awsRegion) {
      this.awsRegion = Optional.ofNullable(awsRegion);
      return this;
    }
    @Override
    public S3BackendSettings.Builder awsAccessKeyId(@Nullable String awsAccessKeyId) {
      this.awsAccessKeyId = Optional.ofNullable(awsAccessKeyId);
      return this;
    }
    @Override
    public S3BackendSettings.Builder awsSecretAccessKey(@Nullable String awsSecretAccessKey) {
      this.awsSecretAccessKey = Optional.ofNullable(awsSecretAccessKey);
      return this;
    }
    @Override
    public S3BackendSettings.Builder awsAssumeRoleArn(@Nullable String awsAssumeRoleArn) {
      this.awsAssumeRoleArn = Optional.ofNullable(awsAssumeRoleArn);
      return this;
    }
    @Override
    public S3BackendSettings.Builder endpointUri(@Nullable URI endpointUri) {
      this.endpointUri = Optional.ofNullable(endpointUri);
      return this;
    }
    @Override
    public S3BackendSettings.Builder outputPath(String outputPath) {
      if (outputPath == null) {
        throw new NullPointerException("Null outputPath");
      }
      this.outputPath = outputPath;
      return this;
    }
    @Override
    public S3BackendSettings.Builder spoolDirectory(String spoolDirectory) {
      if (spoolDirectory == null) {
        throw new NullPointerException("Null spoolDirectory");
      }
      this.spoolDirectory = spoolDirectory;
      return this;
    }
    /**
     * Lists every missing required field in one message instead of failing on the first; with only
     * bucket set it throws "Missing required properties: outputPath spoolDirectory".
     */
    @Override
    public S3BackendSettings build() {
      if (this.bucket == null
          || this.outputPath == null
          || this.spoolDirectory == null) {
        StringBuilder missing = new StringBuilder();
        if (this.bucket == null) {
          missing.append(" bucket");
        }
        if (this.outputPath == null) {
          missing.append(" outputPath");
        }
        if (this.spoolDirectory == null) {
          missing.append(" spoolDirectory");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_S3BackendSettings(
          this.bucket,
          this.awsRegion,
          this.awsAccessKeyId,
          this.awsSecretAccessKey,
          this.awsAssumeRoleArn,
          this.endpointUri,
          this.outputPath,
          this.spoolDirectory);
    }
  }

}
