/*
 * Immutable options object for an external action, holding a single required linkTemplate string
 * that Jackson serializes under that same name. The nested Builder is its only construction path.
 * It rejects both a null argument and a build() call made before linkTemplate is set.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ExternalAction_Options extends ExternalAction.Options {

  private final String linkTemplate;

  private AutoValue_ExternalAction_Options(
      String linkTemplate) {
    this.linkTemplate = linkTemplate;
  }

  @JsonProperty("linkTemplate")
  @Override
  public String linkTemplate() {
    return linkTemplate;
  }

  @Override
  public String toString() {
    return "Options{"
        + "linkTemplate=" + linkTemplate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any ExternalAction.Options through linkTemplate(), so two options with
    // identical templates are equal.
    if (o instanceof ExternalAction.Options) {
      ExternalAction.Options that = (ExternalAction.Options) o;
      return this.linkTemplate.equals(that.linkTemplate());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= linkTemplate.hashCode();
    return h$;
  }

  static final class Builder extends ExternalAction.Options.Builder {
    private String linkTemplate;
    Builder() {
    }
    @Override
    public ExternalAction.Options.Builder linkTemplate(String linkTemplate) {
      if (linkTemplate == null) {
        throw new NullPointerException("Null linkTemplate");
      }
      this.linkTemplate = linkTemplate;
      return this;
    }
    @Override
    public ExternalAction.Options build() {
      // The message is fixed because there is only one property: "Missing required properties:
      // linkTemplate".
      if (this.linkTemplate == null) {
        String missing = " linkTemplate";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ExternalAction_Options(
          this.linkTemplate);
    }
  }

}
