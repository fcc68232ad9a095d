// Stand-in for the host's event processor contract: a processor of one event definition turns a
// time range (its parameters) into events, here given as field maps.
package org.zennoren.events.processor;

import java.util.Map;
import java.util.function.Consumer;

public interface EventProcessor {
    interface Factory<TYPE extends EventProcessor> {
        TYPE create(EventDefinitionDto eventDefinition);
    }

    void createEvents(Consumer<Map<String, Object>> eventConsumer, EventProcessorParameters parameters) throws EventProcessorException;
}
