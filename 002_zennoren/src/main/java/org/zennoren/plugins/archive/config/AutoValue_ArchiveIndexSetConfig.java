/*
 * Value class holding one nullable index set id, with equality, hash code and string form all
 * based on it.
 */
package org.zennoren.plugins.archive.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_ArchiveIndexSetConfig extends ArchiveIndexSetConfig {

  private final String indexSetId;

  AutoValue_ArchiveIndexSetConfig(
      @Nullable String indexSetId) {
    this.indexSetId = indexSetId;
  }

  @JsonProperty("index_set_id")
  @Nullable
  @Override
  public String indexSetId() {
    return indexSetId;
  }

  @Override
  public String toString() {
    return "ArchiveIndexSetConfig{"
        + "indexSetId=" + indexSetId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any ArchiveIndexSetConfig through its accessor, so two implementations with
    // equal ids are equal, and two null ids are equal too.
    if (o instanceof ArchiveIndexSetConfig) {
      ArchiveIndexSetConfig that = (ArchiveIndexSetConfig) o;
      return (this.indexSetId == null ? that.indexSetId() == null : this.indexSetId.equals(that.indexSetId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null id hashes as 0, giving 1000003 overall.
    h$ ^= (indexSetId == null) ? 0 : indexSetId.hashCode();
    return h$;
  }

}
