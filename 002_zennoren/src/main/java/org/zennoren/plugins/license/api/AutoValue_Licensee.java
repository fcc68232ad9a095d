/*
 * Holds a licensee's company, name and email as three non-null strings, written to JSON under the
 * same names. equals and hashCode use all three, so two licensees match only when every string is
 * equal.
 */
package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_Licensee extends Licensee {

  private final String company;

  private final String name;

  private final String email;

  AutoValue_Licensee(
      String company,
      String name,
      String email) {
    // Each argument is checked just before it is stored. A null throws NullPointerException naming
    // the first null field in the order company, name, email.
    if (company == null) {
      throw new NullPointerException("Null company");
    }
    this.company = company;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (email == null) {
      throw new NullPointerException("Null email");
    }
    this.email = email;
  }

  @JsonProperty("company")
  @Override
  public String company() {
    return company;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("email")
  @Override
  public String email() {
    return email;
  }

  @Override
  public String toString() {
    return "Licensee{"
        + "company=" + company + ", "
        + "name=" + name + ", "
        + "email=" + email
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Licensee) {
      Licensee that = (Licensee) o;
      return this.company.equals(that.company())
          && this.name.equals(that.name())
          && this.email.equals(that.email());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in the company, name and email hashes in that order, so
    // swapping two values normally changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= company.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= email.hashCode();
    return h$;
  }

}
