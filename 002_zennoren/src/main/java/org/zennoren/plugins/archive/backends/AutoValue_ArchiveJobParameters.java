/*
 * An immutable implementation of ArchiveJobParameters. Its constructor rejects null for all five
 * reference values and stores the primitive document count as given. equals reads the other object
 * through the ArchiveJobParameters accessors and compares every value. hashCode folds in each
 * value with the same multiply-and-XOR step, and toString lists each value by name.
 */
package org.zennoren.plugins.archive.backends;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import org.joda.time.DateTime;

 final class AutoValue_ArchiveJobParameters extends ArchiveJobParameters {

  private final String indexName;

  /**
   * This must be a present or empty Optional; a null reference is rejected like the other fields.
   */
  private final Optional<Set<String>> includedStreams;

  private final String archiveId;

  private final Path outputPath;

  /**
   * A primitive, so it is the one value without a null check, and it is compared with == in
   * equals.
   */
  private final long totalDocuments;

  private final DateTime archiveCreationDate;

  AutoValue_ArchiveJobParameters(
      String indexName,
      Optional<Set<String>> includedStreams,
      String archiveId,
      Path outputPath,
      long totalDocuments,
      DateTime archiveCreationDate) {
    // The checks run in declaration order, so when several arguments are null the message names
    // the first one, for example "Null indexName".
    if (indexName == null) {
      throw new NullPointerException("Null indexName");
    }
    this.indexName = indexName;
    if (includedStreams == null) {
      throw new NullPointerException("Null includedStreams");
    }
    this.includedStreams = includedStreams;
    if (archiveId == null) {
      throw new NullPointerException("Null archiveId");
    }
    this.archiveId = archiveId;
    if (outputPath == null) {
      throw new NullPointerException("Null outputPath");
    }
    this.outputPath = outputPath;
    this.totalDocuments = totalDocuments;
    if (archiveCreationDate == null) {
      throw new NullPointerException("Null archiveCreationDate");
    }
    this.archiveCreationDate = archiveCreationDate;
  }

  @Override
  public String indexName() {
    return indexName;
  }

  @Override
  public Optional<Set<String>> includedStreams() {
    return includedStreams;
  }

  @Override
  public String archiveId() {
    return archiveId;
  }

  @Override
  public Path outputPath() {
    return outputPath;
  }

  @Override
  public long totalDocuments() {
    return totalDocuments;
  }

  @Override
  public DateTime archiveCreationDate() {
    return archiveCreationDate;
  }

  @Override
  public String toString() {
    return "ArchiveJobParameters{"
        + "indexName=" + indexName + ", "
        + "includedStreams=" + includedStreams + ", "
        + "archiveId=" + archiveId + ", "
        + "outputPath=" + outputPath + ", "
        + "totalDocuments=" + totalDocuments + ", "
        + "archiveCreationDate=" + archiveCreationDate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ArchiveJobParameters) {
      ArchiveJobParameters that = (ArchiveJobParameters) o;
      // The match is on the abstract type through its accessors, so any ArchiveJobParameters with
      // the same six values is equal to this one.
      return this.indexName.equals(that.indexName())
          && this.includedStreams.equals(that.includedStreams())
          && this.archiveId.equals(that.archiveId())
          && this.outputPath.equals(that.outputPath())
          && this.totalDocuments == that.totalDocuments()
          && this.archiveCreationDate.equals(that.archiveCreationDate());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= indexName.hashCode();
    h$ *= 1000003;
    h$ ^= includedStreams.hashCode();
    h$ *= 1000003;
    h$ ^= archiveId.hashCode();
    h$ *= 1000003;
    h$ ^= outputPath.hashCode();
    h$ *= 1000003;
    // The 64-bit count is folded to an int by XOR-ing its high and low halves, which is the same
    // result as Long.hashCode. For example, a totalDocuments of 5 contributes 5.
    h$ ^= (int) ((totalDocuments >>> 32) ^ totalDocuments);
    h$ *= 1000003;
    h$ ^= archiveCreationDate.hashCode();
    return h$;
  }

}
