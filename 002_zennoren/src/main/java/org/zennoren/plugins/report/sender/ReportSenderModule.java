package org.zennoren.plugins.report.sender;

import com.google.inject.AbstractModule;

/**
 * Binds the e-mail delivery of reports.
 */
public class ReportSenderModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ReportEmailSender.class).asEagerSingleton();
    }
}
