/*
 * Turns one event definition into events. createEvents loads the referenced rule, converts it to a
 * query, runs one bounded search, and passes one map per hit to the consumer. It then records the
 * run on the rule. The rule is fetched on every call, so rule edits apply from the next run. A
 * missing rule or a failed query build stops the run before any search.
 */
package org.zennoren.plugins.securityapp.sigma.processor;

import com.google.inject.assistedinject.Assisted;
import org.graylog2.indexer.results.ResultMessage;
import org.graylog2.indexer.searches.Searches;
import org.graylog2.indexer.searches.SearchesConfig;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.events.processor.EventProcessor;
import org.zennoren.events.processor.EventProcessorException;
import org.zennoren.events.processor.EventProcessorParameters;
import org.zennoren.plugins.securityapp.sigma.SigmaFieldMapper;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;

import javax.inject.Inject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Runs a Sigma rule: its detection becomes a query string (field names mapped through the field
 * map lookup table), which is searched in the rule's streams (all streams when none are set) over
 * the parameters' time range. Every matching message gives one event; the rule's last run is set.
 */
public class SigmaEventProcessor implements EventProcessor {
    /**
     * Assisted-injection factory: the caller passes only the event definition, and the services
     * are injected.
     */
    public interface Factory extends EventProcessor.Factory<SigmaEventProcessor> {
        @Override
        SigmaEventProcessor create(EventDefinitionDto eventDefinition);
    }

    /**
     * Upper bound passed to the search as its limit, so one run creates at most 10000 events
     * however many messages match.
     */
    private static final int MAX_EVENTS = 10000;
    private final EventDefinitionDto eventDefinition;
    private final SigmaEventProcessorConfig config;
    private final DBSigmaRuleService dbRuleService;
    private final SigmaFieldMapper fieldMapper;
    private final Searches searches;

    @Inject
    public SigmaEventProcessor(@Assisted EventDefinitionDto eventDefinition, DBSigmaRuleService dbRuleService,
                               SigmaFieldMapper fieldMapper, Searches searches) {
        this.eventDefinition = eventDefinition;
        // The cast throws ClassCastException if the definition holds another config type, so this
        // processor must only be created for Sigma definitions.
        this.config = (SigmaEventProcessorConfig) eventDefinition.config();
        this.dbRuleService = dbRuleService;
        this.fieldMapper = fieldMapper;
        this.searches = searches;
    }

    @Override
    public void createEvents(Consumer<Map<String, Object>> eventConsumer, EventProcessorParameters parameters) throws EventProcessorException {
        // Fails with EventProcessorException when the configured rule id no longer resolves,
        // before any search runs.
        final SigmaRuleDto rule = dbRuleService.get(config.sigmaRuleId()).orElseThrow(() ->
                new EventProcessorException("Sigma rule <" + config.sigmaRuleId() + "> doesn't exist", null));
        final String query;
        try {
            query = fieldMapper.getQueryStringWithMappedFields(rule.parsedRule());
        } catch (SigmaQueryCreationException e) {
            // Query build errors are wrapped with their cause kept, so callers only see
            // EventProcessorException.
            throw new EventProcessorException("Couldn't build the query of Sigma rule <" + rule.id() + ">", e);
        }
        // A null filter searches all streams; stream ids a and b give "streams:a OR streams:b".
        final String streamFilter = config.streams().isEmpty() ? null
                : config.streams().stream().map(id -> "streams:" + id).collect(Collectors.joining(" OR "));
        // The parameters must be SigmaEventProcessorParameters, or the time range cast throws
        // ClassCastException.
        final SearchesConfig searchesConfig = SearchesConfig.builder()
                .query(query)
                .range(((SigmaEventProcessorParameters) parameters).timerange())
                .filter(streamFilter)
                .limit(MAX_EVENTS)
                .build();
        for (ResultMessage hit : searches.search(searchesConfig).getResults()) {
            final Map<String, Object> event = new HashMap<>();
            event.put("event_definition_id", eventDefinition.id());
            event.put("message", eventDefinition.title());
            event.put("priority", eventDefinition.priority());
            // Points the event back at the hit's index and message id, so index i and message m
            // give "urn:graylog:message:es:i:m".
            event.put("origin_context", "urn:graylog:message:es:" + hit.getIndex() + ":" + hit.getMessage().getId());
            event.put("timestamp", hit.getMessage().getField("timestamp"));
            event.put("source_streams", hit.getMessage().getField("streams"));
            eventConsumer.accept(event);
        }
        // Reached only when nothing above threw, so a failed run leaves the last run unchanged; it
        // is still set when no message matched.
        dbRuleService.setLastRun(rule.id());
    }
}
