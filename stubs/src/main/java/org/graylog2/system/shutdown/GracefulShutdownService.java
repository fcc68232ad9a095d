// Stand-in for the host server's graceful shutdown: registered hooks run when the JVM shuts down.
package org.graylog2.system.shutdown;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GracefulShutdownService {
    private static final Logger LOG = LoggerFactory.getLogger(GracefulShutdownService.class);
    private final List<GracefulShutdownHook> hooks = new ArrayList<>();

    public GracefulShutdownService() {
        // In this stub, registered hooks run only when the JVM exits, not when the host's shutdown
        // service is stopped.
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
    }

    public synchronized void register(GracefulShutdownHook hook) {
        hooks.add(hook);
    }

    private synchronized void shutdown() {
        for (GracefulShutdownHook hook : hooks) {
            try {
                hook.doGracefulShutdown();
            } catch (Exception e) {
                LOG.warn("Shutdown hook failed", e);
            }
        }
    }

    public interface GracefulShutdownHook {
        void doGracefulShutdown() throws Exception;
    }
}
