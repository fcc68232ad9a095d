// Stand-in for the host's event processor execution job: runs an event definition's processor over the time since
// its last run, stores the events in the events index and hands each one to the definition's notifications.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.multibindings.MapBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;
import org.graylog2.plugin.inject.Graylog2Module;
import org.graylog2.shared.buffers.MessagePath;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.events.event.Event;
import org.zennoren.events.event.EventDto;
import org.zennoren.events.notifications.DBNotificationService;
import org.zennoren.events.notifications.EventNotification;
import org.zennoren.events.notifications.EventNotificationContext;
import org.zennoren.events.notifications.EventNotificationException;
import org.zennoren.events.notifications.EventNotificationHandler;
import org.zennoren.events.notifications.NotificationDto;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerData;
import org.zennoren.scheduler.JobTriggerUpdate;

public class EventProcessorExecutionJob implements Job {
    public static final String TYPE_NAME = "event-processor-execution-v1";
    /** The host's events stream and the index prefix of its index set. */
    public static final String EVENTS_STREAM_ID = "000000000000000000000002";
    public static final String EVENTS_INDEX_PREFIX = "gl-events";
    private static final Logger LOG = LoggerFactory.getLogger(EventProcessorExecutionJob.class);

    public interface Factory extends Job.Factory<EventProcessorExecutionJob> {
        @Override
        EventProcessorExecutionJob create(JobDefinitionDto jobDefinition);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public record Config(@JsonProperty("event_definition_id") String eventDefinitionId) implements JobDefinitionConfig {
        @Override
        @JsonProperty("type")
        public String type() {
            return TYPE_NAME;
        }
    }

    /** Trigger data: where the last run's search window ended, so that the next one starts there. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public record Data(@JsonProperty("timerange_to") DateTime timerangeTo) implements JobTriggerData {
        @Override
        @JsonProperty("type")
        public String type() {
            return TYPE_NAME;
        }
    }

    /** The host's registration of this job type, and the processor and notification type maps the plug-ins add to. */
    public static class Bindings extends Graylog2Module {
        @Override
        protected void configure() {
            addSchedulerJob(TYPE_NAME, EventProcessorExecutionJob.class, Factory.class, Config.class, Data.class);
            MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<EventProcessor.Factory<? extends EventProcessor>>() {});
            MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<EventNotification.Factory>() {});
        }
    }

    private final JobDefinitionDto jobDefinition;
    private final DBEventDefinitionService eventDefinitionService;
    private final Map<String, EventProcessor.Factory<? extends EventProcessor>> eventProcessorFactories;
    private final DBNotificationService notificationService;
    private final Map<String, EventNotification.Factory> notificationFactories;
    private final Indices indices;
    private final ObjectMapper objectMapper;
    private final MessagePath messagePath;

    @Inject
    public EventProcessorExecutionJob(@Assisted JobDefinitionDto jobDefinition, DBEventDefinitionService eventDefinitionService,
                                      Map<String, EventProcessor.Factory<? extends EventProcessor>> eventProcessorFactories,
                                      DBNotificationService notificationService, Map<String, EventNotification.Factory> notificationFactories,
                                      Indices indices, ObjectMapper objectMapper, MessagePath messagePath) {
        this.jobDefinition = jobDefinition;
        this.eventDefinitionService = eventDefinitionService;
        this.eventProcessorFactories = eventProcessorFactories;
        this.notificationService = notificationService;
        this.notificationFactories = notificationFactories;
        this.indices = indices;
        this.objectMapper = objectMapper;
        this.messagePath = messagePath;
    }

    @Override
    public JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException {
        final String definitionId = ((Config) jobDefinition.config()).eventDefinitionId();
        final EventDefinitionDto definition = eventDefinitionService.get(definitionId).orElseThrow(() -> new JobExecutionException(
                "Event definition <" + definitionId + "> doesn't exist", ctx.trigger(), JobTriggerUpdate.withError(ctx.trigger())));
        final EventProcessor.Factory<? extends EventProcessor> factory = eventProcessorFactories.get(definition.config().type());
        if (factory == null) {
            throw new JobExecutionException("No event processor of type <" + definition.config().type() + ">", ctx.trigger(),
                    JobTriggerUpdate.withError(ctx.trigger()));
        }
        // The window runs from where the last run's ended (the trigger's start on the first run) to where the message
        // path has written every message received before (now when none is in flight), and never ends before it starts.
        final DateTime from = ctx.trigger().data().map(data -> ((Data) data).timerangeTo()).orElse(ctx.trigger().startTime());
        final DateTime now = DateTime.now(DateTimeZone.UTC);
        final DateTime written = messagePath.writtenBefore(now);
        final DateTime to = written.isBefore(from) ? from : written;
        // the next run is an interval after the window's end, and not at once while the window lags behind
        final DateTime afterWindow = to.plus(definition.config().executeEveryMs());
        final DateTime nextTime = afterWindow.isAfter(now) ? afterWindow : now.plus(definition.config().executeEveryMs());
        final EventProcessorParameters parameters = objectMapper.convertValue(Map.of(EventProcessorConfig.TYPE_FIELD, definition.config().type(),
                "timerange", AbsoluteRange.create(from, to)), EventProcessorParameters.class);
        final List<EventDto> events = new ArrayList<>();
        try {
            factory.create(definition).createEvents(fields -> events.add(toEvent(definition, fields)), parameters);
        } catch (EventProcessorException e) {
            // The window is kept: the next run searches it again.
            throw new JobExecutionException("Event processor of definition <" + definitionId + "> failed", ctx.trigger(),
                    JobTriggerUpdate.withNextTime(nextTime), e);
        }
        store(events);
        for (EventDto event : events) {
            notify(definition, event);
        }
        return JobTriggerUpdate.withNextTimeAndData(nextTime, new Data(to));
    }

    private EventDto toEvent(EventDefinitionDto definition, Map<String, Object> fields) {
        final Map<String, Object> event = new HashMap<>(fields);
        event.put("id", new ObjectId().toHexString());
        event.put("event_definition_type", definition.config().type());
        event.putIfAbsent("event_definition_id", definition.id());
        event.put("alert", definition.alert());
        return objectMapper.convertValue(event, EventDto.class);
    }

    /** Writes the events, in the events stream, to the write index of the events index set (made on first use). */
    private void store(List<EventDto> events) {
        if (events.isEmpty()) {
            return;
        }
        final IndexSet eventsIndexSet = new MongoIndexSet(IndexSetConfig.builder().title("Events").indexPrefix(EVENTS_INDEX_PREFIX).build(), indices);
        eventsIndexSet.setUp();
        final Map<String, Map<String, Object>> sources = new LinkedHashMap<>();
        for (EventDto dto : events) {
            final Event event = Event.fromDto(dto);
            event.addStream(EVENTS_STREAM_ID);
            sources.put(dto.id(), event.toElasticSearchObject(objectMapper, null));
        }
        indices.write(eventsIndexSet.getWriteIndexAlias(), sources);
    }

    /** Hands the event to each of the definition's notifications, read afresh since a notification may change its own. */
    private void notify(EventDefinitionDto definition, EventDto event) {
        for (EventNotificationHandler.Config handler : definition.notifications()) {
            final Optional<NotificationDto> notification = notificationService.get(handler.notificationId());
            final EventNotification.Factory factory = notification.map(n -> notificationFactories.get(n.config().type())).orElse(null);
            if (factory == null) {
                LOG.error("Event definition <{}> names notification <{}>, which doesn't exist or has no registered type",
                        definition.id(), handler.notificationId());
                continue;
            }
            try {
                factory.create().execute(new EventNotificationContext(notification.get().id(), notification.get().config(), List.of(), event, definition));
            } catch (EventNotificationException e) {
                LOG.error("Notification <{}> failed for event <{}>", handler.notificationId(), event.id(), e);
            }
        }
    }
}
