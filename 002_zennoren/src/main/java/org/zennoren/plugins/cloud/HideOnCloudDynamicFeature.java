/*
 * JAX-RS dynamic feature run for each resource method. It attaches HideOnCloudFilter when the
 * method or its class carries the HideOnCloud annotation.
 */
package org.zennoren.plugins.cloud;

import java.lang.reflect.Method;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

import org.graylog2.shared.rest.HideOnCloud;

public class HideOnCloudDynamicFeature implements DynamicFeature {
    @Override
    public void configure(ResourceInfo resourceInfo, FeatureContext context) {
        final Method resourceMethod = resourceInfo.getResourceMethod();
        final Class<?> resourceClass = resourceInfo.getResourceClass();
        // && binds tighter than ||, so the test is "method annotated" or "class annotated". The
        // null checks skip whichever of the two is absent.
        if (resourceMethod != null && resourceMethod.isAnnotationPresent(HideOnCloud.class)
                || resourceClass != null && resourceClass.isAnnotationPresent(HideOnCloud.class)) {
            context.register(HideOnCloudFilter.class);
        }
    }
}
