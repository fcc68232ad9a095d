/*
 * Holds an immutable pair of JSON nodes, "bucket" and "object", as the concrete S3Bucket, with
 * value-based equality and hashing. The nested Builder rejects null in each setter, and build()
 * fails while either node is still unset, so every instance it returns has both fields non-null.
 * Jackson reaches this Builder through the factory that S3Bucket declares.
 */
package org.zennoren.enterprise.integrations.awssecuritylake.external.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

final class AutoValue_S3Bucket extends S3Bucket {

  private final JsonNode bucket;

  private final JsonNode object;

  private AutoValue_S3Bucket(
      JsonNode bucket,
      JsonNode object) {
    this.bucket = bucket;
    this.object = object;
  }

  @JsonProperty("bucket")
  @Override
  public JsonNode bucket() {
    return bucket;
  }

  @JsonProperty("object")
  @Override
  public JsonNode object() {
    return object;
  }

  @Override
  public String toString() {
    return "S3Bucket{"
        + "bucket=" + bucket + ", "
        + "object=" + object
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof S3Bucket) {
      S3Bucket that = (S3Bucket) o;
      // Accepts any S3Bucket and reads its fields through the accessors. No null checks are needed
      // because build() never creates an instance with a null field; Jackson's JsonNode.equals
      // compares the trees by structure.
      return this.bucket.equals(that.bucket())
          && this.object.equals(that.object());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash,
    // letting int overflow wrap. With a bucket hash of 5, the first step gives 1 * 1000003 =
    // 1000003, and 1000003 ^ 5 = 1000006.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= bucket.hashCode();
    h$ *= 1000003;
    h$ ^= object.hashCode();
    return h$;
  }

  static final class Builder extends S3Bucket.Builder {
    private JsonNode bucket;
    private JsonNode object;
    @Override
    public S3Bucket.Builder bucket(JsonNode bucket) {
      if (bucket == null) {
        throw new NullPointerException("Null bucket");
      }
      this.bucket = bucket;
      return this;
    }

    @Override
    public S3Bucket.Builder object(JsonNode object) {
      if (object == null) {
        throw new NullPointerException("Null object");
      }
      this.object = object;
      return this;
    }

    @Override
    public S3Bucket build() {
      // Lists every missing field, not only the first. If neither setter was called, the message
      // reads "Missing required properties: bucket object".
      if (bucket == null
          || object == null) {
        StringBuilder missing = new StringBuilder();
        if (bucket == null) {
          missing.append(" bucket");
        }
        if (object == null) {
          missing.append(" object");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_S3Bucket(
          this.bucket,
          this.object);
    }
  }

}
