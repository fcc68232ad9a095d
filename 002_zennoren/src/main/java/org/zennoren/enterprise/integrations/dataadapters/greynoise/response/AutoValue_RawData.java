/*
 * Holds an immutable RawData value made of four optional parts, scan entries, web details, JA3
 * entries and HASSH entries, and the Builder that creates it. Builder imposes no required
 * properties, so any combination of nulls is allowed. Equality and hashing treat null as its own
 * value and compare the lists element by element.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_RawData extends RawData {

  @Nullable
  private final List<RawData.Scan> scan;

  @Nullable
  private final RawData.Web web;

  @Nullable
  private final List<RawData.JA3> ja3;

  @Nullable
  private final List<RawData.HASSH> hassh;

  /**
   * Keeps the references it receives without copying them, so changes the caller later makes to a
   * passed list show up in this object's equals and hashCode.
   */
  private AutoValue_RawData(
      @Nullable List<RawData.Scan> scan,
      @Nullable RawData.Web web,
      @Nullable List<RawData.JA3> ja3,
      @Nullable List<RawData.HASSH> hassh) {
    this.scan = scan;
    this.web = web;
    this.ja3 = ja3;
    this.hassh = hassh;
  }

  @JsonProperty("scan")
  @Override
  @Nullable
  public List<RawData.Scan> scan() {
    return scan;
  }

  @JsonProperty("web")
  @Override
  @Nullable
  public RawData.Web web() {
    return web;
  }

  @JsonProperty("ja3")
  @Override
  @Nullable
  public List<RawData.JA3> ja3() {
    return ja3;
  }

  @JsonProperty("hassh")
  @Override
  @Nullable
  public List<RawData.HASSH> hassh() {
    return hassh;
  }

  @Override
  public String toString() {
    return "RawData{"
        + "scan=" + scan + ", "
        + "web=" + web + ", "
        + "ja3=" + ja3 + ", "
        + "hassh=" + hassh
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RawData) {
      RawData that = (RawData) o;
      // Each part matches only when both sides are null or both are equal; list equality depends
      // on element order, so the same scans in a different order do not match.
      return (this.scan == null ? that.scan() == null : this.scan.equals(that.scan()))
          && (this.web == null ? that.web() == null : this.web.equals(that.web()))
          && (this.ja3 == null ? that.ja3() == null : this.ja3.equals(that.ja3()))
          && (this.hassh == null ? that.hassh() == null : this.hassh.equals(that.hassh()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the four parts in declaration order, with a null part contributing 0 before the next
    // multiplication by 1000003.
    int h = 1;
    h *= 1000003;
    h ^= (scan == null) ? 0 : this.scan.hashCode();
    h *= 1000003;
    h ^= (web == null) ? 0 : this.web.hashCode();
    h *= 1000003;
    h ^= (ja3 == null) ? 0 : this.ja3.hashCode();
    h *= 1000003;
    h ^= (hassh == null) ? 0 : this.hassh.hashCode();
    return h;
  }

  /**
   * Has no required-property tracking, so build() never throws; a fresh builder produces an
   * instance whose four accessors all return null.
   */
  static final class Builder extends RawData.Builder {
    private List<RawData.Scan> scan;
    private RawData.Web web;
    private List<RawData.JA3> ja3;
    private List<RawData.HASSH> hassh;
    @Override
    public RawData.Builder scan(@Nullable List<RawData.Scan> scan) {
      this.scan = scan;
      return this;
    }
    @Override
    public RawData.Builder web(@Nullable RawData.Web web) {
      this.web = web;
      return this;
    }
    @Override
    public RawData.Builder ja3(@Nullable List<RawData.JA3> ja3) {
      this.ja3 = ja3;
      return this;
    }
    @Override
    public RawData.Builder hassh(@Nullable List<RawData.HASSH> hassh) {
      this.hassh = hassh;
      return this;
    }
    @Override
    public RawData build() {
      return new AutoValue_RawData(
          this.scan,
          this.web,
          this.ja3,
          this.hassh);
    }
  }

}
