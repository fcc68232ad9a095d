package org.zennoren.plugins.illuminate.processing.control;

import org.graylog2.shared.buffers.ProcessBuffer;
import org.zennoren.plugins.illuminate.processing.state.ProcessingConfigurationManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Controls message processing around bundle changes. The server runs as one node: pausing stops this
 * node's message processing once the messages in flight are written, restarting reloads the processing
 * state. The authorization token is what a multi-node cluster would forward to the other nodes.
 */
public class ClusterProcessingControlFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterProcessingControlFactory.class);
    private final Provider<ProcessingConfigurationManager> configurationManager;
    private final Provider<ProcessBuffer> processBuffer;

    @Inject
    public ClusterProcessingControlFactory(Provider<ProcessingConfigurationManager> configurationManager, Provider<ProcessBuffer> processBuffer) {
        this.configurationManager = configurationManager;
        this.processBuffer = processBuffer;
    }

    public ClusterProcessingControl create(String authToken) {
        return new ClusterProcessingControl(authToken);
    }

    public class ClusterProcessingControl {
        private final String authToken;
        private boolean paused;

        ClusterProcessingControl(String authToken) {
            this.authToken = authToken;
        }

        public void pauseGraylogMessageProcessingAndWaitForEmptyOutputBuffers() {
            if (authToken == null || authToken.isBlank()) {
                throw new IllegalStateException("An authorization token is required to pause processing.");
            }
            processBuffer.get().pause();
            paused = true;
            LOG.debug("Message processing paused");
        }

        public void restartIlluminateProcessing() {
            configurationManager.get().restart();
        }

        public void resumeGraylogMessageProcessing() {
            if (paused) {
                processBuffer.get().resume();
                paused = false;
                LOG.debug("Message processing resumed");
            }
        }

        public boolean isPaused() {
            return paused;
        }
    }
}
