/*
 * Starts the archiver process. The configuration is loaded and validated, preflight checks run in
 * a small throwaway injector, and then the full injector is built, a shutdown hook is registered
 * and every managed service is started, after which the calling thread blocks indefinitely. The
 * configuration is read twice, once for each injector, from environment variables, system
 * properties and an optional properties file. Any exception during startup, and any later service
 * failure, ends the JVM with exit status 1.
 */
package org.zennoren.plugins.storage.archiver.commands;

import com.codahale.metrics.MetricRegistry;
import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.Repository;
import com.github.joschi.jadconfig.RepositoryException;
import com.github.joschi.jadconfig.ValidationException;
import com.github.joschi.jadconfig.guice.NamedConfigParametersModule;
import com.github.joschi.jadconfig.repositories.EnvironmentRepository;
import com.github.joschi.jadconfig.repositories.PropertiesRepository;
import com.github.joschi.jadconfig.repositories.SystemPropertiesRepository;
import com.github.rvesse.airline.annotations.Command;
import com.github.rvesse.airline.annotations.Option;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Stage;
import com.google.inject.multibindings.MapBinder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.zennoren.plugins.common.metrics.MetricsModule;
import org.zennoren.plugins.common.metrics.PrometheusExportConfiguration;
import org.zennoren.plugins.storage.archiver.ArchiverConfiguration;
import org.zennoren.plugins.storage.archiver.ArchiverModule;
import org.zennoren.plugins.storage.archiver.iceberg.ArchiverIcebergConfiguration;
import org.zennoren.plugins.storage.archiver.iceberg.IcebergS3PreflightCheck;
import org.zennoren.plugins.storage.archiver.kafka.KafkaArchiverCommandConfiguration;
import org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration;
import org.zennoren.plugins.storage.common.iceberg.IcebergS3Module;
import org.graylog2.bindings.MongoDBModule;
import org.graylog2.bootstrap.CliCommand;
import org.graylog2.bootstrap.preflight.MongoDBPreflightCheck;
import org.graylog2.bootstrap.preflight.PreflightCheck;
import org.graylog2.bootstrap.preflight.PreflightCheckService;
import org.graylog2.configuration.MongoDbConfiguration;
import org.graylog2.configuration.TLSProtocolsConfiguration;
import org.graylog2.plugin.Version;
import org.graylog2.shared.bindings.GuiceInjectorHolder;
import org.graylog2.shared.metrics.MetricRegistryFactory;
import org.graylog2.shared.plugins.ChainingClassLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Command(name = "run", description = "Run the archiver")
public class ArchiverRunCommand implements CliCommand {
    static final Logger log = LoggerFactory.getLogger(ArchiverRunCommand.class);

    /**
     * Null when -f is not given; the configuration is then read only from the environment and
     * system properties.
     */
    @Option(name = {"-f", "--configfile"}, description = "Configuration file for Graylog Archiver")
    private String configFile;

    protected static final Version version = Version.CURRENT_CLASSPATH;

    @Override
    public void run() {
        log.info("Archiver {} starting up", version);
        log.info("Configuration file: {}", Strings.isNullOrEmpty(configFile) ? "none" : configFile);

        try {
            // Runs before the main injector exists, so a missing bucket or an unreachable database
            // stops startup before any service is created.
            runPreflightChecks();

            final Injector injector = injector();

            // Registered before the services start, so a stop signal that arrives during startup
            // still triggers an orderly stopAsync.
            addShutdownHook(injector);

            // start all services
            final ServiceManager serviceManager = injector.getInstance(ServiceManager.class);
            // The direct executor runs this callback on whichever thread reports the failure, and
            // the process exits as soon as any single service fails.
            serviceManager.addListener(new ServiceManager.Listener() {
                @Override
                public void failure(Service service) {
                    System.exit(1);
                }
            }, MoreExecutors.directExecutor());

            // Throws on timeout if not every service is running within 30 seconds, or throws if a
            // service fails while starting; the outer catch turns either case into exit status 1.
            serviceManager.startAsync().awaitHealthy(Duration.ofSeconds(30));

            // The method never returns
            try {
                // Joining the current thread waits for itself, so this only ends through
                // interruption.
                Thread.currentThread().join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that run returns with the interruption still
                // visible to its caller.
                Thread.currentThread().interrupt();
            }
        } catch (Exception e) {
            log.error("Failed with error:", e);
            System.exit(1);
        }
    }

    private void runPreflightChecks() throws ValidationException, RepositoryException {
        preflightInjector().getInstance(PreflightCheckService.class).runChecks();
    }

    /**
     * The hook blocks JVM shutdown until every service has fully stopped.
     */
    private static void addShutdownHook(Injector injector) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log.info("Stopping");
            final ServiceManager serviceManager = injector.getInstance(ServiceManager.class);
            serviceManager.stopAsync().awaitStopped();
            log.info("Stopped");
        }));
    }

    /**
     * Binds only what the two checks need: the configuration beans, the S3 client module and the
     * archiver's Iceberg settings. Each check is contributed to a String-keyed map of
     * PreflightCheck, keyed by the check's canonical class name.
     */
    private Injector preflightInjector() throws ValidationException, RepositoryException {
        final JadConfig config = getConfig(configFile);
        return Guice.createInjector(Stage.PRODUCTION, List.<com.google.inject.Module>of(
                new NamedConfigParametersModule(config.getConfigurationBeans(), true),
                new IcebergS3Module(),
                binder -> {
                    binder.bind(IcebergConfiguration.class).to(ArchiverIcebergConfiguration.class);
                },
                binder -> {
                    final var mb = MapBinder.newMapBinder(binder, String.class, PreflightCheck.class);
                    mb.addBinding(IcebergS3PreflightCheck.class.getCanonicalName()).to(IcebergS3PreflightCheck.class);
                    mb.addBinding(MongoDBPreflightCheck.class.getCanonicalName()).to(MongoDBPreflightCheck.class);
                }
            ));
    }

    /**
     * The full injector combines MongoDB access, the configuration beans, the archiver's own
     * bindings and metrics. It uses a freshly created metric registry and a chaining class loader
     * wrapped around this class's loader.
     */
    private Injector injector() throws ValidationException, RepositoryException {
        final JadConfig config = getConfig(configFile);
        final var chainingClassLoader = new ChainingClassLoader(getClass().getClassLoader());
        return GuiceInjectorHolder.createInjector(List.<com.google.inject.Module>of(
            binder -> binder.bind(ChainingClassLoader.class).toInstance(chainingClassLoader),
            new MongoDBModule(),
            new NamedConfigParametersModule(config.getConfigurationBeans(), true),
            new ArchiverModule(),
            binder -> binder.bind(MetricRegistry.class).toInstance(MetricRegistryFactory.create()),
            new MetricsModule()
        ));
    }

    /**
     * Collects the repositories, instantiates every configuration bean the archiver reads, and
     * processes them into a single JadConfig.
     */
    private static JadConfig getConfig(String configFile) throws RepositoryException, ValidationException {
        final List<Repository> repositoryList = new ArrayList<>();

        repositoryList.add(new EnvironmentRepository("GL_ARCHIVER_"));
        repositoryList.add(new SystemPropertiesRepository("gl.archiver."));
        // A file repository is added only when a path was actually supplied; an empty string is
        // treated the same as no file.
        if (!Strings.isNullOrEmpty(configFile)) {
            repositoryList.add(new PropertiesRepository(configFile));
        }

        final JadConfig config = new JadConfig(
            repositoryList,
            new ArchiverConfiguration(),
            new MongoDbConfiguration(),
            new KafkaArchiverCommandConfiguration(),
            new ArchiverIcebergConfiguration(),
            new TLSProtocolsConfiguration(),
            new PrometheusExportConfiguration()
        );

        // Fills the annotated fields and runs their validators, so for example a missing or blank
        // s3_bucket raises ValidationException here.
        config.process();

        return config;
    }
}
