// Stand-in for the host server's cached role permissions (constructor argument only).
package org.graylog2.security;

public class InMemoryRolePermissionResolver {
}
