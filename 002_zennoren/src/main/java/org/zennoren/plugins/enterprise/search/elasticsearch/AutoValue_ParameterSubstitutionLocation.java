/*
 * Holds one parameter occurrence in a query string as an immutable value: the parameter name,
 * where it sits, and the text that replaces it. The constructor rejects nulls, and equality and
 * hashing cover all three fields.
 */
package org.zennoren.plugins.enterprise.search.elasticsearch;

import org.zennoren.plugins.views.search.validation.SubstringMultilinePosition;

final class AutoValue_ParameterSubstitutionLocation extends ParameterSubstitutionLocation {

  private final String name;

  private final SubstringMultilinePosition position;

  private final String value;

  AutoValue_ParameterSubstitutionLocation(
      String name,
      SubstringMultilinePosition position,
      String value) {
    // Each field is checked before it is assigned, so a null in any argument fails at once and the
    // accessors never return null.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (position == null) {
      throw new NullPointerException("Null position");
    }
    this.position = position;
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @Override
  String name() {
    return name;
  }

  @Override
  SubstringMultilinePosition position() {
    return position;
  }

  @Override
  String value() {
    return value;
  }

  @Override
  public String toString() {
    return "ParameterSubstitutionLocation{"
        + "name=" + name + ", "
        + "position=" + position + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ParameterSubstitutionLocation, not just this class, and compares through the
    // other object's accessors.
    if (o instanceof ParameterSubstitutionLocation) {
      ParameterSubstitutionLocation that = (ParameterSubstitutionLocation) o;
      return this.name.equals(that.name())
          && this.position.equals(that.position())
          && this.value.equals(that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the three field hashes in order, multiplying by 1000003 before each XOR.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= position.hashCode();
    h$ *= 1000003;
    h$ ^= value.hashCode();
    return h$;
  }

}
