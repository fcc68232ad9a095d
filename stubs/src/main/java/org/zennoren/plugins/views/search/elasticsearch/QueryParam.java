// Stand-in for the host views' parameter use in a query string, with where it stands.
package org.zennoren.plugins.views.search.elasticsearch;

import java.util.List;

import org.zennoren.plugins.views.search.validation.SubstringMultilinePosition;

public record QueryParam(String name, List<SubstringMultilinePosition> positions) {
}
