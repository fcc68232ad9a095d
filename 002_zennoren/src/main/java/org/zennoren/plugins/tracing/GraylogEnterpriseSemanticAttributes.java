/*
 * OpenTelemetry attribute keys for tagging archiving spans with index, archive and backend
 * details. The class holds only constants and cannot be instantiated.
 */
package org.zennoren.plugins.tracing;

import io.opentelemetry.api.common.AttributeKey;

/**
 * Span attribute keys of the enterprise plugins.
 */
public final class GraylogEnterpriseSemanticAttributes {
    public static final AttributeKey<String> ARCHIVE_INDEX_NAME = AttributeKey.stringKey("archive.index_name");
    public static final AttributeKey<String> ARCHIVE_ARCHIVE_ID = AttributeKey.stringKey("archive.archive_id");
    public static final AttributeKey<String> ARCHIVE_BACKEND_ID = AttributeKey.stringKey("archive.backend_id");
    public static final AttributeKey<String> ARCHIVE_BACKEND_TITLE = AttributeKey.stringKey("archive.backend_title");
    /**
     * Counts and sizes use long keys, so the span attributes keep their numeric type instead of
     * being recorded as text.
     */
    public static final AttributeKey<Long> ARCHIVE_INDEX_DOCUMENT_COUNT = AttributeKey.longKey("archive.index_document_count");
    public static final AttributeKey<Long> ARCHIVE_INDEX_SIZE = AttributeKey.longKey("archive.index_size");

    private GraylogEnterpriseSemanticAttributes() {
    }
}
