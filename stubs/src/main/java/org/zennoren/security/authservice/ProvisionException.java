// Stand-in for the host server's checked exception for a failed user provisioning.
package org.zennoren.security.authservice;

public class ProvisionException extends Exception {
    public ProvisionException(String message) {
        super(message);
    }
}
