/*
 * Turns a render request into a PDF file on disk. Each render logs in a fresh web session for the
 * configured report user, backed by a new access token. A RemoteBrowserService from the provider
 * renders the report and is then closed, and the token is destroyed whatever the outcome. The
 * resulting bytes are written to a temporary file under <data_dir>/reports.
 */
package org.zennoren.plugins.report.render;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.shiro.subject.Subject;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.rest.chromedriver.ChromeDriverException;
import org.graylog2.security.AccessTokenService;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.UnreachableBrowserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ReportRenderer {
    private static final Logger LOG = LoggerFactory.getLogger(ReportRenderer.class);

    private final Provider<RemoteBrowserService> remoteBrowserServiceProvider;
    private final AccessTokenService accessTokenService;
    private final Path cacheDir;
    private final String reportUser;

    @Inject
    public ReportRenderer(Provider<RemoteBrowserService> remoteBrowserServiceProvider,
                          AccessTokenService accessTokenService,
                          ReportPluginConfiguration pluginConfiguration,
                          @Named("data_dir") final Path dataDir) {
        this.cacheDir = dataDir.resolve("reports");
        this.reportUser = pluginConfiguration.getUser();
        this.remoteBrowserServiceProvider = remoteBrowserServiceProvider;
        this.accessTokenService = accessTokenService;
    }

    /**
     * Copies the message with every occurrence of the session id replaced by asterisks and keeps
     * the original cause, so the rethrown exception's message doesn't show the id.
     */
    private WebDriverException createFilteredWebDriverException(WebDriverException webDriverException, WebSession session) {
        final String sessionId = session.getSession().getId().toString();
        final String filteredMessage = webDriverException.getMessage().replace(sessionId, "**********");
        return new WebDriverException(filteredMessage, webDriverException.getCause());
    }

    private byte[] renderReport(final RenderReportRequest request) throws ChromeDriverException {
        final WebSession session = newWebSession();

        // try-with-resources closes the browser service before the catch blocks and finally run.
        // finally destroys the token after success and after every failure.
        try (RemoteBrowserService remoteBrowserService = remoteBrowserServiceProvider.get()) {
            return remoteBrowserService.renderReport(request, session);
        } catch (IOException | UnreachableBrowserException e) {
            LOG.error("Unable to render report: ", e);
            throw new RuntimeException("Unable to render report", e);
        } catch (WebDriverException e) {
            throw createFilteredWebDriverException(e, session);
        } finally {
            accessTokenService.destroy(session.getAccessToken());
        }
    }

    /**
     * Renders before touching the disk. mkdirs returns false when the directory already exists, so
     * the info line is logged only when it is actually created. Each call writes a new
     * report-*.pdf file, marked for deletion when the JVM exits.
     */
    public File fetchPdf(final RenderReportRequest request) throws ChromeDriverException {
        final File reportDir = cacheDir.toFile();
        final byte[] pdf = renderReport(request);

        if (reportDir.mkdirs()) {
            LOG.info("Creating directory: {}", reportDir.getAbsolutePath());
        }

        try {
            File reportPdf = File.createTempFile("report-", ".pdf", reportDir);
            reportPdf.deleteOnExit();

            try (FileOutputStream pdfOutputStream = new FileOutputStream(reportPdf)) {
                pdfOutputStream.write(pdf);
            }

            return reportPdf;
        } catch (IOException e) {
            LOG.error("Failed to save report PDF: ", e);
            throw new RuntimeException("Failed to save report PDF", e);
        }
    }

    private WebSession newWebSession() {
        final WebSession webSession = new WebSession(reportUser,
                accessTokenService.create(reportUser, "report-generation-" + UUID.randomUUID()),
                new Subject.Builder().host("127.0.0.1").buildSubject());

        webSession.login();
        return webSession;
    }
}
