/*
 * Holds an immutable IP context lookup result in which only ip and seen are required and every
 * other property may be null. The builder collects values, and build checks the required ones
 * before calling the private constructor. Each accessor carries its JsonProperty key from
 * IPContextResponse. equals, hashCode and toString all cover the same fourteen properties.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_IPContextResponse extends IPContextResponse {

  /**
   * Never null in a built instance: both the builder's ip setter and build refuse null.
   */
  private final String ip;

  private final boolean seen;

  @Nullable
  private final String classification;

  @Nullable
  private final String firstSeen;

  @Nullable
  private final String lastSeen;

  @Nullable
  private final String actor;

  @Nullable
  private final List<String> tags;

  /**
   * Boxed so an absent value stays null and can be told apart from false; the same holds for bot
   * and vpn.
   */
  @Nullable
  private final Boolean spoofable;

  @Nullable
  private final Boolean bot;

  @Nullable
  private final List<String> cve;

  @Nullable
  private final Boolean vpn;

  @Nullable
  private final String vpnService;

  @Nullable
  private final Metadata metadata;

  @Nullable
  private final RawData rawData;

  /**
   * Private, so instances come only from Builder.build, which has already checked ip and seen.
   */
  private AutoValue_IPContextResponse(
      String ip,
      boolean seen,
      @Nullable String classification,
      @Nullable String firstSeen,
      @Nullable String lastSeen,
      @Nullable String actor,
      @Nullable List<String> tags,
      @Nullable Boolean spoofable,
      @Nullable Boolean bot,
      @Nullable List<String> cve,
      @Nullable Boolean vpn,
      @Nullable String vpnService,
      @Nullable Metadata metadata,
      @Nullable RawData rawData) {
    this.ip = ip;
    this.seen = seen;
    this.classification = classification;
    this.firstSeen = firstSeen;
    this.lastSeen = lastSeen;
    this.actor = actor;
    this.tags = tags;
    this.spoofable = spoofable;
    this.bot = bot;
    this.cve = cve;
    this.vpn = vpn;
    this.vpnService = vpnService;
    this.metadata = metadata;
    this.rawData = rawData;
  }

  /**
   * The JSON key comes from the constant in IPContextResponse, not from the method name.
   */
  @JsonProperty(IPContextResponse.FIELD_IP)
  @Override
  public String ip() {
    return ip;
  }

  @JsonProperty(IPContextResponse.FIELD_SEEN)
  @Override
  public boolean seen() {
    return seen;
  }

  @JsonProperty(IPContextResponse.FIELD_CLASSIFICATION)
  @Override
  @Nullable
  public String classification() {
    return classification;
  }

  @JsonProperty(IPContextResponse.FIELD_FIRST_SEEN)
  @Override
  @Nullable
  public String firstSeen() {
    return firstSeen;
  }

  @JsonProperty(IPContextResponse.FIELD_LAST_SEEN)
  @Override
  @Nullable
  public String lastSeen() {
    return lastSeen;
  }

  @JsonProperty(IPContextResponse.FIELD_ACTOR)
  @Override
  @Nullable
  public String actor() {
    return actor;
  }

  @JsonProperty(IPContextResponse.FIELD_TAGS)
  @Override
  @Nullable
  public List<String> tags() {
    return tags;
  }

  @JsonProperty(IPContextResponse.FIELD_SPOOFABLE)
  @Override
  @Nullable
  public Boolean spoofable() {
    return spoofable;
  }

  @JsonProperty(IPContextResponse.FIELD_BOT)
  @Override
  @Nullable
  public Boolean bot() {
    return bot;
  }

  @JsonProperty(IPContextResponse.FIELD_CVE)
  @Override
  @Nullable
  public List<String> cve() {
    return cve;
  }

  @JsonProperty(IPContextResponse.FIELD_VPN)
  @Override
  @Nullable
  public Boolean vpn() {
    return vpn;
  }

  @JsonProperty(IPContextResponse.FIELD_VPN_SERVICE)
  @Override
  @Nullable
  public String vpnService() {
    return vpnService;
  }

  @JsonProperty(IPContextResponse.FIELD_METADATA)
  @Override
  @Nullable
  public Metadata metadata() {
    return metadata;
  }

  @JsonProperty(IPContextResponse.FIELD_RAW_DATA)
  @Override
  @Nullable
  public RawData rawData() {
    return rawData;
  }

  @Override
  public String toString() {
    // Lists every property in declaration order as name=value, with null printed as the word null
    // and lists in their own toString form.
    return "IPContextResponse{"
        + "ip=" + ip + ", "
        + "seen=" + seen + ", "
        + "classification=" + classification + ", "
        + "firstSeen=" + firstSeen + ", "
        + "lastSeen=" + lastSeen + ", "
        + "actor=" + actor + ", "
        + "tags=" + tags + ", "
        + "spoofable=" + spoofable + ", "
        + "bot=" + bot + ", "
        + "cve=" + cve + ", "
        + "vpn=" + vpn + ", "
        + "vpnService=" + vpnService + ", "
        + "metadata=" + metadata + ", "
        + "rawData=" + rawData
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false.
    if (o instanceof IPContextResponse) {
      IPContextResponse that = (IPContextResponse) o;
      // Compares through the other object's accessors, so any IPContextResponse with the same
      // values counts as equal. ip is compared directly because it is never null here; the rest
      // use null-safe checks in which two nulls match.
      return this.ip.equals(that.ip())
          && this.seen == that.seen()
          && (this.classification == null ? that.classification() == null : this.classification.equals(that.classification()))
          && (this.firstSeen == null ? that.firstSeen() == null : this.firstSeen.equals(that.firstSeen()))
          && (this.lastSeen == null ? that.lastSeen() == null : this.lastSeen.equals(that.lastSeen()))
          && (this.actor == null ? that.actor() == null : this.actor.equals(that.actor()))
          && (this.tags == null ? that.tags() == null : this.tags.equals(that.tags()))
          && (this.spoofable == null ? that.spoofable() == null : this.spoofable.equals(that.spoofable()))
          && (this.bot == null ? that.bot() == null : this.bot.equals(that.bot()))
          && (this.cve == null ? that.cve() == null : this.cve.equals(that.cve()))
          && (this.vpn == null ? that.vpn() == null : this.vpn.equals(that.vpn()))
          && (this.vpnService == null ? that.vpnService() == null : this.vpnService.equals(that.vpnService()))
          && (this.metadata == null ? that.metadata() == null : this.metadata.equals(that.metadata()))
          && (this.rawData == null ? that.rawData() == null : this.rawData.equals(that.rawData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running hash by 1000003 and XORs in one property's hash, in
    // declaration order, so equal objects always produce the same hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ip.hashCode();
    h$ *= 1000003;
    // These are the same constants Boolean.hashCode uses: 1231 for true and 1237 for false.
    h$ ^= seen ? 1231 : 1237;
    h$ *= 1000003;
    // A null property contributes 0, consistent with equals, where two nulls match.
    h$ ^= (classification == null) ? 0 : classification.hashCode();
    h$ *= 1000003;
    h$ ^= (firstSeen == null) ? 0 : firstSeen.hashCode();
    h$ *= 1000003;
    h$ ^= (lastSeen == null) ? 0 : lastSeen.hashCode();
    h$ *= 1000003;
    h$ ^= (actor == null) ? 0 : actor.hashCode();
    h$ *= 1000003;
    h$ ^= (tags == null) ? 0 : tags.hashCode();
    h$ *= 1000003;
    h$ ^= (spoofable == null) ? 0 : spoofable.hashCode();
    h$ *= 1000003;
    h$ ^= (bot == null) ? 0 : bot.hashCode();
    h$ *= 1000003;
    h$ ^= (cve == null) ? 0 : cve.hashCode();
    h$ *= 1000003;
    h$ ^= (vpn == null) ? 0 : vpn.hashCode();
    h$ *= 1000003;
    h$ ^= (vpnService == null) ? 0 : vpnService.hashCode();
    h$ *= 1000003;
    h$ ^= (metadata == null) ? 0 : metadata.hashCode();
    h$ *= 1000003;
    h$ ^= (rawData == null) ? 0 : rawData.hashCode();
    return h$;
  }

  static final class Builder extends IPContextResponse.Builder {
    private String ip;
    private boolean seen;
    private String classification;
    private String firstSeen;
    private String lastSeen;
    private String actor;
    private List<String> tags;
    private Boolean spoofable;
    private Boolean bot;
    private List<String> cve;
    private Boolean vpn;
    private String vpnService;
    private Metadata metadata;
    private RawData rawData;
    /**
     * Bit 1 records that seen was called, since a primitive boolean's default of false cannot show
     * whether it was set.
     */
    private byte set$0;
    /**
     * Package-private, so builders can only be created from code in this package.
     */
    Builder() {
    }
    @Override
    public IPContextResponse.Builder ip(String ip) {
      if (ip == null) {
        // Fails at the setter rather than at build, and names the property in the message.
        throw new NullPointerException("Null ip");
      }
      this.ip = ip;
      return this;
    }
    @Override
    public IPContextResponse.Builder seen(boolean seen) {
      this.seen = seen;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public IPContextResponse.Builder classification(String classification) {
      this.classification = classification;
      return this;
    }
    @Override
    public IPContextResponse.Builder firstSeen(String firstSeen) {
      this.firstSeen = firstSeen;
      return this;
    }
    @Override
    public IPContextResponse.Builder lastSeen(String lastSeen) {
      this.lastSeen = lastSeen;
      return this;
    }
    @Override
    public IPContextResponse.Builder actor(String actor) {
      this.actor = actor;
      return this;
    }
    @Override
    public IPContextResponse.Builder tags(List<String> tags) {
      // The list reference is stored as given, so later changes the caller makes to that list show
      // through in the built object; cve behaves the same way.
      this.tags = tags;
      return this;
    }
    @Override
    public IPContextResponse.Builder spoofable(boolean spoofable) {
      // The primitive argument is boxed here, so passing false stores Boolean.FALSE, which differs
      // from never calling the setter and leaving null.
      this.spoofable = spoofable;
      return this;
    }
    @Override
    public IPContextResponse.Builder bot(boolean bot) {
      this.bot = bot;
      return this;
    }
    @Override
    public IPContextResponse.Builder cve(List<String> cve) {
      this.cve = cve;
      return this;
    }
    @Override
    public IPContextResponse.Builder vpn(boolean vpn) {
      this.vpn = vpn;
      return this;
    }
    @Override
    public IPContextResponse.Builder vpnService(String vpnService) {
      this.vpnService = vpnService;
      return this;
    }
    @Override
    public IPContextResponse.Builder metadata(Metadata metadata) {
      this.metadata = metadata;
      return this;
    }
    @Override
    public IPContextResponse.Builder rawData(RawData rawData) {
      this.rawData = rawData;
      return this;
    }
    @Override
    public IPContextResponse build() {
      // Reports every missing required property at once: with neither set, the message reads
      // "Missing required properties: ip seen".
      if (this.ip == null
          || (set$0 & 1) == 0) {
        StringBuilder missing = new StringBuilder();
        if (this.ip == null) {
          missing.append(" ip");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" seen");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Values are passed as they are, so optional properties never set reach the instance as
      // null.
      return new AutoValue_IPContextResponse(
          this.ip,
          this.seen,
          this.classification,
          this.firstSeen,
          this.lastSeen,
          this.actor,
          this.tags,
          this.spoofable,
          this.bot,
          this.cve,
          this.vpn,
          this.vpnService,
          this.metadata,
          this.rawData);
    }
  }

}
