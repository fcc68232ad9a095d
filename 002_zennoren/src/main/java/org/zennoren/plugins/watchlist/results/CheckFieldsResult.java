package org.zennoren.plugins.watchlist.results;

import java.util.Optional;

import org.zennoren.plugins.watchlist.WatchlistResultError;
import org.zennoren.plugins.watchlist.rest.CheckFieldsResponse;

/**
 * Outcome of checking field values against the watchlist: the fields found, or an error (then
 * result is null).
 */
public record CheckFieldsResult(Optional<WatchlistResultError> error, CheckFieldsResponse result) {
}
