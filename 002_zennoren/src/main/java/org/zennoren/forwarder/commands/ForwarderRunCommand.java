/*
 * Runs the forwarder as a CLI command. start loads the properties file into the forwarder, journal
 * and inputs configuration beans, then builds a Guice injector from them and ForwarderModule. It
 * then runs the preflight checks, starts every bound service and schedules the periodicals on one
 * daemon thread. run adds a shutdown hook that stops the ServiceManager and parks the main thread
 * until the process exits, and a stopped listener ends the periodical scheduler along with the
 * services.
 */
package org.zennoren.forwarder.commands;

import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.guice.NamedConfigParametersModule;
import com.github.joschi.jadconfig.repositories.PropertiesRepository;
import com.github.rvesse.airline.annotations.Command;
import com.github.rvesse.airline.annotations.Option;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ServiceManager;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.graylog2.bootstrap.CliCommand;
import org.graylog2.bootstrap.preflight.PreflightCheckService;
import org.graylog2.inputs.InputsConfiguration;
import org.graylog2.plugin.KafkaJournalConfiguration;
import org.graylog2.plugin.periodical.Periodical;
import org.zennoren.forwarder.config.ForwarderConfiguration;
import org.zennoren.forwarder.config.ForwarderModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the configuration, builds the injector, runs the preflight checks, starts the services and the periodicals,
 * then blocks until the process ends.
 */
@Command(name = "run", description = "Run the forwarder")
public class ForwarderRunCommand implements CliCommand {
    private static final Logger log = LoggerFactory.getLogger(ForwarderRunCommand.class);

    @Option(name = {"-f", "--configfile"}, description = "Configuration file for the forwarder")
    private String configFile = "forwarder.conf";

    @Override
    public void run() {
        try {
            final Injector injector = start(configFile);
            // The hook fetches the singleton ServiceManager, the same one start used, so shutdown
            // stops exactly the services started there.
            Runtime.getRuntime().addShutdownHook(new Thread(() ->
                    injector.getInstance(ServiceManager.class).stopAsync().awaitStopped()));
            // A thread joining itself never returns on its own, so the main thread waits here
            // until it is interrupted or the JVM exits and runs the hook.
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns normally, without the exit status 1 used for
            // failures.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any startup failure is logged and ends the JVM with status 1, including a failed
            // preflight check or services not healthy within 30 seconds.
            log.error("Failed with error:", e);
            System.exit(1);
        }
    }

    /** Starts the forwarder from the given configuration file and returns its injector. */
    public static Injector start(String configFile) throws Exception {
        final ForwarderConfiguration configuration = new ForwarderConfiguration();
        final JadConfig config = new JadConfig(new PropertiesRepository(configFile),
                configuration, new KafkaJournalConfiguration(), new InputsConfiguration());
        // Parses and validates the file into all three beans, so configuration errors surface
        // before any injector exists.
        config.process();

        // The configuration values become @Named bindings that the forwarder's classes inject.
        final Injector injector = Guice.createInjector(
                new NamedConfigParametersModule(config.getConfigurationBeans(), true),
                new ForwarderModule(configuration));

        // The checks run before any service starts, so a failing check stops startup with nothing
        // running.
        injector.getInstance(PreflightCheckService.class).runChecks();
        final ServiceManager serviceManager = injector.getInstance(ServiceManager.class);
        // Blocks up to 30 seconds for every service to reach RUNNING, and a failed or slow service
        // throws here.
        serviceManager.startAsync().awaitHealthy(Duration.ofSeconds(30));

        // Daemon threads mean the scheduler alone never keeps the JVM alive.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1,
                new ThreadFactoryBuilder().setDaemon(true).setNameFormat("periodicals-%d").build());
        // the periodicals stop with the services
        serviceManager.addListener(new ServiceManager.Listener() {
            @Override
            public void stopped() {
                scheduler.shutdownNow();
            }
        }, MoreExecutors.directExecutor());
        // Reads the Periodical set filled by addPeriodical, and a periodical whose startOnThisNode
        // is false is neither initialized nor scheduled.
        for (Periodical periodical : injector.getInstance(Key.get(new TypeLiteral<Set<Periodical>>() {}))) {
            if (!periodical.startOnThisNode()) {
                continue;
            }
            periodical.initialize();
            // A runsForever periodical is submitted once, while the others repeat at their fixed
            // period after their initial delay, both in seconds.
            if (periodical.runsForever()) {
                scheduler.submit(periodical);
            } else {
                scheduler.scheduleAtFixedRate(periodical, periodical.getInitialDelaySeconds(), periodical.getPeriodSeconds(), TimeUnit.SECONDS);
            }
        }
        log.info("Forwarder started");
        return injector;
    }
}
