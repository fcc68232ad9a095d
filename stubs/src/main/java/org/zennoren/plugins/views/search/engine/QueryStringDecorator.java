// Stand-in for the host views' extension point that rewrites a query string before it runs.
package org.zennoren.plugins.views.search.engine;

import org.zennoren.plugins.views.search.ParameterProvider;
import org.zennoren.plugins.views.search.Query;

public interface QueryStringDecorator {
    PositionTrackingQuery decorate(String queryString, ParameterProvider parameterProvider, Query query);
}
