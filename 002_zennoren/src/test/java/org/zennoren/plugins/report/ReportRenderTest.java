/*
 * Renders real PDFs through a system chromium and chromedriver, and skips the class where
 * chromedriver is not installed. start builds a temporary bin directory with a start script and
 * two links whose names end in the host architecture, then starts a TestHost with that bin_dir,
 * the sandbox disabled, a 60 s generation timeout and mail going to a local GreenMail server. One
 * test calls the renderer directly and inspects the PDF bytes; the other sends a report over REST
 * and checks the mail, its attachment and the history entry.
 */
package org.zennoren.plugins.report;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.MigrationHelpers;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.api.ReportWidget;
import org.zennoren.plugins.report.history.ReportHistoryService;
import org.zennoren.plugins.report.history.ReportStatus;
import org.zennoren.plugins.report.render.LoggingChromeDriverService;
import org.zennoren.plugins.report.render.RenderReportRequest;
import org.zennoren.plugins.report.render.ReportRenderer;
import org.zennoren.plugins.report.rest.requests.ReportDelivery;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewService;
import org.zennoren.plugins.views.search.views.ViewStateDTO;
import org.zennoren.plugins.views.search.views.WidgetDTO;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Renders through Debian's chromium and chromedriver, linked into bin_dir under the names the renderer looks for. */
class ReportRenderTest {
    private static TestHost host;
    private static GreenMail smtp;
    private static String dashboardId;

    @BeforeAll
    static void start() throws Exception {
        // When chromedriver is missing the assumption aborts start and the tests are reported as
        // skipped; stop then finds smtp still null.
        assumeTrue(Files.isExecutable(Paths.get("/usr/bin/chromedriver")), "chromedriver not installed");
        final Path bin = Files.createTempDirectory("report-bin");
        // The architecture name becomes the suffix of both link names, giving chromedriver_ plus
        // arch and headless_shell_ plus arch.
        final String arch = new SystemArchProvider().get();
        // The start script only execs the binary named in the CHROMEDRIVER environment variable
        // with all arguments passed through; it is made executable on the next line.
        Files.writeString(bin.resolve("chromedriver_start.sh"), "#!/bin/sh\nexec \"$CHROMEDRIVER\" \"$@\"\n");
        bin.resolve("chromedriver_start.sh").toFile().setExecutable(true);
        Files.createSymbolicLink(bin.resolve("chromedriver_" + arch), Paths.get("/usr/bin/chromedriver"));
        Files.createSymbolicLink(bin.resolve("headless_shell_" + arch), Paths.get("/usr/bin/chromium"));
        final int port;
        // Port 0 lets the operating system pick a free port; the socket is closed again so
        // GreenMail can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        smtp.start();
        host = TestHost.start(Map.of("bin_dir", bin.toString(), "report_disable_sandbox", "true",
                "report_generation_timeout_seconds", "60", "transport_email_enabled", "true",
                "transport_email_hostname", "127.0.0.1", "transport_email_port", String.valueOf(port)), new ReportModule());
        dashboardId = host.get(ViewService.class).save(new ViewDTO(null, ViewDTO.Type.DASHBOARD, "Ops", "0", "admin",
                Map.of("q1", new ViewStateDTO(Set.of(new WidgetDTO("w1", "aggregation", List.of())),
                        Map.of("widget", Map.of("w1", "Errors per host")))))).id();
    }

    @AfterAll
    static void stop() {
        // smtp is null when the assumption stopped start early, so neither the mail server nor the
        // host exists then; otherwise the chromedriver service started by the renderer is stopped
        // as well.
        if (smtp != null) {
            smtp.stop();
            host.get(LoggingChromeDriverService.class).getChromeDriverService().stop();
        }
    }

    /**
     * Saves a report holding widget w1 of the shared dashboard, laid out A4 landscape, with the
     * delivery the caller gives.
     */
    private static ReportConfiguration report(String title, ReportDelivery delivery) {
        return host.get(ReportService.class).save(ReportConfiguration.builder().title(title).delivery(delivery)
                .widgets(List.of(ReportWidget.builder().dashboardId(dashboardId).dashboardWidgetId("w1").build()))
                .layout(ReportLayout.builder().pageSize(ReportLayout.PageSize.A4).orientation(ReportLayout.Orientation.LANDSCAPE).build())
                .build());
    }

    @Test
    void rendersTheReportPageToPdf() throws Exception {
        // An empty delivery: this test only renders and sends nothing.
        final ReportConfiguration report = report("Monthly uptime", ReportDelivery.builder().build());

        // fetchPdf returns a file, which is read in full.
        final byte[] pdf = Files.readAllBytes(host.get(ReportRenderer.class).fetchPdf(RenderReportRequest.forReport(report.id()).build()).toPath());
        // ISO-8859-1 maps every byte to one char, so the binary PDF survives as a string in which
        // ASCII markers can be searched.
        final String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // The report's render page, printed A4 landscape (842 x 595 pt).
        assertTrue(text.contains("/reports/" + report.id() + "/render"));
        assertTrue(text.contains("/MediaBox [0 0 841.9"));
        // The render's access token is gone afterwards.
        assertEquals(0, host.get(MongoConnection.class).getMongoDatabase().getCollection("access_tokens").countDocuments());
    }

    @Test
    void sendsThePdfToUsersAndAddresses() throws Exception {
        // A user with an email address, so a user receiver can be turned into a mail recipient.
        host.get(MigrationHelpers.class).ensureUser("jane", "secret", "Jane", "Doe", "jane@example.org", Set.of());
        final ReportConfiguration report = report("Weekly errors", ReportDelivery.builder().emailSubject("Errors this week")
                .userReceivers(List.of("jane")).emailReceivers(List.of("ops@example.org")).build());

        // 202 means the send is accepted and runs in the background; rendering and mailing can
        // take a while, hence the 90 s wait.
        assertEquals(202, host.request("POST", "/reports/" + report.id() + "/send", null).statusCode());
        assertTrue(smtp.waitForIncomingEmail(90_000, 1));
        final MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Errors this week", mail.getSubject());
        // Recipients merge the user's address with the plain address; compared as a set since
        // their order is not fixed by the test.
        assertEquals(Set.of("jane@example.org", "ops@example.org"), Set.copyOf(Arrays.stream(mail.getAllRecipients()).map(Object::toString).toList()));
        final MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Body part 1, the second part, is the PDF; its file name is the report title with the
        // space turned into an underscore.
        assertEquals("Weekly_errors.pdf", parts.getBodyPart(1).getFileName());
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).length() > 100);
        final ReportHistoryService history = host.get(ReportHistoryService.class);
        // The history item may be written after the mail arrives, so the count is polled up to 50
        // times every 100 ms, at most about 5 s.
        for (int i = 0; i < 50 && history.getHistoryItemsCount(report.id()) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(ReportStatus.SUCCESS, history.list(report.id(), 0, 1).get(0).status());
    }
}
