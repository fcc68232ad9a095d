package org.zennoren.enterprise.integrations.crowdstrike.external;

/**
 * One discovered data feed: its stream URL, the session token the stream is read with, and where
 * and how often the session must be refreshed.
 */
public record FeedResource(String dataFeedURL, String sessionToken, String refreshUrl, int refreshIntervalSeconds) {
}
