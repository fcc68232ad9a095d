/*
 * Wires the investigations feature into the plugin through Guice when configure runs. It registers
 * the permission and audit event type classes, four REST resources, an assisted-inject factory for
 * the email sender task, and one singleton service added to the service set. Two OptionalBinder
 * bindings supply implementations for PermittedStreams and InvestigationsAdapter, the latter
 * produced by a provider class. Four migrations and one notification type are registered as well;
 * the notification type comes with its config, handler, handler factory and content-pack entity
 * classes.
 */
package org.zennoren.plugins.securityapp.investigations;

import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.OptionalBinder;

import org.zennoren.plugins.migrations.V20230119151200_CreateInvestigationStatuses;
import org.zennoren.plugins.migrations.V20230124151200_CreateInvestigationPriorities;
import org.zennoren.plugins.securityapp.investigations.audit.InvestigationAuditEventTypes;
import org.zennoren.plugins.securityapp.investigations.index.InvestigationPermittedStreams;
import org.zennoren.plugins.securityapp.investigations.index.InvestigationsAdapter;
import org.zennoren.plugins.securityapp.investigations.index.InvestigationsAdapterProvider;
import org.zennoren.plugins.securityapp.investigations.notification.CreateInvestigationNotification;
import org.zennoren.plugins.securityapp.investigations.notification.CreateInvestigationNotificationConfig;
import org.zennoren.plugins.securityapp.investigations.notification.CreateInvestigationNotificationConfigEntity;
import org.zennoren.plugins.securityapp.investigations.notification.InvestigationNotificationService;
import org.zennoren.plugins.securityapp.investigations.notification.InvestigationsEmailSenderTask;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationConfigResource;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationPermissions;
import org.zennoren.plugins.securityapp.investigations.rest.InvestigationResource;
import org.zennoren.plugins.securityapp.investigations.rest.PriorityResource;
import org.zennoren.plugins.securityapp.investigations.rest.StatusResource;
import org.zennoren.plugins.securityapp.migrations.V20230131153000_AddInvestigationsIndexSetsAndStreams;
import org.zennoren.plugins.securityapp.migrations.V20230605205600_ConsolidateInvestigationNotes;
import org.zennoren.plugins.views.search.rest.PermittedStreams;
import org.graylog2.plugin.PluginModule;

public class InvestigationsModule extends PluginModule {
    @Override
    protected void configure() {
        addPermissions(InvestigationPermissions.class);
        addAuditEventTypes(InvestigationAuditEventTypes.class);

        addRestResource(InvestigationResource.class);
        addRestResource(InvestigationConfigResource.class);
        addRestResource(StatusResource.class);
        addRestResource(PriorityResource.class);

        // FactoryModuleBuilder generates an implementation of the Factory interface when the
        // injector is built, so callers get email sender tasks that combine injected dependencies
        // with the arguments passed to the factory method.
        install(new FactoryModuleBuilder().build(InvestigationsEmailSenderTask.Factory.class));

        // Adding to the service multibinder puts this class into the injected set of services, and
        // Scopes.SINGLETON makes every injection point share one instance.
        serviceBinder().addBinding().to(InvestigationNotificationService.class).in(Scopes.SINGLETON);

        // setBinding on an OptionalBinder takes precedence over any default set elsewhere with
        // setDefault, so PermittedStreams resolves to InvestigationPermittedStreams while this
        // module is installed.
        final OptionalBinder<PermittedStreams> permittedStreamsBinder = OptionalBinder.newOptionalBinder(binder(), PermittedStreams.class);
        permittedStreamsBinder.setBinding().to(InvestigationPermittedStreams.class);

        // Injecting the adapter, or an Optional of it, yields whatever
        // InvestigationsAdapterProvider returns, so construction is done by the provider rather
        // than by a constructor binding.
        OptionalBinder.newOptionalBinder(binder(), InvestigationsAdapter.class)
                      .setBinding()
                      .toProvider(InvestigationsAdapterProvider.class);

        addMigration(V20230119151200_CreateInvestigationStatuses.class);
        addMigration(V20230124151200_CreateInvestigationPriorities.class);
        addMigration(V20230131153000_AddInvestigationsIndexSetsAndStreams.class);
        addMigration(V20230605205600_ConsolidateInvestigationNotes.class);
        // The same identifier is passed twice, once as the notification type name and once as the
        // config type name, alongside the config class, handler class, handler factory and
        // content-pack entity class.
        addNotificationType("create-investigation-notification-v1",
                            CreateInvestigationNotificationConfig.class,
                            CreateInvestigationNotification.class,
                            CreateInvestigationNotification.Factory.class,
                            "create-investigation-notification-v1",
                            CreateInvestigationNotificationConfigEntity.class);
    }
}
