package org.zennoren.plugins.report.render;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import org.zennoren.plugins.report.SystemArchProvider;

/**
 * Binds what the renderer reads: the system architecture, the chromedriver and headless browser
 * paths in bin_dir, and the one shared chromedriver service.
 */
public class ReportRendererModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(String.class).annotatedWith(Names.named("system_arch")).toProvider(SystemArchProvider.class);
        bind(String.class).annotatedWith(Names.named("chromedriver_path")).toProvider(ChromedriverBinaryNameProvider.class);
        bind(String.class).annotatedWith(Names.named("headless_shell_path")).toProvider(HeadlessShellPathProvider.class);
        bind(LoggingChromeDriverService.class).toProvider(LoggingChromeDriverServiceProvider.class);
    }
}
