/*
 * Header key names shared as constants; the class only holds string values.
 */
package org.zennoren.plugins.storage.common.kafka;

public class Headers {

    public static final String MESSAGE_ID = "message-id";
    public static final String MESSAGE_TIMESTAMP = "message-timestamp";
    public static final String ARCHIVE_NAME = "archive-name";
    public static final String ARCHIVE_CONFIG_ID = "archive-config-id";
    public static final String INGESTED_INDEX_NAME = "ingested-index-name";
    public static final String STREAM_IDS = "stream-ids";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Headers() {}
}
