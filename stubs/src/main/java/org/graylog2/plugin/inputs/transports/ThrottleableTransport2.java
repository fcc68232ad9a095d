// Stand-in for the host server's throttle-aware transport base: follows the node's throttle state posted on the event bus.
package org.graylog2.plugin.inputs.transports;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.ThrottleState;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.MisfireException;

public abstract class ThrottleableTransport2 implements ThrottleableTransport {
    private final EventBus eventBus;
    private final boolean throttlingAllowed;
    private boolean throttled;

    public ThrottleableTransport2(EventBus eventBus, Configuration configuration) {
        this.eventBus = eventBus;
        this.throttlingAllowed = configuration.getBoolean(CK_THROTTLING_ALLOWED, false);
        eventBus.register(this);
    }

    @Override
    public void launch(MessageInput input, InputFailureRecorder inputFailureRecorder) throws MisfireException {
        doLaunch(input, inputFailureRecorder);
    }

    @Override
    public void stop() {
        eventBus.unregister(this);
        doStop();
    }

    protected abstract void doLaunch(MessageInput input, InputFailureRecorder inputFailureRecorder) throws MisfireException;

    protected abstract void doStop();

    /** Called on each change of the throttle state while throttling is allowed. */
    public void handleChangedThrottledState(boolean isThrottled) {
    }

    @Subscribe
    public void updateThrottleState(ThrottleState state) {
        final boolean now = throttlingAllowed && state.isThrottled();
        final boolean changed;
        synchronized (this) {
            changed = now != throttled;
            throttled = now;
            notifyAll();
        }
        if (changed) {
            handleChangedThrottledState(now);
        }
    }

    public synchronized boolean isThrottled() {
        return throttled;
    }

    public synchronized void blockUntilUnthrottled() {
        while (throttled) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
