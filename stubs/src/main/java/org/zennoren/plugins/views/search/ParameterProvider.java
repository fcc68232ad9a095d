// Stand-in for the host views' parameter lookup of a search.
package org.zennoren.plugins.views.search;

import java.util.Optional;

public interface ParameterProvider {
    Optional<Parameter> getParameter(String name);
}
