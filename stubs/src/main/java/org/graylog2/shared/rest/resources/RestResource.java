// Stand-in for the host server's REST resource base: permission checks against the request's
// Shiro subject (bound to the request thread by the host start's authentication filter).
package org.graylog2.shared.rest.resources;

import javax.ws.rs.ForbiddenException;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.graylog2.plugin.database.users.User;

public abstract class RestResource {
    protected Subject getSubject() {
        return SecurityUtils.getSubject();
    }

    /**
     * Unlike the host server, which loads the stored user for the principal, this stub builds a
     * user whose id and name are both the principal's text.
     */
    protected User getCurrentUser() {
        final Object principal = getSubject().getPrincipal();
        if (principal == null) {
            return null;
        }
        final String name = principal.toString();
        return new User() {
            @Override
            public String getId() {
                return name;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    protected boolean isPermitted(String permission) {
        return getSubject().isPermitted(permission);
    }

    protected boolean isPermitted(String permission, String instanceId) {
        return getSubject().isPermitted(permission + ":" + instanceId);
    }

    protected void checkPermission(String permission) {
        if (!isPermitted(permission)) {
            throw new ForbiddenException("Not authorized");
        }
    }

    protected void checkPermission(String permission, String instanceId) {
        if (!isPermitted(permission, instanceId)) {
            throw new ForbiddenException("Not authorized to access resource id <" + instanceId + ">");
        }
    }
}
