/*
 * Immutable value pairing an input's id and title. Both must be non-null and are serialized as the
 * JSON fields id and title, and equals, hashCode and toString use both.
 */
package org.zennoren.forwarder.rest.models.inputs;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_InputModel extends InputModel {

  private final String id;

  private final String title;

  AutoValue_InputModel(
      String id,
      String title) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
  }

  @JsonProperty("id")
  @Override
  String id() {
    return id;
  }

  @JsonProperty("title")
  @Override
  String title() {
    return title;
  }

  @Override
  public String toString() {
    return "InputModel{"
        + "id=" + id + ", "
        + "title=" + title
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InputModel) {
      InputModel that = (InputModel) o;
      // Accepts any InputModel, not only this class, and compares through its accessors.
      return this.id.equals(that.id())
          && this.title.equals(that.title());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field folds in as h = (h * 1000003) ^ field.hashCode(), id first, so swapping the id
    // and title values changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    return h$;
  }

}
