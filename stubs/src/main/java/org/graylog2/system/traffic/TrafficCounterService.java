// Stand-in for the host server's traffic counter: only the members this project calls, over the "traffic" collection.
package org.graylog2.system.traffic;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

/**
 * Reads the traffic counters the server writes: one document per node and bucket with a "bucket"
 * date and "input", "output" and "decoded" byte counts.
 */
@Singleton
public class TrafficCounterService {
    public enum Interval {HOURLY, DAILY}

    private final MongoCollection<Document> collection;

    @Inject
    public TrafficCounterService(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("traffic");
    }

    /** The cluster's traffic in the given window, summed over nodes per hour or day (UTC). */
    public TrafficHistogram clusterTrafficOfLastDays(Duration duration, Interval interval) {
        final DateTime to = DateTime.now(DateTimeZone.UTC);
        final DateTime from = to.minus(duration);
        final Map<DateTime, Long> input = new TreeMap<>();
        final Map<DateTime, Long> output = new TreeMap<>();
        final Map<DateTime, Long> decoded = new TreeMap<>();
        for (Document doc : collection.find(Filters.and(Filters.gte("bucket", from.toDate()), Filters.lte("bucket", to.toDate())))) {
            final DateTime bucket = new DateTime(doc.getDate("bucket"), DateTimeZone.UTC);
            final DateTime key = interval == Interval.DAILY ? bucket.withTimeAtStartOfDay() : bucket.hourOfDay().roundFloorCopy();
            input.merge(key, count(doc, "input"), Long::sum);
            output.merge(key, count(doc, "output"), Long::sum);
            decoded.merge(key, count(doc, "decoded"), Long::sum);
        }
        return new TrafficHistogram(from, to, input, output, decoded);
    }

    private static long count(Document doc, String field) {
        final Object value = doc.get(field);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public record TrafficHistogram(DateTime from, DateTime to, Map<DateTime, Long> input,
                                   Map<DateTime, Long> output, Map<DateTime, Long> decoded) {
    }
}
