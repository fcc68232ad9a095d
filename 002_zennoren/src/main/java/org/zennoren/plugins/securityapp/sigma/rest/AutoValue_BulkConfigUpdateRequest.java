package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Set;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_BulkConfigUpdateRequest extends BulkConfigUpdateRequest {

  private final List<String> ids;

  private final Set<String> notifications;

  AutoValue_BulkConfigUpdateRequest(
      List<String> ids,
      Set<String> notifications) {
    if (ids == null) {
      throw new NullPointerException("Null ids");
    }
    this.ids = ids;
    if (notifications == null) {
      throw new NullPointerException("Null notifications");
    }
    this.notifications = notifications;
  }

  @JsonProperty("ids")
  @Override
  public List<String> ids() {
    return ids;
  }

  @JsonProperty("notifications")
  @Override
  public Set<String> notifications() {
    return notifications;
  }

  @Override
  public String toString() {
    return "BulkConfigUpdateRequest{"
        + "ids=" + ids + ", "
        + "notifications=" + notifications
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BulkConfigUpdateRequest) {
      BulkConfigUpdateRequest that = (BulkConfigUpdateRequest) o;
      return this.ids.equals(that.ids())
          && this.notifications.equals(that.notifications());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ids.hashCode();
    h$ *= 1000003;
    h$ ^= notifications.hashCode();
    return h$;
  }

}
