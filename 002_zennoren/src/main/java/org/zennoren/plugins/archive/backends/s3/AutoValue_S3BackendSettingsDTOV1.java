/*
 * Holds the serialized form of S3 backend settings: a type tag, required bucket, output path and
 * spool directory, and optional region, endpoint URI, access key ID, role ARN and secret access
 * key, the last kept as an EncryptedValue rather than a plain string. Each accessor maps to a
 * snake_case JSON key. Instances come only from the nested Builder, whose autoBuild checks the
 * four required fields before calling the private constructor, and toBuilder copies an instance
 * back into a Builder for editing. The Builder also exposes getters for four of the five optional
 * fields so their current values can be read before building.
 */
package org.zennoren.plugins.archive.backends.s3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.security.encryption.EncryptedValue;

final class AutoValue_S3BackendSettingsDTOV1 extends S3BackendSettingsDTOV1 {

  private final String type;
  private final String bucket;
  private final Optional<String> awsRegion;
  private final Optional<URI> endpointUri;
  private final Optional<String> awsAccessKeyId;
  private final Optional<EncryptedValue> awsSecretAccessKey;
  private final Optional<String> awsAssumeRoleArn;
  private final String outputPath;
  private final String spoolDirectory;

  /**
   * Private so every instance passes through autoBuild, which ensures type, bucket, outputPath and
   * spoolDirectory are non-null and every Optional is non-null; equals and hashCode dereference
   * all of them.
   */
  private AutoValue_S3BackendSettingsDTOV1(
      String type, 
      String bucket, 
      Optional<String> awsRegion, 
      Optional<URI> endpointUri, 
      Optional<String> awsAccessKeyId, 
      Optional<EncryptedValue> awsSecretAccessKey, 
      Optional<String> awsAssumeRoleArn, 
      String outputPath, 
      String spoolDirectory) {
    this.type = type;
    this.bucket = bucket;
    this.awsRegion = awsRegion;
    this.endpointUri = endpointUri;
    this.awsAccessKeyId = awsAccessKeyId;
    this.awsSecretAccessKey = awsSecretAccessKey;
    this.awsAssumeRoleArn = awsAssumeRoleArn;
    this.outputPath = outputPath;
    this.spoolDirectory = spoolDirectory;
  }

  /**
   * Required alongside the settings; autoBuild throws if it was never set, and equals and hashCode
   * include it, so two instances differing only in type are unequal.
   */
  @JsonProperty(value="type")
  @Override
  public String type() {
    return type;
  }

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

  @JsonProperty(value="endpoint_uri")
  @Override
  public Optional<URI> endpointUri() {
    return endpointUri;
  }

  @JsonProperty(value="aws_access_key_id")
  @Override
  public Optional<String> awsAccessKeyId() {
    return awsAccessKeyId;
  }

  /**
   * The secret is held as an EncryptedValue, so this class carries it in that wrapped form and
   * never as a plain string.
   */
  @JsonProperty(value="aws_secret_access_key")
  @Override
  public Optional<EncryptedValue> awsSecretAccessKey() {
    return awsSecretAccessKey;
  }

  @JsonProperty(value="aws_assume_role_arn")
  @Override
  public Optional<String> awsAssumeRoleArn() {
    return awsAssumeRoleArn;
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
    return "S3BackendSettingsDTOV1{"
        + "type=" + type + ", "
        + "bucket=" + bucket + ", "
        + "awsRegion=" + awsRegion + ", "
        + "endpointUri=" + endpointUri + ", "
        + "awsAccessKeyId=" + awsAccessKeyId + ", "
        + "awsSecretAccessKey=" + awsSecretAccessKey + ", "
        + "awsAssumeRoleArn=" + awsAssumeRoleArn + ", "
        + "outputPath=" + outputPath + ", "
        + "spoolDirectory=" + spoolDirectory
        + "}";
  }

  /**
   * Compares all nine fields through the other object's accessors, so any S3BackendSettingsDTOV1
   * with equal values matches; an empty and a present Optional never match.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof S3BackendSettingsDTOV1) {
      S3BackendSettingsDTOV1 that = (S3BackendSettingsDTOV1) o;
      return this.type.equals(that.type())
          && this.bucket.equals(that.bucket())
          && this.awsRegion.equals(that.awsRegion())
          && this.endpointUri.equals(that.endpointUri())
          && this.awsAccessKeyId.equals(that.awsAccessKeyId())
          && this.awsSecretAccessKey.equals(that.awsSecretAccessKey())
          && this.awsAssumeRoleArn.equals(that.awsAssumeRoleArn())
          && this.outputPath.equals(that.outputPath())
          && this.spoolDirectory.equals(that.spoolDirectory());
    }
    return false;
  }

  /**
   * Same multiply-by-1000003 then XOR scheme over the fields in declaration order, type first,
   * with int overflow wrapping; e.g. the first step gives 1000003 ^ type.hashCode(). Covers
   * exactly the fields equals compares.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= this.bucket.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsRegion.hashCode();
    h$ *= 1000003;
    h$ ^= this.endpointUri.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsAccessKeyId.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsSecretAccessKey.hashCode();
    h$ *= 1000003;
    h$ ^= this.awsAssumeRoleArn.hashCode();
    h$ *= 1000003;
    h$ ^= this.outputPath.hashCode();
    h$ *= 1000003;
    h$ ^= this.spoolDirectory.hashCode();
    return h$;
  }

  @Override
  public S3BackendSettingsDTOV1.Builder toBuilder() {
    return new AutoValue_S3BackendSettingsDTOV1.Builder(this);
  }

  /**
   * Required fields start null so autoBuild can report them; optional fields start empty so unset
   * ones build as Optional.empty.
   */
  static final class Builder extends S3BackendSettingsDTOV1.Builder {
    private String type;
    private String bucket;
    private Optional<String> awsRegion = Optional.<String>empty();
    private Optional<URI> endpointUri = Optional.<URI>empty();
    private Optional<String> awsAccessKeyId = Optional.<String>empty();
    private Optional<EncryptedValue> awsSecretAccessKey = Optional.<EncryptedValue>empty();
    private Optional<String> awsAssumeRoleArn = Optional.<String>empty();
    private String outputPath;
    private String spoolDirectory;
    Builder() {
    }
    /**
     * Copies each field, including type, so a rebuilt copy keeps the source's type unless type is
     * called again.
     */
    private Builder(S3BackendSettingsDTOV1 source) {
      this.type = source.type();
      this.bucket = source.bucket();
      this.awsRegion = source.awsRegion();
      this.endpointUri = source.endpointUri();
      this.awsAccessKeyId = source.awsAccessKeyId();
      this.awsSecretAccessKey = source.awsSecretAccessKey();
      this.awsAssumeRoleArn = source.awsAssumeRoleArn();
      this.outputPath = source.outputPath();
      this.spoolDirectory = source.spoolDirectory();
    }
    /**
     * Null checks fire on the setter itself, so a null required value fails here rather than in
     * autoBuild.
     */
    @Override
    public S3BackendSettingsDTOV1.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public S3BackendSettingsDTOV1.Builder bucket(String bucket) {
      if (bucket == null) {
        throw new NullPointerException("Null bucket");
      }
      this.bucket = bucket;
      return this;
    }
    @Override
    public S3BackendSettingsDTOV1.Builder awsRegion(@Nullable String awsRegion) {
      this.awsRegion = Optional.ofNullable(awsRegion);
      return this;
    }
    /**
     * Returns the value currently held, Optional.empty if never set or set to null, letting
     * callers inspect the builder before autoBuild.
     */
    @Override
    public Optional<String> awsRegion() {
      return awsRegion;
    }
    @Override
    public S3BackendSettingsDTOV1.Builder endpointUri(@Nullable URI endpointUri) {
      this.endpointUri = Optional.ofNullable(endpointUri);
      return this;
    }
    @Override
    public Optional<URI> endpointUri() {
      return endpointUri;
    }
    @Override
    public S3BackendSettingsDTOV1.Builder awsAccessKeyId(@Nullable String awsAccessKeyId) {
      this.awsAccessKeyId = Optional.ofNullable(awsAccessKeyId);
      return this;
    }
    @Override
    public Optional<String> awsAccessKeyId() {
      return awsAccessKeyId;
    }
    /**
     * Null clears the secret to empty; unlike region, endpoint, key ID and role ARN, the builder
     * offers no getter for it.
     */
    @Override
    public S3BackendSettingsDTOV1.Builder awsSecretAccessKey(@Nullable EncryptedValue awsSecretAccessKey) {
      this.awsSecretAccessKey = Optional.ofNullable(awsSecretAccessKey);
      return this;
    }
    @Override
    public S3BackendSettingsDTOV1.Builder awsAssumeRoleArn(@Nullable String awsAssumeRoleArn) {
      this.awsAssumeRoleArn = Optional.ofNullable(awsAssumeRoleArn);
      return this;
    }
    @Override
    public Optional<String> awsAssumeRoleArn() {
      return awsAssumeRoleArn;
    }
    @Override
    public S3BackendSettingsDTOV1.Builder outputPath(String outputPath) {
      if (outputPath == null) {
        throw new NullPointerException("Null outputPath");
      }
      this.outputPath = outputPath;
      return this;
    }
    @Override
    public S3BackendSettingsDTOV1.Builder spoolDirectory(String spoolDirectory) {
      if (spoolDirectory == null) {
        throw new NullPointerException("Null spoolDirectory");
      }
      this.spoolDirectory = spoolDirectory;
      return this;
    }
    /**
     * Collects every missing required name before throwing; e.g. with only type and bucket set the
     * message is "Missing required properties: outputPath spoolDirectory".
     */
    @Override
    public S3BackendSettingsDTOV1 autoBuild() {
      if (this.type == null
          || this.bucket == null
          || this.outputPath == null
          || this.spoolDirectory == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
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
      // Optional fields are passed as held and are already non-null, since the setters wrap with
      // ofNullable and the defaults are empty.
      return new AutoValue_S3BackendSettingsDTOV1(
          this.type,
          this.bucket,
          this.awsRegion,
          this.endpointUri,
          this.awsAccessKeyId,
          this.awsSecretAccessKey,
          this.awsAssumeRoleArn,
          this.outputPath,
          this.spoolDirectory);
    }
  }

}
