/*
 * Replaces parameter references in a query string with their bound values and returns the query as
 * fragments tagged with their positions. decorate parses the string. Only when parameters are used
 * does it check the license, verify that every used parameter is declared, and resolve each one
 * through the binding handler registered for its binding type. Each resolved usage becomes a
 * ParameterSubstitutionLocation. Every line is then cut into unchanged text pieces and replaced
 * pieces that keep their original columns. Verification must run before resolution, because
 * resolveParameters reads each parameter's Optional without checking it.
 */
package org.zennoren.plugins.enterprise.search.elasticsearch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.zennoren.plugins.enterprise.search.params.LookupTableParameter;
import org.zennoren.plugins.license.LicenseCheck;
import org.zennoren.plugins.views.search.Parameter;
import org.zennoren.plugins.views.search.ParameterProvider;
import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.QueryMetadata;
import org.zennoren.plugins.views.search.elasticsearch.QueryParam;
import org.zennoren.plugins.views.search.elasticsearch.QueryStringParser;
import org.zennoren.plugins.views.search.engine.PositionTrackingQuery;
import org.zennoren.plugins.views.search.engine.QueryFragment;
import org.zennoren.plugins.views.search.engine.QueryStringDecorator;
import org.zennoren.plugins.views.search.errors.EmptyParameterError;
import org.zennoren.plugins.views.search.errors.MissingEnterpriseLicenseException;
import org.zennoren.plugins.views.search.errors.SearchException;
import org.zennoren.plugins.views.search.errors.UnboundParameterError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QueryStringParameterSubstitution implements QueryStringDecorator {
    private static final Logger LOG = LoggerFactory.getLogger(QueryStringParameterSubstitution.class);

    private final QueryStringParser queryStringParser;
    private final Map<String, Provider<Parameter.BindingHandler>> bindingHandlers;
    private final LicenseCheck viewsLicenseCheck;

    @Inject
    public QueryStringParameterSubstitution(QueryStringParser queryStringParser,
                                            Map<String, Provider<Parameter.BindingHandler>> bindingHandlers,
                                            @Named("ViewsLicenseCheck") LicenseCheck viewsLicenseCheck) {
        this.queryStringParser = queryStringParser;
        this.bindingHandlers = bindingHandlers;
        this.viewsLicenseCheck = viewsLicenseCheck;
    }

    @Override
    public PositionTrackingQuery decorate(String queryString, ParameterProvider parameterProvider, Query query) {
        final QueryMetadata metadata = queryStringParser.parse(queryString);
        // A query with no parameters is returned as is, so it needs neither a license nor any
        // declared parameters.
        if (metadata.usedParameterNames().isEmpty()) {
            return PositionTrackingQuery.of(queryString);
        }
        if (!viewsLicenseCheck.isValid()) {
            throw new MissingEnterpriseLicenseException("Unable to execute search containing parameters, no valid Graylog Enterprise license found!", metadata.usedParameters());
        }

        verifyThatAllParamsAreDeclared(parameterProvider, query, metadata);

        // Optional parameters with no binding are absent from this map, so their text stays in the
        // output unchanged.
        Map<QueryParam, String> resolvedParameters = resolveParameters(metadata, parameterProvider, query);

        // A parameter used several times yields one location per position, and all of them share
        // the same resolved value.
        List<ParameterSubstitutionLocation> positions = resolvedParameters.entrySet().stream().flatMap(entry -> {
            return entry.getKey().positions().stream()
                    .map(pos -> ParameterSubstitutionLocation.create(entry.getKey().name(), pos, entry.getValue()));
        }).collect(Collectors.toList());

        List<QueryFragment> fragments = new ArrayList<>();
        // Lines are numbered from 1 to match the parsed positions. The newline characters go into
        // no fragment, and split drops trailing empty lines.
        String[] lines = queryString.split("\n");
        for (int line = 0; line < lines.length; line++) {
            String currentLine = lines[line];
            int lineNumber = line+1;

            // Sorting by begin column lets the loop walk the line from left to right, filling the
            // gaps between substitutions with unchanged text.
            List<ParameterSubstitutionLocation> positionsOnThisLineSorted = positions.stream()
                    .filter(p -> p.position().line() == lineNumber)
                    .sorted(Comparator.comparing(e -> e.position().beginColumn()))
                    .collect(Collectors.toList());

            // Columns act as 0-based indexes with an exclusive end. For the line source:$host$ AND
            // x with $host$ at 7 to 13, the loop yields source: (0-7), then the replaced value
            // (7-13), then " AND x" (13-19).
            int currentPositionInLine = 0;
            for (ParameterSubstitutionLocation substitution : positionsOnThisLineSorted) {
                final int start = substitution.position().beginColumn();
                final int end = substitution.position().endColumn();

                if (start!=currentPositionInLine) {
                    final String originalContent = currentLine.substring(currentPositionInLine, start);
                    fragments.add(new QueryFragment(originalContent, originalContent, lineNumber, currentPositionInLine, start));
                }

                // The fragment keeps the original text next to its replacement, so the original
                // column range stays known.
                final String originalContent = currentLine.substring(start, end);
                fragments.add(new QueryFragment(originalContent, substitution.value(), lineNumber, start, end));
                currentPositionInLine = end;
            }
            // This adds the text after the last substitution, or the whole line if there is none;
            // an empty line adds no fragment.
            if (currentPositionInLine!=currentLine.length()) {
                String endOfLine = currentLine.substring(currentPositionInLine);
                fragments.add(new QueryFragment(endOfLine, endOfLine, lineNumber, currentPositionInLine, currentLine.length()));
            }
        }

        return new PositionTrackingQuery(fragments);
    }

    /**
     * Collects every used parameter the provider does not know and fails with all of them. The
     * name reported as first is whichever one the set yields first, not necessarily the first in
     * the query.
     */
    private void verifyThatAllParamsAreDeclared(ParameterProvider parameterProvider, Query query, QueryMetadata metadata) throws SearchException {
        final Set<QueryParam> unknownParameters = metadata.usedParameters().stream()
                .filter(param -> !parameterProvider.getParameter(param.name()).isPresent())
                .collect(Collectors.toSet());
        if (!unknownParameters.isEmpty()) {
            final String firstMissingParamName = unknownParameters.iterator().next().name();
            throw new SearchException(new UnboundParameterError(query, firstMissingParamName, unknownParameters));
        }
    }

    /**
     * Maps each parameter usage to the string form of its bound value, looking up the handler by
     * the binding's type and calling its resolve.
     */
    private Map<QueryParam, String> resolveParameters(QueryMetadata metadata, ParameterProvider parameterProvider, Query query) {
        final Map<QueryParam, String> resolvedParameters = new HashMap<>();
        for (final QueryParam paramUsage : metadata.usedParameters()) {
            Parameter parameter = parameterProvider.getParameter(paramUsage.name()).get();

            // Skipping here leaves the usage out of the result, so decorate keeps its original
            // text.
            if (parameter.optional() && parameter.binding() == null) {
                LOG.debug("Skipping optional and unbound parameter {}", parameter.name());
                continue;
            }

            final Parameter.BindingHandler bindingHandler = bindingHandlers.get(parameter.binding().type()).get();
            final Object resolvedValue = bindingHandler.resolve(parameter.binding(), parameter);
            LOG.debug("Resolved query parameter value: <{}>", resolvedValue);

            // A null value, or one whose toString is empty, aborts the search; for a lookup-table
            // parameter the message also names the lookup key that returned nothing.
            if (resolvedValue==null || resolvedValue.toString().isEmpty()) {
                if (parameter instanceof LookupTableParameter) {
                    LookupTableParameter lookupTableParameter = (LookupTableParameter) parameter;
                    final String lookupKey = lookupTableParameter.key();
                    final String message = String.format(Locale.ROOT, "Resolved value for parameter <%s> is null or empty. The lookup for key <%s> doesn't return any entries", parameter.name(), lookupKey);
                    throw new SearchException(new EmptyParameterError(query, message, paramUsage));
                }
                throw new SearchException(new EmptyParameterError(query, "Resolved value for parameter <" + parameter.name() + "> is null or empty", paramUsage));
            } else {
                resolvedParameters.put(paramUsage, resolvedValue.toString());
            }
        }
        return resolvedParameters;
    }
}
