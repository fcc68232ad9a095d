/*
 * Holds the nine properties of a custom notification as an immutable value, exposing each one
 * through a getter with its JSON name and giving value-based equals, hashCode and toString.
 * Instances are built only through the nested Builder, which calls the private constructor. The
 * Builder accepts the three message strings and the variant as optional, leaving them null when
 * unset. It refuses to build until all five boolean properties have been set explicitly.
 */
package org.zennoren.plugins.customization.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_CustomNotificationDetails extends CustomNotificationDetails {

  @Nullable
  private final String title;
  @Nullable
  private final String shortMessage;
  @Nullable
  private final String longMessage;
  private final boolean isActive;
  private final boolean isDismissible;
  private final boolean atLogin;
  private final boolean isGlobal;
  @Nullable
  private final String variant;
  private final boolean hiddenTitle;

  /**
   * Stores each argument as given without null checks, so every nullable string may stay null.
   * Builder.build is the only caller here.
   */
  private AutoValue_CustomNotificationDetails(
      @Nullable String title,
      @Nullable String shortMessage,
      @Nullable String longMessage,
      boolean isActive,
      boolean isDismissible,
      boolean atLogin,
      boolean isGlobal,
      @Nullable String variant,
      boolean hiddenTitle) {
    this.title = title;
    this.shortMessage = shortMessage;
    this.longMessage = longMessage;
    this.isActive = isActive;
    this.isDismissible = isDismissible;
    this.atLogin = atLogin;
    this.isGlobal = isGlobal;
    this.variant = variant;
    this.hiddenTitle = hiddenTitle;
  }

  /**
   * Each getter's JSON name matches the key used by the matching abstract getter and builder
   * setter in CustomNotificationDetails, so written and read JSON use the same keys.
   */
  @JsonProperty("title")
  @Nullable
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("shortMessage")
  @Nullable
  @Override
  public String shortMessage() {
    return shortMessage;
  }

  @JsonProperty("longMessage")
  @Nullable
  @Override
  public String longMessage() {
    return longMessage;
  }

  @JsonProperty("isActive")
  @Override
  public boolean isActive() {
    return isActive;
  }

  @JsonProperty("isDismissible")
  @Override
  public boolean isDismissible() {
    return isDismissible;
  }

  @JsonProperty("atLogin")
  @Override
  public boolean atLogin() {
    return atLogin;
  }

  @JsonProperty("isGlobal")
  @Override
  public boolean isGlobal() {
    return isGlobal;
  }

  @JsonProperty("variant")
  @Nullable
  @Override
  public String variant() {
    return variant;
  }

  @JsonProperty("hiddenTitle")
  @Override
  public boolean hiddenTitle() {
    return hiddenTitle;
  }

  @Override
  public String toString() {
    return "CustomNotificationDetails{"
        + "title=" + title + ", "
        + "shortMessage=" + shortMessage + ", "
        + "longMessage=" + longMessage + ", "
        + "isActive=" + isActive + ", "
        + "isDismissible=" + isDismissible + ", "
        + "atLogin=" + atLogin + ", "
        + "isGlobal=" + isGlobal + ", "
        + "variant=" + variant + ", "
        + "hiddenTitle=" + hiddenTitle
        + "}";
  }

  /**
   * Accepts any CustomNotificationDetails, not only this class, and compares through its
   * accessors. A null string equals only another null, and the booleans compare by value.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CustomNotificationDetails) {
      CustomNotificationDetails that = (CustomNotificationDetails) o;
      return (this.title == null ? that.title() == null : this.title.equals(that.title()))
          && (this.shortMessage == null ? that.shortMessage() == null : this.shortMessage.equals(that.shortMessage()))
          && (this.longMessage == null ? that.longMessage() == null : this.longMessage.equals(that.longMessage()))
          && (this.isActive == that.isActive())
          && (this.isDismissible == that.isDismissible())
          && (this.atLogin == that.atLogin())
          && (this.isGlobal == that.isGlobal())
          && (this.variant == null ? that.variant() == null : this.variant.equals(that.variant()))
          && (this.hiddenTitle == that.hiddenTitle());
    }
    return false;
  }

  /**
   * Folds each property in order by multiplying the running value by 1000003 and XOR-ing in the
   * property's hash. Null strings add 0, and booleans add 1231 for true or 1237 for false, as
   * Boolean.hashCode does. For example, with a null title, h is 1 * 1000003 ^ 0 = 1000003 after
   * the first step. Later multiplications overflow and wrap, which is harmless for a hash.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (title == null) ? 0 : title.hashCode();
    h *= 1000003;
    h ^= (shortMessage == null) ? 0 : shortMessage.hashCode();
    h *= 1000003;
    h ^= (longMessage == null) ? 0 : longMessage.hashCode();
    h *= 1000003;
    h ^= isActive ? 1231 : 1237;
    h *= 1000003;
    h ^= isDismissible ? 1231 : 1237;
    h *= 1000003;
    h ^= atLogin ? 1231 : 1237;
    h *= 1000003;
    h ^= isGlobal ? 1231 : 1237;
    h *= 1000003;
    h ^= (variant == null) ? 0 : variant.hashCode();
    h *= 1000003;
    h ^= hiddenTitle ? 1231 : 1237;
    return h;
  }

  /**
   * All fields start at Java defaults, so an unset boolean cannot be told apart from false by its
   * value alone. The set$0 mask records which booleans were actually set.
   */
  static final class Builder extends CustomNotificationDetails.Builder {
    private String title;
    private String shortMessage;
    private String longMessage;
    private boolean isActive;
    private boolean isDismissible;
    private boolean atLogin;
    private boolean isGlobal;
    private String variant;
    private boolean hiddenTitle;
    /**
     * Uses bit 1 for isActive, 2 for isDismissible, 4 for atLogin, 8 for isGlobal and 16 for
     * hiddenTitle, so the value is 31 once all five are set.
     */
    private byte set$0;

    /**
     * The string setters leave set$0 untouched because these properties are optional, and a null
     * argument is stored as is.
     */
    @Override
    public CustomNotificationDetails.Builder title(@Nullable String title) {
      this.title = title;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder shortMessage(@Nullable String shortMessage) {
      this.shortMessage = shortMessage;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder longMessage(@Nullable String longMessage) {
      this.longMessage = longMessage;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder isActive(boolean isActive) {
      this.isActive = isActive;
      // The bit is set even when the value is false, because what is checked is that the setter
      // was called, not which value it received.
      set$0 |= (byte) 1;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder isDismissible(boolean isDismissible) {
      this.isDismissible = isDismissible;
      set$0 |= (byte) 2;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder atLogin(boolean atLogin) {
      this.atLogin = atLogin;
      set$0 |= (byte) 4;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder isGlobal(boolean isGlobal) {
      this.isGlobal = isGlobal;
      set$0 |= (byte) 8;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder variant(@Nullable String variant) {
      this.variant = variant;
      return this;
    }

    @Override
    public CustomNotificationDetails.Builder hiddenTitle(boolean hiddenTitle) {
      this.hiddenTitle = hiddenTitle;
      set$0 |= (byte) 16;
      return this;
    }

    @Override
    public CustomNotificationDetails build() {
      // If only isActive and isGlobal were set, set$0 is 1 | 8 = 9, which is not 31. The checks
      // below then report "Missing required properties: isDismissible atLogin hiddenTitle",
      // listing the missing names in bit order.
      if (set$0 != 31) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" isActive");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" isDismissible");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" atLogin");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" isGlobal");
        }
        if ((set$0 & 16) == 0) {
          missing.append(" hiddenTitle");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder's fields are not reset, so calling build again returns another instance with
      // the same values.
      return new AutoValue_CustomNotificationDetails(
          this.title,
          this.shortMessage,
          this.longMessage,
          this.isActive,
          this.isDismissible,
          this.atLogin,
          this.isGlobal,
          this.variant,
          this.hiddenTitle);
    }
  }

}
