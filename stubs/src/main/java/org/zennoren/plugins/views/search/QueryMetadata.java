// Stand-in for the host views' query-string metadata: the parameters a query string uses.
package org.zennoren.plugins.views.search;

import java.util.Set;
import java.util.stream.Collectors;

import org.zennoren.plugins.views.search.elasticsearch.QueryParam;

public record QueryMetadata(Set<QueryParam> usedParameters) {
    public Set<String> usedParameterNames() {
        return usedParameters.stream().map(QueryParam::name).collect(Collectors.toSet());
    }
}
