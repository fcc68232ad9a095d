package org.zennoren.plugins.watchlist.results;

import java.util.Optional;

import org.zennoren.plugins.watchlist.WatchlistResultError;

/**
 * Outcome of adding a value to or removing it from a watchlist; no error means it was done.
 */
public record WatchlistResult(Optional<WatchlistResultError> error) {
    public static WatchlistResult success() {
        return new WatchlistResult(Optional.empty());
    }

    public static WatchlistResult failure(WatchlistResultError error) {
        return new WatchlistResult(Optional.of(error));
    }
}
