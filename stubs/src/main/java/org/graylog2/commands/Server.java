// Stand-in for the host server's "server" command: reads the configuration, loads the plugins, builds
// one injector, runs migrations, starts services and periodicals and serves the REST resources.
package org.graylog2.commands;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.guice.NamedConfigParametersModule;
import com.github.joschi.jadconfig.repositories.PropertiesRepository;
import com.github.rvesse.airline.annotations.Command;
import com.github.rvesse.airline.annotations.Option;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.graylog2.Configuration;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.bindings.MongoDBModule;
import org.graylog2.bootstrap.CliCommand;
import org.graylog2.cluster.ClusterConfigServiceImpl;
import org.graylog2.configuration.MongoDbConfiguration;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.MongoConnectionImpl;
import org.graylog2.events.ClusterEventBus;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.inject.Graylog2Module;
import org.graylog2.plugin.periodical.Periodical;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.graylog2.shared.inputs.InputDescription;
import org.graylog2.shared.plugins.ChainingClassLoader;
import org.graylog2.shared.plugins.PluginLoader;
import org.graylog2.shared.rest.HostRestServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Command(name = "server", description = "Start the host server with the plugins on the class path")
public class Server implements CliCommand {
    private static final Logger LOG = LoggerFactory.getLogger(Server.class);

    @Option(name = {"-f", "--configfile"}, description = "Configuration file")
    private String configFile = "server.conf";

    @Override
    public void run() {
        try {
            final Injector injector = start(configFile);
            LOG.info("Server started; serving on {}", injector.getInstance(Configuration.class).getHttpBindAddress());
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOG.error("Server failed to start", e);
            System.exit(1);
        }
    }

    /** Starts everything and returns the injector; the REST server keeps running in its own threads. */
    public static Injector start(String configFile) throws Exception {
        return start(configFile, null);
    }

    /** As above; where plugins is null, they are loaded from the class path and the plugin directory. */
    public static Injector start(String configFile, Set<Plugin> givenPlugins) throws Exception {
        final Configuration configuration = new Configuration();
        final MongoDbConfiguration mongoDbConfiguration = new MongoDbConfiguration();
        final org.graylog2.configuration.ElasticsearchConfiguration elasticsearchConfiguration = new org.graylog2.configuration.ElasticsearchConfiguration();
        final org.graylog2.configuration.EmailConfiguration emailConfiguration = new org.graylog2.configuration.EmailConfiguration();
        new JadConfig(new PropertiesRepository(configFile), configuration, mongoDbConfiguration, elasticsearchConfiguration, emailConfiguration).process();

        final ChainingClassLoader classLoader = new ChainingClassLoader(Server.class.getClassLoader());
        final Set<Plugin> plugins = givenPlugins != null ? givenPlugins
                : new PluginLoader(configuration.getPluginDir().toFile(), classLoader).loadPlugins();
        final Injector pluginInjector = Guice.createInjector(binder -> {
            binder.bind(Configuration.class).toInstance(configuration);
            binder.bind(org.graylog2.configuration.ElasticsearchConfiguration.class).toInstance(elasticsearchConfiguration);
        });
        final List<Module> modules = new ArrayList<>();
        final Set<Object> configBeans = new LinkedHashSet<>(List.of(configuration, mongoDbConfiguration));
        for (Plugin plugin : plugins) {
            pluginInjector.injectMembers(plugin);
            LOG.info("Loaded plugin: {} {} [{}]", plugin.metadata().getName(), plugin.metadata().getVersion(), plugin.getClass().getCanonicalName());
            final String pluginPackage = plugin.getClass().getPackage().getName();
            for (PluginModule module : plugin.modules()) {
                configBeans.addAll(module.getConfigBeans());
                modules.add(binder -> {
                    Graylog2Module.PLUGIN_PACKAGE.set(pluginPackage);
                    try {
                        binder.install(module);
                    } finally {
                        Graylog2Module.PLUGIN_PACKAGE.remove();
                    }
                });
            }
        }
        // Second pass: the plugins' configuration beans read the same file.
        new JadConfig(new PropertiesRepository(configFile), configBeans.toArray()).process();
        org.graylog2.bootstrap.preflight.PluginPreflightChecks.run(plugins, configBeans);

        // The host server has no in-memory fallback and always connects to its configured MongoDB,
        // whose default is one on localhost; here an empty or blank mongodb_uri starts an
        // in-memory MongoDB instead.
        final boolean inMemory = mongoDbConfiguration.getUri() == null || mongoDbConfiguration.getUri().isBlank();
        final String mongoUri = MongoDBModule.uriOrInMemory(mongoDbConfiguration.getUri());
        if (inMemory) {
            LOG.info("No mongodb_uri set: started an in-memory MongoDB at {}", mongoUri);
        }
        final MongoConnection mongoConnection = new MongoConnectionImpl(mongoUri);

        modules.add(new HostModule(configuration, mongoDbConfiguration, mongoConnection));
        modules.add(binder -> binder.bind(org.graylog2.configuration.ElasticsearchConfiguration.class).toInstance(elasticsearchConfiguration));
        modules.add(binder -> binder.bind(org.graylog2.configuration.EmailConfiguration.class).toInstance(emailConfiguration));
        modules.add(new NamedConfigParametersModule(configBeans));
        // The plugins' configuration beans as read from the file, one instance per class.
        final Map<Class<?>, Object> pluginBeans = new java.util.HashMap<>();
        configBeans.stream().filter(b -> b instanceof org.graylog2.plugin.PluginConfigBean).forEach(b -> pluginBeans.putIfAbsent(b.getClass(), b));
        modules.add(binder -> pluginBeans.forEach((type, bean) -> binder.bind((Class<Object>) type).toInstance(bean)));
        final Injector injector = Guice.createInjector(modules);
        injector.getInstance(org.graylog2.cluster.ClusterIdGenerator.class).ensureClusterId();

        final List<Migration> migrations = new ArrayList<>(injector.getInstance(Key.get(new TypeLiteral<Set<Migration>>() {})));
        migrations.sort(null);
        for (Migration migration : migrations) {
            LOG.info("Running migration {}", migration.getClass().getSimpleName());
            migration.upgrade();
        }

        final Set<Service> services = injector.getInstance(Key.get(new TypeLiteral<Set<Service>>() {}));
        if (!services.isEmpty()) {
            new ServiceManager(services).startAsync().awaitHealthy();
        }
        injector.getInstance(org.graylog2.shared.buffers.MessagePath.class).start();

        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
        for (Periodical periodical : injector.getInstance(Key.get(new TypeLiteral<Set<Periodical>>() {}))) {
            if (!periodical.startOnThisNode()) {
                continue;
            }
            periodical.initialize();
            if (periodical.runsForever()) {
                scheduler.submit(periodical);
            } else {
                scheduler.scheduleAtFixedRate(periodical, periodical.getInitialDelaySeconds(), periodical.getPeriodSeconds(), TimeUnit.SECONDS);
            }
        }

        new HostRestServer(injector, configuration).start();
        return injector;
    }

    /** The host's own bindings, and the empty registration sets that the plugin modules add to. */
    public static class HostModule extends AbstractModule {
        private final Configuration configuration;
        private final MongoDbConfiguration mongoDbConfiguration;
        private final MongoConnection mongoConnection;

        public HostModule(Configuration configuration, MongoDbConfiguration mongoDbConfiguration, MongoConnection mongoConnection) {
            this.configuration = configuration;
            this.mongoDbConfiguration = mongoDbConfiguration;
            this.mongoConnection = mongoConnection;
        }

        /** The search cluster's version, as the (stand-in) cluster reports it. */
        @com.google.inject.Provides
        @org.graylog2.storage.DetectedSearchVersion
        org.graylog2.storage.SearchVersion detectedSearchVersion(org.graylog2.storage.providers.ElasticsearchVersionProvider versionProvider) {
            return versionProvider.get();
        }

        @Override
        protected void configure() {
            bind(Configuration.class).toInstance(configuration);
            bind(MongoDbConfiguration.class).toInstance(mongoDbConfiguration);
            bind(MongoConnection.class).toInstance(mongoConnection);
            bind(ObjectMapper.class).toProvider(ObjectMapperProvider.class).asEagerSingleton();
            bind(MongoJackObjectMapperProvider.class).asEagerSingleton();
            bind(ClusterConfigService.class).to(ClusterConfigServiceImpl.class);
            // A plain Guava EventBus calls each subscriber on the posting thread, whereas the
            // host's own event bus dispatches asynchronously, so here a slow subscriber delays
            // whoever posts.
            final EventBus eventBus = new EventBus("event-bus");
            final ClusterEventBus clusterEventBus = new ClusterEventBus(eventBus);
            bind(ClusterEventBus.class).toInstance(clusterEventBus);
            bind(EventBus.class).toInstance(eventBus);
            bind(MetricRegistry.class).toInstance(new MetricRegistry());
            bind(NodeId.class).toInstance(new NodeId(configuration.getNodeId()));
            bind(Boolean.class).annotatedWith(com.google.inject.name.Names.named("isDevelopmentServer")).toInstance(false);
            Multibinder.newSetBinder(binder(), Migration.class);
            Multibinder.newSetBinder(binder(), Periodical.class).addBinding().to(org.zennoren.scheduler.JobSchedulerPeriodical.class);
            Multibinder.newSetBinder(binder(), Periodical.class).addBinding().to(org.graylog2.events.ClusterEventPeriodical.class);
            MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<org.zennoren.scheduler.Job.Factory<?>>() {});
            install(new org.zennoren.events.processor.EventProcessorExecutionJob.Bindings());
            install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(org.graylog2.indexer.ranges.CreateNewSingleIndexRangeJob.Factory.class));
            install(new com.google.inject.assistedinject.FactoryModuleBuilder().build(org.graylog2.users.UserImpl.Factory.class));
            bind(org.graylog2.security.encryption.EncryptedValueService.class).asEagerSingleton();
            install(new org.graylog2.shared.buffers.MessagePathModule(configuration));
            Multibinder.newSetBinder(binder(), Service.class);
            Multibinder.newSetBinder(binder(), org.graylog2.database.entities.EntityScope.class);
            Multibinder.newSetBinder(binder(), com.fasterxml.jackson.databind.jsontype.NamedType.class, Graylog2Module.JacksonSubTypes.class);
            Multibinder.newSetBinder(binder(), new TypeLiteral<Class<?>>() {}, Graylog2Module.JerseyComponent.class);
            MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<Class<? extends PluginRestResource>>() {}).permitDuplicates();
            // The input types (type name -> description), with the host's own random HTTP message generator.
            MapBinder.newMapBinder(binder(), String.class, InputDescription.class).addBinding("org.graylog2.inputs.random.FakeHttpMessageInput")
                    .toInstance(new InputDescription("Random HTTP message generator", false, "", true, Map.of(
                            "source", Map.of("type", "text", "human_name", "Source name", "default_value", "example.org"),
                            "sleep", Map.of("type", "number", "human_name", "Sleep time", "default_value", 25))));
        }
    }
}
