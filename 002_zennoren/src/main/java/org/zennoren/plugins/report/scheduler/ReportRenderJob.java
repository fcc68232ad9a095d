/*
 * run() loads the report named by the configuration and builds the recipient set once. It then
 * renders the PDF, mails it and records success. Any exception on that path is logged and recorded
 * as a failure entry, and then an error notice is tried for the same recipients. Instances come
 * from the assisted Factory, which supplies the per-run configuration while injection supplies the
 * four services. ReportRenderSystemJob wraps an instance so that it runs as a host system job.
 */
package org.zennoren.plugins.report.scheduler;

import com.google.inject.assistedinject.Assisted;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.plugin.database.users.User;
import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;
import org.graylog2.shared.users.UserService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.history.ReportHistoryService;
import org.zennoren.plugins.report.history.ReportStatus;
import org.zennoren.plugins.report.render.RenderReportRequest;
import org.zennoren.plugins.report.render.ReportRenderer;

/**
 * Renders a report to PDF and mails it to its receivers (users by their e-mail address, and
 * addresses); on failure the receivers get an error notice. Either way the history gets an entry.
 */
public class ReportRenderJob implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ReportRenderJob.class);

    public interface Factory {
        ReportRenderJob create(ReportRenderJobConfiguration configuration);
    }

    private final ReportRenderJobConfiguration configuration;
    private final ReportService reportService;
    private final ReportRenderer reportRenderer;
    private final ReportHistoryService historyService;
    private final UserService userService;

    @Inject
    public ReportRenderJob(@Assisted ReportRenderJobConfiguration configuration, ReportService reportService,
                           ReportRenderer reportRenderer, ReportHistoryService historyService, UserService userService) {
        this.configuration = configuration;
        this.reportService = reportService;
        this.reportRenderer = reportRenderer;
        this.historyService = historyService;
        this.userService = userService;
    }

    public ReportRenderJobConfiguration configuration() {
        return configuration;
    }

    @Override
    public void run() {
        // The report is loaded outside the try, so if loading throws, neither a history entry nor
        // a notice is written and the exception leaves run().
        final ReportConfiguration report = reportService.load(configuration.reportId());
        // Computed before the try so that the failure path can notify exactly the addresses the
        // report was meant for.
        final Set<String> recipients = recipients();
        try {
            final RenderReportRequest.Builder request = RenderReportRequest.forReport(report.id());
            // Only a configured range replaces the widgets' own ranges. It is fixed into an
            // AbsoluteRange from the bounds that getFrom() and getTo() return when the job runs.
            if (configuration.timeRange() != null) {
                request.timeRange(AbsoluteRange.create(configuration.timeRange().getFrom(), configuration.timeRange().getTo()));
            }
            final File pdf = reportRenderer.fetchPdf(request.build());
            reportService.sendEmails(report, recipients, pdf.getAbsolutePath());
            // The count is of distinct addresses. For example, receivers a@x and b@x plus a user
            // whose e-mail is a@x give "Report sent to 2 receivers".
            historyService.addHistoryEntry(report.id(), ReportStatus.SUCCESS, "Report sent to " + recipients.size() + " receivers");
        } catch (Exception e) {
            LOG.error("Report <{}> could not be generated or sent", report.id(), e);
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null to the history entry.
            historyService.addHistoryEntry(report.id(), ReportStatus.FAILURE, String.valueOf(e.getMessage()));
            // A failure to send the notice is only logged, so run() returns normally after
            // anything that fails inside the outer try.
            try {
                reportService.sendErrorNotificationEmails(report, recipients);
            } catch (Exception notice) {
                LOG.error("Error notice for report <{}> could not be sent", report.id(), notice);
            }
        }
    }

    private Set<String> recipients() {
        // The LinkedHashSet removes duplicates and keeps the order: explicit addresses first, then
        // user addresses in receiver order. User ids that load to null, and users without an
        // e-mail, are skipped without notice.
        final Set<String> recipients = new LinkedHashSet<>(configuration.emailReceivers());
        configuration.userReceivers().stream().map(userService::load).filter(Objects::nonNull)
                .map(User::getEmail).filter(Objects::nonNull).forEach(recipients::add);
        return recipients;
    }
}
