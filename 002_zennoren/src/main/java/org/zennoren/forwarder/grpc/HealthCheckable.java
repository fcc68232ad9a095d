/*
 * Reports a health flag and a descriptor listed when unhealthy.
 */
package org.zennoren.forwarder.grpc;

public interface HealthCheckable {

    boolean isHealthy();

    String healthCheckDescriptor();

}
