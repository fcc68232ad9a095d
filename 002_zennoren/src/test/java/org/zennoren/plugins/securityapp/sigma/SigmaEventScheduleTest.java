/*
 * Checks that Sigma rules run on a schedule and pass their events on, using a TestHost shared by
 * all tests and started once with the license, Illuminate, Sigma and investigations modules. Rules
 * are created through SigmaRuleResource. Then either the host scheduler drives the rule's job, or
 * a test builds its own job definition and once-only trigger and runs it directly through
 * JobSchedulerPeriodical.runTrigger. Messages arrive through the raw TCP input, which takes the
 * whole message path, or are bulk indexed with a chosen timestamp. storedEvents reads back what
 * the processor wrote, and each test uses it to count the events a run produced.
 */
package org.zennoren.plugins.securityapp.sigma;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.messages.MessageWithIndex;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.indexer.results.ResultMessage;
import org.graylog2.indexer.searches.Searches;
import org.graylog2.indexer.searches.SearchesConfig;
import org.graylog2.plugin.Message;
import org.graylog2.shared.buffers.MessagePath;
import org.graylog2.shared.buffers.ProcessBuffer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.events.event.EventDto;
import org.zennoren.events.notifications.DBNotificationService;
import org.zennoren.events.notifications.NotificationDto;
import org.zennoren.events.processor.EventProcessorExecutionJob;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.securityapp.investigations.InvestigationsModule;
import org.zennoren.plugins.securityapp.investigations.index.InvestigationsAdapterModule;
import org.zennoren.plugins.securityapp.investigations.notification.CreateInvestigationNotificationConfig;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationDetails;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationResource;
import org.zennoren.plugins.securityapp.sigma.model.DBSigmaRuleService;
import org.zennoren.plugins.securityapp.sigma.rest.RuleRequestResponse;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRuleResource;
import org.zennoren.plugins.views.search.permissions.SearchUser;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobSchedulerPeriodical;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.schedule.OnceJobSchedule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zennoren.plugins.securityapp.sigma.SigmaModuleTest.ROOT;
import static org.zennoren.plugins.securityapp.sigma.SigmaModuleTest.rule;

/** The host scheduler runs an enabled rule's event processor and hands its events to the definition's notifications. */
class SigmaEventScheduleTest {
    /**
     * Set once in start and shared by every test, so rules, jobs and notifications made by one
     * test stay in place for the others.
     */
    private static TestHost host;
    private static SigmaRuleResource rules;

    @BeforeAll
    static void start() throws Exception {
        // Sets sigma_min_execution_interval to one second; the first test's rule runs every 3000
        // ms.
        host = TestHost.start(Map.of("sigma_min_execution_interval", "1s"), new LicenseModule(),
                new org.zennoren.plugins.illuminate.IlluminateModule(), new SigmaModule(), new InvestigationsModule(), new InvestigationsAdapterModule());
        // Switches the calling thread to root before any resource is used; the resource calls
        // below rely on it.
        TestHost.actAsRoot();
        rules = host.get(SigmaRuleResource.class);
    }

    /**
     * Each call gets a random UUID as the rule id, so two rules made here never share an id. The
     * rule has no streams and a 60000 ms search window, and the resource's response entity is cast
     * to the created rule.
     */
    private static RuleRequestResponse create(String title, String detection, Set<String> notifications, long executeEveryMs) {
        return (RuleRequestResponse) rules.create(RuleRequestResponse.builder().ruleSource(rule(java.util.UUID.randomUUID().toString(), title, detection))
                .streams(Set.of()).notifications(notifications).searchWithinMs(60000).executeEveryMs(executeEveryMs).build(), ROOT).getEntity();
    }

    /** Indexes text messages at the given time in the default stream, as the message path would have then. */
    private static void index(DateTime timestamp, String... lines) {
        // A fresh index set with the "graylog" prefix is built and set up on every call, so its
        // index exists before the bulk write.
        final IndexSet messages = new MongoIndexSet(IndexSetConfig.builder().title("Default").indexPrefix("graylog").build(), host.get(Indices.class));
        messages.setUp();
        host.get(Messages.class).bulkIndex(java.util.Arrays.stream(lines).map(line -> {
            final Message message = new Message(line, "127.0.0.1", timestamp);
            // The stream id is set on the message by hand, because these messages skip the message
            // path that would route them.
            message.addField("streams", List.of("000000000000000000000001"));
            return new MessageWithIndex(message, messages);
        }).toList(), false);
    }

    /** The definition's events in the events index (an investigation keeps its own copies). */
    private static List<ResultMessage> storedEvents(String eventDefinitionId) {
        // Matches on the definition id and on the events stream, then keeps only hits whose index
        // name starts with the events index prefix plus an underscore.
        return host.get(Searches.class).search(SearchesConfig.builder().query("event_definition_id:" + eventDefinitionId)
                .filter("streams:" + EventProcessorExecutionJob.EVENTS_STREAM_ID).build()).getResults().stream()
                .filter(event -> event.getIndex().startsWith(EventProcessorExecutionJob.EVENTS_INDEX_PREFIX + "_")).toList();
    }

    @Test
    void enabledRuleRunsOnScheduleAndItsEventGoesToAnInvestigation() throws Exception {
        final DBNotificationService notifications = host.get(DBNotificationService.class);
        // createNewInvestigation is false. Once a run hands the notification an event, its stored
        // config carries an investigationId, and the test polls for that.
        final NotificationDto notification = notifications.save(new NotificationDto(null, "to investigation", null,
                CreateInvestigationNotificationConfig.builder().type(CreateInvestigationNotificationConfig.TYPE_NAME).createNewInvestigation(false).build()));
        // Of the three lines sent below, only the first holds "whoami" without "SYSTEM". The
        // second is dropped by the filter and the third lacks "whoami", which is why exactly one
        // event is expected.
        final RuleRequestResponse created = create("Whoami run", "  selection:\n    message|contains: whoami\n"
                + "  filter:\n    message|contains: SYSTEM\n  condition: selection and not filter\n", Set.of(notification.id()), 3000);
        // Enabling creates the job definition, which is then found through its event_definition_id
        // config field.
        rules.enable(created.id(), ROOT);
        final String definitionId = host.get(DBSigmaRuleService.class).get(created.id()).orElseThrow().eventDefinitionId();
        final String jobId = host.get(DBJobDefinitionService.class).getByConfigField("event_definition_id", definitionId).orElseThrow().id();
        // the first run is due at once; the lines come after its window, so the next run finds them
        TestHost.await(() -> host.get(DBJobTriggerService.class).getAllForJob(jobId).get(0).data().isPresent());
        // Sent only after the first run has stored its trigger data, so the lines fall outside
        // that run's window.
        host.sendToRawTcpInput("whoami run by bob", "whoami run by SYSTEM", "dir C:\\Users");

        // Polls the stored notification until its config has an investigation id.
        TestHost.await(() -> ((CreateInvestigationNotificationConfig) notifications.get(notification.id()).orElseThrow().config()).investigationId() != null);
        final String investigationId = ((CreateInvestigationNotificationConfig) notifications.get(notification.id()).orElseThrow().config()).investigationId();
        assertNotNull(investigationId, "no run handed an event to the notification");
        final List<ResultMessage> events = storedEvents(definitionId);
        assertEquals(1, events.size());
        // The permission predicate allows everything, so the lookup is not narrowed by
        // permissions.
        final InvestigationDetails details = host.get(InvestigationResource.class)
                .getInvestigation(investigationId, new SearchUser(ROOT.getUser(), permission -> true));
        // The investigation is named after the rule title with " (Auto Generated)" appended.
        assertEquals("Whoami run (Auto Generated)", details.name());
        // The investigation's event ids must equal the single stored event's id.
        assertEquals(Set.of(events.get(0).getMessage().getId()), details.events().stream().map(EventDto::id).collect(Collectors.toSet()));
    }

    @Test
    void eachRunSearchesFromWhereTheLastEndedAndSetsTheNextFromTheInterval() throws Exception {
        // Never enabled, so the host makes no job for it; the test builds its own. The interval is
        // 3600000 ms, one hour.
        final RuleRequestResponse created = create("Mimikatz", "  selection:\n    message|contains: mimikatz\n  condition: selection\n", Set.of(), 3600000);
        final String definitionId = host.get(DBSigmaRuleService.class).get(created.id()).orElseThrow().eventDefinitionId();
        // Pretends a previous run ended one minute ago. The two messages lie one second either
        // side of that end and both fall inside the 60000 ms search window.
        final DateTime lastRunEnd = DateTime.now(DateTimeZone.UTC).minusMinutes(1);
        index(lastRunEnd.minusSeconds(1), "mimikatz before the last run");
        index(lastRunEnd.plusSeconds(1), "mimikatz after the last run");

        // A job definition for this rule's event definition, saved by hand instead of by enabling
        // the rule.
        final JobDefinitionDto job = host.get(DBJobDefinitionService.class).save(JobDefinitionDto.builder().title("Mimikatz")
                .config(new EventProcessorExecutionJob.Config(definitionId)).build());
        final DBJobTriggerService triggers = host.get(DBJobTriggerService.class);
        // The trigger's data records where the previous run ended. nextTime is a day ahead, and
        // the trigger is run directly below.
        final JobTriggerDto trigger = triggers.create(JobTriggerDto.builder().jobDefinitionId(job.id()).schedule(OnceJobSchedule.create())
                .nextTime(lastRunEnd.plusDays(1)).data(new EventProcessorExecutionJob.Data(lastRunEnd)).build());
        // Runs the trigger now instead of waiting for nextTime; the assertions right after it
        // depend on the run having finished.
        host.get(JobSchedulerPeriodical.class).runTrigger(trigger);
        // an event carries the time of the message it was made from
        assertEquals(List.of(lastRunEnd.plusSeconds(1).toString("yyyy-MM-dd HH:mm:ss.SSS")), storedEvents(definitionId).stream()
                .map(e -> e.getMessage().getField("timestamp")).toList());
        // Reloaded because the run rewrote the trigger's data and nextTime.
        final JobTriggerDto next = triggers.get(trigger.id()).orElseThrow();
        // timerangeTo is where this run's search ended, and where the next run will start.
        final DateTime end = ((EventProcessorExecutionJob.Data) next.data().orElseThrow()).timerangeTo();
        assertTrue(end.isAfter(lastRunEnd));
        // The next run time is the range end plus the rule's one-hour interval; for example, an
        // end of 10:00:05 gives 11:00:05.
        assertEquals(end.plus(3600000), next.nextTime());

        // the next run starts where this one ended: nothing is found twice
        host.get(JobSchedulerPeriodical.class).runTrigger(next);
        // Still one event, because the second run began at the first one's end and so did not
        // search the older message again.
        assertEquals(1, storedEvents(definitionId).size());
    }

    @Test
    void aLineHeldInTheProcessBufferDuringARunIsFoundByTheNext() throws Exception {
        final RuleRequestResponse created = create("PsExec", "  selection:\n    message|contains: psexec\n  condition: selection\n", Set.of(), 3600000);
        final String definitionId = host.get(DBSigmaRuleService.class).get(created.id()).orElseThrow().eventDefinitionId();
        final JobDefinitionDto job = host.get(DBJobDefinitionService.class).save(JobDefinitionDto.builder().title("PsExec")
                .config(new EventProcessorExecutionJob.Config(definitionId)).build());
        final DBJobTriggerService triggers = host.get(DBJobTriggerService.class);
        final JobTriggerDto trigger = triggers.create(JobTriggerDto.builder().jobDefinitionId(job.id()).schedule(OnceJobSchedule.create())
                .nextTime(DateTime.now(DateTimeZone.UTC).plusDays(1)).data(new EventProcessorExecutionJob.Data(DateTime.now(DateTimeZone.UTC))).build());
        final ProcessBuffer processBuffer = host.get(ProcessBuffer.class);
        // Pausing the process buffer keeps the received line from being written to the index while
        // the first run searches.
        processBuffer.pause();
        try {
            host.sendToRawTcpInput("psexec run by mallory");
            // Waits until the buffer reports an oldest receive time, which means the line is
            // received but still held.
            TestHost.await(() -> processBuffer.oldestReceiveTime().isPresent());
            // The trigger's data says the previous run ended now, so this run searches forward
            // from the moment the trigger was built.
            host.get(JobSchedulerPeriodical.class).runTrigger(trigger);
        } finally {
            // Resumed in finally so that, even after a failure, the shared host's buffer is not
            // left paused for the other tests.
            processBuffer.resume();
        }
        // once the message path has written past the first window, the next run finds the line
        final JobTriggerDto next = triggers.get(trigger.id()).orElseThrow();
        // Where the first run ended, read back from the trigger that the run updated.
        final DateTime firstEnd = ((EventProcessorExecutionJob.Data) next.data().orElseThrow()).timerangeTo();
        // The current time is read again on each poll, so the wait ends only once the message path
        // has written up to a point past firstEnd.
        TestHost.await(() -> host.get(MessagePath.class).writtenBefore(DateTime.now(DateTimeZone.UTC)).isAfter(firstEnd));
        host.get(JobSchedulerPeriodical.class).runTrigger(next);
        // The one event in total comes from this second run, since the line was not indexed during
        // the first.
        assertEquals(1, storedEvents(definitionId).size());
    }
}
