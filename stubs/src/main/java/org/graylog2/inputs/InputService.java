// Stand-in for the host server's input store: the inputs set in the configuration ("raw_tcp_inputs") and, where
// the host has MongoDB, the inputs stored in the "inputs" collection.
package org.graylog2.inputs;

import com.google.common.base.Splitter;
import com.google.common.hash.Hashing;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.inputs.MessageInput;

public class InputService {
    private final List<Input> inputs;
    private MongoCollection<Document> collection;

    /** A comma-separated list of host:port; each becomes one raw-text TCP input with an id made from its address (in the form of a MongoDB object id, as the server's forwarder inputs have). */
    @Inject
    public InputService(@Named("raw_tcp_inputs") String rawTcpInputs) {
        this.inputs = Splitter.on(',').trimResults().omitEmptyStrings().splitToStream(rawTcpInputs)
                .map(address -> new Input(Hashing.sha256().hashString(address, StandardCharsets.UTF_8).toString().substring(0, 24),
                        "Raw TCP " + address, MessageInput.RAW_TCP_TYPE, Map.of(MessageInput.CK_BIND_ADDRESS, address)))
                .collect(Collectors.toList());
    }

    @com.google.inject.Inject(optional = true)
    void setMongoConnection(MongoConnection mongoConnection) {
        this.collection = mongoConnection.getMongoDatabase().getCollection("inputs");
    }

    /** The configured inputs, then the stored ones. */
    public List<Input> all() {
        final List<Input> all = new ArrayList<>(inputs);
        if (collection != null) {
            collection.find().forEach(document -> all.add(toInput(document)));
        }
        return all;
    }

    public Optional<Input> find(String id) {
        return ObjectId.isValid(id) ? Optional.ofNullable(collection.find(Filters.eq("_id", new ObjectId(id))).first()).map(this::toInput)
                : Optional.empty();
    }

    /** Stores a new input and returns it with its id. */
    public Input create(String title, String type, Map<String, Object> configuration) {
        final ObjectId id = new ObjectId();
        collection.insertOne(new Document("_id", id).append("title", title).append("type", type)
                .append("configuration", new Document(configuration)));
        return new Input(id.toHexString(), title, type, configuration);
    }

    public void delete(String id) {
        collection.deleteOne(Filters.eq("_id", new ObjectId(id)));
    }

    private Input toInput(Document document) {
        return new Input(document.getObjectId("_id").toHexString(), document.getString("title"), document.getString("type"),
                document.get("configuration", Document.class));
    }
}
