package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.processing.Generated;
import org.zennoren.plugins.views.search.views.ViewDTO;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_ViewDetails extends ViewDetails {

  private final String id;

  private final String title;

  private final ViewDTO.Type type;

  private AutoValue_ViewDetails(
      String id,
      String title,
      ViewDTO.Type type) {
    this.id = id;
    this.title = title;
    this.type = type;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("type")
  @Override
  public ViewDTO.Type type() {
    return type;
  }

  @Override
  public String toString() {
    return "ViewDetails{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ViewDetails) {
      ViewDetails that = (ViewDetails) o;
      return this.id.equals(that.id())
          && this.title.equals(that.title())
          && this.type.equals(that.type());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

  static final class Builder extends ViewDetails.Builder {
    private String id;
    private String title;
    private ViewDTO.Type type;
    Builder() {
    }
    @Override
    public ViewDetails.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public ViewDetails.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ViewDetails.Builder type(ViewDTO.Type type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ViewDetails build() {
      if (this.id == null
          || this.title == null
          || this.type == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ViewDetails(
          this.id,
          this.title,
          this.type);
    }
  }

}
