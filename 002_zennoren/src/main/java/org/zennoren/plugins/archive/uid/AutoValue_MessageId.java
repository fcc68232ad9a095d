/*
 * Holds a message ID as an immutable value made of two long timestamps, a short node and a short
 * sequence. Equality and hashing use all four fields.
 */
package org.zennoren.plugins.archive.uid;

final class AutoValue_MessageId extends MessageId {

  private final long eventTs;

  private final long processTs;

  private final short node;

  private final short sequence;

  AutoValue_MessageId(
      long eventTs,
      long processTs,
      short node,
      short sequence) {
    // Nothing is checked, so any values are accepted, negatives included.
    this.eventTs = eventTs;
    this.processTs = processTs;
    this.node = node;
    this.sequence = sequence;
  }

  @Override
  public long eventTs() {
    return eventTs;
  }

  @Override
  public long processTs() {
    return processTs;
  }

  @Override
  public short node() {
    return node;
  }

  @Override
  public short sequence() {
    return sequence;
  }

  @Override
  public String toString() {
    return "MessageId{"
        + "eventTs=" + eventTs + ", "
        + "processTs=" + processTs + ", "
        + "node=" + node + ", "
        + "sequence=" + sequence
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MessageId) {
      MessageId that = (MessageId) o;
      return this.eventTs == that.eventTs()
          && this.processTs == that.processTs()
          && this.node == that.node()
          && this.sequence == that.sequence();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Each long is folded by XORing its high and low 32-bit halves. The shorts that follow are
    // widened to int before the XOR, so a negative value is sign-extended; e.g. node -1 XORs in
    // 0xFFFFFFFF.
    h$ ^= (int) ((eventTs >>> 32) ^ eventTs);
    h$ *= 1000003;
    h$ ^= (int) ((processTs >>> 32) ^ processTs);
    h$ *= 1000003;
    h$ ^= node;
    h$ *= 1000003;
    h$ ^= sequence;
    return h$;
  }

}
