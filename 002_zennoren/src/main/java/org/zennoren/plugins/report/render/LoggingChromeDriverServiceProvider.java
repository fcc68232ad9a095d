/*
 * Supplies one shared LoggingChromeDriverService, built only when it is first requested. The
 * constructor captures the wrapper script path, the configured render port and both binary paths.
 * The memoized supplier turns these into a chromedriver service that launches
 * chromedriver_start.sh with the real binary paths in its environment. The service's output is
 * captured in memory.
 */
package org.zennoren.plugins.report.render;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.openqa.selenium.chrome.ChromeDriverService;

/**
 * We need this provider here as other service providers shouldn't actually create a {@link LoggingChromeDriverService} instance!
 * Only if someone injects the object for the first time, it should be instantiated respecting the current configuration.
 */
@Singleton
class LoggingChromeDriverServiceProvider implements Provider<LoggingChromeDriverService> {
    /**
     * Package-visible so that RemoteBrowserService checks this same wrapper file for existence and
     * execute permission.
     */
    static final String CHROMEDRIVER_WRAPPER = "chromedriver_start.sh";

    private final Supplier<LoggingChromeDriverService> loggingChromeDriverServiceSupplier;

    @Inject
    LoggingChromeDriverServiceProvider(final ReportPluginConfiguration pluginConfiguration,
                                       @Named("chromedriver_path") String chromedriverPath,
                                       @Named("headless_shell_path") String headlessShellPath,
                                       @Named("bin_dir") final Path rawBinPath) {
        final Path binPath = rawBinPath.toAbsolutePath();
        final File wrapperExecutable = binPath.resolve(CHROMEDRIVER_WRAPPER).toFile();
        // Read once, here; a null value means no fixed port is configured.
        final Integer renderEnginePort = pluginConfiguration.getRenderEnginePort();

        // memoize postpones building until the first get and returns that instance afterwards, so
        // the service, its port and its output buffer are shared by every caller.
        this.loggingChromeDriverServiceSupplier = Suppliers.memoize(() -> {
            final ChromeDriverService.Builder builder = new ChromeDriverService.Builder()
                    .usingDriverExecutable(wrapperExecutable)
                    .withEnvironment(ImmutableMap.of("CHROMEDRIVER", chromedriverPath,
                            "HEADLESS_SHELL", headlessShellPath))
                    .withSilent(true);

            final ChromeDriverService chromeDriverService;
            // A configured port pins chromedriver to it; without one, a free port is picked when
            // the service is built.
            if (renderEnginePort != null) {
                chromeDriverService = builder.usingPort(renderEnginePort).build();
            } else {
                chromeDriverService = builder.usingAnyFreePort().build();
            }

            // Output goes to an in-memory buffer, which ChromeDriverFactory clears before each
            // start and reads for its debug log and startup errors.
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            chromeDriverService.sendOutputTo(outputStream);

            return new LoggingChromeDriverService(chromeDriverService, outputStream);
        });
    }

    @Override
    public LoggingChromeDriverService get() {
        return loggingChromeDriverServiceSupplier.get();
    }
}
