// Stand-in for the host server's input/output state holder: only the members this project calls.
package org.graylog2.plugin;

public class IOState<T> {
    /** The host's input lifecycle states. */
    public enum Type {
        CREATED, INITIALIZED, INVALID_CONFIGURATION, STARTING, RUNNING, FAILED, STOPPING, STOPPED, TERMINATED, FAILING, SETUP
    }

    private final T stoppable;
    private final Type state;

    public IOState(T stoppable, Type state) {
        this.stoppable = stoppable;
        this.state = state;
    }

    public Type getState() {
        return state;
    }

    public T getStoppable() {
        return stoppable;
    }
}
