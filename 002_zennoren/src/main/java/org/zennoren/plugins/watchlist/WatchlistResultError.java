/*
 * Describes a failed watchlist operation through three kinds and package-private factories that
 * fill in the kind, the affected type and a fixed message. WatchlistResource turns
 * WATCHLIST_NOT_FOUND and TYPE_NOT_FOUND into 404 and ERROR into 400.
 */
package org.zennoren.plugins.watchlist;

public abstract class WatchlistResultError {

    public enum ErrorType {
        ERROR,
        WATCHLIST_NOT_FOUND,
        TYPE_NOT_FOUND
    }

    public abstract ErrorType errorType();

    public abstract WatchlistType type();

    public abstract String message();

    static WatchlistResultError watchlistNotFound() {
        return new AutoValue_WatchlistResultError(ErrorType.WATCHLIST_NOT_FOUND, null, "DataAdapter/Table for Watchlist is missing");
    }

    static WatchlistResultError typeNotFound(WatchlistType type) {
        return new AutoValue_WatchlistResultError(ErrorType.TYPE_NOT_FOUND, type, "Type missing in Watchlist: " + type);
    }

    static WatchlistResultError unknownError(WatchlistType type) {
        // The message ends with ": " and WatchlistResource appends its own context to it.
        return new AutoValue_WatchlistResultError(ErrorType.ERROR, type, "An error occurred: ");
    }

}
