/*
 * Renders a stored report to PDF by driving headless Chrome through a single ChromeDriver created
 * on first use. renderReport runs fixed steps in order. It checks the three executables and
 * refuses to run as root while the sandbox is enabled. It then opens the render URI, sets the
 * session cookie and loads the report page. Finally it polls until the page signals completion or
 * an error, and prints using page settings from the report's layout. Each step reaches the browser
 * through driver(), so all of them share one session, which close ends.
 */
package org.zennoren.plugins.report.render;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.core.UriBuilder;

import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportLayout;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.rest.chromedriver.ChromeDriverException;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.Tools;
import org.joda.time.format.ISODateTimeFormat;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.NoSuchSessionException;
import org.openqa.selenium.Pdf;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.logging.LogEntries;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.print.PageSize;
import org.openqa.selenium.print.PrintOptions;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.UnreachableBrowserException;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Wait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemoteBrowserService implements Closeable {
    private static final String SANDBOX_DESIGN_URL = "https://chromium.googlesource.com/chromium/src/+/master/docs/design/sandbox.md";
    private static final Logger LOG = LoggerFactory.getLogger(RemoteBrowserService.class);
    private final boolean disableSandbox;
    private final URI reportRenderUri;
    private final NotificationService notificationService;
    private final ReportService reportService;
    private final String chromedriverPath;
    private final String headlessShellPath;
    private final Path binPath;
    /**
     * Memoized, so the factory is called, and can fail, only on the first driver() call; every
     * later step and close reuse that driver.
     */
    private final Supplier<ChromeDriver> driverSupplier;
    /**
     * Number of seconds waitForRenderComplete keeps polling before it gives up.
     */
    private final int reportsRenderTimeout;

    @Inject
    public RemoteBrowserService(ReportPluginConfiguration pluginConfiguration, NotificationService notificationService, ReportService reportService, ChromeDriverFactory chromeDriverFactory, @Named("chromedriver_path") String chromedriverPath, @Named("headless_shell_path") String headlessShellPath, @Named("bin_dir") final Path binPath) {
        this.disableSandbox = pluginConfiguration.getDisableSandbox();
        this.reportsRenderTimeout = pluginConfiguration.getGenerationTimeout();
        this.reportRenderUri = pluginConfiguration.getRenderUri();
        this.notificationService = notificationService;
        this.reportService = reportService;
        this.chromedriverPath = chromedriverPath;
        this.headlessShellPath = headlessShellPath;
        this.binPath = binPath;
        this.driverSupplier = Suppliers.memoize(chromeDriverFactory::create);
    }

    /**
     * Falls back first to an empty layout and then to the default orientation and page size, so a
     * report without layout settings still prints. Only LANDSCAPE maps to landscape; every other
     * orientation prints as portrait.
     */
    private PrintOptions fromReportConfiguration(ReportConfiguration reportConfiguration) {
        PrintOptions printOptions = new PrintOptions();

        final ReportLayout layout = Optional.ofNullable(reportConfiguration.layout()).orElse(ReportLayout.empty());
        final ReportLayout.Orientation orientation = layout.orientation().orElse(ReportLayout.DEFAULT_ORIENTATION);
        printOptions.setOrientation(orientation.equals(ReportLayout.Orientation.LANDSCAPE) ? PrintOptions.Orientation.LANDSCAPE : PrintOptions.Orientation.PORTRAIT);

        final ReportLayout.PageSize pageSize = layout.pageSize().orElse(ReportLayout.DEFAULT_PAGESIZE);
        // Height is passed before width, matching the parameter order of the Selenium PageSize
        // constructor.
        printOptions.setPageSize(new PageSize(pageSize.getHeight(), pageSize.getWidth()));

        return printOptions;
    }

    /**
     * Checks the wrapper script in the bin dir and both configured binaries. For each file a
     * missing file is reported instead of a non-executable one, and a single exception lists every
     * problem found. For example, an absent chromedriver plus a wrapper without the execute bit
     * produces two messages.
     */
    private void checkBinaries() throws ReportingBinariesErrorConditionException {
        final Collection<File> binaries = ImmutableList.of(
                binPath.toAbsolutePath().resolve(LoggingChromeDriverServiceProvider.CHROMEDRIVER_WRAPPER).toFile(),
                new File(chromedriverPath),
                new File(headlessShellPath));

        final List<String> errors = binaries.stream().map(file -> {
            if (!file.exists()) {
                return "Needed executable " + file + " does not exist.";
            }
            if (!file.canExecute()) {
                return "Needed executable " + file + " is not executable.";
            }
            // null marks a file that passed; the filter drops it so only the failures remain.
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());

        if (!errors.isEmpty()) {
            throw new ReportingBinariesErrorConditionException(errors);
        }
    }

    /**
     * Any step that throws skips the remaining ones. The binaries are checked before a driver
     * exists, the cookie is set before the report page loads, and the report configuration is
     * loaded only after rendering has finished.
     */
    byte[] renderReport(final RenderReportRequest request, final WebSession session) throws IOException, ChromeDriverException, ReportingBinariesErrorConditionException {
        checkBinaries();
        connectDriver();
        initializeSession(session);
        visit(constructUrl(request));
        waitForRenderComplete();
        final ReportConfiguration reportConfiguration = reportService.load(request.reportId());
        final PrintOptions printOptions = fromReportConfiguration(reportConfiguration);
        return getPdf(printOptions);
    }

    /**
     * Builds a relative path /reports/<id>/render. With a time range it appends
     * rangetype=absolute, plus from and to in ISODateTimeFormat.dateTime form, which includes
     * milliseconds and the zone offset. Without a range only the path is returned.
     */
    private String constructUrl(RenderReportRequest request) {
        final UriBuilder uriBuilder = UriBuilder.fromUri("/reports/" + request.reportId() + "/render");
        request.timeRange().ifPresent(timeRange -> {
            uriBuilder.queryParam("rangetype", "absolute");
            uriBuilder.queryParam("from", timeRange.getFrom().toString(ISODateTimeFormat.dateTime()));
            uriBuilder.queryParam("to", timeRange.getTo().toString(ISODateTimeFormat.dateTime()));
        });
        return uriBuilder.toString();
    }

    /**
     * Each call returns the same memoized driver; the first call starts chromedriver if it is not
     * running and opens the browser session.
     */
    private ChromeDriver driver() {
        return this.driverSupplier.get();
    }

    /**
     * When the JVM user is root and the sandbox is not disabled, this logs the reason, publishes a
     * notification through publishIfFirst and throws before any driver is created.
     */
    private void connectDriver() throws IOException {
        // Running chromedriver as root is explicitly disabled by default
        // https://chromium.googlesource.com/chromium/src/+/master/docs/design/sandbox.md
        if (System.getProperty("user.name").equals("root") && !disableSandbox) {
            final String title = "Unable to start reporting engine";
            final String description = "For security reasons report generation shouldn't run as root user. Use the server " +
                    "option \"report_disable_sandbox = true\" to allow it anyway. More information about the sandbox " +
                    "design: " + SANDBOX_DESIGN_URL;

            LOG.error(description);
            sendSystemNotification(title, description);

            throw new IOException("Unable to create sandbox as root user.");
        }

        // This is the first driver() call in renderReport, so the driver is created here and any
        // startup error is thrown from this line.
        LOG.debug("Current Chromedriver session: " + driver().getSessionId());
        LOG.debug("Chromedriver backend URL: " + ((HttpCommandExecutor) driver().getCommandExecutor()).getAddressOfRemoteServer());
    }

    @Override
    public void close() {
        try {
            // A session that no longer exists or an unreachable browser is only logged, so those
            // two failures don't escape close.
            driver().close();
        } catch (NoSuchSessionException | UnreachableBrowserException e) {
            LOG.error("Failed to shutdown report render engine, process unavailable.");
        }
    }

    /**
     * Collects the browser console log as strings for error reports. Any failure yields an empty
     * Optional instead of an exception, so the method can be called while another error is already
     * being handled.
     */
    private Optional<List<String>> browserLogs() {
        try {
            final LogEntries logs = driver().manage().logs().get("browser");

            return Optional.of(logs.getAll().stream()
                    .map(LogEntry::toString)
                    .collect(Collectors.toList()));
        } catch (Exception e) {
            LOG.error("Unable to retrieve browser logs: ", e);
            return Optional.empty();
        }
    }

    /**
     * WebDriver only accepts a cookie for the page currently loaded, so the render URI is opened
     * before the session cookie is added; visit then loads the report with that cookie.
     */
    private void initializeSession(final WebSession session) {
        driver().get(reportRenderUri.toString());
        driver().manage().addCookie(createCookie(session));
    }

    /**
     * The cookie named authentication carries the web session id. It is HTTP-only, and it is
     * secure only when the render URI scheme is https, compared ignoring case.
     */
    private Cookie createCookie(final WebSession session) {
        return new Cookie.Builder("authentication", session.getSession().getId().toString())
                .isHttpOnly(true)
                .isSecure(reportRenderUri.getScheme().equalsIgnoreCase("https"))
                .build();
    }

    private void visit(final String url) throws MalformedURLException {
        // Resolve the relative URL against the render URI so its scheme, host and port are respected
        driver().get(new URL(reportRenderUri.toURL(), url).toString());
    }

    /**
     * Polls once a second for up to reportsRenderTimeout seconds. An element with id render-error
     * stops the wait at once, with its text thrown as a FrontendException. An element with id
     * render-complete ends the wait successfully. With a 60-second timeout and neither element
     * present, a ChromeDriverException follows after about 60 polls.
     */
    private void waitForRenderComplete() throws ChromeDriverException {
        Wait<WebDriver> wait = new FluentWait<WebDriver>(driver())
                .withTimeout(Duration.ofSeconds(reportsRenderTimeout))
                .pollingEvery(Duration.ofSeconds(1))
                .withMessage("Waiting for report to render failed");

        try {
            wait.until(driver -> {
                // A React error boundary could trigger in the UI, we pass any error messages into Java-land.
                driver.findElements(By.id("render-error"))
                        .stream()
                        .findAny()
                        .map(WebElement::getText)
                        .ifPresent(err -> {
                            // Throw a runtime exception to abort the wait loop.
                            throw new FrontendException(err);
                        });

                // React UI has necessary virtual dom anchor for comletion
                return driver.findElements(By.id("render-complete")).size() > 0;
            });
        } catch (FrontendException e) {
            // The code above throws a {@link FrontendException} when the render error marker is detected.
            // We want this exception to escape so the {@link FrontendException} can be served to callers.
            throw e;
        } catch (Exception e) {
            // In all other cases we throw a {@link ChromeDriverException} so the API doesn't surface implementation
            // details to callers.
            throw new ChromeDriverException("Render engine is unable to fully generate requested report, aborting.", browserLogs(), e);
        }
    }

    /**
     * Logs a warning on every print while the sandbox is disabled. The PDF content comes back as
     * base64 text and is decoded here to raw bytes.
     */
    private byte[] getPdf(final PrintOptions printOptions) {
        if (disableSandbox) {
            LOG.warn("Chrome sandboxing is currently disabled. Please validate your security settings!");
        }
        LOG.debug("printOptions: {}", printOptions);
        final Pdf print = driver().print(printOptions);

        return Base64.getDecoder().decode(print.getContent());
    }

    /**
     * Builds a generic notification of normal severity with title and description details, stamped
     * with the current UTC time, and hands it to publishIfFirst.
     */
    private void sendSystemNotification(String title, String description) {
        final Notification notification = notificationService.buildNow()
                .addTimestamp(Tools.nowUTC())
                .addSeverity(Notification.Severity.NORMAL)
                .addType(Notification.Type.GENERIC)
                .addDetail("title", title)
                .addDetail("description", description);

        notificationService.publishIfFirst(notification);
    }
}
