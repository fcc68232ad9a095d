// Stand-in for the host server's recorder of an input's failing/running state.
package org.graylog2.plugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputFailureRecorder {
    private static final Logger LOG = LoggerFactory.getLogger(InputFailureRecorder.class);
    private volatile IOState.Type state = IOState.Type.RUNNING;
    private volatile String message;

    public void setFailing(Class<?> loggingClass, String error) {
        setFailing(loggingClass, error, null);
    }

    public void setFailing(Class<?> loggingClass, String error, Throwable e) {
        LoggerFactory.getLogger(loggingClass).warn(error, e);
        // Sets only this object's fields; the host server's recorder changes the state of the
        // input itself.
        state = IOState.Type.FAILING;
        message = error;
    }

    public void setRunning() {
        if (state != IOState.Type.RUNNING) {
            LOG.info("Input is running again.");
        }
        state = IOState.Type.RUNNING;
        message = null;
    }

    public IOState.Type getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
