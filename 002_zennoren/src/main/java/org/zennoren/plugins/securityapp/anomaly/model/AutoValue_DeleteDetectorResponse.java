/*
 * Holds the reply to a detector delete request as an immutable value whose eight properties are
 * all required. The nested Builder checks each property twice: its setters throw
 * NullPointerException on a null argument, and build() throws IllegalStateException naming every
 * property never set, so a built instance never holds a null. Jackson maps the accessors to the
 * keys _id, _index, _version, result, forced_refresh, _shards, _seq_no and _primary_term. Because
 * no property can be null, equals and hashCode call methods on each field directly, without null
 * checks.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_DeleteDetectorResponse extends DeleteDetectorResponse {

  private final String id;

  private final String index;

  private final Integer version;

  private final String result;

  private final Boolean forcedRefresh;

  /**
   * Shards is compared and hashed through its own equals and hashCode, so its contents take part
   * in deciding equality of the whole response.
   */
  private final Shards shards;

  private final Integer sequenceNumber;

  private final Integer primaryTerm;

  /**
   * Private so that instances come only from Builder.build(), which guarantees that all eight
   * arguments are non-null.
   */
  private AutoValue_DeleteDetectorResponse(
      String id,
      String index,
      Integer version,
      String result,
      Boolean forcedRefresh,
      Shards shards,
      Integer sequenceNumber,
      Integer primaryTerm) {
    this.id = id;
    this.index = index;
    this.version = version;
    this.result = result;
    this.forcedRefresh = forcedRefresh;
    this.shards = shards;
    this.sequenceNumber = sequenceNumber;
    this.primaryTerm = primaryTerm;
  }

  /**
   * The underscore prefixes on this and the other keys are part of the JSON names and must match
   * the payload exactly.
   */
  @JsonProperty(value = "_id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty(value = "_index")
  @Override
  public String index() {
    return index;
  }

  @JsonProperty(value = "_version")
  @Override
  public Integer version() {
    return version;
  }

  @JsonProperty(value = "result")
  @Override
  public String result() {
    return result;
  }

  @JsonProperty(value = "forced_refresh")
  @Override
  public Boolean forcedRefresh() {
    return forcedRefresh;
  }

  @JsonProperty(value = "_shards")
  @Override
  public Shards shards() {
    return shards;
  }

  @JsonProperty(value = "_seq_no")
  @Override
  public Integer sequenceNumber() {
    return sequenceNumber;
  }

  @JsonProperty(value = "_primary_term")
  @Override
  public Integer primaryTerm() {
    return primaryTerm;
  }

  /**
   * Prints every property in declaration order, using the string form of Shards for the nested
   * value.
   */
  @Override
  public String toString() {
    return "DeleteDetectorResponse{"
        + "id=" + id + ", "
        + "index=" + index + ", "
        + "version=" + version + ", "
        + "result=" + result + ", "
        + "forcedRefresh=" + forcedRefresh + ", "
        + "shards=" + shards + ", "
        + "sequenceNumber=" + sequenceNumber + ", "
        + "primaryTerm=" + primaryTerm
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any DeleteDetectorResponse subclass compares equal when all eight accessors match. Boxed
    // Integer and Boolean values are compared with equals, so two separately boxed values of 5
    // still match.
    if (o instanceof DeleteDetectorResponse) {
      DeleteDetectorResponse that = (DeleteDetectorResponse) o;
      return this.id.equals(that.id())
          && this.index.equals(that.index())
          && this.version.equals(that.version())
          && this.result.equals(that.result())
          && this.forcedRefresh.equals(that.forcedRefresh())
          && this.shards.equals(that.shards())
          && this.sequenceNumber.equals(that.sequenceNumber())
          && this.primaryTerm.equals(that.primaryTerm());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each property multiplies by 1000003 and XORs in its hash. After the
    // first step h$ is 1000003 ^ id.hashCode(), and later multiplications let int arithmetic
    // overflow and wrap.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= index.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= result.hashCode();
    h$ *= 1000003;
    h$ ^= forcedRefresh.hashCode();
    h$ *= 1000003;
    h$ ^= shards.hashCode();
    h$ *= 1000003;
    h$ ^= sequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= primaryTerm.hashCode();
    return h$;
  }

  /**
   * Each setter returns this so calls can be chained; all eight fields start null and must be
   * filled before build().
   */
  static final class Builder extends DeleteDetectorResponse.Builder {
    private String id;
    private String index;
    private Integer version;
    private String result;
    private Boolean forcedRefresh;
    private Shards shards;
    private Integer sequenceNumber;
    private Integer primaryTerm;
    Builder() {
    }
    @Override
    public DeleteDetectorResponse.Builder id(String id) {
      // Fails fast at the setter, so the stack trace points at the caller that passed null rather
      // than at build().
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder index(String index) {
      if (index == null) {
        throw new NullPointerException("Null index");
      }
      this.index = index;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder version(Integer version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder result(String result) {
      if (result == null) {
        throw new NullPointerException("Null result");
      }
      this.result = result;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder forcedRefresh(Boolean forcedRefresh) {
      if (forcedRefresh == null) {
        throw new NullPointerException("Null forcedRefresh");
      }
      this.forcedRefresh = forcedRefresh;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder shards(Shards shards) {
      if (shards == null) {
        throw new NullPointerException("Null shards");
      }
      this.shards = shards;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder sequenceNumber(Integer sequenceNumber) {
      if (sequenceNumber == null) {
        throw new NullPointerException("Null sequenceNumber");
      }
      this.sequenceNumber = sequenceNumber;
      return this;
    }
    @Override
    public DeleteDetectorResponse.Builder primaryTerm(Integer primaryTerm) {
      if (primaryTerm == null) {
        throw new NullPointerException("Null primaryTerm");
      }
      this.primaryTerm = primaryTerm;
      return this;
    }
    @Override
    public DeleteDetectorResponse build() {
      // The detailed message is built only when at least one property is unset; with only id and
      // index set, it reads 'Missing required properties: version result forcedRefresh shards
      // sequenceNumber primaryTerm'.
      if (id == null
          || index == null
          || version == null
          || result == null
          || forcedRefresh == null
          || shards == null
          || sequenceNumber == null
          || primaryTerm == null) {
        StringBuilder missing = new StringBuilder();
        if (id == null) {
          missing.append(" id");
        }
        if (index == null) {
          missing.append(" index");
        }
        if (version == null) {
          missing.append(" version");
        }
        if (result == null) {
          missing.append(" result");
        }
        if (forcedRefresh == null) {
          missing.append(" forcedRefresh");
        }
        if (shards == null) {
          missing.append(" shards");
        }
        if (sequenceNumber == null) {
          missing.append(" sequenceNumber");
        }
        if (primaryTerm == null) {
          missing.append(" primaryTerm");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The Builder is not reset here, so calling build() again returns a second, equal instance
      // with the same values.
      return new AutoValue_DeleteDetectorResponse(
          this.id,
          this.index,
          this.version,
          this.result,
          this.forcedRefresh,
          this.shards,
          this.sequenceNumber,
          this.primaryTerm);
    }
  }

}
