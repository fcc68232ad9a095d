/*
 * Holds one immutable watchlist error: an error kind, an optional WatchlistType and a message. The
 * constructor rejects a null errorType or message with NullPointerException, while type may stay
 * null. equals, hashCode and toString each handle that null type explicitly.
 */
package org.zennoren.plugins.watchlist;

final class AutoValue_WatchlistResultError extends WatchlistResultError {

  private final WatchlistResultError.ErrorType errorType;

  // may be null, e.g. when the whole watchlist is missing
  private final WatchlistType type;

  private final String message;

  AutoValue_WatchlistResultError(
      WatchlistResultError.ErrorType errorType, WatchlistType type, String message) {
    if (errorType == null) {
      throw new NullPointerException("Null errorType");
    }
    this.errorType = errorType;
    this.type = type;
    if (message == null) {
      throw new NullPointerException("Null message");
    }
    this.message = message;
  }

  @Override
  public WatchlistResultError.ErrorType errorType() {
    return errorType;
  }

  @Override
  public WatchlistType type() {
    return type;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public String toString() {
    return "WatchlistResultError{"
        + "errorType=" + errorType + ", "
        + "type=" + type + ", "
        + "message=" + message
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any WatchlistResultError through its accessors, not only this class, so
    // equality is by the values of the three parts.
    if (o instanceof WatchlistResultError) {
      WatchlistResultError that = (WatchlistResultError) o;
      return this.errorType.equals(that.errorType())
          && (this.type == null ? that.type() == null : this.type.equals(that.type()))
          && this.message.equals(that.message());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each part is folded in by multiplying by 1000003 and then XOR-ing its hash, with a null type
    // contributing 0, so objects that are equal under equals get the same hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= errorType.hashCode();
    h$ *= 1000003;
    h$ ^= (type == null) ? 0 : type.hashCode();
    h$ *= 1000003;
    h$ ^= message.hashCode();
    return h$;
  }

}
