/*
 * Immutable ArchiveConfig holding thirteen properties, each exposed through an accessor that
 * carries its JSON property name. Instances are made only through the nested Builder, which starts
 * either empty or seeded from an existing config via toBuilder. Its build() is the single place
 * that checks that every property is present. Reference properties are checked by null, while the
 * six primitive ones are tracked by bits in a mask, since a primitive has no unset value. equals
 * accepts any ArchiveConfig and compares through its accessors, and hashCode mixes the same
 * thirteen values in the same order.
 */
package org.zennoren.plugins.archive.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.compression.CompressionType;

final class AutoValue_ArchiveConfig extends ArchiveConfig {

  private final String archivePath;
  private final long maxSegmentSize;
  private final String segmentFilenamePrefix;
  private final CompressionType segmentCompressionType;
  private final String metadataFilename;
  private final long histogramBucketSize;
  private final int restoreIndexBatchSize;
  /**
   * Never null once built, because build() substitutes an empty set when no streams were given.
   */
  private final ImmutableSet<String> excludedStreams;
  private final Checksum.Type segmentChecksumType;
  private final String backendId;
  private final int failureThreshold;
  private final int retentionTime;
  private final boolean restrictToLeader;

  /**
   * Private and does no checks; build() is its only caller and keeps nulls out, so equals and
   * hashCode dereference every reference field without null checks.
   */
  private AutoValue_ArchiveConfig(
      final String archivePath,
      long maxSegmentSize,
      final String segmentFilenamePrefix,
      final CompressionType segmentCompressionType,
      final String metadataFilename,
      long histogramBucketSize,
      int restoreIndexBatchSize,
      final ImmutableSet<String> excludedStreams,
      final Checksum.Type segmentChecksumType,
      final String backendId,
      int failureThreshold,
      int retentionTime,
      boolean restrictToLeader) {
    this.archivePath = archivePath;
    this.maxSegmentSize = maxSegmentSize;
    this.segmentFilenamePrefix = segmentFilenamePrefix;
    this.segmentCompressionType = segmentCompressionType;
    this.metadataFilename = metadataFilename;
    this.histogramBucketSize = histogramBucketSize;
    this.restoreIndexBatchSize = restoreIndexBatchSize;
    this.excludedStreams = excludedStreams;
    this.segmentChecksumType = segmentChecksumType;
    this.backendId = backendId;
    this.failureThreshold = failureThreshold;
    this.retentionTime = retentionTime;
    this.restrictToLeader = restrictToLeader;
  }

  @Override
  @JsonProperty("archive_path")
  @Deprecated
  public String archivePath() {
    return archivePath;
  }

  @Override
  @JsonProperty("max_segment_size")
  public long maxSegmentSize() {
    return maxSegmentSize;
  }

  @Override
  @JsonProperty("segment_filename_prefix")
  public String segmentFilenamePrefix() {
    return segmentFilenamePrefix;
  }

  @Override
  @JsonProperty("segment_compression_type")
  public CompressionType segmentCompressionType() {
    return segmentCompressionType;
  }

  @Override
  @JsonProperty("metadata_filename")
  public String metadataFilename() {
    return metadataFilename;
  }

  @Override
  @JsonProperty("histogram_bucket_size")
  public long histogramBucketSize() {
    return histogramBucketSize;
  }

  @Override
  @JsonProperty("restore_index_batch_size")
  public int restoreIndexBatchSize() {
    return restoreIndexBatchSize;
  }

  @Override
  @JsonProperty("excluded_streams")
  public ImmutableSet<String> excludedStreams() {
    return excludedStreams;
  }

  @Override
  @JsonProperty("segment_checksum_type")
  public Checksum.Type segmentChecksumType() {
    return segmentChecksumType;
  }

  @Override
  @JsonProperty("backend_id")
  public String backendId() {
    return backendId;
  }

  @Override
  @JsonProperty("archive_failure_threshold")
  public int failureThreshold() {
    return failureThreshold;
  }

  @Override
  @JsonProperty("retention_time")
  public int retentionTime() {
    return retentionTime;
  }

  @Override
  @JsonProperty("restrict_to_leader")
  public boolean restrictToLeader() {
    return restrictToLeader;
  }

  @Override
  public String toString() {
    // Prints every property in declaration order under the name ArchiveConfig rather than this
    // class's own name.
    return "ArchiveConfig{"
        + "archivePath=" + archivePath + ", "
        + "maxSegmentSize=" + maxSegmentSize + ", "
        + "segmentFilenamePrefix=" + segmentFilenamePrefix + ", "
        + "segmentCompressionType=" + segmentCompressionType + ", "
        + "metadataFilename=" + metadataFilename + ", "
        + "histogramBucketSize=" + histogramBucketSize + ", "
        + "restoreIndexBatchSize=" + restoreIndexBatchSize + ", "
        + "excludedStreams=" + excludedStreams + ", "
        + "segmentChecksumType=" + segmentChecksumType + ", "
        + "backendId=" + backendId + ", "
        + "failureThreshold=" + failureThreshold + ", "
        + "retentionTime=" + retentionTime + ", "
        + "restrictToLeader=" + restrictToLeader
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ArchiveConfig qualifies, not only this class, and it is read through its accessors, so
    // another implementation holding equal values compares equal; primitives use == and the rest
    // use equals().
    if (o instanceof ArchiveConfig) {
      ArchiveConfig that = (ArchiveConfig) o;
      return this.archivePath.equals(that.archivePath())
          && this.maxSegmentSize == that.maxSegmentSize()
          && this.segmentFilenamePrefix.equals(that.segmentFilenamePrefix())
          && this.segmentCompressionType.equals(that.segmentCompressionType())
          && this.metadataFilename.equals(that.metadataFilename())
          && this.histogramBucketSize == that.histogramBucketSize()
          && this.restoreIndexBatchSize == that.restoreIndexBatchSize()
          && this.excludedStreams.equals(that.excludedStreams())
          && this.segmentChecksumType.equals(that.segmentChecksumType())
          && this.backendId.equals(that.backendId())
          && this.failureThreshold == that.failureThreshold()
          && this.retentionTime == that.retentionTime()
          && this.restrictToLeader == that.restrictToLeader();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property, multiplies by 1000003 and then XORs in that property's
    // hash, so the result depends on property order; int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= archivePath.hashCode();
    h$ *= 1000003;
    // A long is folded into an int by XORing its high and low 32 bits: for 2^32 + 5 the high half
    // is 1, 1 ^ (2^32 + 5) is 2^32 + 4, and the cast keeps 4.
    h$ ^= (int) ((maxSegmentSize >>> 32) ^ maxSegmentSize);
    h$ *= 1000003;
    h$ ^= segmentFilenamePrefix.hashCode();
    h$ *= 1000003;
    h$ ^= segmentCompressionType.hashCode();
    h$ *= 1000003;
    h$ ^= metadataFilename.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((histogramBucketSize >>> 32) ^ histogramBucketSize);
    h$ *= 1000003;
    h$ ^= restoreIndexBatchSize;
    h$ *= 1000003;
    h$ ^= excludedStreams.hashCode();
    h$ *= 1000003;
    h$ ^= segmentChecksumType.hashCode();
    h$ *= 1000003;
    h$ ^= backendId.hashCode();
    h$ *= 1000003;
    h$ ^= failureThreshold;
    h$ *= 1000003;
    h$ ^= retentionTime;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h$ ^= restrictToLeader ? 1231 : 1237;
    return h$;
  }

  @Override
  public ArchiveConfig.Builder toBuilder() {
    // The copy constructor marks every property as set, so build() on an unchanged copy succeeds
    // and returns an equal config.
    return new AutoValue_ArchiveConfig.Builder(this);
  }

  /**
   * Collects properties one at a time; setters return this for chaining and can be called again to
   * overwrite a value, and completeness is checked only in build().
   */
  static final class Builder extends ArchiveConfig.Builder {
    private String archivePath;
    private long maxSegmentSize;
    private String segmentFilenamePrefix;
    private CompressionType segmentCompressionType;
    private String metadataFilename;
    private long histogramBucketSize;
    private int restoreIndexBatchSize;
    /**
     * Only one of excludedStreamsBuilder$ and excludedStreams is in use at a time: the set holds a
     * copied value, and once the builder is requested the set's contents move into it and the set
     * is cleared.
     */
    private ImmutableSet.Builder<String> excludedStreamsBuilder$;
    private ImmutableSet<String> excludedStreams;
    private Checksum.Type segmentChecksumType;
    private String backendId;
    private int failureThreshold;
    private int retentionTime;
    private boolean restrictToLeader;
    /**
     * Bit mask of supplied primitive properties: bit 0 maxSegmentSize, 1 histogramBucketSize, 2
     * restoreIndexBatchSize, 3 failureThreshold, 4 retentionTime, 5 restrictToLeader; all six set
     * gives 63.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(ArchiveConfig source) {
      this.archivePath = source.archivePath();
      this.maxSegmentSize = source.maxSegmentSize();
      this.segmentFilenamePrefix = source.segmentFilenamePrefix();
      this.segmentCompressionType = source.segmentCompressionType();
      this.metadataFilename = source.metadataFilename();
      this.histogramBucketSize = source.histogramBucketSize();
      this.restoreIndexBatchSize = source.restoreIndexBatchSize();
      this.excludedStreams = source.excludedStreams();
      this.segmentChecksumType = source.segmentChecksumType();
      this.backendId = source.backendId();
      this.failureThreshold = source.failureThreshold();
      this.retentionTime = source.retentionTime();
      this.restrictToLeader = source.restrictToLeader();
      // Reference fields count as set simply by being non-null, so only the primitive bits need
      // marking here.
      set$0 = (byte) 63;
    }
    @Override
    public ArchiveConfig.Builder archivePath(String archivePath) {
      // Reference setters reject null at once, so the exception points at the caller rather than
      // surfacing later in build().
      if (archivePath == null) {
        throw new NullPointerException("Null archivePath");
      }
      this.archivePath = archivePath;
      return this;
    }
    @Override
    public ArchiveConfig.Builder maxSegmentSize(long maxSegmentSize) {
      this.maxSegmentSize = maxSegmentSize;
      // Marks maxSegmentSize as supplied, so any value, including 0, is accepted, while one never
      // set is reported missing by build().
      set$0 |= 1;
      return this;
    }
    @Override
    public ArchiveConfig.Builder segmentFilenamePrefix(String segmentFilenamePrefix) {
      if (segmentFilenamePrefix == null) {
        throw new NullPointerException("Null segmentFilenamePrefix");
      }
      this.segmentFilenamePrefix = segmentFilenamePrefix;
      return this;
    }
    @Override
    public ArchiveConfig.Builder segmentCompressionType(CompressionType segmentCompressionType) {
      if (segmentCompressionType == null) {
        throw new NullPointerException("Null segmentCompressionType");
      }
      this.segmentCompressionType = segmentCompressionType;
      return this;
    }
    @Override
    public ArchiveConfig.Builder metadataFilename(String metadataFilename) {
      if (metadataFilename == null) {
        throw new NullPointerException("Null metadataFilename");
      }
      this.metadataFilename = metadataFilename;
      return this;
    }
    @Override
    public ArchiveConfig.Builder histogramBucketSize(long histogramBucketSize) {
      this.histogramBucketSize = histogramBucketSize;
      set$0 |= 1 << 1;
      return this;
    }
    @Override
    public ArchiveConfig.Builder restoreIndexBatchSize(int restoreIndexBatchSize) {
      this.restoreIndexBatchSize = restoreIndexBatchSize;
      set$0 |= 1 << 2;
      return this;
    }
    @Override
    ImmutableSet.Builder<String> excludedStreamsBuilder() {
      if (excludedStreamsBuilder$ == null) {
        if (excludedStreams == null) {
          excludedStreamsBuilder$ = ImmutableSet.builder();
        } else {
          excludedStreamsBuilder$ = ImmutableSet.builder();
          excludedStreamsBuilder$.addAll(excludedStreams);
          // Cleared so that build() takes the builder's contents and not the stale copy.
          excludedStreams = null;
        }
      }
      return excludedStreamsBuilder$;
    }
    @Override
    public ArchiveConfig.Builder segmentChecksumType(Checksum.Type segmentChecksumType) {
      if (segmentChecksumType == null) {
        throw new NullPointerException("Null segmentChecksumType");
      }
      this.segmentChecksumType = segmentChecksumType;
      return this;
    }
    @Override
    public ArchiveConfig.Builder backendId(String backendId) {
      if (backendId == null) {
        throw new NullPointerException("Null backendId");
      }
      this.backendId = backendId;
      return this;
    }
    @Override
    public ArchiveConfig.Builder failureThreshold(int failureThreshold) {
      this.failureThreshold = failureThreshold;
      set$0 |= 1 << 3;
      return this;
    }
    @Override
    public ArchiveConfig.Builder retentionTime(int retentionTime) {
      this.retentionTime = retentionTime;
      set$0 |= 1 << 4;
      return this;
    }
    @Override
    public ArchiveConfig.Builder restrictToLeader(boolean restrictToLeader) {
      this.restrictToLeader = restrictToLeader;
      set$0 |= 1 << 5;
      return this;
    }
    @Override
    public ArchiveConfig build() {
      // The stream set is resolved before the checks, so it is never reported missing; if it was
      // never touched it becomes the empty set.
      if (excludedStreamsBuilder$ != null) {
        this.excludedStreams = excludedStreamsBuilder$.build();
      } else if (this.excludedStreams == null) {
        this.excludedStreams = ImmutableSet.of();
      }
      // The bit mask and each reference field are tested together, and the per-property scan that
      // builds the message runs only on failure.
      if (set$0 != 63
          || this.archivePath == null
          || this.segmentFilenamePrefix == null
          || this.segmentCompressionType == null
          || this.metadataFilename == null
          || this.segmentChecksumType == null
          || this.backendId == null) {
        // Missing properties are listed in declaration order; e.g. with everything set except
        // backendId and retentionTime, set$0 is 47 (bit 4 clear) and the message is Missing
        // required properties: backendId retentionTime.
        StringBuilder missing = new StringBuilder();
        if (this.archivePath == null) {
          missing.append(" archivePath");
        }
        if ((set$0 & 1) == 0) {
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
        if ((set$0 & (1 << 1)) == 0) {
          missing.append(" histogramBucketSize");
        }
        if ((set$0 & (1 << 2)) == 0) {
          missing.append(" restoreIndexBatchSize");
        }
        if (this.segmentChecksumType == null) {
          missing.append(" segmentChecksumType");
        }
        if (this.backendId == null) {
          missing.append(" backendId");
        }
        if ((set$0 & (1 << 3)) == 0) {
          missing.append(" failureThreshold");
        }
        if ((set$0 & (1 << 4)) == 0) {
          missing.append(" retentionTime");
        }
        if ((set$0 & (1 << 5)) == 0) {
          missing.append(" restrictToLeader");
        }
        // IllegalStateException signals that the builder as a whole is incomplete, not that one
        // argument was bad.
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Values are passed by position, so this order must match the private constructor's
      // parameter order; two same-typed values swapped here would not be caught by the type
      // checker.
      return new AutoValue_ArchiveConfig(
          this.archivePath,
          this.maxSegmentSize,
          this.segmentFilenamePrefix,
          this.segmentCompressionType,
          this.metadataFilename,
          this.histogramBucketSize,
          this.restoreIndexBatchSize,
          this.excludedStreams,
          this.segmentChecksumType,
          this.backendId,
          this.failureThreshold,
          this.retentionTime,
          this.restrictToLeader);
    }
  }

}
