// Stand-in for the host views' error for a parameter that resolved to nothing.
package org.zennoren.plugins.views.search.errors;

import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.elasticsearch.QueryParam;

public record EmptyParameterError(Query query, String description, QueryParam parameter) implements SearchError {
}
