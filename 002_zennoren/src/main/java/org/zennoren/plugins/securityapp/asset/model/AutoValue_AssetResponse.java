/*
 * Immutable implementation of AssetResponse, made through the package-private constructor that
 * AssetResponse.create calls. The constructor throws NullPointerException for a null id, name, dn,
 * category or details, and priority and importedFrom may be null. equals and hashCode guard only
 * those two nullable fields.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_AssetResponse extends AssetResponse {

  private final String id;

  private final String name;

  private final String dn;

  private final List<String> category;

  @Nullable
  private final Integer priority;

  @Nullable
  private final String importedFrom;

  private final AssetDetails details;

  /**
   * Checks run in declaration order, so if both id and name are null the message is "Null id".
   */
  AutoValue_AssetResponse(
      String id,
      String name,
      String dn,
      List<String> category,
      @Nullable Integer priority,
      @Nullable String importedFrom,
      AssetDetails details) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (dn == null) {
      throw new NullPointerException("Null dn");
    }
    this.dn = dn;
    if (category == null) {
      throw new NullPointerException("Null category");
    }
    this.category = category;
    // Stored without checks because the API may show no priority or import source.
    this.priority = priority;
    this.importedFrom = importedFrom;
    if (details == null) {
      throw new NullPointerException("Null details");
    }
    this.details = details;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("dn")
  @Override
  public String dn() {
    return dn;
  }

  @JsonProperty("category")
  @Override
  public List<String> category() {
    return category;
  }

  @JsonProperty("priority")
  @Nullable
  @Override
  public Integer priority() {
    return priority;
  }

  @JsonProperty("imported_from")
  @Nullable
  @Override
  public String importedFrom() {
    return importedFrom;
  }

  @JsonProperty("details")
  @Override
  public AssetDetails details() {
    return details;
  }

  @Override
  public String toString() {
    return "AssetResponse{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "dn=" + dn + ", "
        + "category=" + category + ", "
        + "priority=" + priority + ", "
        + "importedFrom=" + importedFrom + ", "
        + "details=" + details
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AssetResponse) {
      AssetResponse that = (AssetResponse) o;
      // Only priority and importedFrom need null-safe comparison; the constructor guarantees the
      // rest.
      return this.id.equals(that.id())
          && this.name.equals(that.name())
          && this.dn.equals(that.dn())
          && this.category.equals(that.category())
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.importedFrom == null ? that.importedFrom() == null : this.importedFrom.equals(that.importedFrom()))
          && this.details.equals(that.details());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in after a multiply, and the two nullable fields contribute 0 when
    // absent.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= dn.hashCode();
    h$ *= 1000003;
    h$ ^= category.hashCode();
    h$ *= 1000003;
    h$ ^= (priority == null) ? 0 : priority.hashCode();
    h$ *= 1000003;
    h$ ^= (importedFrom == null) ? 0 : importedFrom.hashCode();
    h$ *= 1000003;
    h$ ^= details.hashCode();
    return h$;
  }

}
