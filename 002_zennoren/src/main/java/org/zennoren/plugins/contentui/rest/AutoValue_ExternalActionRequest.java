/*
 * Immutable request value for an external action. The JSON names are action_id, type, title,
 * fieldNames and options. All five fields are required: the Builder's setters throw
 * NullPointerException on null, and build lists any field left unset. Because none can be null,
 * equals and hashCode use the fields directly without null guards.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import org.zennoren.plugins.contentui.ExternalAction;

final class AutoValue_ExternalActionRequest extends ExternalActionRequest {

  private final String actionId;

  private final String type;

  private final String title;

  /**
   * Holds the very list handed to the builder; this class makes no copy, so a later change to that
   * list shows through here.
   */
  private final List<String> fieldNames;

  private final ExternalAction.Options options;

  /**
   * Private, so instances come only from Builder.build, which ensures that no field is null.
   */
  private AutoValue_ExternalActionRequest(
      String actionId,
      String type,
      String title,
      List<String> fieldNames,
      ExternalAction.Options options) {
    this.actionId = actionId;
    this.type = type;
    this.title = title;
    this.fieldNames = fieldNames;
    this.options = options;
  }

  @JsonProperty("action_id")
  @Override
  public String actionId() {
    return actionId;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("fieldNames")
  @Override
  public List<String> fieldNames() {
    return fieldNames;
  }

  @JsonProperty("options")
  @Override
  public ExternalAction.Options options() {
    return options;
  }

  @Override
  public String toString() {
    return "ExternalActionRequest{"
        + "actionId=" + actionId + ", "
        + "type=" + type + ", "
        + "title=" + title + ", "
        + "fieldNames=" + fieldNames + ", "
        + "options=" + options
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ExternalActionRequest by its accessors. The field-name lists are compared with
    // List.equals, so order and duplicates matter: a list of a then b does not equal b then a.
    if (o instanceof ExternalActionRequest) {
      ExternalActionRequest that = (ExternalActionRequest) o;
      return this.actionId.equals(that.actionId())
          && this.type.equals(that.type())
          && this.title.equals(that.title())
          && this.fieldNames.equals(that.fieldNames())
          && this.options.equals(that.options());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs each field's hash in turn, in the same order as equals. The
    // list's hash depends on element order, just as its equality does.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= actionId.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= title.hashCode();
    h$ *= 1000003;
    h$ ^= fieldNames.hashCode();
    h$ *= 1000003;
    h$ ^= options.hashCode();
    return h$;
  }

  /**
   * Every setter throws NullPointerException on null, so a field that gets past its setter is
   * non-null.
   */
  static final class Builder extends ExternalActionRequest.Builder {
    private String actionId;
    private String type;
    private String title;
    private List<String> fieldNames;
    private ExternalAction.Options options;
    Builder() {
    }
    @Override
    public ExternalActionRequest.Builder actionId(String actionId) {
      if (actionId == null) {
        throw new NullPointerException("Null actionId");
      }
      this.actionId = actionId;
      return this;
    }
    @Override
    public ExternalActionRequest.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ExternalActionRequest.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }
    @Override
    public ExternalActionRequest.Builder fieldNames(List<String> fieldNames) {
      if (fieldNames == null) {
        throw new NullPointerException("Null fieldNames");
      }
      this.fieldNames = fieldNames;
      return this;
    }
    @Override
    public ExternalActionRequest.Builder options(ExternalAction.Options options) {
      if (options == null) {
        throw new NullPointerException("Null options");
      }
      this.options = options;
      return this;
    }
    /**
     * Required fields that were never set are still null here. Each one is named with a leading
     * space, for example " fieldNames options" when only those two are missing.
     */
    @Override
    public ExternalActionRequest build() {
      if (this.actionId == null
          || this.type == null
          || this.title == null
          || this.fieldNames == null
          || this.options == null) {
        StringBuilder missing = new StringBuilder();
        if (this.actionId == null) {
          missing.append(" actionId");
        }
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.title == null) {
          missing.append(" title");
        }
        if (this.fieldNames == null) {
          missing.append(" fieldNames");
        }
        if (this.options == null) {
          missing.append(" options");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ExternalActionRequest(
          this.actionId,
          this.type,
          this.title,
          this.fieldNames,
          this.options);
    }
  }

}
