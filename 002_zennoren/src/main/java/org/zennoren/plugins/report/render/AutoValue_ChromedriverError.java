/*
 * AutoValue-style value class for a chromedriver error holding one non-null message. That message
 * is also its JSON "message" property, its equality key and the only input to its hash.
 */
package org.zennoren.plugins.report.render;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ChromedriverError extends ChromedriverError {

  private final String message;

  AutoValue_ChromedriverError(
      String message) {
    if (message == null) {
      throw new NullPointerException("Null message");
    }
    this.message = message;
  }

  @JsonProperty("message")
  @Override
  public String message() {
    return message;
  }

  @Override
  public String toString() {
    return "ChromedriverError{"
        + "message=" + message
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChromedriverError) {
      ChromedriverError that = (ChromedriverError) o;
      // Equal to any ChromedriverError, not only this class, whose message() equals this one.
      return this.message.equals(that.message());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // With one field, the result is 1000003 XOR message.hashCode().
    h$ *= 1000003;
    h$ ^= message.hashCode();
    return h$;
  }

}
