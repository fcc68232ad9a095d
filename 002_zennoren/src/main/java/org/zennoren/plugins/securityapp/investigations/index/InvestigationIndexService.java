/*
 * Copies logs and events into two dedicated investigation streams, whose IDs are read from cluster
 * config on each call. Each copy is tagged with an investigation_ids list of the investigations it
 * belongs to and with original_index, the index it came from. Adding evidence merges new IDs into
 * that list and bulk indexes the copy. Removing evidence takes IDs out and reindexes, or deletes
 * the copy from every managed index of the stream once the list is empty. Reads search the streams
 * over all time with field queries. Event reads keep only events whose source streams the caller
 * may read.
 */
package org.zennoren.plugins.securityapp.investigations.index;

import com.codahale.metrics.Meter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import org.apache.shiro.subject.Subject;
import org.zennoren.events.event.Event;
import org.zennoren.events.event.EventDto;
import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.zennoren.plugins.securityapp.migrations.InvestigationEventsStreamConfig;
import org.zennoren.plugins.securityapp.migrations.InvestigationMessagesStreamConfig;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.messages.Indexable;
import org.graylog2.indexer.messages.IndexingRequest;
import org.graylog2.indexer.messages.IndexingResults;
import org.graylog2.indexer.messages.MessagesAdapter;
import org.graylog2.indexer.results.ResultMessage;
import org.graylog2.indexer.searches.Searches;
import org.graylog2.indexer.searches.SearchesConfig;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.indexer.searches.timeranges.RelativeRange;
import org.graylog2.plugin.streams.Stream;
import org.graylog2.shared.utilities.StringUtils;
import org.graylog2.streams.StreamService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps stream lookup, search, bulk indexing and the version-specific delete adapter behind
 * investigation-level operations.
 */
public class InvestigationIndexService {
    private static final Logger LOG = LoggerFactory.getLogger(InvestigationIndexService.class);
    public static final String MESSAGE_INDEX_PREFIX = "investigation_message_index";
    public static final String EVENT_INDEX_PREFIX = "investigation_event_index";
    /**
     * getValidLog compares this field with a requested index to decide whether a stored copy
     * matches.
     */
    public static final String ORIGINAL_INDEX_FIELD = "original_index";
    /**
     * Searched as "investigation_ids:<id>" by getMessagesForInvestigation.
     */
    public static final String INVESTIGATION_IDS_FIELD = "investigation_ids";

    private final ClusterConfigService clusterConfigService;
    private final StreamService streamService;
    private final Searches searches;
    private final MessagesAdapter messagesAdapter;
    private final InvestigationsAdapterProvider investigationsAdapterProvider;
    private final ObjectMapper objectMapper;

    @Inject
    public InvestigationIndexService(ClusterConfigService clusterConfigService, StreamService streamService, Searches searches, MessagesAdapter messagesAdapter, InvestigationsAdapterProvider investigationsAdapterProvider, ObjectMapper objectMapper) {
        this.clusterConfigService = clusterConfigService;
        this.streamService = streamService;
        this.searches = searches;
        this.messagesAdapter = messagesAdapter;
        this.investigationsAdapterProvider = investigationsAdapterProvider;
        // The copy keeps the Joda module and the relaxed setting from altering the injected
        // mapper. Unknown properties are skipped so that stored fields with no EventDto property
        // do not break convertValue in getEventsForInvestigation.
        this.objectMapper = objectMapper.copy()
                .registerModule(new JodaModule());
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public IndexingResults indexLogs(Set<Investigation> investigations, Set<ResultMessage> logs) {
        return indexMessages(investigations, logs, getMessagesStreamId());
    }

    public IndexingResults indexEvents(Set<Investigation> investigations, Set<ResultMessage> events) {
        return indexMessages(investigations, events, getEventsStreamId());
    }

    /**
     * The investigation ID is added here and again inside indexEvents. Both passes go through a
     * set, so for investigation A the stored list stays [A], not [A, A].
     */
    public IndexingResults indexEvent(Investigation investigation, Event event) {
        ResultMessage eventMessage = getMessageFromEvent(event);
        addInvestigationFields(eventMessage, Set.of(investigation.id()), getEventsStreamId());
        return indexEvents(Set.of(investigation), Set.of(eventMessage));
    }

    /**
     * Uses the stored copy only if its original_index equals the requested index. Otherwise, or if
     * no copy exists, it reads the message straight from that index. An unreadable index ends as a
     * JAX-RS NotFoundException.
     */
    public ResultMessage getValidLog(String messageId, String index) {
        Optional<ResultMessage> message = getMessageByIdAndStream(messageId, getMessagesStreamId());
        // Fall back to the given index when the stored copy is missing or originates from another index.
        if (message.isEmpty() || !message.get().getMessage().getField(ORIGINAL_INDEX_FIELD).equals(index)) {
            message = getMessageByIdAndIndex(messageId, index);
        }
        return message.orElseThrow(() -> new NotFoundException(StringUtils.f("Unable to find log %s.", messageId)));
    }

    /**
     * Events already copied into the events stream are accepted without a permission check. For
     * example, with ids [a, b, c] where only a is copied, b and c are searched in the fixed stream
     * ID below. Each is kept only if the subject may read every one of its source streams. Copied
     * events come first in the result.
     */
    public List<ResultMessage> getValidEvents(List<String> eventIds, Subject subject) {
        List<ResultMessage> validEvents = new ArrayList<>(getMessagesByIds(eventIds, getEventsStreamId()));
        List<String> managedEventIds = validEvents.stream().map(e -> e.getMessage().getId()).toList();
        List<String> newEventIds = new ArrayList<>(eventIds);
        // removeAll drops every occurrence, so an already-copied ID listed twice is not searched
        // again.
        newEventIds.removeAll(managedEventIds);
        // An empty list returns at once in getMessagesByIds, with no search.
        List<ResultMessage> newEvents = getMessagesByIds(newEventIds, "000000000000000000000002");
        // Only existing events tied to streams with read permission should be valid.
        for (ResultMessage event : newEvents) {
            if (containsOnlyPermittedStreams(event, subject)) {
                validEvents.add(event);
            }
        }
        return validEvents;
    }

    /**
     * The index recorded is the one the copy was found in, not its original_index.
     */
    public Set<EvidenceLog> getLogsForInvestigation(String investigationId) {
        List<ResultMessage> messages = getMessagesForInvestigation(investigationId, getMessagesStreamId());
        return messages.stream().map(m -> EvidenceLog.builder().id(m.getMessage().getId()).index(m.getIndex()).build()).collect(Collectors.toSet());
    }

    /**
     * Same search as getEventsForInvestigation, but returns only the IDs of the permitted events.
     */
    public Set<String> getEventIdsForInvestigation(String investigationId, Subject subject) {
        return getMessagesForInvestigation(investigationId, getEventsStreamId())
                .stream()
                .filter(e -> containsOnlyPermittedStreams(e, subject))
                .map(e -> e.getMessage().getId()).collect(Collectors.toSet());
    }

    /**
     * Converts each permitted copy's stored field map back into an EventDto using the adjusted
     * mapper.
     */
    public List<EventDto> getEventsForInvestigation(String investigationId, Subject subject) {
        return getMessagesForInvestigation(investigationId, getEventsStreamId())
                .stream()
                .filter(e -> containsOnlyPermittedStreams(e, subject))
                .map(e -> objectMapper.convertValue(e.getMessage().getFields(), EventDto.class))
                .toList();
    }

    public void removeLogFromInvestigations(Collection<Investigation> investigations, String messageId) {
        removeEvidenceFromInvestigations(investigations, messageId, getMessagesStreamId());
    }

    public void removeEventFromInvestigations(Collection<Investigation> investigations, String eventId) {
        removeEvidenceFromInvestigations(investigations, eventId, getEventsStreamId());
    }

    /**
     * Example: a copy tagged [A, B] with A removed is reindexed with [B]. A copy tagged [A] with A
     * removed is deleted from the stream's managed indices. A missing copy only logs a warning.
     * Failures while reindexing or deleting, including the RuntimeException from index(), are
     * logged and not rethrown.
     */
    private void removeEvidenceFromInvestigations(Collection<Investigation> investigations, String messageId, String streamId) {
        List<String> investigationsToRemove = investigations.stream().map(Investigation::id).toList();
        Optional<ResultMessage> existingMessage = getMessageByIdAndStream(messageId, streamId);
        if (existingMessage.isEmpty()) {
            LOG.warn(StringUtils.f("Unable to find evidence with ID [%s] for investigations [%s].", messageId, investigationsToRemove));
            return;
        }
        Message updatedMessage = existingMessage.get().getMessage();
        // Relies on addInvestigationFields having stored the list as an ArrayList.
        ArrayList<String> investigationIds = (ArrayList<String>) updatedMessage.getField(INVESTIGATION_IDS_FIELD);
        try {
            investigationIds.removeAll(investigationsToRemove);
            if (investigationIds.size() > 0) {
                updatedMessage.addField(INVESTIGATION_IDS_FIELD, investigationIds);
                index(streamId, Set.of(updatedMessage));
            } else {
                deleteMessageForStream(messageId, streamId);
            }
        } catch (Exception e) {
            LOG.warn(StringUtils.f("Unable to remove evidence with ID [%s] for investigations [%s].", messageId, investigationsToRemove), e);
        }
    }

    /**
     * Empty input returns empty results without loading the stream. Every message gets the same
     * full set of investigation IDs. Indexing errors are only logged, and the results are returned
     * so the caller can inspect them.
     */
    private IndexingResults indexMessages(Set<Investigation> investigations, Set<ResultMessage> messages, String stream) {
        if (messages.isEmpty()) {
            return IndexingResults.empty();
        }
        Set<Indexable> messagesToIndex = new HashSet<>();
        for (ResultMessage message : messages) {
            Set<String> investigationIds = investigations.stream().map(Investigation::id).collect(Collectors.toSet());
            messagesToIndex.add(addInvestigationFields(message, investigationIds, stream));
        }
        IndexingResults results = index(stream, messagesToIndex);
        if (!results.errors().isEmpty()) {
            LOG.warn(StringUtils.f("A problem occurred adding evidence for investigations [%s] to investigations stream ID [%s].", investigations, stream));
        }
        return results;
    }

    @VisibleForTesting
    public Message addInvestigationFields(ResultMessage message, Set<String> newInvestigationIds, String streamId) {
        Message enrichedMessage = message.getMessage();

        // Track which investigations evidence is attached to.
        Set<String> allInvestigationIds = new HashSet<>(newInvestigationIds);
        // Include any investigations the message is already tied to.
        if (enrichedMessage.hasField(INVESTIGATION_IDS_FIELD)) {
            // The set drops duplicates, so new {B} merged with stored [A, B] gives [A, B], in no
            // fixed order.
            allInvestigationIds.addAll((List<String>) enrichedMessage.getField(INVESTIGATION_IDS_FIELD));
        }
        // Stored as an ArrayList because removeEvidenceFromInvestigations casts the field back to
        // that type.
        enrichedMessage.addField(INVESTIGATION_IDS_FIELD, new ArrayList<>(allInvestigationIds));

        // Track what index evidence originates from.
        if (enrichedMessage.hasField(ORIGINAL_INDEX_FIELD)) {
            // Keeps the first recorded origin, so re-adding a copy fetched from an investigation
            // index does not overwrite it with that index.
            enrichedMessage.addField(ORIGINAL_INDEX_FIELD, enrichedMessage.getField(ORIGINAL_INDEX_FIELD));
        } else {
            enrichedMessage.addField(ORIGINAL_INDEX_FIELD, message.getIndex());
        }

        // A missing investigation stream surfaces as a JAX-RS NotFoundException.
        addStreamToMessage(enrichedMessage, streamId);
        return enrichedMessage;
    }

    private void addStreamToMessage(Message message, String streamId) {
        try {
            Stream stream = streamService.load(streamId);
            message.addStream(stream);
        } catch (org.graylog2.database.NotFoundException e) {
            throw new NotFoundException("Unable to find investigation stream.");
        }
    }

    /**
     * Checks "streams:read:<id>" for each source stream and stops at the first denial. An empty
     * list yields true.
     */
    private boolean containsOnlyPermittedStreams(ResultMessage event, Subject subject) {
        for (String sourceStream : (List<String>) event.getMessage().getField("source_streams")) {
            if (!subject.isPermitted(String.join(":", "streams:read", sourceStream))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads config on every call instead of caching it, so a changed stream ID takes effect on the
     * next call.
     */
    private String getMessagesStreamId() {
        return clusterConfigService.get(InvestigationMessagesStreamConfig.class).streamId();
    }

    private String getEventsStreamId() {
        return clusterConfigService.get(InvestigationEventsStreamConfig.class).streamId();
    }

    private List<ResultMessage> getMessagesForInvestigation(String investigationId, String streamId) {
        // For example, investigation "abc" gives the query "investigation_ids:abc".
        String query = INVESTIGATION_IDS_FIELD + ":" + investigationId;
        return searches.search(getSearchesConfig(query, streamId)).getResults();
    }

    private Optional<ResultMessage> getMessageByIdAndStream(String id, String streamId) {
        String query = "_id:" + id;
        // Only the first hit is returned if several match.
        List<ResultMessage> results = searches.search(getSearchesConfig(query, streamId)).getResults();
        if (results.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(results.get(0));
    }

    private Optional<ResultMessage> getMessageByIdAndIndex(String id, String index) {
        try {
            // Only an IOException becomes an empty result. Other exceptions propagate.
            return Optional.of(messagesAdapter.get(id, index));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private List<ResultMessage> getMessagesByIds(List<String> ids, String streamId) {
        if (ids.isEmpty()) {
            return List.of();
        }
        // For example, ids [a, b] give "_id:a OR _id:b".
        String query = "_id:" + String.join(" OR _id:", ids);
        return searches.search(getSearchesConfig(query, streamId)).getResults();
    }

    /**
     * Resolves the stream's index set and wraps each document in an IndexingRequest for one bulk
     * call. An unknown stream becomes NotFoundException, and a bulk failure is logged and rethrown
     * as a RuntimeException.
     */
    private IndexingResults index(String streamId, Set<Indexable> documents) {
        IndexSet indexSet;
        try {
            indexSet = streamService.load(streamId).getIndexSet();
        } catch (org.graylog2.database.NotFoundException e) {
            throw new NotFoundException("Unable to find investigation stream.");
        }
        List<IndexingRequest> requestList = documents.stream().map(d -> IndexingRequest.create(indexSet, d)).toList();
        try {
            return messagesAdapter.bulkIndex(requestList);
        } catch (Exception e) {
            LOG.error("Couldn't bulk index " + documents.size() + " messages.", e);
            throw new RuntimeException(e);
        }
    }

    private void deleteMessageForStream(String messageId, String streamId) {
        Stream stream;
        try {
            stream = streamService.load(streamId);
        } catch (org.graylog2.database.NotFoundException e) {
            throw new NotFoundException("Unable to find investigation stream.");
        }
        // Deletes from every managed index of the stream, since the copy's exact index is not
        // known at this point.
        deleteMessage(messageId, stream.getIndexSet().getManagedIndices());
    }

    private void deleteMessage(String messageId, String... index) {
        // A version-specific adapter is obtained from the provider on each delete.
        investigationsAdapterProvider.get().deleteInvestigationMessage(messageId, index);
    }

    private SearchesConfig getSearchesConfig(String query, String streamId){
        // Searches all time and filters to the one stream, so the same ID in other streams is
        // never matched.
        return SearchesConfig.builder()
                .query(query)
                .range(RelativeRange.allTime())
                .filter("streams:" + streamId)
                .limit(0)
                .offset(0)
                .build();
    }
    private String getCurrentEventsIndex() {
        try {
            // Any failure, not just a missing stream, falls back to the fixed index name below.
            return streamService.load("000000000000000000000002").getIndexSet().getNewestIndex();
        } catch (Exception e) {
            return "default_events_index_prefix";
        }
    }

    private ResultMessage getMessageFromEvent(Event event) {
        // Tags the event with the fixed stream before serialising. The index attached here is what
        // addInvestigationFields records as original_index when the event has none.
        event.addStream("000000000000000000000002");
        return ResultMessage.parseFromSource(event.getId(), getCurrentEventsIndex(), event.toElasticSearchObject(objectMapper, new Meter()));
    }
}
