/*
 * Immutable priority value with an optional id, an int level and a required text, which Jackson
 * serializes and MongoJack maps to a stored document. Value-based equals and hashCode use all
 * three fields, and an absent id counts as a value of its own. The Builder builds new values or
 * copies via toBuilder. It tracks whether priority was set with a bit flag, because an int cannot
 * be null.
 */
package org.zennoren.plugins.securityapp.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_Priority extends Priority {

  @Nullable
  private final String id;

  private final int priority;

  private final String text;

  private AutoValue_Priority(
      @Nullable String id,
      int priority,
      String text) {
    this.id = id;
    this.priority = priority;
    this.text = text;
  }

  @JsonProperty("id")
  @Nullable
  @Id
  @ObjectId
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("priority")
  @Override
  public int priority() {
    return priority;
  }

  @JsonProperty("text")
  @Override
  public String text() {
    return text;
  }

  @Override
  public String toString() {
    return "Priority{"
        + "id=" + id + ", "
        + "priority=" + priority + ", "
        + "text=" + text
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Priority) {
      Priority that = (Priority) o;
      // Two ids match when both are null or when they are equal; priority is compared with ==, and
      // text with equals because it is never null.
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.priority == that.priority()
          && this.text.equals(that.text());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null id adds 0, so a value without an id still hashes. For example, with id null the first
    // step gives 1 * 1000003 ^ 0 = 1000003, before priority and text are mixed in.
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= priority;
    h$ *= 1000003;
    h$ ^= text.hashCode();
    return h$;
  }

  @Override
  public Priority.Builder toBuilder() {
    // Starts a builder pre-filled with this value, so one field can be changed and the rest kept.
    return new Builder(this);
  }

  static final class Builder extends Priority.Builder {
    private String id;
    private int priority;
    private String text;
    /**
     * Bit 1 records that priority was set; an int field defaults to 0, and 0 cannot tell "unset"
     * from "set to 0".
     */
    private byte set$0;
    Builder() {
    }
    private Builder(Priority source) {
      this.id = source.id();
      this.priority = source.priority();
      this.text = source.text();
      // The source already had a priority, so the copy counts as set.
      set$0 = (byte) 1;
    }
    @Override
    public Priority.Builder id(String id) {
      // No null check, because id is optional.
      this.id = id;
      return this;
    }
    @Override
    public Priority.Builder priority(int priority) {
      this.priority = priority;
      // Setting priority, even to 0, marks it as present.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public Priority.Builder text(String text) {
      if (text == null) {
        throw new NullPointerException("Null text");
      }
      this.text = text;
      return this;
    }
    @Override
    public Priority build() {
      // Lists every missing required field at once. For example, a new Builder with only id set
      // fails with "Missing required properties: priority text".
      if (set$0 != 1
          || this.text == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" priority");
        }
        if (this.text == null) {
          missing.append(" text");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Priority(
          this.id,
          this.priority,
          this.text);
    }
  }

}
