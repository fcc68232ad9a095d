/*
 * Integration tests for the report module on a TestHost whose email transport points at a local
 * GreenMail SMTP server, so mails the module sends can be caught and read. A dashboard with one
 * widget w1 titled "Errors per host" is saved once at start and used by the REST test. Reports
 * saved through ReportService are expected to keep scheduler state in step: one job definition
 * found by its report_id config field, and one cron trigger per delivery schedule. Other tests
 * cover the frequency-to-cron mapping, JSON defaults, the retry when a render is already running,
 * the startup migrations, and a triggered run whose failure is mailed and kept in the history.
 */
package org.zennoren.plugins.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.contentpack.entities.ReportEntity;
import org.zennoren.plugins.report.history.ReportHistoryService;
import org.zennoren.plugins.report.history.ReportStatus;
import org.zennoren.plugins.report.migrations.V20220516111728_MigrateReportScheduling;
import org.zennoren.plugins.report.migrations.V20220726114700_ReportsGenericScheduler;
import org.zennoren.plugins.report.rest.requests.DeliveryConfiguration;
import org.zennoren.plugins.report.rest.requests.FrequencyTypes;
import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.report.rest.requests.ReportFrequencyConfiguration;
import org.graylog2.system.jobs.SystemJobManager;
import org.zennoren.plugins.report.scheduler.ReportExecutionJob;
import org.zennoren.plugins.report.scheduler.ReportRenderJob;
import org.zennoren.plugins.report.scheduler.ReportRenderJobConfiguration;
import org.zennoren.plugins.report.scheduler.ReportRenderSystemJob;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;
import org.zennoren.plugins.views.search.views.ViewStateDTO;
import org.zennoren.plugins.views.search.views.WidgetDTO;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobTriggerUpdate;
import org.zennoren.scheduler.JobSchedulerPeriodical;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.schedule.CronJobSchedule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReportModuleTest {
    private static TestHost host;
    private static GreenMail smtp;
    /**
     * Id of the dashboard saved in start; the REST request body refers to it.
     */
    private static String dashboardId;

    @BeforeAll
    static void start() throws Exception {
        final int port;
        // Port 0 lets the operating system pick a free port; the socket is closed at once so
        // GreenMail can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        smtp.start();
        // Email transport on, with host and port set to the GreenMail server, so mail sent by the
        // module lands in smtp.
        host = TestHost.start(Map.of("transport_email_enabled", "true", "transport_email_hostname", "127.0.0.1",
                "transport_email_port", String.valueOf(port)), new ReportModule());
        // Dashboard whose state q1 holds widget w1 of type aggregation; the "widget" title map
        // names it "Errors per host", the title the widget endpoints are expected to return.
        dashboardId = host.get(ViewService.class).save(new ViewDTO(null, ViewDTO.Type.DASHBOARD, "Ops", "0", "admin",
                Map.of("q1", new ViewStateDTO(Set.of(new WidgetDTO("w1", "aggregation", List.of())),
                        Map.of("widget", Map.of("w1", "Errors per host")))))).id();
    }

    @AfterAll
    static void stop() {
        smtp.stop();
    }

    /**
     * Builds an unsaved report with the given active flag and schedules and one email receiver;
     * saving it active with at least one schedule is what creates the job definition and triggers.
     */
    private static ReportConfiguration report(String title, boolean active, DeliveryConfiguration... schedules) {
        return ReportConfiguration.builder().title(title).delivery(ReportDelivery.builder().active(active)
                .deliveryConfiguration(List.of(schedules)).emailReceivers(List.of("ops@example.org")).build()).build();
    }

    /**
     * Daily schedule at an HH:mm time with overrideWidgetsTimerange set to true.
     */
    private static DeliveryConfiguration daily(String time) {
        return DeliveryConfiguration.create(FrequencyTypes.DAILY,
                ReportFrequencyConfiguration.builder().time(time).overrideWidgetsTimerange(true).build());
    }

    @Test
    void reportsOverRest() throws Exception {
        final ObjectMapper mapper = host.get(ObjectMapper.class);
        // The body selects widget w1 of the saved dashboard and places it at column 1, row 1; the
        // position refers to the widget by its dashboard widget id.
        final String body = "{\"title\":\"Weekly ops\",\"widgets\":[{\"dashboardId\":\"" + dashboardId + "\",\"widgetId\":\"w1\"}],"
                + "\"positions\":[{\"dashboard_widget_id\":\"w1\",\"col\":1,\"row\":1}]}";
        final HttpResponse<String> created = host.request("POST", "/reports", body);
        // The response body is passed as the assertion message, so a refused create shows the
        // server's reason.
        assertEquals(201, created.statusCode(), created.body());
        final String id = mapper.readTree(created.body()).get("id").asText();

        // query=weekly is expected to find the title "Weekly ops" regardless of case.
        final JsonNode page = mapper.readTree(host.request("GET", "/reports?query=weekly", null).body());
        assertEquals(id, page.get("reports").get(0).get("id").asText());
        final JsonNode widgets = mapper.readTree(host.request("GET", "/reports/" + id + "/widgets", null).body());
        // The widget title comes from the dashboard's widget title map, both for this report's
        // widgets and in the listing of all widgets below.
        assertEquals("Errors per host", widgets.get(0).get("widget_title").asText());
        assertEquals("Errors per host", mapper.readTree(host.request("GET", "/reports/widgets", null).body()).get(0).get("widget_title").asText());

        // The same body with a new title is a valid update; the GET after it reads the new title
        // back.
        assertEquals(200, host.request("PUT", "/reports/" + id, body.replace("Weekly ops", "Daily ops")).statusCode());
        assertEquals("Daily ops", mapper.readTree(host.request("GET", "/reports/" + id, null).body()).get("title").asText());
        // A widget that is not on the dashboard is refused.
        assertEquals(400, host.request("PUT", "/reports/" + id, body.replace("\"w1\"}", "\"w9\"}")).statusCode());

        // After the delete answers 204, a GET for the same id answers 404.
        assertEquals(204, host.request("DELETE", "/reports/" + id, null).statusCode());
        assertEquals(404, host.request("GET", "/reports/" + id, null).statusCode());
    }

    @Test
    void savingSynchronizesTheScheduler() {
        final ReportService reports = host.get(ReportService.class);
        final DBJobDefinitionService definitions = host.get(DBJobDefinitionService.class);
        final DBJobTriggerService triggers = host.get(DBJobTriggerService.class);
        // Two daily schedules, 06:30 and 18:00, on an active report.
        final ReportConfiguration report = reports.save(report("Sync", true, daily("06:30"), daily("18:00")));

        // One job definition per report, found by the report_id field of its configuration.
        final JobDefinitionDto definition = definitions.getByConfigField("report_id", report.id()).orElseThrow();
        // One trigger per schedule: 06:30 becomes "0 30 6 ? * *" (second, minute, hour, any day of
        // month, every month, every weekday) and 18:00 becomes "0 0 18 ? * *"; they are compared
        // as a set so trigger order does not matter.
        assertEquals(Set.of("0 30 6 ? * *", "0 0 18 ? * *"), triggers.getAllForJob(definition.id()).stream()
                .map(t -> ((CronJobSchedule) t.schedule()).cronExpression()).collect(java.util.stream.Collectors.toSet()));

        // One schedule dropped: only its trigger goes.
        reports.save(report.toBuilder().delivery(report.delivery().toBuilder().deliveryConfiguration(List.of(daily("06:30"))).build()).build());
        // Only the count is checked, not which of the two triggers remained.
        assertEquals(1, triggers.getAllForJob(definition.id()).size());

        // Deactivating removes the definition and all of its triggers; the triggers are looked up
        // with the definition id captured earlier, since the definition can no longer be found.
        reports.save(report.toBuilder().delivery(report.delivery().toBuilder().active(false).build()).build());
        assertTrue(definitions.getByConfigField("report_id", report.id()).isEmpty());
        assertTrue(triggers.getAllForJob(definition.id()).isEmpty());

        // Saving the original active report creates the scheduling again, so the delete that
        // follows is what has to remove it.
        reports.save(report);
        reports.delete(report.id());
        assertTrue(definitions.getByConfigField("report_id", report.id()).isEmpty());
    }

    @Test
    void frequenciesBecomeQuartzCronExpressions() {
        // One configuration carries every field; each frequency is expected to use only the fields
        // it needs.
        final ReportFrequencyConfiguration at = ReportFrequencyConfiguration.builder().time("08:15").dayOfWeek("friday")
                .dayOfMonth("28").overrideWidgetsTimerange(false).build();
        // HOURLY ignores the time and fires at minute 0 of every hour.
        assertEquals("0 0 * ? * *", FrequencyTypes.HOURLY.toCron(at).asString());
        assertEquals("0 15 8 ? * *", FrequencyTypes.DAILY.toCron(at).asString());
        // WEEKLY turns friday into weekday 6, since Quartz counts Sunday as 1, and leaves the day
        // of month as "?".
        assertEquals("0 15 8 ? * 6", FrequencyTypes.WEEKLY.toCron(at).asString());
        // MONTHLY uses day 28 and puts "?" in the weekday field; Quartz accepts only one of the
        // two day fields set and the other "?".
        assertEquals("0 15 8 28 * ?", FrequencyTypes.MONTHLY.toCron(at).asString());
    }

    /** Stored schedules from before the override flag existed keep the widgets' own time ranges. */
    @Test
    void aScheduleWithoutTheOverrideFlagDoesNotOverride() throws Exception {
        assertFalse(host.get(ObjectMapper.class).readValue("{\"time\":\"05:00\"}", ReportFrequencyConfiguration.class).overrideWidgetsTimerange());
    }

    @Test
    void aContentPackReportWithoutDeliveryIsRead() throws Exception {
        // A typed value with @type string and @value "x", used for title, subtitle and
        // description; the entity has no delivery field at all, and delivery is expected to read
        // as null.
        final String text = "{\"@type\":\"string\",\"@value\":\"x\"}";
        assertNull(host.get(ObjectMapper.class).readValue("{\"title\":" + text + ",\"subtitle\":" + text + ",\"logo\":\"\",\"description\":"
                + text + ",\"widgets\":[],\"positions\":[]}", ReportEntity.class).delivery());
    }

    /** While a report is being generated, another run is refused by the system job manager and retried in 60 s. */
    @Test
    void busyRendererMakesTheJobRetryInAMinute() throws Exception {
        // An active report with a daily schedule, so a definition and a trigger exist to run.
        final ReportConfiguration report = host.get(ReportService.class).save(report("Busy", true, daily("09:00")));
        final JobDefinitionDto definition = host.get(DBJobDefinitionService.class).getByConfigField("report_id", report.id()).orElseThrow();
        final JobTriggerDto trigger = host.get(DBJobTriggerService.class).getAllForJob(definition.id()).get(0);
        // The latch holds the fake render inside its ReportService call until the finally block
        // below, keeping the system job manager busy.
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Dynamic proxy in place of ReportService: any method call waits on the latch and then
        // throws, so the render job using it stays running until released.
        final ReportService blocking = (ReportService) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReportService.class}, (proxy, method, args) -> {
                    release.await();
                    throw new IllegalStateException("released");
                });
        // The render job gets the blocking service and null for its other collaborators, and is
        // submitted straight to the system job manager.
        host.get(SystemJobManager.class).submit(new ReportRenderSystemJob(new ReportRenderJob(
                new ReportRenderJobConfiguration(report.id(), List.of(), List.of(), null), blocking, null, null, null)));
        try {
            // The execution job is run with a context whose cancel check always answers false and
            // whose progress callback does nothing.
            final JobTriggerUpdate update = host.get(ReportExecutionJob.Factory.class).create(definition)
                    .execute(new JobExecutionContext(trigger, definition, () -> false, progress -> { }));
            // Seconds until the next run; the 55 to 60 window allows for time passing before this
            // line: a retry set 60 000 ms ahead and read 1 200 ms later gives (60 000 − 1 200) / 1
            // 000 = 58.
            final long inSeconds = (update.nextTime().orElseThrow().getMillis() - System.currentTimeMillis()) / 1000;
            assertTrue(inSeconds > 55 && inSeconds <= 60, "retry in " + inSeconds + " s");
        } finally {
            // Runs even when an assertion fails, so the blocked render ends: the proxy throws and
            // the system job manager is free again for the other tests.
            release.countDown();
        }
    }

    /** At start the report user and roles are made; a legacy report's scheduling moves under delivery and gets its trigger. */
    @Test
    void migrations() {
        // Works on the raw database collections rather than through services.
        final MongoDatabase db = host.get(MongoConnection.class).getMongoDatabase();
        // The user and role checked here are expected to exist from the migrations run at host
        // start; the role's permissions must include view:read.
        assertEquals("report@system.example", db.getCollection("users").find(Filters.eq("username", "graylog-report")).first().getString("email"));
        assertTrue(db.getCollection("roles").find(Filters.eq("name", "Report System (Internal)")).first().getList("permissions", String.class).contains("view:read"));

        final ObjectId id = new ObjectId();
        // A report in the legacy shape: active flag, frequency as a plain string, its
        // configuration and the receivers all sit under scheduling instead of delivery.
        db.getCollection("reports").insertOne(new Document("_id", id).append("title", "Legacy").append("widgets", List.of())
                .append("positions", List.of()).append("scheduling", new Document("active", true).append("frequency", "daily")
                        .append("frequency_configuration", new Document("time", "05:00").append("override_widgets_timerange", false))
                        .append("user_receivers", List.of()).append("email_receivers", List.of())));
        // cluster_config is emptied before the two upgrades are run by hand, in order: first the
        // move of scheduling under delivery, then the step that creates the job and trigger.
        db.getCollection("cluster_config").deleteMany(new Document());
        host.get(V20220516111728_MigrateReportScheduling.class).upgrade();
        host.get(V20220726114700_ReportsGenericScheduler.class).upgrade();

        // After both migrations the daily frequency sits in the first delivery configuration, and
        // its 05:00 time is the trigger "0 0 5 ? * *".
        assertEquals(FrequencyTypes.DAILY, host.get(ReportService.class).load(id.toHexString()).delivery().deliveryConfiguration().get(0).frequency());
        final String definitionId = host.get(DBJobDefinitionService.class).getByConfigField("report_id", id.toHexString()).orElseThrow().id();
        assertEquals("0 0 5 ? * *", ((CronJobSchedule) host.get(DBJobTriggerService.class).getAllForJob(definitionId).get(0).schedule()).cronExpression());
    }

    /** The trigger runs the job, which submits the render job; without a browser it fails, is kept in the history, and the notice is mailed. */
    @Test
    void triggerRunsTheReportAndMailsTheFailureNotice() throws Exception {
        final ReportConfiguration report = host.get(ReportService.class).save(report("Triggered", true, daily("07:00")));
        final DBJobTriggerService triggers = host.get(DBJobTriggerService.class);
        final String definitionId = host.get(DBJobDefinitionService.class).getByConfigField("report_id", report.id()).orElseThrow().id();
        final JobTriggerDto trigger = triggers.getAllForJob(definitionId).get(0);
        // The trigger created for a report runs the report execution job type.
        assertEquals(ReportExecutionJob.TYPE_NAME, trigger.jobDefinitionType());

        // A copy of the trigger with nextTime set to now is run at once; afterwards the stored
        // trigger is expected to be RUNNABLE again with a next time in the future.
        host.get(JobSchedulerPeriodical.class).runTrigger(trigger.toBuilder().nextTime(DateTime.now(DateTimeZone.UTC)).build());
        final JobTriggerDto after = triggers.get(trigger.id()).orElseThrow();
        assertEquals(JobTriggerStatus.RUNNABLE, after.status());
        assertTrue(after.nextTime().isAfterNow());

        // The render runs after the trigger returns and fails on this host, so the test waits up
        // to 20 s for the failure notice.
        assertTrue(smtp.waitForIncomingEmail(20_000, 1));
        final MimeMessage notice = smtp.getReceivedMessages()[0];
        assertEquals("Report generation failed: Triggered", notice.getSubject());
        assertEquals("ops@example.org", notice.getAllRecipients()[0].toString());
        // The newest history item (offset 0, limit 1) records the failed run.
        assertEquals(ReportStatus.FAILURE, host.get(ReportHistoryService.class).list(report.id(), 0, 1).get(0).status());
    }
}
