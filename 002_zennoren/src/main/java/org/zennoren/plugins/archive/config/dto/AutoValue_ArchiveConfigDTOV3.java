/*
 * Immutable archive configuration holding scalar settings plus a set of excluded stream strings,
 * read by Jackson through annotated accessors. The nested Builder collects the values, with the
 * set gathered lazily through an ImmutableSet.Builder. autoBuild first finalizes the set, then
 * checks the eight required properties and hands everything to the private constructor. equals,
 * hashCode and toString cover all nine fields.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

/**
 * Extension of {@link ArchiveConfigDTOV3} of AutoValue class.
 */
final class AutoValue_ArchiveConfigDTOV3 extends ArchiveConfigDTOV3 {

  /**
   * Assigned once in the constructor; String fields are never null because the builder rejects
   * null and autoBuild refuses to build while one is unset.
   */
  private final String v;
  private final String archivePath;
  private final long maxSegmentSize;
  private final String segmentFilenamePrefix;
  private final String segmentCompressionType;
  private final String metadataFilename;
  private final long histogramBucketSize;
  private final int restoreIndexBatchSize;
  /**
   * Never null in a built instance: autoBuild substitutes an empty set when no elements were
   * given; ImmutableSet drops duplicates and keeps first-insertion order.
   */
  private final ImmutableSet<String> excludedStreams;

  /**
   * Private, so the builder is the only way in; arguments are stored without checks.
   */
  private AutoValue_ArchiveConfigDTOV3(
      String v,
      String archivePath,
      long maxSegmentSize,
      String segmentFilenamePrefix,
      String segmentCompressionType,
      String metadataFilename,
      long histogramBucketSize,
      int restoreIndexBatchSize,
      ImmutableSet<String> excludedStreams) {
    this.v = v;
    this.archivePath = archivePath;
    this.maxSegmentSize = maxSegmentSize;
    this.segmentFilenamePrefix = segmentFilenamePrefix;
    this.segmentCompressionType = segmentCompressionType;
    this.metadataFilename = metadataFilename;
    this.histogramBucketSize = histogramBucketSize;
    this.restoreIndexBatchSize = restoreIndexBatchSize;
    this.excludedStreams = excludedStreams;
  }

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

  /**
   * Serialized under the key histogram_bucket_size; the annotation string, not the method name,
   * decides the key.
   */
  @JsonProperty("histogram_bucket_size")
  @Override
  public long histogramBucketSize() {
    return histogramBucketSize;
  }

  @JsonProperty("restore_index_batch_size")
  @Override
  public int restoreIndexBatchSize() {
    return restoreIndexBatchSize;
  }

  @JsonProperty("excluded_streams")
  @Override
  public ImmutableSet<String> excludedStreams() {
    // Returns the stored set itself; since an ImmutableSet can't be modified, callers can't change
    // this object through it.
    return excludedStreams;
  }

  @Override
  public String toString() {
    return "ArchiveConfigDTOV3{"
        + "v=" + v + ", "
        + "archivePath=" + archivePath + ", "
        + "maxSegmentSize=" + maxSegmentSize + ", "
        + "segmentFilenamePrefix=" + segmentFilenamePrefix + ", "
        + "segmentCompressionType=" + segmentCompressionType + ", "
        + "metadataFilename=" + metadataFilename + ", "
        + "histogramBucketSize=" + histogramBucketSize + ", "
        + "restoreIndexBatchSize=" + restoreIndexBatchSize + ", "
        + "excludedStreams=" + excludedStreams
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ArchiveConfigDTOV3) {
      ArchiveConfigDTOV3 that = (ArchiveConfigDTOV3) o;
      // Compares through the other object's accessors; excludedStreams uses Set equality, so two
      // instances whose sets hold the same strings in different insertion order are equal.
      return this.v.equals(that.v())
          && this.archivePath.equals(that.archivePath())
          && this.maxSegmentSize == that.maxSegmentSize()
          && this.segmentFilenamePrefix.equals(that.segmentFilenamePrefix())
          && this.segmentCompressionType.equals(that.segmentCompressionType())
          && this.metadataFilename.equals(that.metadataFilename())
          && this.histogramBucketSize == that.histogramBucketSize()
          && this.restoreIndexBatchSize == that.restoreIndexBatchSize()
          && this.excludedStreams.equals(that.excludedStreams());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 before each XOR so field order matters; longs are folded by XORing
    // their high and low 32-bit halves, and the set's hash does not depend on element order,
    // matching equals.
    int h = 1;
    h *= 1000003;
    h ^= v.hashCode();
    h *= 1000003;
    h ^= archivePath.hashCode();
    h *= 1000003;
    h ^= (int) ((maxSegmentSize >>> 32) ^ maxSegmentSize);
    h *= 1000003;
    h ^= segmentFilenamePrefix.hashCode();
    h *= 1000003;
    h ^= segmentCompressionType.hashCode();
    h *= 1000003;
    h ^= metadataFilename.hashCode();
    h *= 1000003;
    h ^= (int) ((histogramBucketSize >>> 32) ^ histogramBucketSize);
    h *= 1000003;
    h ^= restoreIndexBatchSize;
    h *= 1000003;
    h ^= excludedStreams.hashCode();
    return h;
  }

  /**
   * Mutable builder; String properties count as unset while null, and setBits records which of the
   * three primitive setters were called, since their default 0 looks like a real value.
   */
  static final class Builder extends ArchiveConfigDTOV3.Builder {
    private String v;
    private String archivePath;
    private long maxSegmentSize;
    private String segmentFilenamePrefix;
    private String segmentCompressionType;
    private String metadataFilename;
    private long histogramBucketSize;
    private int restoreIndexBatchSize;
    /**
     * Stays null until excludedStreamsBuilder is first called; autoBuild uses that to decide
     * whether elements were supplied.
     */
    private ImmutableSet.Builder<String> excludedStreamsBuilder$;
    /**
     * Filled only by autoBuild, from the accumulator or as an empty set.
     */
    private ImmutableSet<String> excludedStreams;
    /**
     * Bit 1 marks maxSegmentSize, 2 histogramBucketSize, 4 restoreIndexBatchSize; a complete
     * builder has 7.
     */
    private byte setBits;
    Builder() {
    }
    @Override
    public ArchiveConfigDTOV3.Builder v(String v) {
      if (v == null) {
        throw new NullPointerException("Null v");
      }
      this.v = v;
      return this;
    }
    @Override
    public ArchiveConfigDTOV3.Builder archivePath(String archivePath) {
      if (archivePath == null) {
        throw new NullPointerException("Null archivePath");
      }
      this.archivePath = archivePath;
      return this;
    }
    @Override
    public ArchiveConfigDTOV3.Builder maxSegmentSize(long maxSegmentSize) {
      this.maxSegmentSize = maxSegmentSize;
      // A repeated call keeps the bit and the last value wins.
      setBits |= 1;
      return this;
    }
    @Override
    public ArchiveConfigDTOV3.Builder segmentFilenamePrefix(String segmentFilenamePrefix) {
      if (segmentFilenamePrefix == null) {
        throw new NullPointerException("Null segmentFilenamePrefix");
      }
      this.segmentFilenamePrefix = segmentFilenamePrefix;
      return this;
    }
    @Override
    public ArchiveConfigDTOV3.Builder segmentCompressionType(String segmentCompressionType) {
      if (segmentCompressionType == null) {
        throw new NullPointerException("Null segmentCompressionType");
      }
      this.segmentCompressionType = segmentCompressionType;
      return this;
    }
    @Override
    public ArchiveConfigDTOV3.Builder metadataFilename(String metadataFilename) {
      if (metadataFilename == null) {
        throw new NullPointerException("Null metadataFilename");
      }
      this.metadataFilename = metadataFilename;
      return this;
    }
    @Override
    public ArchiveConfigDTOV3.Builder histogramBucketSize(long histogramBucketSize) {
      this.histogramBucketSize = histogramBucketSize;
      setBits |= 2;
      return this;
    }
    @Override
    public ArchiveConfigDTOV3.Builder restoreIndexBatchSize(int restoreIndexBatchSize) {
      this.restoreIndexBatchSize = restoreIndexBatchSize;
      setBits |= 4;
      return this;
    }
    @Override
    ImmutableSet.Builder<String> excludedStreamsBuilder() {
      // Creates the accumulator on first use and returns the same one afterwards, so elements can
      // be added over several calls; adding "a", "b", then "a" again yields a two-element set.
      if (excludedStreamsBuilder$ == null) {
        excludedStreamsBuilder$ = ImmutableSet.builder();
      }
      return excludedStreamsBuilder$;
    }
    @Override
    ArchiveConfigDTOV3 autoBuild() {
      // Runs before the required-property check, and excludedStreams is not part of that check, so
      // leaving it unset yields an empty set rather than an error; calling autoBuild again
      // rebuilds the set including any elements added since.
      if (excludedStreamsBuilder$ != null) {
        excludedStreams = excludedStreamsBuilder$.build();
      } else if (excludedStreams == null) {
        excludedStreams = ImmutableSet.of();
      }
      // Builds only when all three primitive bits are set and no String property is null.
      if (setBits != 7
          || this.v == null
          || this.archivePath == null
          || this.segmentFilenamePrefix == null
          || this.segmentCompressionType == null
          || this.metadataFilename == null) {
        // Names every missing property, each preceded by a space, in declaration order; with only
        // histogramBucketSize absent the message is "Missing required properties:
        // histogramBucketSize".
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
          missing.append(" histogramBucketSize");
        }
        if ((setBits & 4) == 0) {
          missing.append(" restoreIndexBatchSize");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The finalized ImmutableSet is passed in, so later additions to the accumulator do not
      // change the returned object.
      return new AutoValue_ArchiveConfigDTOV3(
          this.v,
          this.archivePath,
          this.maxSegmentSize,
          this.segmentFilenamePrefix,
          this.segmentCompressionType,
          this.metadataFilename,
          this.histogramBucketSize,
          this.restoreIndexBatchSize,
          excludedStreams);
    }
  }
}
