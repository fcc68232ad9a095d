// Stand-in for the host views' query-string parser: finds the $name$ parameters and their positions.
package org.zennoren.plugins.views.search.elasticsearch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.zennoren.plugins.views.search.QueryMetadata;
import org.zennoren.plugins.views.search.validation.SubstringMultilinePosition;

public class QueryStringParser {
    private static final Pattern PARAMETER = Pattern.compile("\\$([a-zA-Z_]\\w*)\\$");

    public QueryMetadata parse(String queryString) {
        final Map<String, List<SubstringMultilinePosition>> positions = new LinkedHashMap<>();
        final String[] lines = queryString == null ? new String[0] : queryString.split("\n");
        for (int line = 0; line < lines.length; line++) {
            final Matcher matcher = PARAMETER.matcher(lines[line]);
            while (matcher.find()) {
                positions.computeIfAbsent(matcher.group(1), name -> new ArrayList<>())
                        .add(new SubstringMultilinePosition(line + 1, matcher.start(), matcher.end()));
            }
        }
        return new QueryMetadata(positions.entrySet().stream()
                .map(entry -> new QueryParam(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet()));
    }
}
