// Stand-in for the host server's stream router: a message goes to each enabled stream whose rules (collection
// "streamrules": stream_id, field, value, type 1 = exact match or 5 = field present, inverted) match it, all of them
// or, with matching type OR, any; and to the default stream unless a matching stream removes it from there.
package org.graylog2.streams;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.streams.Stream;

public class StreamRouter {
    public static final String DEFAULT_STREAM_ID = "000000000000000000000001";

    private final StreamService streamService;
    private final MongoCollection<Document> rules;

    @Inject
    public StreamRouter(StreamService streamService, MongoConnection mongoConnection) {
        this.streamService = streamService;
        this.rules = mongoConnection.getMongoDatabase().getCollection("streamrules");
    }

    public void route(Message message) {
        Stream defaultStream = null;
        boolean removeFromDefault = false;
        final List<Stream> matching = new ArrayList<>();
        for (Stream stream : streamService.loadAll()) {
            if (stream.getId().equals(DEFAULT_STREAM_ID)) {
                defaultStream = stream;
                continue;
            }
            final List<Document> streamRules = rules.find(Filters.eq("stream_id", stream.getId())).into(new ArrayList<>());
            if (Boolean.TRUE.equals(stream.getFields().get("disabled")) || streamRules.isEmpty()) {
                continue;
            }
            final boolean matches = "OR".equals(stream.getFields().get("matching_type"))
                    ? streamRules.stream().anyMatch(rule -> matches(rule, message))
                    : streamRules.stream().allMatch(rule -> matches(rule, message));
            if (matches) {
                matching.add(stream);
                removeFromDefault |= Boolean.TRUE.equals(stream.getFields().get("remove_matches_from_default_stream"));
            }
        }
        if (defaultStream != null && !removeFromDefault) {
            message.addStream(defaultStream);
        }
        matching.forEach(message::addStream);
    }

    private static boolean matches(Document rule, Message message) {
        final Object value = message.getField(rule.getString("field"));
        final boolean matches = switch (rule.getInteger("type", 1)) {
            case 1 -> value != null && value.toString().equals(rule.getString("value"));
            case 5 -> value != null;
            default -> false;
        };
        return matches != rule.getBoolean("inverted", false);
    }
}
