// Stand-in for the host server's provider of the Guava ServiceManager over every bound Service.
package org.graylog2.shared.bindings.providers;

import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class ServiceManagerProvider implements Provider<ServiceManager> {
    private final Set<Service> services;

    @Inject
    public ServiceManagerProvider(Set<Service> services) {
        this.services = services;
    }

    @Override
    public ServiceManager get() {
        return new ServiceManager(services);
    }
}
