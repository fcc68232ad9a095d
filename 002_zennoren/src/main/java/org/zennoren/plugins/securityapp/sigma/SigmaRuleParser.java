/*
 * Turns Sigma rule YAML into SigmaRule objects and checks rule source for problems. parse reads
 * the YAML into a Jackson tree and fills a SigmaRule builder. It sets the required title,
 * logsource and detection first, then the optional fields, and any failure is rethrown as
 * SigmaRuleParsingException. validate collects readable messages instead of throwing. It checks
 * length, required fields, status and level values, optional field types and the date format. Only
 * when the detection has a non-empty condition does it reparse the detection and ask
 * SigmaQueryBuilder to build a query from it. Both paths share parseDetection, which splits search
 * keys such as "field|mod1|mod2" into a field and a list of modifiers.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryBuilder;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;
import org.graylog2.shared.utilities.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.StringUtils.f;
import static org.graylog2.shared.utilities.StringUtils.toUpperCase;

/**
 * Parser for Sigma rule YAML data.
 */
public class SigmaRuleParser {

    public static Logger LOG = LoggerFactory.getLogger(SigmaRuleParser.class);
    /**
     * Field names checked by validateOptionalFields in string mode, where numbers are also
     * accepted.
     */
    private final static String[] OPTIONAL_STRING_FIELDS = {"description", "author", "id"};
    /**
     * Field names that validateOptionalFields requires to be arrays.
     */
    private final static String[] OPTIONAL_ARRAY_FIELDS = {"tags", "fields", "falsepositives", "references", "related"};
    private final ObjectMapper yamlMapper;
    /**
     * Shared reader that converts JSON array nodes into List<String> for references, false
     * positives, tags and conditions.
     */
    private final ObjectReader listStringReader;
    private final String datePattern = "yyyy/MM/dd";
    /**
     * Built from datePattern, so a valid date looks like 2020/01/31; validate and
     * setOptionalFields use this same formatter, so both accept exactly the same dates.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(datePattern);
    /**
     * Limit on the number of characters in the raw source; only validate enforces it, parse does
     * not.
     */
    private final int maxRuleLength;

    @Inject
    public SigmaRuleParser(@Named("sigma_max_rule_length") int maxRuleLength) {
        yamlMapper = new YAMLMapper();
        listStringReader = yamlMapper.readerFor(new TypeReference<List<String>>() {
        });
        this.maxRuleLength = maxRuleLength;
    }

    /**
     * Unlike validate, no length or type checks run here; setOptionalFields calls valueOf on
     * status and level, so an unknown value throws IllegalArgumentException, which the catch below
     * wraps.
     */
    public SigmaRule parse(InputStream input) throws SigmaRuleParsingException {
        final SigmaRule.Builder ruleBuilder = SigmaRule.builder();
        try {
            JsonNode ruleObj = yamlMapper.readValue(input, JsonNode.class);
            setRequiredFields(ruleBuilder, ruleObj);
            setOptionalFields(ruleBuilder, ruleObj);
        } catch (Exception e) {
            // Every failure is logged, including exceptions that are already
            // SigmaRuleParsingException.
            LOG.error("{}", e.getMessage());
            if (e instanceof SigmaRuleParsingException) {
                throw (SigmaRuleParsingException) e;
            } else {
                // The wrapping constructor prepends its fixed prefix, so the caller sees "Error
                // parsing Sigma rule source." followed by the original message.
                throw new SigmaRuleParsingException(e.getMessage());
            }
        }
        return ruleBuilder.build();
    }

    /**
     * Returns an empty list when nothing is wrong and never throws for bad YAML. An over-long rule
     * is still parsed, so more errors can follow. The flag gates only the string, array and date
     * checks, while status and level are always checked.
     */
    public List<String> validate(String source, boolean validateOptionalFields) {
        final List<String> errors = new ArrayList<>();

        int ruleSize = source.length();
        if (ruleSize > maxRuleLength) {
            errors.add(f("The supplied rule (length %d) exceeds the maximum rule length [%d]",
                    ruleSize, maxRuleLength));
        }

        // Missing names are collected and reported together as one message after the try block.
        List<String> missingRequiredFields = new ArrayList<>();
        // Declared outside the try so the supported-operations check can run after all other
        // errors are collected; validDetection becomes true only when a non-null, non-empty
        // condition exists.
        JsonNode detectionNode = null;
        boolean validDetection = false;
        try (InputStream input = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8))) {
            final JsonNode ruleObj = yamlMapper.readValue(input, JsonNode.class);

            // Title must exist and be a string, max length 256
            if (!ruleObj.has("title")) {
                missingRequiredFields.add("title");
            } else {
                final String invalidTitleMsg = f("Field '%s' must be a string between 1 and 256 characters long.", "title");
                final JsonNode titleNode = ruleObj.path("title");
                if (titleNode.isTextual()) {
                    // Length must be from 1 to 256 inclusive, so a 257-character title is
                    // rejected, and so is a title that is not text, such as a number.
                    if (titleNode.asText().isEmpty() || titleNode.asText().length() > 256) {
                        errors.add(invalidTitleMsg);
                    }
                } else {
                    errors.add(invalidTitleMsg);
                }
            }

            // Log source must exist and be a dictionary.
            if (!ruleObj.has("logsource")) {
                missingRequiredFields.add("logsource");
            } else {
                final JsonNode logsourceNode = ruleObj.path("logsource");
                if (!logsourceNode.isObject()) {
                    errors.add(f("Field '%s' must be a dictionary.", "logsource"));
                }
            }

            // Detection must exist and have a non-empty condition statement.
            if (!ruleObj.has("detection")) {
                missingRequiredFields.add("detection");
            } else {
                detectionNode = ruleObj.path("detection");
                if (!detectionNode.has("condition")) {
                    errors.add(f("Missing required field '%s' in '%s'.", "condition", "detection"));
                } else {
                    final JsonNode conditionNode = detectionNode.path("condition");
                    // A list or a number passes here. parseDetection then rejects a number or an
                    // empty list, and validateSupportedOperations reports that as the "unknown
                    // error" message.
                    if (conditionNode.isNull() || (conditionNode.isTextual() && conditionNode.asText().isEmpty())) {
                        errors.add(f("Field '%s' must not be empty.", "condition"));
                    } else {
                        validDetection = true;
                    }
                }
            }

            if (ruleObj.has("status")) {
                try {
                    final JsonNode statusNode = ruleObj.path("status");
                    if (!statusNode.isTextual()) {
                        throw new IllegalArgumentException();
                    }
                    // Upper-casing first lets a value like "Stable" match its constant; a non-text
                    // value or an unknown name falls through to the catch.
                    SigmaRule.Status.valueOf(toUpperCase(statusNode.asText()));
                } catch (IllegalArgumentException e) {
                    // The message lists every enum constant in lower case, joined by ", ".
                    String validValues = Arrays.stream(SigmaRule.Status.values())
                            .map(Enum::name)
                            .map(StringUtils::toLowerCase)
                            .collect(Collectors.joining(", "));
                    errors.add(f("Field '%s' must be a valid value: %s.", "status", validValues));
                }
            }

            if (ruleObj.has("level")) {
                try {
                    final JsonNode levelNode = ruleObj.path("level");
                    if (!levelNode.isTextual()) {
                        throw new IllegalArgumentException();
                    }
                    SigmaRule.Level.valueOf(toUpperCase(levelNode.asText()));
                } catch (IllegalArgumentException e) {
                    String validValues = Arrays.stream(SigmaRule.Level.values())
                            .map(Enum::name)
                            .map(StringUtils::toLowerCase)
                            .collect(Collectors.joining(", "));
                    errors.add(f("Field '%s' must be a valid value: %s.", "level", validValues));
                }
            }

            // Check for valid string format of fields.
            List<String> invalidStringFields = validateOptionalFields(ruleObj, OPTIONAL_STRING_FIELDS, true);
            // The check always runs, but its result is reported only when the caller asks for
            // optional field validation.
            if (!invalidStringFields.isEmpty() && validateOptionalFields) {
                // Pluralises the word: one bad field gives "field", two or more give "fields".
                errors.add(f("The following field%s must be of type string: %s",
                        invalidStringFields.size() > 1 ? "s" : "",
                        String.join(", ", invalidStringFields)));
            }

            // Check for valid array format of fields
            List<String> invalidArrayFields = validateOptionalFields(ruleObj, OPTIONAL_ARRAY_FIELDS, false);
            if (!invalidArrayFields.isEmpty() && validateOptionalFields) {
                errors.add(f("The following field%s must be of type array: %s",
                        invalidArrayFields.size() > 1 ? "s" : "",
                        String.join(", ", invalidArrayFields)));
            }

            // Check date field is valid if present
            if (ruleObj.has("date") && validateOptionalFields) {
                // Non-text nodes are read through asText, so a number, for example, fails the
                // pattern and is reported.
                final String dateStr = ruleObj.path("date").asText();
                try {
                    DateTime.parse(dateStr, dateFormatter);
                } catch (IllegalArgumentException e) {
                    errors.add(f("Field '%s' must be formatted as '%s'", "date", datePattern));
                }
            }

        } catch (Exception e) {
            // Any failure inside the try, including a YAML syntax error, adds this one message;
            // errors added before the failure are kept.
            errors.add("Unable to parse YAML source.");
        }

        if (!missingRequiredFields.isEmpty()) {
            errors.add(f("Missing required field%s: %s.",
                    missingRequiredFields.size() > 1 ? "s" : "",
                    String.join(", ", missingRequiredFields)));
        }

        // Runs last, so detection messages follow all the others.
        if (validDetection) {
            validateSupportedOperations(detectionNode, errors);
        }

        return errors;
    }

    /**
     * Reuses parseDetection, the same method parse uses, so a detection rejected here would also
     * fail parse. Modifiers are gathered into a set across all searches, so each unsupported
     * modifier is named only once.
     */
    private void validateSupportedOperations(JsonNode detectionNode, List<String> errors) {
        try {
            final Detection detection = parseDetection(detectionNode);
            // Check modifiers
            final Set<String> unsupportedModifiers = new HashSet<>();
            for (Map.Entry<String, DetectionSearch> search : detection.searches().entrySet()) {
                for (SearchIdentifier identifier : search.getValue().searches()) {
                    // Null when the search key had no "|", so there are no modifiers to check.
                    if (identifier.modifiers() != null) {
                        unsupportedModifiers.addAll(identifier
                                .modifiers()
                                .stream()
                                .filter(SigmaQueryBuilder.UNSUPPORTED_MODIFIERS::contains)
                                .collect(Collectors.toSet()));
                    }
                }
            }

            if (!unsupportedModifiers.isEmpty()) {
                errors.add(f("Searches contain unsupported modifiers: %s", String.join(", ", unsupportedModifiers)));
            }

            // Check for aggregations in conditions
            final Set<String> invalidConditions = detection.condition()
                    .stream()
                    .filter(c -> c.contains("|"))
                    .collect(Collectors.toSet());
            if (!invalidConditions.isEmpty()) {
                errors.add("Conditions with aggregations are not supported.");
            }

            // The query string is discarded; the call is made only so that a
            // SigmaQueryCreationException can surface and its message be added.
            SigmaQueryBuilder.createQueryString(detection);

        } catch (SigmaRuleParsingException e) {
            errors.add(f("Unable to parse '%s' object due to unknown error.", "detection"));
        } catch (SigmaQueryCreationException e) {
            errors.add(e.getMessage());
        }
    }

    /**
     * In string mode a field passes if it is textual or numeric (id: 123 is accepted); in array
     * mode it must be an array. Invalid names come back in the order of fieldNames.
     */
    private List<String> validateOptionalFields(JsonNode ruleObj, String[] fieldNames, boolean stringField) {
        final List<String> invalidFields = new ArrayList<>();
        for (String field : fieldNames) {
            if (ruleObj.has(field)) {
                if (stringField && !ruleObj.get(field).isTextual() && !ruleObj.get(field).isNumber()) {
                    invalidFields.add(field);
                } else if (!stringField && !ruleObj.get(field).isArray()) {
                    // for array fields
                    invalidFields.add(field);
                }
            }
        }
        return invalidFields;
    }

    private void setOptionalFields(SigmaRule.Builder ruleBuilder, JsonNode ruleNode) throws IOException {
        // asText turns a numeric id into its digits, matching validate, which accepts numbers for
        // string fields.
        final String id = ruleNode.has("id") ? ruleNode.path("id").asText() : null;
        final SigmaRule.Status status = ruleNode.has("status") ? SigmaRule.Status.valueOf(toUpperCase(ruleNode.path("status").asText())) : null;
        final String description = ruleNode.has("description") ? ruleNode.path("description").asText() : null;
        final String author = ruleNode.has("author") ? ruleNode.path("author").asText() : null;
        final SigmaRule.Level level = ruleNode.has("level") ? SigmaRule.Level.valueOf(toUpperCase(ruleNode.path("level").asText())) : null;
        // The date is optional here, so an unparseable value is only logged and the rule is built
        // without a date.
        if (ruleNode.has("date")) {
            final String dateStr = ruleNode.path("date").asText();
            try {
                final DateTime dateTime = DateTime.parse(dateStr, dateFormatter);
                ruleBuilder.date(dateTime);
            } catch (IllegalArgumentException e) {
                // The date field is optional, so an invalid value is only logged.
                LOG.warn(f("Invalid date '%s' for rule '%s'. Must be formatted as '%s'.",
                        dateStr,
                        ruleNode.path("title").asText(),
                        datePattern));
            }
        }
        // Conversion failures are thrown as IOException, and parse wraps them into
        // SigmaRuleParsingException.
        final List<String> references = ruleNode.has("references") ? listStringReader.readValue(ruleNode.path("references")) : null;
        final List<String> falsePositives = ruleNode.has("falsepositives") ? listStringReader.readValue(ruleNode.path("falsepositives")) : null;
        final List<String> tags = ruleNode.has("tags") ? listStringReader.readValue(ruleNode.path("tags")) : null;
        ruleBuilder
                .id(id)
                .status(status)
                .author(author)
                .description(description)
                .level(level)
                .falsePositives(falsePositives)
                .references(references)
                .tags(tags);
    }

    /**
     * path returns a missing node rather than null, so absence is tested with isMissingNode. The
     * message lists all three names whichever one is absent, and the title's type is not checked.
     */
    private void setRequiredFields(SigmaRule.Builder ruleBuilder, JsonNode ruleNode) throws SigmaRuleParsingException {
        final JsonNode titleNode = ruleNode.path("title");
        final JsonNode logSourceNode = ruleNode.path("logsource");
        final JsonNode detectionNode = ruleNode.path("detection");

        // check for title, detection and log source
        if (titleNode.isMissingNode() || logSourceNode.isMissingNode() || detectionNode.isMissingNode()) {
            throw new SigmaRuleParsingException(f("Missing one or more required fields: [%s, %s, %s]",
                    "title",
                    "detection",
                    "logsource"));
        }

        final String title = titleNode.asText();
        final LogSource logSource = parseLogSource(logSourceNode);
        final Detection detection = parseDetection(detectionNode);

        ruleBuilder
                .title(title)
                .logSource(logSource)
                .detection(detection);
    }

    /**
     * A condition is required. Every other key except timeframe becomes a named search in one of
     * three ways. A map becomes a MAP search with one identifier per entry. A non-empty list whose
     * first element is a map becomes a LIST search that merges the identifiers of its elements. A
     * list of values or a single string becomes a one-identifier search whose key is the field.
     * Any other value, such as a number or null, is rejected.
     */
    private Detection parseDetection(JsonNode detectionNode) throws SigmaRuleParsingException {
        List<String> condition = parseCondition(detectionNode.path("condition"));
        if (condition == null || condition.isEmpty()) {
            throw new SigmaRuleParsingException("Detection object must have a condition or array of conditions.");
        }

        String timeframe = detectionNode.has("timeframe") ? detectionNode.path("timeframe").asText() : null;

        final Map<String, DetectionSearch> searches = new HashMap<>();

        final Iterator<Map.Entry<String, JsonNode>> it = detectionNode.fields();
        while (it.hasNext()) {
            final Map.Entry<String, JsonNode> entry = it.next();
            final String key = entry.getKey();
            if (key.equals("condition") || key.equals("timeframe")) {
                continue;
            }
            final JsonNode value = entry.getValue();

            if (value.isObject()) {
                final DetectionSearch.Builder searchBuilder = DetectionSearch.builder();
                searchBuilder.searches(parseSearchIdentifiers(value));
                searchBuilder.type(DetectionSearch.Type.MAP);
                searches.put(key, searchBuilder.build());
            } else if (value.isArray() && value.size() > 0 && value.get(0).isObject()) {
                final Set<SearchIdentifier> searchIdentifiers = new HashSet<>();
                // Identifiers go into a HashSet, so the order of the maps in the list is not kept.
                value.forEach(v -> searchIdentifiers.addAll(parseSearchIdentifiers(v)));
                final DetectionSearch.Builder searchBuilder = DetectionSearch.builder();
                searchBuilder.searches(searchIdentifiers);
                searchBuilder.type(DetectionSearch.Type.LIST);
                searches.put(key, searchBuilder.build());
            } else if (value.isArray() || value.isTextual()) {
                final SearchIdentifier.Builder builder = SearchIdentifier.builder();
                // The key itself becomes the field, so "keywords: [a, b]" gives field "keywords"
                // with the list as its values; an empty list takes this branch too.
                populateSearchFieldAndModifiers(builder, key);
                builder.values(value);
                final DetectionSearch.Builder searchBuilder = DetectionSearch.builder();
                searchBuilder.searches(Collections.singleton(builder.build()));
                searchBuilder.type(DetectionSearch.Type.LIST);
                searches.put(key, searchBuilder.build());
            } else {
                throw new SigmaRuleParsingException("Search identifier must be either a map or list.");
            }
        }

        return Detection
                .builder()
                .condition(condition)
                .timeframe(timeframe)
                .searches(searches)
                .build();
    }

    /**
     * A string becomes a one-element list and an array becomes a list of strings; any other node
     * yields null, which parseDetection rejects.
     */
    private List<String> parseCondition(JsonNode conditionNode) throws SigmaRuleParsingException {
        final List<String> condition;
        if (conditionNode.isTextual()) {
            condition = Collections.singletonList(conditionNode.asText());
        } else if (conditionNode.isArray()) {
            try {
                condition = listStringReader.readValue(conditionNode);
            } catch (IOException e) {
                throw new SigmaRuleParsingException("Unable to parse condition.");
            }
        } else {
            condition = null;
        }
        return condition;
    }

    /**
     * Each map entry becomes one identifier whose key is split into a field and modifiers and
     * whose raw node is kept as its values.
     */
    private Set<SearchIdentifier> parseSearchIdentifiers(JsonNode values) {
        final Set<SearchIdentifier> searchIdentifiers = new HashSet<>();

        final Iterator<Map.Entry<String, JsonNode>> it = values.fields();
        while (it.hasNext()) {
            final Map.Entry<String, JsonNode> entry = it.next();
            final String key = entry.getKey();
            final JsonNode val = entry.getValue();
            LOG.debug("\t{}: {}", key, val);

            final SearchIdentifier.Builder builder = SearchIdentifier.builder();
            populateSearchFieldAndModifiers(builder, key);
            builder.values(val);
            searchIdentifiers.add(builder.build());
        }

        return searchIdentifiers;
    }

    /**
     * For example, "CommandLine|contains|all" gives field "CommandLine" and modifiers [contains,
     * all]. Because split drops trailing empty strings, "a|" gives field "a" with an empty
     * modifier list, and "|x" gives an empty field.
     */
    private void populateSearchFieldAndModifiers(SearchIdentifier.Builder builder, String value) {
        // Extract field name and modifiers.
        if (value.contains("|")) {
            final String[] parts = value.split("\\|");
            builder
                    .field(parts[0])
                    .modifiers(Arrays.asList(Arrays.copyOfRange(parts, 1, parts.length)));
        } else {
            builder.field(value);
        }
    }

    /**
     * Each of the four attributes is null when absent, and other keys in the map are ignored.
     */
    private LogSource parseLogSource(JsonNode logSourceNode) {
        return LogSource.Builder.create()
                .category(logSourceNode.has("category") ? logSourceNode.path("category").asText() : null)
                .definition(logSourceNode.has("definition") ? logSourceNode.path("definition").asText() : null)
                .product(logSourceNode.has("product") ? logSourceNode.path("product").asText() : null)
                .service(logSourceNode.has("service") ? logSourceNode.path("service").asText() : null)
                .build();
    }

}
