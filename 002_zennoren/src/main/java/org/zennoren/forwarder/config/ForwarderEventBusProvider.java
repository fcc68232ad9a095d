/*
 * Builds a new event bus on each get call and registers a listener that logs events no subscriber
 * received, so undelivered events leave a trace.
 */
package org.zennoren.forwarder.config;

import com.google.common.eventbus.EventBus;

import javax.inject.Provider;

import org.graylog2.shared.events.DeadEventLoggingListener;

public class ForwarderEventBusProvider implements Provider<EventBus> {

    @Override
    public EventBus get() {
        final EventBus eventBus = new EventBus("forwarder-eventbus");
        eventBus.register(new DeadEventLoggingListener());
        return eventBus;
    }
}
