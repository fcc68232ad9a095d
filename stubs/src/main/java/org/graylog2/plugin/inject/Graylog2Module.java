// Stand-in for the host server's Guice module base with the registration helpers this project calls.
// Each helper adds to a Guice multibinder that the host start (org.graylog2.commands.Server) reads.
package org.graylog2.plugin.inject;

import com.google.common.util.concurrent.Service;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.ext.ExceptionMapper;

import org.graylog2.audit.PluginAuditEventTypes;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.plugin.security.PluginPermissions;

public abstract class Graylog2Module extends AbstractModule {
    /** The key under which this module's REST resources are served; set by the host start. */
    public static final ThreadLocal<String> PLUGIN_PACKAGE = ThreadLocal.withInitial(() -> "");

    protected MapBinder<String, Class<? extends PluginRestResource>> pluginRestResourceBinder() {
        return MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {},
                new TypeLiteral<Class<? extends PluginRestResource>>() {}).permitDuplicates();
    }

    protected void addRestResource(Class<? extends PluginRestResource> restResourceClass) {
        pluginRestResourceBinder().addBinding(PLUGIN_PACKAGE.get()).toInstance(restResourceClass);
    }

    protected Multibinder<Class<?>> jerseyAdditionalComponentsBinder() {
        return Multibinder.newSetBinder(binder(), new TypeLiteral<Class<?>>() {}, JerseyComponent.class);
    }

    protected void addJerseyDynamicFeature(Class<? extends DynamicFeature> featureClass) {
        jerseyAdditionalComponentsBinder().addBinding().toInstance(featureClass);
    }

    protected void addJerseyExceptionMapper(Class<? extends ExceptionMapper<?>> mapperClass) {
        jerseyAdditionalComponentsBinder().addBinding().toInstance(mapperClass);
    }

    protected Multibinder<Migration> migrationsBinder() {
        return Multibinder.newSetBinder(binder(), Migration.class);
    }

    protected void addMigration(Class<? extends Migration> migrationClass) {
        migrationsBinder().addBinding().to(migrationClass);
    }

    protected Multibinder<Periodical> periodicalBinder() {
        return Multibinder.newSetBinder(binder(), Periodical.class);
    }

    protected void addPeriodical(Class<? extends Periodical> periodicalClass) {
        periodicalBinder().addBinding().to(periodicalClass);
    }

    protected Multibinder<Service> serviceBinder() {
        return Multibinder.newSetBinder(binder(), Service.class);
    }

    protected void addInitializer(Class<? extends Service> initializerClass) {
        serviceBinder().addBinding().to(initializerClass);
    }

    protected Multibinder<PluginPermissions> permissionsBinder() {
        return Multibinder.newSetBinder(binder(), PluginPermissions.class);
    }

    protected void addPermissions(Class<? extends PluginPermissions> permissionsClass) {
        permissionsBinder().addBinding().to(permissionsClass);
    }

    protected Multibinder<PluginAuditEventTypes> auditEventTypesBinder() {
        return Multibinder.newSetBinder(binder(), PluginAuditEventTypes.class);
    }

    protected void addAuditEventTypes(Class<? extends PluginAuditEventTypes> auditEventTypesClass) {
        auditEventTypesBinder().addBinding().to(auditEventTypesClass);
    }

    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @com.google.inject.BindingAnnotation
    public @interface JerseyComponent {
    }
}
