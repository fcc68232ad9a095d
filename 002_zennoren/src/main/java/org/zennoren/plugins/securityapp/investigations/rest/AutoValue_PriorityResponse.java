/*
 * Describes one priority option: an optional id, display text, a numeric priority and whether it
 * is the default. Values are built through the nested Builder or through toBuilder. build requires
 * text, priority and isDefault, and two bits in set$0 record whether the two primitives were
 * given. isDefault is written under the JSON key default, and id maps to the MongoJack _id.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

final class AutoValue_PriorityResponse extends PriorityResponse {

  private final @Nullable String id;

  private final String text;

  private final int priority;

  private final boolean isDefault;

  /**
   * Private; only Builder.build calls it, once text is known non-null.
   */
  private AutoValue_PriorityResponse(
      @Nullable String id,
      String text,
      int priority,
      boolean isDefault) {
    this.id = id;
    this.text = text;
    this.priority = priority;
    this.isDefault = isDefault;
  }

  @Id
  @ObjectId
  @JsonProperty("id")
  @Override
  public @Nullable String id() {
    return id;
  }

  @JsonProperty("text")
  @Override
  public String text() {
    return text;
  }

  @JsonProperty("priority")
  @Override
  public int priority() {
    return priority;
  }

  /**
   * The JSON key is default, not isDefault.
   */
  @JsonProperty("default")
  @Override
  public boolean isDefault() {
    return isDefault;
  }

  @Override
  public String toString() {
    return "PriorityResponse{"
        + "id=" + id + ", "
        + "text=" + text + ", "
        + "priority=" + priority + ", "
        + "isDefault=" + isDefault
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PriorityResponse) {
      PriorityResponse that = (PriorityResponse) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.text.equals(that.text())
          && this.priority == that.priority()
          && this.isDefault == that.isDefault();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id == null) ? 0 : this.id.hashCode();
    h *= 1000003;
    h ^= this.text.hashCode();
    h *= 1000003;
    // The int priority is XORed in directly as its own hash.
    h ^= this.priority;
    h *= 1000003;
    h ^= this.isDefault ? 1231 : 1237;
    return h;
  }

  @Override
  public PriorityResponse.Builder toBuilder() {
    return new AutoValue_PriorityResponse.Builder(this);
  }

  static final class Builder extends PriorityResponse.Builder {
    private String id;
    private String text;
    private int priority;
    private boolean isDefault;
    /**
     * Bit 1 means priority was set and bit 2 means isDefault was set; both give 3, the value build
     * requires.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(PriorityResponse source) {
      this.id = source.id();
      this.text = source.text();
      this.priority = source.priority();
      this.isDefault = source.isDefault();
      // Sets both bits at once because source always has both primitive values, so building an
      // untouched copy succeeds.
      set$0 = (byte) 3;
    }
    @Override
    public PriorityResponse.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public PriorityResponse.Builder text(String text) {
      if (text == null) {
        throw new NullPointerException("Null text");
      }
      this.text = text;
      return this;
    }
    @Override
    public PriorityResponse.Builder priority(int priority) {
      this.priority = priority;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public PriorityResponse.Builder isDefault(boolean isDefault) {
      this.isDefault = isDefault;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public PriorityResponse build() {
      // After text("High") and priority(2) alone, set$0 is 1, so build fails with "Missing
      // required properties: isDefault".
      if (set$0 != 3
          || this.text == null) {
        StringBuilder missing = new StringBuilder();
        if (this.text == null) {
          missing.append(" text");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" priority");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" isDefault");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PriorityResponse(
          this.id,
          this.text,
          this.priority,
          this.isDefault);
    }
  }

}
