package org.zennoren.plugins.watchlist;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The kinds of values a watchlist holds; each kind is one key of the watchlist's data adapter.
 */
public enum WatchlistType {
    @JsonProperty("ip")
    IP("ip"),
    @JsonProperty("user")
    USER("user"),
    @JsonProperty("hash")
    HASH("hash");

    private final String type;

    WatchlistType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
