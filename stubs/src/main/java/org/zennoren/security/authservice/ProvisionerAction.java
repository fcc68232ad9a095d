// Stand-in for the host server's hook run after a user was provisioned at login (plugins add them to a set binding).
package org.zennoren.security.authservice;

public interface ProvisionerAction {
    void provision(UserDetails userDetails);
}
