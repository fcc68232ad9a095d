/*
 * Request filter attached to HideOnCloud endpoints. On a cloud deployment it rejects the call with
 * a 404, so the endpoint looks as if it does not exist. Off cloud, it lets every request through.
 */
package org.zennoren.plugins.cloud;

import java.io.IOException;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.graylog2.Configuration;
import org.graylog2.shared.rest.HideOnCloud;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class HideOnCloudFilter implements ContainerRequestFilter {
    /**
     * The logger belongs to each filter instance, not the class, since it is not static.
     */
    private final Logger LOG = LoggerFactory.getLogger(HideOnCloudFilter.class);
    private final ResourceInfo resourceInfo;
    /**
     * The cloud flag is read once when the filter is constructed; a later configuration change
     * does not affect an existing filter.
     */
    private final boolean isCloud;

    @Inject
    public HideOnCloudFilter(@Context ResourceInfo resourceInfo, Configuration configuration) {
        this.resourceInfo = resourceInfo;
        this.isCloud = configuration.isCloud();
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // On a non-cloud deployment the filter returns at once, so annotated endpoints behave
        // normally.
        if (!isCloud) {
            return;
        }
        // The method annotation is checked first and the class annotation second. Either one logs
        // the hidden target and throws NotFoundException, which JAX-RS turns into a 404 response
        // before the resource method runs.
        if (resourceInfo.getResourceMethod().isAnnotationPresent(HideOnCloud.class)) {
            LOG.warn("Tried to access hidden resource <{}>", resourceInfo.getResourceMethod().toGenericString());
            throw new NotFoundException();
        }
        // This case covers every method of an annotated class, even when the method itself carries
        // no annotation.
        if (resourceInfo.getResourceClass().isAnnotationPresent(HideOnCloud.class)) {
            LOG.warn("Tried to access hidden resource <{}>", resourceInfo.getResourceClass().toGenericString());
            throw new NotFoundException();
        }
    }
}
