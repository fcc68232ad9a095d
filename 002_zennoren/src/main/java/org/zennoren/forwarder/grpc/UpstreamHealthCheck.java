/*
 * Dropwizard health check that registers itself as "upstream" when constructed. It aggregates the
 * HealthCheckable components that are registered and unregistered at runtime. A check is unhealthy
 * if any component reports unhealthy, and its detail then lists the sorted descriptors of those
 * components.
 */
package org.zennoren.forwarder.grpc;

import com.codahale.metrics.health.HealthCheck;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpstreamHealthCheck extends HealthCheck {
    /**
     * A concurrent set lets register and unregister run while check() iterates, and it stores a
     * component registered twice only once.
     */
    private final Set<HealthCheckable> checkableComponents = Sets.newConcurrentHashSet();

    @Inject
    public UpstreamHealthCheck(final HealthCheckRegistry healthCheckRegistry) {
        healthCheckRegistry.register("upstream", this);
    }

    /**
     * Includes relevant health targets to return an overall health status of upstream availability
     *
     * @param components the components to include in the check
     */
    public void register(final HealthCheckable... components) {
        checkableComponents.addAll(Arrays.asList(components));
    }

    public void unregister(final HealthCheckable... components) {
        checkableComponents.removeAll(Arrays.asList(components));
    }

    @Override
    public Result check() {
        Set<String> unhealthyComponents = checkableComponents.stream()
                .filter(hc -> !hc.isHealthy())
                .map(HealthCheckable::healthCheckDescriptor)
                .collect(Collectors.toCollection(TreeSet::new));

        // With no components registered, or with all of them healthy, the result is healthy.
        if (unhealthyComponents.isEmpty()) {
            return Result.healthy();
        }

        return Result.builder()
                .unhealthy()
                .withMessage("Upstream connectivity issues")
                .withDetail("affected_services", unhealthyComponents)
                .build();
    }
}
