/*
 * Builds one fixed set of headless Chrome options when constructed, using the plugin configuration
 * and the injected paths. create then opens ChromeDriver sessions against the single chromedriver
 * service held by LoggingChromeDriverService. If that service is not running, create clears its
 * captured output and starts it. Any startup or driver-creation failure is wrapped, together with
 * that output, in a StartupErrorException.
 */
package org.zennoren.plugins.report.render;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeDriverFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ChromeDriverFactory.class);

    private final ChromeOptions chromeOptions;
    private final LoggingChromeDriverService loggingChromeDriverService;

    @Inject
    public ChromeDriverFactory(final ReportPluginConfiguration pluginConfiguration,
                               @Named("data_dir") final Path dataDir,
                               @Named("headless_shell_path") final String headlessShellPath,
                               LoggingChromeDriverService loggingChromeDriverService) {
        this.loggingChromeDriverService = loggingChromeDriverService;

        // Browser profile data lives under <data_dir>/reports/headless, made absolute before it
        // goes onto the command line.
        final Path cacheDir = dataDir.resolve("reports").toAbsolutePath();
        final Path sessionDataPath = cacheDir.resolve("headless");

        final ChromeOptions chromeOptions = new ChromeOptions();

        // Only a non-empty headless shell path is set as the browser binary; with an empty path
        // the options carry no binary at all.
        if (!"".equals(headlessShellPath)) {
            chromeOptions.setBinary(headlessShellPath);
        }

        if (pluginConfiguration.acceptInsecureCerts()) {
            chromeOptions.setAcceptInsecureCerts(true);
        }

        // The sandbox is dropped only when the configuration asks for it; otherwise
        // RemoteBrowserService refuses to render as root.
        if (pluginConfiguration.getDisableSandbox()) {
            chromeOptions.addArguments("--no-sandbox");
        }

        // Every driver gets the same flags: headless, no GPU, no extensions, sync or background
        // traffic, browser logging to stderr at level 3, and the profile directory above.
        Stream.of("--headless",
            "--disable-gpu",
            "--disable-extensions",
            "--disable-notifications",
            "--disable-plugins-discovery",
            "--disable-sync",
            "--disable-translate",
            "--disable-background-networking",
            "--disable-default-apps",
            "--no-experiments",
            "--no-first-run",
            "--log-level=3",
            "--enable-logging=stderr",
            "--disable-dev-shm-usage", // Ensure /dev/shm isn't needed
            "--user-data-dir=" + sessionDataPath
        ).forEach(chromeOptions::addArguments);

        this.chromeOptions = chromeOptions;
    }

    public ChromeDriver create() {
        final ChromeDriverService chromeDriverService = loggingChromeDriverService.getChromeDriverService();
        try {
            // The service is started only while it is not running, so a service that has stopped
            // is started again on the next call. Clearing the buffer first means the debug line
            // and any error show only this start's output.
            if (!chromeDriverService.isRunning()) {
                loggingChromeDriverService.getLogFile().reset();
                chromeDriverService.start();
                LOG.debug("Done starting Chromedriver. Output: " + loggingChromeDriverService.getLogFile().toString(StandardCharsets.UTF_8));
            }

            return new ChromeDriver(chromeDriverService, chromeOptions);
        } catch (WebDriverException | IOException startupException) {
            final String logFile = loggingChromeDriverService.getLogFile().toString(StandardCharsets.UTF_8);
            throw new StartupErrorException(startupException, logFile);
        }
    }
}
