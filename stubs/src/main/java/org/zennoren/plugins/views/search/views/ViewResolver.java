// Stand-in for the host's view resolver: resolves views kept outside the "views" collection, registered by name.
package org.zennoren.plugins.views.search.views;

import java.util.Optional;

public interface ViewResolver {
    Optional<ViewDTO> get(String id);
}
