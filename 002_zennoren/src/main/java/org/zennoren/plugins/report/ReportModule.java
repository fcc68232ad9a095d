/*
 * Wires the reporting plugin into the host's Guice injector. It supplies the plugin's
 * configuration bean, pulls in the renderer and sender modules, and registers REST resources,
 * permissions, audit event types, migrations and a scheduler job. Service interfaces are bound to
 * concrete classes here, so code that injects ReportService or ReportSchedulingService receives
 * the scheduler-sync and handler implementations. The two render job factories are built by
 * assisted injection, so the render jobs can combine injected dependencies with per-call
 * arguments.
 */
package org.zennoren.plugins.report;

import com.google.common.collect.ImmutableSet;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;

import java.util.Set;

import org.zennoren.plugins.report.api.ReportSchedulerSyncService;
import org.zennoren.plugins.report.api.ReportSchedulingHandler;
import org.zennoren.plugins.report.api.ReportSchedulingService;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.audit.ReportAuditEventTypes;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.migrations.V20171012124000_AddReportUser;
import org.zennoren.plugins.report.migrations.V20191112121416_MakeReportUserViewsManager;
import org.zennoren.plugins.report.migrations.V20191202114208_MigrateReportsToViews.V20191202114208_MigrateReportsToViews;
import org.zennoren.plugins.report.migrations.V20220516111728_MigrateReportScheduling;
import org.zennoren.plugins.report.migrations.V20220628105900_FixInactiveSchedulingMigration;
import org.zennoren.plugins.report.migrations.V20220726114700_ReportsGenericScheduler;
import org.zennoren.plugins.report.migrations.V20230427082300_DisableTelemetryForReportingUser;
import org.zennoren.plugins.report.render.ReportRendererModule;
import org.zennoren.plugins.report.rest.AvailableWidgetsResource;
import org.zennoren.plugins.report.rest.ReportResource;
import org.zennoren.plugins.report.rest.ReportRestPermissions;
import org.zennoren.plugins.report.rest.WidgetResultResource;
import org.zennoren.plugins.report.scheduler.ReportExecutionJob;
import org.zennoren.plugins.report.scheduler.ReportRenderJob;
import org.zennoren.plugins.report.scheduler.ReportRenderSystemJob;
import org.zennoren.plugins.report.sender.ReportSenderModule;
import org.zennoren.scheduler.schedule.CronJobSchedule;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;

/**
 * Extend the {@link PluginModule abstract plugin module} to configure the plugin.
 */
public class ReportModule extends PluginModule {

    /**
     * Exposes the plugin's single configuration bean; the returned set is immutable, so callers
     * cannot add to it.
     */
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return ImmutableSet.of(new ReportPluginConfiguration());
    }

    /**
     * Add all configuration that is necessary for the plugin.
     * <p>
     * This can be one or multiple of the following:
     * <ul>
     * <li>REST resources</li>
     * <li>{@link Migration migrations}</li>
     * <li>Custom indexer {@link IndexSet index sets}</li>
     * <li>Extensions for several Graylog extension points like the {@link MessageInput}</li>
     * </ul>
     */
    @Override
    protected void configure() {
        // Installing the renderer and sender modules merges their bindings into this module, so
        // classes bound below can depend on them.
        install(new ReportRendererModule());
        install(new ReportSenderModule());

        // FactoryModuleBuilder supplies implementations of the two Factory interfaces at injection
        // time. Assisted parameters of each factory method are passed through, and every other
        // constructor dependency is injected.
        install(new FactoryModuleBuilder().build(ReportRenderSystemJob.Factory.class));
        install(new FactoryModuleBuilder().build(ReportRenderJob.Factory.class));

        addRestResource(ReportResource.class);
        addRestResource(AvailableWidgetsResource.class);
        addRestResource(WidgetResultResource.class);

        addPermissions(ReportRestPermissions.class);
        addAuditEventTypes(ReportAuditEventTypes.class);
        // These are linked bindings: injecting the interface on the left yields the class on the
        // right. Without them, injection points that ask for the interface cannot be resolved.
        bind(ReportService.class).to(ReportSchedulerSyncService.class);
        bind(ReportSchedulingService.class).to(ReportSchedulingHandler.class);

        // Multibinder lets several modules contribute to one injectable Set<Migration>; each
        // addBinding call below adds one element.
        final Multibinder<Migration> binder = Multibinder.newSetBinder(binder(), Migration.class);

        // Class names carry a timestamp prefix. A new migration needs its own addBinding line
        // here, and a class left off this list is never bound.
        binder.addBinding().to(V20171012124000_AddReportUser.class);
        binder.addBinding().to(V20191112121416_MakeReportUserViewsManager.class);
        binder.addBinding().to(V20191202114208_MigrateReportsToViews.class);
        binder.addBinding().to(V20220516111728_MigrateReportScheduling.class);
        binder.addBinding().to(V20220628105900_FixInactiveSchedulingMigration.class);
        binder.addBinding().to(V20220726114700_ReportsGenericScheduler.class);
        binder.addBinding().to(V20230427082300_DisableTelemetryForReportingUser.class);

        // Registers the report execution job under the type name report-execution-v1, together
        // with its factory, config and data classes.
        addSchedulerJob("report-execution-v1",
                ReportExecutionJob.class,
                ReportExecutionJob.Factory.class,
                ReportExecutionJob.Config.class,
                ReportExecutionJob.Data.class);

        addJobSchedulerSchedule("cron", CronJobSchedule.class);
    }
}
