/*
 * Deletes data from Iceberg tables in the catalog, either by dropping each table or by removing
 * rows whose timestamp falls in an inclusive range and then expiring snapshots. deleteArchive
 * walks the tables in list order, checks that each one exists, reports a percentage after each
 * table and reports 100 at the end. Iceberg validation and unsupported-operation errors become
 * IllegalArgumentException, which the deletion job treats as a failed run. Work on tables
 * processed before a failure is not undone.
 */
package org.zennoren.plugins.storage.server.archive;

import com.google.common.base.Stopwatch;
import com.google.common.primitives.Ints;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.iceberg.Table;
import org.apache.iceberg.catalog.TableIdentifier;
import org.apache.iceberg.exceptions.ValidationException;
import org.apache.iceberg.expressions.Expressions;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An operation that deletes a time interval or a full archive.
 */
public class InstantArchivingDeletionOperation {

    private static final Logger LOG = LoggerFactory.getLogger(InstantArchivingDeletionOperation.class);
    private final IcebergCatalog catalog;

    @Inject
    public InstantArchivingDeletionOperation(IcebergCatalog catalog) {
        this.catalog = catalog;
    }

    public void deleteArchive(List<TableIdentifier> tableIdentifiers,
                              @Nullable Instant from,
                              @Nullable Instant to,
                              boolean fullDelete,
                              Consumer<Integer> progressCallback) throws IllegalArgumentException {
        // Progress is computed in long arithmetic and clamped by saturatedCast. With 3 tables it
        // reports 33, 66, 100, and then a final 100. An empty list skips the loop, so there is no
        // division by zero.
        final int totalArchives = tableIdentifiers.size();
        long processedArchives = 0L;

        for (TableIdentifier tableIdentifier : tableIdentifiers) {
            // A missing table aborts the whole call at that point, and tables earlier in the list
            // have already been deleted.
            if (!catalog.tableExists(tableIdentifier)) {
                throw new IllegalArgumentException(StringUtils.f("Archive <%s> doesn't exist.", tableIdentifier));
            }

            try {
                final Stopwatch sw = Stopwatch.createStarted();
                final Table table = catalog.loadTable(tableIdentifier);
                if (fullDelete) {
                    catalog.dropTable(tableIdentifier);
                } else {
                    // A partial delete requires both bounds. A null bound throws
                    // NullPointerException, which the catch below does not convert.
                    doDelete(Objects.requireNonNull(from), Objects.requireNonNull(to), table);
                }
                progressCallback.accept(Ints.saturatedCast(++processedArchives * 100 / totalArchives));
                sw.stop();
                LOG.info("Finished {}deletion of archive <{}> in {} ", (fullDelete ? "full " : ""), tableIdentifier, sw.elapsed());
            } catch (UnsupportedOperationException | ValidationException ex) {
                throw new IllegalArgumentException("Archive deletion failed for %s. %s".formatted(tableIdentifier, ex.getLocalizedMessage()), ex);
            }
        }
        // Ensures that completion is reported even when the list was empty.
        progressCallback.accept(100);
    }

    private static void doDelete(Instant from, Instant to, Table table) {
        // Rows match when timestamp is at least from and at most to, with both ends included. The
        // bounds are compared as Instant.toString ISO-8601 strings.
        table.newDelete()
                .deleteFromRowFilter(Expressions.and(Expressions.greaterThanOrEqual("timestamp", from.toString()), Expressions.lessThanOrEqual("timestamp", to.toString())))
                .commit();
        table.newDelete()
                .deleteFromRowFilter(Expressions.and(Expressions.greaterThanOrEqual("timestamp", from.toString()), Expressions.lessThanOrEqual("timestamp", to.toString())))
                .commit();
        // Expire all snapshots so the deleted rows are removed from storage
        table.expireSnapshots().expireOlderThan(System.currentTimeMillis()).commit();
    }

    /**
     * Lets injection build one operation per job execution.
     */
    public interface Factory {
        InstantArchivingDeletionOperation create();
    }
}
