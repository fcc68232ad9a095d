/*
 * Holds a checksum as an immutable value in which the checksum string may be null but the type may
 * not. Jackson writes them as "checksum" and "checksum_type". In equals and hashCode a null
 * checksum matches only another null and hashes as 0.
 */
package org.zennoren.plugins.archive.segment.checksum;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_Checksum extends Checksum {

  @Nullable
  private final String checksum;

  private final Checksum.Type type;

  AutoValue_Checksum(
      @Nullable String checksum,
      Checksum.Type type) {
    this.checksum = checksum;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
  }

  @JsonProperty("checksum")
  @Nullable
  @Override
  public String checksum() {
    return checksum;
  }

  @JsonProperty("checksum_type")
  @Override
  public Checksum.Type type() {
    return type;
  }

  @Override
  public String toString() {
    return "Checksum{"
        + "checksum=" + checksum + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Checksum) {
      Checksum that = (Checksum) o;
      // Compares the strings null-safely, so two checksums of the same type whose strings are both
      // null, such as results of nullChecksum, are equal.
      return ((this.checksum == null) ? (that.checksum() == null) : this.checksum.equals(that.checksum()))
           && this.type.equals(that.type());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Each step multiplies by 1000003 and then XORs in a field hash, with 0 standing in for a null
    // checksum.
    h$ ^= (checksum == null) ? 0 : this.checksum.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

}
