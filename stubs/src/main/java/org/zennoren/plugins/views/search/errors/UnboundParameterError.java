// Stand-in for the host views' error for parameters a search uses but does not declare.
package org.zennoren.plugins.views.search.errors;

import java.util.Set;

import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.elasticsearch.QueryParam;

public record UnboundParameterError(Query query, String parameterName, Set<QueryParam> allUnknownParameters) implements SearchError {
    @Override
    public String description() {
        return "Unbound required parameter used: " + parameterName;
    }
}
