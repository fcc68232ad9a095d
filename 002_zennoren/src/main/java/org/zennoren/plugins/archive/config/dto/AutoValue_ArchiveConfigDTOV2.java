/*
 * Immutable value holding archive settings: a version string, archive path, maximum segment size,
 * segment filename prefix, compression type, metadata filename, histogram bucket size and restore
 * batch size. Jackson reads the values through annotated accessors and writes them under
 * snake_case keys. Instances are made only through the nested Builder: callers set each property,
 * then autoBuild checks that all eight were supplied and passes them to the private constructor.
 * equals, hashCode and toString cover all eight fields, and equals accepts any ArchiveConfigDTOV2,
 * not only this class.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extension of {@link ArchiveConfigDTOV2} of AutoValue class.
 */
final class AutoValue_ArchiveConfigDTOV2 extends ArchiveConfigDTOV2 {

  /**
   * Every field is assigned once in the constructor; the String fields are never null because the
   * builder rejects null and autoBuild refuses to construct while one is unset, which lets equals
   * and hashCode call methods on them without null checks.
   */
  private final String v;
  private final String archivePath;
  private final long maxSegmentSize;
  private final String segmentFilenamePrefix;
  private final String segmentCompressionType;
  private final String metadataFilename;
  private final long sourceHistogramBucketSize;
  private final int restoreIndexBatchSize;

  /**
   * Private, so autoBuild is the only way to create an instance; it copies arguments without
   * checking them and relies on the builder's validation.
   */
  private AutoValue_ArchiveConfigDTOV2(
      String v,
      String archivePath,
      long maxSegmentSize,
      String segmentFilenamePrefix,
      String segmentCompressionType,
      String metadataFilename,
      long sourceHistogramBucketSize,
      int restoreIndexBatchSize) {
    this.v = v;
    this.archivePath = archivePath;
    this.maxSegmentSize = maxSegmentSize;
    this.segmentFilenamePrefix = segmentFilenamePrefix;
    this.segmentCompressionType = segmentCompressionType;
    this.metadataFilename = metadataFilename;
    this.sourceHistogramBucketSize = sourceHistogramBucketSize;
    this.restoreIndexBatchSize = restoreIndexBatchSize;
  }

  /**
   * The annotation string, not the method name, is the key Jackson uses for this property, so
   * renaming a key changes the serialized form.
   */
  @JsonProperty("v")
  @Override
  public String v() {
    return v;
  }

  @JsonProperty("archive_path")
  @Override
  public String archivePath() {
    return archivePath;
  }

  @JsonProperty("max_segment_size")
  @Override
  public long maxSegmentSize() {
    return maxSegmentSize;
  }

  @JsonProperty("segment_filename_prefix")
  @Override
  public String segmentFilenamePrefix() {
    return segmentFilenamePrefix;
  }

  @JsonProperty("segment_compression_type")
  @Override
  public String segmentCompressionType() {
    return segmentCompressionType;
  }

  @JsonProperty("metadata_filename")
  @Override
  public String metadataFilename() {
    return metadataFilename;
  }

  @JsonProperty("source_histogram_bucket_size")
  @Override
  public long sourceHistogramBucketSize() {
    return sourceHistogramBucketSize;
  }

  @JsonProperty("restore_index_batch_size")
  @Override
  public int restoreIndexBatchSize() {
    return restoreIndexBatchSize;
  }

  @Override
  public String toString() {
    return "ArchiveConfigDTOV2{"
        + "v=" + v + ", "
        + "archivePath=" + archivePath + ", "
        + "maxSegmentSize=" + maxSegmentSize + ", "
        + "segmentFilenamePrefix=" + segmentFilenamePrefix + ", "
        + "segmentCompressionType=" + segmentCompressionType + ", "
        + "metadataFilename=" + metadataFilename + ", "
        + "sourceHistogramBucketSize=" + sourceHistogramBucketSize + ", "
        + "restoreIndexBatchSize=" + restoreIndexBatchSize
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Reads the other object through its accessors, so any ArchiveConfigDTOV2 with the same values
    // is equal; primitives are compared with == and strings with equals.
    if (o instanceof ArchiveConfigDTOV2) {
      ArchiveConfigDTOV2 that = (ArchiveConfigDTOV2) o;
      return this.v.equals(that.v())
          && this.archivePath.equals(that.archivePath())
          && this.maxSegmentSize == that.maxSegmentSize()
          && this.segmentFilenamePrefix.equals(that.segmentFilenamePrefix())
          && this.segmentCompressionType.equals(that.segmentCompressionType())
          && this.metadataFilename.equals(that.metadataFilename())
          && this.sourceHistogramBucketSize == that.sourceHistogramBucketSize()
          && this.restoreIndexBatchSize == that.restoreIndexBatchSize();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Fields are mixed in the same order as equals, multiplying by 1000003 before each XOR so that
    // field order affects the result; after the first step h is 1 * 1000003 = 1000003, then it is
    // XORed with v's hash.
    int h = 1;
    h *= 1000003;
    h ^= v.hashCode();
    h *= 1000003;
    h ^= archivePath.hashCode();
    h *= 1000003;
    // Folds the 64-bit value into 32 bits by XORing its high and low halves; for 4294967297 (high
    // half 1, low half 1) the XOR gives 4294967296, whose int cast is 0.
    h ^= (int) ((maxSegmentSize >>> 32) ^ maxSegmentSize);
    h *= 1000003;
    h ^= segmentFilenamePrefix.hashCode();
    h *= 1000003;
    h ^= segmentCompressionType.hashCode();
    h *= 1000003;
    h ^= metadataFilename.hashCode();
    h *= 1000003;
    h ^= (int) ((sourceHistogramBucketSize >>> 32) ^ sourceHistogramBucketSize);
    h *= 1000003;
    h ^= restoreIndexBatchSize;
    return h;
  }

  /**
   * Mutable builder; object properties count as unset while null, but a long or int defaults to 0,
   * which can't be told apart from an explicit 0, so setBits records which primitive setters were
   * called.
   */
  static final class Builder extends ArchiveConfigDTOV2.Builder {
    private String v;
    private String archivePath;
    private long maxSegmentSize;
    private String segmentFilenamePrefix;
    private String segmentCompressionType;
    private String metadataFilename;
    private long sourceHistogramBucketSize;
    private int restoreIndexBatchSize;
    /**
     * Bit 1 marks maxSegmentSize, 2 sourceHistogramBucketSize, 4 restoreIndexBatchSize; all three
     * set gives 7.
     */
    private byte setBits;
    Builder() {
    }
    @Override
    public ArchiveConfigDTOV2.Builder v(String v) {
      // Null is rejected here, so autoBuild can treat a null field as one that was never set.
      if (v == null) {
        throw new NullPointerException("Null v");
      }
      this.v = v;
      return this;
    }
    @Override
    public ArchiveConfigDTOV2.Builder archivePath(String archivePath) {
      if (archivePath == null) {
        throw new NullPointerException("Null archivePath");
      }
      this.archivePath = archivePath;
      return this;
    }
    @Override
    public ArchiveConfigDTOV2.Builder maxSegmentSize(long maxSegmentSize) {
      this.maxSegmentSize = maxSegmentSize;
      // Calling the setter again keeps the bit and overwrites the value, so the last call wins.
      setBits |= 1;
      return this;
    }
    @Override
    public ArchiveConfigDTOV2.Builder segmentFilenamePrefix(String segmentFilenamePrefix) {
      if (segmentFilenamePrefix == null) {
        throw new NullPointerException("Null segmentFilenamePrefix");
      }
      this.segmentFilenamePrefix = segmentFilenamePrefix;
      return this;
    }
    @Override
    public ArchiveConfigDTOV2.Builder segmentCompressionType(String segmentCompressionType) {
      if (segmentCompressionType == null) {
        throw new NullPointerException("Null segmentCompressionType");
      }
      this.segmentCompressionType = segmentCompressionType;
      return this;
    }
    @Override
    public ArchiveConfigDTOV2.Builder metadataFilename(String metadataFilename) {
      if (metadataFilename == null) {
        throw new NullPointerException("Null metadataFilename");
      }
      this.metadataFilename = metadataFilename;
      return this;
    }
    @Override
    public ArchiveConfigDTOV2.Builder sourceHistogramBucketSize(long sourceHistogramBucketSize) {
      this.sourceHistogramBucketSize = sourceHistogramBucketSize;
      setBits |= 2;
      return this;
    }
    @Override
    public ArchiveConfigDTOV2.Builder restoreIndexBatchSize(int restoreIndexBatchSize) {
      this.restoreIndexBatchSize = restoreIndexBatchSize;
      setBits |= 4;
      return this;
    }
    @Override
    ArchiveConfigDTOV2 autoBuild() {
      // Constructs only when all three primitive bits are set and no string property is null;
      // otherwise it reports what is missing.
      if (setBits != 7
          || this.v == null
          || this.archivePath == null
          || this.segmentFilenamePrefix == null
          || this.segmentCompressionType == null
          || this.metadataFilename == null) {
        // Lists every missing property, not only the first, each preceded by a space; with only v
        // and archivePath set, the message names the other six, starting "Missing required
        // properties: maxSegmentSize segmentFilenamePrefix".
        StringBuilder missing = new StringBuilder();
        if (this.v == null) {
          missing.append(" v");
        }
        if (this.archivePath == null) {
          missing.append(" archivePath");
        }
        if ((setBits & 1) == 0) {
          missing.append(" maxSegmentSize");
        }
        if (this.segmentFilenamePrefix == null) {
          missing.append(" segmentFilenamePrefix");
        }
        if (this.segmentCompressionType == null) {
          missing.append(" segmentCompressionType");
        }
        if (this.metadataFilename == null) {
          missing.append(" metadataFilename");
        }
        if ((setBits & 2) == 0) {
          missing.append(" sourceHistogramBucketSize");
        }
        if ((setBits & 4) == 0) {
          missing.append(" restoreIndexBatchSize");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Values are copied into the new object, so later setter calls on this builder do not change
      // it, and the builder can go on to build another instance.
      return new AutoValue_ArchiveConfigDTOV2(
          this.v,
          this.archivePath,
          this.maxSegmentSize,
          this.segmentFilenamePrefix,
          this.segmentCompressionType,
          this.metadataFilename,
          this.sourceHistogramBucketSize,
          this.restoreIndexBatchSize);
    }
  }
}
