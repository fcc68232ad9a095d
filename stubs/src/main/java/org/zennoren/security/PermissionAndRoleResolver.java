// Stand-in for the host server's grant-based permission resolver (constructor argument only).
package org.zennoren.security;

public class PermissionAndRoleResolver {
}
