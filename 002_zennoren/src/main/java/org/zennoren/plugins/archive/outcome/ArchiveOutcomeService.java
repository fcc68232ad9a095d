/*
 * Stores archive outcomes in a capped MongoDB collection and turns unresolved failures into one
 * summary notification. Each save runs three steps after storing: a success clears that index's
 * active errors, errors for indexes no longer managed or no longer archived are cleared, and the
 * notification is rebuilt from what remains. Messages come from a distinct query on index names
 * that have active errors, then a per-index query sorted newest first, so each index contributes
 * at most one line. Errors are never deleted by this class; clearing only sets active_error to
 * false.
 */
package org.zennoren.plugins.archive.outcome;

import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.indexer.retention.strategies.ArchiveRetentionStrategyConfig;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.IndexSetRegistry;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.mongojack.DBQuery;
import org.mongojack.DBUpdate;
import org.mongojack.internal.update.SingleUpdateOperationValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.zennoren.plugins.archive.outcome.ArchiveOutcomeDTO.ACTIVE_ERROR;
import static org.zennoren.plugins.archive.outcome.ArchiveOutcomeDTO.ARCHIVE_DATE;
import static org.zennoren.plugins.archive.outcome.ArchiveOutcomeDTO.INDEX_NAME;
import static org.graylog2.shared.utilities.StringUtils.f;
import static org.mongojack.DBQuery.and;
import static org.mongojack.DBQuery.is;
import static org.mongojack.DBSort.desc;

public class ArchiveOutcomeService extends PaginatedDbService<ArchiveOutcomeDTO> {

    private static final Logger LOG = LoggerFactory.getLogger(ArchiveOutcomeService.class);

    public static final String COLLECTION_NAME = "archive_outcomes";

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. A capped MongoDB collection discards its oldest documents
     * once this size is reached, so old outcomes age out without cleanup code.
     */
    private static final int MAX_COLLECTION_BYTES = 5 * 1024 * 1024;

    /**
     * With 8 qualifying indexes, the notification shows 5 lines plus "+ 3 more".
     */
    private static final int MAX_VISIBLE_FAILURES = 5;

    private final IndexSetRegistry indexSetRegistry;
    private final NotificationService notificationService;
    private final ArchiveConfig archiveConfig;

    @Inject
    public ArchiveOutcomeService(MongoConnection mongoConnection,
                                 MongoJackObjectMapperProvider mapper,
                                 IndexSetRegistry indexSetRegistry,
                                 NotificationService notificationService,
                                 ArchiveConfigProvider archiveConfigProvider) {
        super(mongoConnection,
                mapper,
                ArchiveOutcomeDTO.class,
                COLLECTION_NAME,
                BasicDBObjectBuilder
                        .start()
                        .add("capped", true)
                        .add("size", MAX_COLLECTION_BYTES)
                        .get(),
                null);

        // This serves the distinct and streaming queries that filter on active_error alone.
        db.createIndex(new BasicDBObject(ACTIVE_ERROR, 1));
        // This serves the per-index lookups and the multi-update in clearActiveErrors, which
        // filter on both fields.
        db.createIndex(new BasicDBObject(INDEX_NAME, 1).append(ACTIVE_ERROR, 1));

        this.indexSetRegistry = indexSetRegistry;
        this.notificationService = notificationService;
        this.archiveConfig = archiveConfigProvider.get();
    }

    @Override
    public ArchiveOutcomeDTO save(ArchiveOutcomeDTO dto) {
        // The record is stored before the cleanup steps run, so a success with activeError true is
        // itself cleared by consolidateErrors.
        ArchiveOutcomeDTO result = super.save(dto);

        consolidateErrors(result);
        clearDanglingErrors();
        // The refresh runs last so the notification reflects both cleanups.
        refreshNotification();

        return result;
    }

    public void refreshNotification() {
        // The existing summary is marked fixed before rebuilding, so an empty message list leaves
        // no summary published.
        notificationService.fixed(Notification.Type.ARCHIVING_SUMMARY);

        List<String> msgList = activeNotificationMessages(MAX_VISIBLE_FAILURES, archiveConfig.failureThreshold());
        if (!msgList.isEmpty()) {
            notificationService.publishIfFirst(buildNotification(msgList));
        }
    }

    public List<String> activeNotificationMessages(int maxVisibleFailures, int threshold) {
        List<String> msgList = activeNotificationMessages(threshold);
        // For example, 7 messages with a limit of 5 give 2 suppressed; the list keeps the first 5
        // and appends "+ 2 more", 6 entries in all. At 5 or fewer, the list is returned unchanged.
        int suppressed = msgList.size() - maxVisibleFailures;
        if (suppressed > 0) {
            // The truncated list is rebuilt as a LinkedList so the trailing count line can be
            // appended.
            msgList = msgList.stream().limit(maxVisibleFailures).collect(Collectors.toCollection(LinkedList::new));
            msgList.add(f("+ %d more", suppressed));
        }
        return msgList;
    }

    public List<String> activeNotificationMessages(int threshold) {
        List<String> distinct = db.getDbCollection()
                .distinct(INDEX_NAME, new BasicDBObject(ACTIVE_ERROR, true));

        List<String> msgList = new ArrayList<>();
        for (String indexName : distinct) {
            List<ArchiveOutcomeDTO> errors = db.find(and(
                        is(INDEX_NAME, indexName),
                        is(ACTIVE_ERROR, true)
                        )).sort(desc(ARCHIVE_DATE))
                    .toArray();
            // An index needs at least threshold active errors to appear. With threshold 3, an
            // index with 2 active failures is left out. The list is sorted newest first, so get(0)
            // is the latest failure.
            if (errors.size() >= threshold) {
                msgList.add(notificationString(errors.get(0)));
            }
        }
        return msgList;
    }

    public void clearDanglingErrors() {
        // This visits every active error record, so one index may be cleared several times;
        // clearActiveErrors is idempotent, so repeats are harmless.
        streamQuery(is(ACTIVE_ERROR, true))
            .forEach(dto -> {
                if (!indexSetRegistry.isManagedIndex(dto.indexName())) {
                    LOG.info("Removing error for unmanaged index: {}", dto.indexName());
                    clearActiveErrors(dto.indexName());
                } else {
                    Optional<IndexSet> indexSet = indexSetRegistry.getForIndex(dto.indexName());
                    if (indexSet.isPresent()) {
                        // An index set whose retention strategy is no longer archive-based will
                        // not be retried, so its old failures are retired.
                        if (!(indexSet.get().getConfig().retentionStrategy() instanceof ArchiveRetentionStrategyConfig)) {
                            LOG.info("Removing obsolete error for index-set no longer being archived: {}", dto.indexName());
                            clearActiveErrors(dto.indexName());
                        }
                    } else {
                        LOG.info("Removing error for deleted index-set: {}", dto.indexName());
                        clearActiveErrors(dto.indexName());
                    }
                }
            });
    }

    private Notification buildNotification(List<String> msgList) {
        Notification notification = notificationService.buildNow();
        notification.addType(Notification.Type.ARCHIVING_SUMMARY);
        notification.addSeverity(Notification.Severity.NORMAL);
        notification.addDetail("archiveErrors", msgList);
        return notification;
    }

    private String notificationString(ArchiveOutcomeDTO dto) {
        // The index name, the DateTime's ISO-8601 text and the message are joined by single
        // spaces.
        return f("%s %s %s", dto.indexName(), dto.archiveDate().toString(), dto.message());
    }

    private void consolidateErrors(ArchiveOutcomeDTO dto) {
        // FAILED and CANCELLED outcomes leave existing active errors in place.
        if (dto.outcome() == ArchiveOutcomeDTO.Outcome.SUCCEEDED) {
            clearActiveErrors(dto.indexName());
        }
    }

    private void clearActiveErrors(String indexName) {
        DBQuery.Query dbQuery = and(
                is(INDEX_NAME, indexName),
                is(ACTIVE_ERROR, true)
        );
        // This sets active_error to false on every matching document for the index;
        // already-cleared records are not matched.
        db.updateMulti(
                dbQuery,
                new DBUpdate.Builder()
                        .addOperation("$set", ACTIVE_ERROR, new SingleUpdateOperationValue(false, false, false))
        );
    }
}
