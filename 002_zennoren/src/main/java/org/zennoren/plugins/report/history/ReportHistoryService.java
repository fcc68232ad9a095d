/*
 * Stores and queries report-history records in the reports_history MongoDB collection through one
 * MongoJack wrapper, built in the constructor. addHistoryEntry is the usual write path: it builds
 * a record with a new id and the current UTC time, then saves it. list and getHistoryItemsCount
 * filter on the same report_id, so a caller can page through one report's entries and also know
 * their total.
 */
package org.zennoren.plugins.report.history;

import com.google.common.collect.Lists;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBCursor;
import org.mongojack.DBQuery;
import org.mongojack.DBSort;
import org.mongojack.JacksonDBCollection;
import org.mongojack.WriteResult;

public class ReportHistoryService {

  private static final String COLLECTION_NAME = "reports_history";

  private final JacksonDBCollection<ReportHistory, ObjectId> dbCollection;

  @Inject
  public ReportHistoryService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
    // The wrapper maps documents with the injected object mapper, so ReportHistory's property
    // annotations decide the stored field names.
    dbCollection = JacksonDBCollection.wrap(
        mongoConnection.getDatabase().getCollection(COLLECTION_NAME),
        ReportHistory.class,
        ObjectId.class,
        mapper.get());
  }

  public ReportHistory create(String reportId,
                              ReportStatus status,
                              String message,
                              ZonedDateTime generatedAt) {
    return ReportHistory.create(reportId, status, message, generatedAt);
  }

  public ReportHistory save(ReportHistory history) {
    final WriteResult<ReportHistory, ObjectId> result = dbCollection.save(history);
    return result.getSavedObject();
  }

  public ReportHistory load(String id) {
    return dbCollection.findOne(DBQuery.is("_id", id));
  }

  /**
   * Entries come newest first by generated_at. With skip 20 and limit 10, the call returns entries
   * 21 through 30 of that order.
   */
  public List<ReportHistory> list(String reportId, int skip, int limit) {
    return toAbstractListType(
        dbCollection.find(DBQuery.is("report_id", reportId))
            .sort(DBSort.desc("generated_at"))
            .skip(skip)
            .limit(limit)
    );
  }

  public long getHistoryItemsCount(String reportId) {
    return dbCollection.count(
        dbCollection.serializeQuery(DBQuery.is("report_id", reportId))
    );
  }

  public int delete(String id) {
    // Returns how many documents were removed, which is 0 when no record matches the id.
    return dbCollection.remove(DBQuery.is("_id", id)).getN();
  }

  public void addHistoryEntry(String reportId, ReportStatus status, String message) {
    final ReportHistory reportHistory = create(
        reportId,
        status,
        message,
        ZonedDateTime.now(ZoneOffset.UTC)
    );
    save(reportHistory);
  }

  private List<ReportHistory> toAbstractListType(DBCursor<ReportHistory> history) {
    return toAbstractListType(history.toArray());
  }

  /**
   * Copies the entries into a new ArrayList sized to the input, so callers get a mutable list of
   * their own.
   */
  private List<ReportHistory> toAbstractListType(List<ReportHistory> history) {
    final List<ReportHistory> result = Lists.newArrayListWithCapacity(history.size());
    result.addAll(history);
    return result;
  }
}
