package org.zennoren.plugins.license;

/**
 * A yes/no license question bound under a name, e.g. {@code @Named("ViewsLicenseCheck")}.
 */
public interface LicenseCheck {
    boolean isValid();
}
