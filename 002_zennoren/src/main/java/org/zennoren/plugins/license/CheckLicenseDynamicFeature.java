package org.zennoren.plugins.license;

import java.lang.reflect.Method;

import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

import org.zennoren.plugins.license.api.annotation.RequiresLicense;

/**
 * This checks if the resource method or its resource class is annotated with {@link RequiresLicense}.
 * If it is, then a {@link CheckLicenseFilter} is registered with this feature context.
 */
public class CheckLicenseDynamicFeature implements DynamicFeature {

    /**
     * JAX-RS calls this for each resource method. The filter is attached only where the annotation
     * is present, so other endpoints never run it.
     */
    @Override
    public void configure(final ResourceInfo resourceInfo, final FeatureContext context) {
        final Method resourceMethod = resourceInfo.getResourceMethod();
        final Class resourceClass = resourceInfo.getResourceClass();
        // Either a method-level or a class-level annotation is enough. Both lookups are guarded
        // against a null method or class.
        if ((resourceMethod != null && resourceMethod.isAnnotationPresent(RequiresLicense.class))
            || (resourceClass != null && resourceClass.isAnnotationPresent(RequiresLicense.class))) {
            context.register(CheckLicenseFilter.class);
        }
    }
}
