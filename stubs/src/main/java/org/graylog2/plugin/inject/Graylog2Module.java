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

    /** The dynamic features of the REST server (classes, served like the other Jersey components). */
    protected Multibinder<Class<?>> jerseyDynamicFeatureBinder() {
        // Unlike the host server's module, which gives dynamic features their own multibinder of
        // DynamicFeature classes, this stub returns the shared Jersey component set, so features,
        // exception mappers and other components all land in one set.
        return jerseyAdditionalComponentsBinder();
    }

    /** Registers a lookup data adapter type: its assisted factory (keyed by type) and its config subtype. */
    protected void installLookupDataAdapter(String name,
                                            Class<? extends org.graylog2.plugin.lookup.LookupDataAdapter> adapterClass,
                                            Class<? extends org.graylog2.plugin.lookup.LookupDataAdapter.Factory2> factoryClass,
                                            Class<? extends org.graylog2.plugin.lookup.LookupDataAdapterConfiguration> configClass) {
        install(new com.google.inject.assistedinject.FactoryModuleBuilder()
                .implement(org.graylog2.plugin.lookup.LookupDataAdapter.class, adapterClass).build(factoryClass));
        MapBinder.newMapBinder(binder(), String.class, org.graylog2.plugin.lookup.LookupDataAdapter.Factory2.class)
                .addBinding(name).to(factoryClass);
        registerJacksonSubtype(configClass, name);
    }

    /** Replaces the message journal (the host's disk journal by default) with this reader, writer and acknowledger. */
    protected void bindMessageQueueImplementation(Class<? extends org.graylog2.shared.messageq.MessageQueueReader> readerClass,
                                                  Class<? extends org.graylog2.shared.messageq.MessageQueueWriter> writerClass,
                                                  Class<? extends org.graylog2.shared.messageq.MessageQueueAcknowledger> acknowledgerClass) {
        com.google.inject.multibindings.OptionalBinder.newOptionalBinder(binder(), org.graylog2.shared.messageq.MessageQueueReader.class)
                .setBinding().to(readerClass).in(com.google.inject.Scopes.SINGLETON);
        com.google.inject.multibindings.OptionalBinder.newOptionalBinder(binder(), org.graylog2.shared.messageq.MessageQueueWriter.class)
                .setBinding().to(writerClass).in(com.google.inject.Scopes.SINGLETON);
        com.google.inject.multibindings.OptionalBinder.newOptionalBinder(binder(), org.graylog2.shared.messageq.MessageQueueAcknowledger.class)
                .setBinding().to(acknowledgerClass).in(com.google.inject.Scopes.SINGLETON);
        bind(org.graylog2.shared.messageq.MessageQueueWriter.Metrics.class).toProvider(org.graylog2.shared.messageq.MessageQueueWriter.Metrics.Provider.class);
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

    protected Multibinder<org.graylog2.database.entities.EntityScope> entityScopeBinder() {
        return Multibinder.newSetBinder(binder(), org.graylog2.database.entities.EntityScope.class);
    }

    protected void addEntityScope(Class<? extends org.graylog2.database.entities.EntityScope> entityScopeClass) {
        entityScopeBinder().addBinding().to(entityScopeClass);
    }

    protected MapBinder<org.graylog2.contentpacks.model.ModelType, org.graylog2.contentpacks.facades.EntityFacade<?>> entityFacadeBinder() {
        return MapBinder.newMapBinder(binder(), new TypeLiteral<org.graylog2.contentpacks.model.ModelType>() {},
                new TypeLiteral<org.graylog2.contentpacks.facades.EntityFacade<?>>() {});
    }

    /** The host's content pack service creates entities of this type through the facade. */
    protected void addEntityFacade(org.graylog2.contentpacks.model.ModelType type,
                                   Class<? extends org.graylog2.contentpacks.facades.EntityFacade<?>> facadeClass) {
        entityFacadeBinder().addBinding(type).to(facadeClass);
    }

    protected MapBinder<String, org.graylog2.web.PluginUISettingsProvider> pluginUISettingsProviderBinder() {
        return MapBinder.newMapBinder(binder(), String.class, org.graylog2.web.PluginUISettingsProvider.class);
    }

    /** The settings the provider returns reach the web interface under this key. */
    protected void addPluginUISettingsProvider(String key, Class<? extends org.graylog2.web.PluginUISettingsProvider> providerClass) {
        pluginUISettingsProviderBinder().addBinding(key).to(providerClass);
    }

    protected Multibinder<com.fasterxml.jackson.databind.jsontype.NamedType> jacksonSubTypesBinder() {
        return Multibinder.newSetBinder(binder(), com.fasterxml.jackson.databind.jsontype.NamedType.class, JacksonSubTypes.class);
    }

    /** The host's ObjectMapper registers these, so polymorphic properties resolve the type name. */
    protected void registerJacksonSubtype(Class<?> klass, String name) {
        jacksonSubTypesBinder().addBinding().toInstance(new com.fasterxml.jackson.databind.jsontype.NamedType(klass, name));
    }

    protected void addRetentionStrategy(Class<? extends org.graylog2.indexer.retention.RetentionStrategy> strategyClass) {
        MapBinder.newMapBinder(binder(), String.class, org.graylog2.indexer.retention.RetentionStrategy.class)
                .addBinding(strategyClass.getCanonicalName()).to(strategyClass);
    }

    protected void addSchedulerCapabilities(Class<? extends org.zennoren.scheduler.capabilities.SchedulerCapabilities> capabilitiesClass) {
        Multibinder.newSetBinder(binder(), org.zennoren.scheduler.capabilities.SchedulerCapabilities.class).addBinding().to(capabilitiesClass);
    }

    protected void addJobResourceHandler(String jobType, Class<? extends org.zennoren.scheduler.rest.JobResourceHandler> handlerClass) {
        MapBinder.newMapBinder(binder(), String.class, org.zennoren.scheduler.rest.JobResourceHandler.class)
                .addBinding(jobType).to(handlerClass);
    }

    /** Registers a scheduler job type: its assisted factory (keyed by type) and its config and data subtypes. */
    protected void addSchedulerJob(String type,
                                   Class<? extends org.zennoren.scheduler.Job> jobClass,
                                   Class<? extends org.zennoren.scheduler.Job.Factory<?>> factoryClass,
                                   Class<? extends org.zennoren.scheduler.JobDefinitionConfig> configClass,
                                   Class<? extends org.zennoren.scheduler.JobTriggerData> dataClass) {
        // jobClass is ignored here, so the assisted factory builds whatever type its create method
        // declares; the host server's module also maps Job to jobClass when it builds the factory.
        install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<org.zennoren.scheduler.Job.Factory<?>>() {})
                .addBinding(type).to(factoryClass);
        registerJacksonSubtype(configClass, type);
        registerJacksonSubtype(dataClass, type);
    }

    /** Registers a scheduler schedule type by its type name (a Jackson subtype of JobSchedule). */
    protected void addJobSchedulerSchedule(String type, Class<? extends org.zennoren.scheduler.JobSchedule> scheduleClass) {
        registerJacksonSubtype(scheduleClass, type);
    }

    /** Exception mapper classes bound here are registered with Jersey (as addJerseyExceptionMapper). */
    protected Multibinder<Class<?>> jerseyExceptionMapperBinder() {
        // The host server keeps a separate multibinder typed to ExceptionMapper classes; this stub
        // hands back the same shared Jersey component set as jerseyDynamicFeatureBinder.
        return jerseyAdditionalComponentsBinder();
    }

    /** Registers a message processor and its descriptor. */
    protected void addMessageProcessor(Class<? extends org.graylog2.plugin.messageprocessors.MessageProcessor> processorClass,
                                       Class<? extends org.graylog2.plugin.messageprocessors.MessageProcessor.Descriptor> descriptorClass) {
        Multibinder.newSetBinder(binder(), org.graylog2.plugin.messageprocessors.MessageProcessor.class).addBinding().to(processorClass);
        Multibinder.newSetBinder(binder(), org.graylog2.plugin.messageprocessors.MessageProcessor.Descriptor.class).addBinding().to(descriptorClass);
    }

    /** Registers an authentication service backend type: its assisted factory (keyed by type) and its config subtype. */
    protected void addAuthServiceBackend(String name,
                                         Class<? extends org.zennoren.security.authservice.AuthServiceBackend> backendClass,
                                         Class<? extends org.zennoren.security.authservice.AuthServiceBackend.Factory<? extends org.zennoren.security.authservice.AuthServiceBackend>> factoryClass,
                                         Class<? extends org.zennoren.security.authservice.AuthServiceBackendConfig> configClass) {
        // backendClass is ignored here, so the factory builds the type its create method declares,
        // while the host server's module maps AuthServiceBackend to backendClass.
        install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {},
                        new TypeLiteral<org.zennoren.security.authservice.AuthServiceBackend.Factory<? extends org.zennoren.security.authservice.AuthServiceBackend>>() {})
                .addBinding(name).to(factoryClass);
        registerJacksonSubtype(configClass, name);
    }

    /** The nested interface marked @FactoryClass of an input, transport or codec class. */
    @SuppressWarnings("unchecked")
    private static <F> Class<F> factoryClassOf(Class<?> klass) {
        for (Class<?> nested : klass.getDeclaredClasses()) {
            if (nested.isAnnotationPresent(org.graylog2.plugin.inputs.annotations.FactoryClass.class)) {
                return (Class<F>) nested;
            }
        }
        throw new IllegalArgumentException(klass + " has no @FactoryClass interface");
    }

    /** Registers an input type (keyed by class name) with its assisted factory. */
    protected <T extends org.graylog2.plugin.inputs.MessageInput> void addMessageInput(Class<T> inputClass) {
        final Class<org.graylog2.plugin.inputs.MessageInput.Factory<T>> factoryClass = factoryClassOf(inputClass);
        install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {},
                        new TypeLiteral<org.graylog2.plugin.inputs.MessageInput.Factory<? extends org.graylog2.plugin.inputs.MessageInput>>() {})
                .addBinding(inputClass.getCanonicalName()).to(factoryClass);
    }

    /** Registers a transport type with its assisted factory. */
    protected void addTransport(String name, Class<? extends org.graylog2.plugin.inputs.transports.Transport> transportClass) {
        final Class<org.graylog2.plugin.inputs.transports.Transport.Factory<?>> factoryClass = factoryClassOf(transportClass);
        install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {},
                new TypeLiteral<org.graylog2.plugin.inputs.transports.Transport.Factory<?>>() {}).addBinding(name).to(factoryClass);
    }

    /** Registers a codec type with its assisted factory. */
    protected void addCodec(String name, Class<? extends org.graylog2.plugin.inputs.codecs.Codec> codecClass) {
        final Class<org.graylog2.plugin.inputs.codecs.Codec.Factory<?>> factoryClass = factoryClassOf(codecClass);
        install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {},
                new TypeLiteral<org.graylog2.plugin.inputs.codecs.Codec.Factory<?>>() {}).addBinding(name).to(factoryClass);
    }

    /** Registers an event notification type: its factory (keyed by type) and its config and content pack entity subtypes. */
    protected void addNotificationType(String name,
                                       Class<? extends org.zennoren.events.notifications.EventNotificationConfig> configClass,
                                       Class<? extends org.zennoren.events.notifications.EventNotification> handlerClass,
                                       Class<? extends org.zennoren.events.notifications.EventNotification.Factory> factoryClass,
                                       String contentPackEntityName,
                                       Class<?> contentPackEntityClass) {
        // handlerClass is ignored here, so the factory builds the type its create method declares,
        // while the host server's module maps EventNotification to handlerClass.
        install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {},
                new TypeLiteral<org.zennoren.events.notifications.EventNotification.Factory>() {}).addBinding(name).to(factoryClass);
        registerJacksonSubtype(configClass, name);
        registerJacksonSubtype(contentPackEntityClass, contentPackEntityName);
    }

    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @com.google.inject.BindingAnnotation
    public @interface JacksonSubTypes {
    }

    /** Registers a start-up check, keyed by its class name, for org.graylog2.bootstrap.preflight.PreflightCheckService. */
    protected void addPreflightCheck(Class<? extends org.graylog2.bootstrap.preflight.PreflightCheck> checkClass) {
        MapBinder.newMapBinder(binder(), String.class, org.graylog2.bootstrap.preflight.PreflightCheck.class)
                .addBinding(checkClass.getCanonicalName()).to(checkClass);
    }

    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @com.google.inject.BindingAnnotation
    public @interface JerseyComponent {
    }
}
