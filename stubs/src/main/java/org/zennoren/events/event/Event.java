// Stand-in for the host's event as it is written to the events index: only the members this project calls.
package org.zennoren.events.event;

import com.codahale.metrics.Meter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Event {
    private final EventDto dto;
    private final List<String> streams = new ArrayList<>();

    private Event(EventDto dto) {
        this.dto = dto;
    }

    public static Event fromDto(EventDto dto) {
        return new Event(dto);
    }

    public String getId() {
        return dto.id();
    }

    public void addStream(String streamId) {
        if (!streams.contains(streamId)) {
            streams.add(streamId);
        }
    }

    /** The event's fields in their index form, with the streams it was added to. */
    public Map<String, Object> toElasticSearchObject(ObjectMapper objectMapper, Meter invalidTimestampMeter) {
        final Map<String, Object> source = new LinkedHashMap<>(objectMapper.convertValue(dto, new TypeReference<Map<String, Object>>() {}));
        source.put("streams", new ArrayList<>(streams));
        return source;
    }
}
