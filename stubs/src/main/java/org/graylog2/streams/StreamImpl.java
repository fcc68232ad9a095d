// Stand-in for the host server's stored stream: its id and stored fields.
package org.graylog2.streams;

import org.bson.types.ObjectId;
import org.graylog2.indexer.IndexSet;
import org.graylog2.plugin.streams.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StreamImpl implements Stream {
    private final ObjectId id;
    private final Map<String, Object> fields;
    private final IndexSet indexSet;

    /**
     * Rules and outputs are dropped here; the host server's stream keeps them for its getters.
     */
    public StreamImpl(ObjectId id, Map<String, Object> fields, List<?> streamRules, Set<?> outputs, IndexSet indexSet) {
        this.id = id;
        this.fields = new HashMap<>(fields);
        this.indexSet = indexSet;
    }

    @Override
    public IndexSet getIndexSet() {
        return indexSet;
    }

    @Override
    public String getId() {
        return id.toHexString();
    }

    @Override
    public String getTitle() {
        return (String) fields.get("title");
    }

    @Override
    public Map<String, Object> getFields() {
        return fields;
    }
}
