package org.zennoren.plugins.securityapp.sigma;

import com.google.common.annotations.VisibleForTesting;
import com.okta.commons.lang.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.zennoren.plugins.illuminate.processing.state.LookupTableServiceProvider;
import org.zennoren.plugins.securityapp.sigma.query.QueryList;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryBuilder;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;
import org.graylog2.lookup.LookupTableService;
import org.graylog2.plugin.lookup.LookupResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renames rule fields through the LOOKUP_TABLE lookup table. A field with no mapping, or no table
 * at all, leaves the rule usable with its original names.
 */
public class SigmaFieldMapper {
    private static final Logger LOG = LoggerFactory.getLogger(SigmaFieldMapper.class);
    public static final String LOOKUP_TABLE = "core-sigma-field-map";
    private final LookupTableServiceProvider lookupTableServiceProvider;
    private static final String COUNT = "count";
    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String AVG = "avg";
    private static final String SUM = "sum";
    private static final String BY = "by";
    private static final String GT = ">";
    private static final String LT = "<";


    // these keywords are used for isolating pipe functions from fields in a rule condition string
    private static final Set<String> PIPE_FUNCTION_KEYWORDS = new HashSet<>(Arrays.asList(
            COUNT, MIN, MAX, AVG, SUM, BY, GT, LT
    ));

    @Inject
    public SigmaFieldMapper(LookupTableServiceProvider lookupTableServiceProvider) {
        this.lookupTableServiceProvider = lookupTableServiceProvider;
    }

    /**
     * The condition is mapped before the query list is built, so the list is created from the
     * rewritten condition. The field names inside the list are rewritten afterwards, in place.
     */
    public String getQueryStringWithMappedFields(SigmaRule rule) throws SigmaQueryCreationException {
        final Detection mappedDetection = rule.detection().toBuilder()
                .condition(mapConditions(rule.detection().condition()))
                .build();

        QueryList queryList = SigmaQueryBuilder.createQueryList(mappedDetection);

        // NOTE: queryList is a reference, all of the changes to it by the mapper are applied directly to it
        updateFields(queryList);

        return queryList.toQueryString();
    }

    /**
     * A node with a query but no field is left unchanged. A node with a field has only that field
     * mapped. Any other node recurses into its child lists.
     */
    private void updateFields(QueryList queryList) {
        if (!queryList.getQuery().isEmpty() && queryList.getField().isEmpty()) {
            return;
        }

        if (!queryList.getField().isEmpty()) {
            StringBuilder field = new StringBuilder(queryList.getField());
            final boolean wasMapped = mapField(field);
            queryList.setField(field.toString());

            // When a field has no mapping, the node is marked with addKeyword and its original
            // field name stays.
            if (!wasMapped) {
                queryList.addKeyword();
            }
        } else {
            for (QueryList list : queryList.getQueryLists()) {
                updateFields(list);
            }
        }
    }

    @VisibleForTesting
    List<String> mapConditions(List<String> conditions) {
        List<String> mappedConditions = new ArrayList<>();

        for (String condition : conditions) {
            try {
                mappedConditions.add(mapCondition(condition));
            } catch (Exception e) {
                LOG.error("Error mapping Rule Condition.", e);
                return conditions;
            }
        }

        return mappedConditions;
    }

    /**
     * Only the part after the pipe is mapped. For example, "sel | count(User) by Host > 5" yields
     * the tokens count(User), by, Host, > and 5.
     */
    private String mapCondition(String condition) {
        String mappedCondition = condition;
        String[] postPipe = StringUtils.split(condition,"|");

        // don't map count, min, max, avg, etc. or the by keyword
        // fields are everything else currently
        // also don't include the table name (this will only be present if there is only a table name and count function)
        if (postPipe.length > 1) {
            mappedCondition = postPipe[0];
            String[] tokens = mapConditionTokens(StringUtils.split(postPipe[1]," "));
            mappedCondition = mappedCondition + "| " + StringUtils.join(tokens, " ");
        }

        return mappedCondition;
    }

    private String[] mapConditionTokens(String[] tokens) {
        for (int i = 0; i < tokens.length; i++) {
            final String token = tokens[i];
            // field could be modified during lookup and assigned to the original index
            StringBuilder field = new StringBuilder(token);

            // handle fields inside of parentheses
            if (token.contains("(")) {
                field = new StringBuilder(StringUtils.substringBetween(token, "(", ")"));
            }
            final String originalField = field.toString();

            // var token may contain functions, check those before mapping the field
            if (PIPE_FUNCTION_KEYWORDS.contains(token.toLowerCase(Locale.ROOT))
                    || StringUtils.isNumeric(token)) {
                continue;
            }

            mapField(field);
            // Only the field text itself is swapped, the function name around it stays. For
            // example, "count(User)" mapped to "user_name" becomes "count(user_name)".
            final int start = token.indexOf('(') + 1;
            tokens[i] = token.substring(0, start) + field + token.substring(start + originalField.length());
        }

        return tokens;
    }

    /**
     * Returns true only when the lookup gives a non-empty single value, and only then is the
     * buffer overwritten. A missing table or a failed table load returns false.
     */
    private boolean mapField(StringBuilder field) {
        LookupTableService.Function lookupTable;

        try {
            final var lookupTableService = lookupTableServiceProvider.get();
            if (!lookupTableService.hasTable(LOOKUP_TABLE)) {
                LOG.debug("Sigma field mapping lookup table does not exist <{}>", LOOKUP_TABLE);
                return false;
            }

            lookupTable = lookupTableService.newBuilder().lookupTable(LOOKUP_TABLE).build();
        } catch (Exception e) {
            LOG.debug("Couldn't load Sigma field mapping lookup table <{}>", LOOKUP_TABLE);
            return false;
        }

        LookupResult lookupResult = lookupTable.lookup(field.toString());

        if (lookupResult == null || Objects.isEmpty(lookupResult.singleValue())) {
            LOG.debug("No mapping found for field <{}>", field);
            return false;
        }

        field.delete(0, field.length()).append(lookupResult.singleValue());
        return true;
    }
}
