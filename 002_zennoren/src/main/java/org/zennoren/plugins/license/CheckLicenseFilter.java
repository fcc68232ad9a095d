/*
 * Guards JAX-RS resource calls. Before the resource runs, filter() takes the @RequiresLicense
 * annotation from the matched method, or from its class when the method has none. It then asks the
 * LicenseManager about the annotation's subject URI and aborts the request with the annotation's
 * own message when no valid license exists.
 */
package org.zennoren.plugins.license;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This request filter checks whether the requested resource method or resource class
 * is annotated with @RequiresLicense
 *
 * It returns 402 if a license annotation is present and no valid license
 * for the specified subject could be found
 * */
@Provider
public class CheckLicenseFilter implements ContainerRequestFilter {
    private final Logger LOG = LoggerFactory.getLogger(CheckLicenseFilter.class);
    private final ResourceInfo resourceInfo;
    private final LicenseManager licenseManager;

    @Inject
    public CheckLicenseFilter(@Context ResourceInfo resourceInfo, LicenseManager licenseManager) {
        this.resourceInfo = resourceInfo;
        this.licenseManager = licenseManager;
    }

    private void checkLicense(final RequiresLicense annotation) {
        // URI.create throws IllegalArgumentException when the subject is not valid URI syntax, so
        // a malformed annotation fails the request instead of being treated as unlicensed.
        final URI subject = URI.create(annotation.subject());
        final String message = annotation.message();

        if (!licenseManager.hasValidLicense(subject)) {
            LOG.error(message);
            throw new ClientErrorException(message, Response.Status.PAYMENT_REQUIRED);
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // The method annotation wins: when both the method and the class are annotated, only the
        // method's subject is checked.
        if (resourceInfo.getResourceMethod().isAnnotationPresent(RequiresLicense.class)) {
            checkLicense(resourceInfo.getResourceMethod().getAnnotation(RequiresLicense.class));

        } else if (resourceInfo.getResourceClass().isAnnotationPresent(RequiresLicense.class)) {
            checkLicense(resourceInfo.getResourceClass().getAnnotation(RequiresLicense.class));
        }
    }
}
