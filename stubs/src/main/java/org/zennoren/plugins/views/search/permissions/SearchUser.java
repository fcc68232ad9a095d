// Stand-in for the host views' user of a search request with the permission checks: only the members this project calls.
package org.zennoren.plugins.views.search.permissions;

import java.util.function.Predicate;

import org.graylog2.plugin.database.users.User;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewLike;

public class SearchUser {
    private final User user;
    private final Predicate<String> isPermitted;

    /** isPermitted answers whether the user holds a permission such as "dashboards:edit:<id>". */
    public SearchUser(User user, Predicate<String> isPermitted) {
        this.user = user;
        this.isPermitted = isPermitted;
    }

    public User getUser() {
        return user;
    }

    public boolean canReadView(ViewLike view) {
        final String permission = view.type() == ViewDTO.Type.DASHBOARD ? "dashboards:read" : "view:read";
        return isPermitted.test(permission + ":" + view.id());
    }

    public boolean canUpdateView(ViewLike view) {
        final String permission = view.type() == ViewDTO.Type.DASHBOARD ? "dashboards:edit" : "view:edit";
        return isPermitted.test(permission + ":" + view.id());
    }
}
