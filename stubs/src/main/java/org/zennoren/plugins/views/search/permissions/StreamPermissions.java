// Stand-in for the host views' stream read check: only the members this project calls.
package org.zennoren.plugins.views.search.permissions;

public interface StreamPermissions {
    boolean canReadStream(String streamId);
}
