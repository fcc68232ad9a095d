package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.time.ZonedDateTime;

final class AutoValue_License extends License {

  private final int version;

  private final String id;

  private final String issuer;

  private final String subject;

  private final Licensee audience;

  private final boolean trial;

  private final ZonedDateTime notBeforeDate;

  private final ZonedDateTime issueDate;

  private final ZonedDateTime expirationDate;

  private final LicenseEnterprise enterprise;

  private AutoValue_License(
      int version,
      String id,
      String issuer,
      String subject,
      Licensee audience,
      boolean trial,
      ZonedDateTime notBeforeDate,
      ZonedDateTime issueDate,
      ZonedDateTime expirationDate,
      LicenseEnterprise enterprise) {
    this.version = version;
    this.id = id;
    this.issuer = issuer;
    this.subject = subject;
    this.audience = audience;
    this.trial = trial;
    this.notBeforeDate = notBeforeDate;
    this.issueDate = issueDate;
    this.expirationDate = expirationDate;
    this.enterprise = enterprise;
  }

  @JsonProperty("version")
  @Override
  public int version() {
    return version;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("issuer")
  @Override
  public String issuer() {
    return issuer;
  }

  @JsonProperty("subject")
  @Override
  public String subject() {
    return subject;
  }

  @JsonProperty("audience")
  @Override
  public Licensee audience() {
    return audience;
  }

  @JsonProperty("trial")
  @Override
  public boolean trial() {
    return trial;
  }

  @JsonProperty("not_before_date")
  @Override
  public ZonedDateTime notBeforeDate() {
    return notBeforeDate;
  }

  @JsonProperty("issue_date")
  @Override
  public ZonedDateTime issueDate() {
    return issueDate;
  }

  @JsonProperty("expiration_date")
  @Override
  public ZonedDateTime expirationDate() {
    return expirationDate;
  }

  @JsonProperty("enterprise")
  @Override
  public LicenseEnterprise enterprise() {
    return enterprise;
  }

  @Override
  public String toString() {
    return "License{"
        + "version=" + version + ", "
        + "id=" + id + ", "
        + "issuer=" + issuer + ", "
        + "subject=" + subject + ", "
        + "audience=" + audience + ", "
        + "trial=" + trial + ", "
        + "notBeforeDate=" + notBeforeDate + ", "
        + "issueDate=" + issueDate + ", "
        + "expirationDate=" + expirationDate + ", "
        + "enterprise=" + enterprise
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof License) {
      License that = (License) o;
      return this.version == that.version()
          && this.id.equals(that.id())
          && this.issuer.equals(that.issuer())
          && this.subject.equals(that.subject())
          && this.audience.equals(that.audience())
          && this.trial == that.trial()
          && this.notBeforeDate.equals(that.notBeforeDate())
          && this.issueDate.equals(that.issueDate())
          && this.expirationDate.equals(that.expirationDate())
          && this.enterprise.equals(that.enterprise());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= version;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= issuer.hashCode();
    h$ *= 1000003;
    h$ ^= subject.hashCode();
    h$ *= 1000003;
    h$ ^= audience.hashCode();
    h$ *= 1000003;
    h$ ^= trial ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= notBeforeDate.hashCode();
    h$ *= 1000003;
    h$ ^= issueDate.hashCode();
    h$ *= 1000003;
    h$ ^= expirationDate.hashCode();
    h$ *= 1000003;
    h$ ^= enterprise.hashCode();
    return h$;
  }

  @Override
  public License.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends License.Builder {
    private int version;
    private String id;
    private String issuer;
    private String subject;
    private Licensee audience;
    private boolean trial;
    private ZonedDateTime notBeforeDate;
    private ZonedDateTime issueDate;
    private ZonedDateTime expirationDate;
    private LicenseEnterprise enterprise;
    private byte set$0;
    Builder() {
    }
    private Builder(License source) {
      this.version = source.version();
      this.id = source.id();
      this.issuer = source.issuer();
      this.subject = source.subject();
      this.audience = source.audience();
      this.trial = source.trial();
      this.notBeforeDate = source.notBeforeDate();
      this.issueDate = source.issueDate();
      this.expirationDate = source.expirationDate();
      this.enterprise = source.enterprise();
      set$0 = (byte) 3;
    }
    @Override
    public License.Builder version(int version) {
      this.version = version;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public License.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public License.Builder issuer(String issuer) {
      if (issuer == null) {
        throw new NullPointerException("Null issuer");
      }
      this.issuer = issuer;
      return this;
    }
    @Override
    public License.Builder subject(String subject) {
      if (subject == null) {
        throw new NullPointerException("Null subject");
      }
      this.subject = subject;
      return this;
    }
    @Override
    public License.Builder audience(Licensee audience) {
      if (audience == null) {
        throw new NullPointerException("Null audience");
      }
      this.audience = audience;
      return this;
    }
    @Override
    public License.Builder trial(boolean trial) {
      this.trial = trial;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public License.Builder notBeforeDate(ZonedDateTime notBeforeDate) {
      if (notBeforeDate == null) {
        throw new NullPointerException("Null notBeforeDate");
      }
      this.notBeforeDate = notBeforeDate;
      return this;
    }
    @Override
    public License.Builder issueDate(ZonedDateTime issueDate) {
      if (issueDate == null) {
        throw new NullPointerException("Null issueDate");
      }
      this.issueDate = issueDate;
      return this;
    }
    @Override
    public License.Builder expirationDate(ZonedDateTime expirationDate) {
      if (expirationDate == null) {
        throw new NullPointerException("Null expirationDate");
      }
      this.expirationDate = expirationDate;
      return this;
    }
    @Override
    public License.Builder enterprise(LicenseEnterprise enterprise) {
      if (enterprise == null) {
        throw new NullPointerException("Null enterprise");
      }
      this.enterprise = enterprise;
      return this;
    }
    @Override
    public License build() {
      if (set$0 != 3
          || this.id == null
          || this.issuer == null
          || this.subject == null
          || this.audience == null
          || this.notBeforeDate == null
          || this.issueDate == null
          || this.expirationDate == null
          || this.enterprise == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" version");
        }
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.issuer == null) {
          missing.append(" issuer");
        }
        if (this.subject == null) {
          missing.append(" subject");
        }
        if (this.audience == null) {
          missing.append(" audience");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" trial");
        }
        if (this.notBeforeDate == null) {
          missing.append(" notBeforeDate");
        }
        if (this.issueDate == null) {
          missing.append(" issueDate");
        }
        if (this.expirationDate == null) {
          missing.append(" expirationDate");
        }
        if (this.enterprise == null) {
          missing.append(" enterprise");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_License(
          this.version,
          this.id,
          this.issuer,
          this.subject,
          this.audience,
          this.trial,
          this.notBeforeDate,
          this.issueDate,
          this.expirationDate,
          this.enterprise);
    }
  }

}
