/*
 * Turns a parsed Sigma detection into a QueryList tree, which createQueryString renders as a query
 * string. createQueryList splits each condition into tokens and parses them with a
 * recursive-descent ConditionParser, resolving identifiers and "1 of"/"all of" patterns against
 * the detection's searches. searchQuery joins a search's identifiers, identifierQuery turns each
 * identifier's values into leaves, and valueQuery applies modifiers and escaping to one value.
 * Conditions, modifiers or values that cannot be expressed raise SigmaQueryCreationException.
 */
package org.zennoren.plugins.securityapp.sigma.query;

import com.fasterxml.jackson.databind.JsonNode;
import org.zennoren.plugins.securityapp.sigma.Detection;
import org.zennoren.plugins.securityapp.sigma.DetectionSearch;
import org.zennoren.plugins.securityapp.sigma.SearchIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a parsed Sigma detection (named searches + condition) into a Lucene-style query string.
 * Condition grammar: identifiers, and/or/not, parentheses, "1 of X*", "all of X*", "... of them".
 * Several conditions are joined with OR. Map searches AND their fields; list searches OR them.
 */
public final class SigmaQueryBuilder {
    public static final Collection<String> UNSUPPORTED_MODIFIERS = Set.of(
            "base64", "base64offset", "utf16le", "utf16be", "utf16", "wide", "windash", "expand", "cidr",
            "lt", "lte", "gt", "gte");
    /**
     * Each modifier is lowercased and looked up here; any modifier not in this set makes
     * identifierQuery throw.
     */
    private static final Set<String> SUPPORTED_MODIFIERS = Set.of("contains", "startswith", "endswith", "all", "re");
    /**
     * Skips leading whitespace, then captures a single parenthesis or a run of non-space,
     * non-parenthesis characters. "(sel1 or sel2) and not filter" yields "(", "sel1", "or",
     * "sel2", ")", "and", "not", "filter".
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|[^\\s()]+)");

    private SigmaQueryBuilder() {
    }

    public static String createQueryString(Detection detection) throws SigmaQueryCreationException {
        return createQueryList(detection).toQueryString();
    }

    public static QueryList createQueryList(Detection detection) throws SigmaQueryCreationException {
        // The TreeMap sorts searches by name, so "of" expansions visit them alphabetically and the
        // output order is stable.
        final Map<String, DetectionSearch> searches = new TreeMap<>(detection.searches());
        final List<QueryList> conditions = new ArrayList<>();
        for (String condition : detection.condition()) {
            // A pipe starts an aggregation such as "selection | count() > 5", which is rejected
            // before tokenising.
            if (condition.contains("|")) {
                throw new SigmaQueryCreationException("Conditions with aggregations are not supported.");
            }
            final List<String> tokens = new ArrayList<>();
            final Matcher m = TOKEN.matcher(condition);
            while (m.find()) {
                tokens.add(m.group(1));
            }
            final ConditionParser parser = new ConditionParser(tokens, searches);
            final QueryList parsed = parser.parseOr();
            // parseOr stops at the first token the grammar cannot use, so a stray ")" in "a )"
            // leaves pos short of the end and is reported here.
            if (parser.pos != tokens.size()) {
                throw new SigmaQueryCreationException("Unexpected token in condition: " + tokens.get(parser.pos));
            }
            conditions.add(parsed);
        }
        if (conditions.isEmpty()) {
            throw new SigmaQueryCreationException("Detection has no condition.");
        }
        // Several conditions are ORed; a single one is returned without a wrapping group.
        return conditions.size() == 1 ? conditions.get(0) : QueryList.group(QueryList.Operator.OR, conditions);
    }

    /**
     * Parses one condition's tokens, with pos as the shared cursor that accept and parsePrimary
     * advance. not binds tighter than and, and and binds tighter than or, so "a or b and not c"
     * becomes a OR (b AND (NOT c)).
     */
    private static final class ConditionParser {
        private final List<String> tokens;
        private final Map<String, DetectionSearch> searches;
        private int pos = 0;

        ConditionParser(List<String> tokens, Map<String, DetectionSearch> searches) {
            this.tokens = tokens;
            this.searches = searches;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private boolean accept(String keyword) {
            // Keywords match case-insensitively. At the end peek() is null, equalsIgnoreCase(null)
            // is false, and pos never moves past the token list.
            if (keyword.equalsIgnoreCase(peek())) {
                pos++;
                return true;
            }
            return false;
        }

        QueryList parseOr() throws SigmaQueryCreationException {
            final List<QueryList> parts = new ArrayList<>(List.of(parseAnd()));
            while (accept("or")) {
                parts.add(parseAnd());
            }
            return parts.size() == 1 ? parts.get(0) : QueryList.group(QueryList.Operator.OR, parts);
        }

        QueryList parseAnd() throws SigmaQueryCreationException {
            final List<QueryList> parts = new ArrayList<>(List.of(parseNot()));
            while (accept("and")) {
                parts.add(parseNot());
            }
            return parts.size() == 1 ? parts.get(0) : QueryList.group(QueryList.Operator.AND, parts);
        }

        QueryList parseNot() throws SigmaQueryCreationException {
            if (accept("not")) {
                // Recursing allows "not not a", which nests two NOT groups.
                return QueryList.group(QueryList.Operator.NOT, List.of(parseNot()));
            }
            return parsePrimary();
        }

        QueryList parsePrimary() throws SigmaQueryCreationException {
            final String token = peek();
            if (token == null) {
                throw new SigmaQueryCreationException("Unexpected end of condition.");
            }
            // The token is consumed before branching, so every branch below starts just after it.
            pos++;
            if (token.equals("(")) {
                final QueryList inner = parseOr();
                if (!accept(")")) {
                    throw new SigmaQueryCreationException("Missing closing parenthesis in condition.");
                }
                return inner;
            }
            // Only the exact quantifier "1" is handled, while "all" matches in any case; "2 of x"
            // falls through to the identifier lookup and fails as unknown.
            if (token.equals("1") || token.equalsIgnoreCase("all")) {
                if (!accept("of")) {
                    throw new SigmaQueryCreationException("Expected 'of' after '" + token + "' in condition.");
                }
                final String pattern = peek();
                if (pattern == null) {
                    throw new SigmaQueryCreationException("Unexpected end of condition.");
                }
                pos++;
                final List<QueryList> matched = new ArrayList<>();
                for (Map.Entry<String, DetectionSearch> e : searches.entrySet()) {
                    // "them" selects every search; any other pattern is matched as a glob against
                    // each search name.
                    if (pattern.equals("them") || matches(pattern, e.getKey())) {
                        matched.add(searchQuery(e.getKey(), e.getValue()));
                    }
                }
                if (matched.isEmpty()) {
                    throw new SigmaQueryCreationException("No search matches '" + pattern + "' in condition.");
                }
                // "1 of" needs at least one match, so OR; "all of" needs every match, so AND.
                return QueryList.group(token.equals("1") ? QueryList.Operator.OR : QueryList.Operator.AND, matched);
            }
            // Unlike the keywords, identifier lookup is case-sensitive.
            final DetectionSearch search = searches.get(token);
            if (search == null) {
                throw new SigmaQueryCreationException("Condition references unknown search identifier: " + token);
            }
            return searchQuery(token, search);
        }

        private static boolean matches(String pattern, String name) {
            // Quoting makes every character literal, and each "*" closes and reopens the quote
            // around ".*". "sel*" matches "selection" and "sel" but not "mysel", because matches()
            // tests the whole name.
            return name.matches(Pattern.quote(pattern).replace("*", "\\E.*\\Q"));
        }
    }

    private static QueryList searchQuery(String name, DetectionSearch search) throws SigmaQueryCreationException {
        final List<QueryList> parts = new ArrayList<>();
        // Identifiers are sorted by field name, so the order of the rendered parts is stable.
        for (SearchIdentifier identifier : search.searches().stream()
                .sorted((a, b) -> a.field().compareTo(b.field())).toList()) {
            // A plain list or string under the search name is a keyword search (no field).
            final boolean keywords = search.type() == DetectionSearch.Type.LIST && search.searches().size() == 1
                    && identifier.field().equals(name);
            // An empty field makes the leaf render its bare value without a "field:" prefix, and
            // makes identifierQuery reject null values.
            parts.add(identifierQuery(keywords ? "" : identifier.field(), identifier));
        }
        // A map search needs all fields: Image and CommandLine give "(CommandLine:... AND
        // Image:...)"; a list search needs any.
        final QueryList.Operator op = search.type() == DetectionSearch.Type.MAP ? QueryList.Operator.AND : QueryList.Operator.OR;
        return parts.size() == 1 ? parts.get(0) : QueryList.group(op, parts);
    }

    private static QueryList identifierQuery(String field, SearchIdentifier identifier) throws SigmaQueryCreationException {
        // Null modifiers are treated as none.
        final List<String> modifiers = identifier.modifiers() == null ? List.of() : identifier.modifiers();
        for (String modifier : modifiers) {
            if (!SUPPORTED_MODIFIERS.contains(modifier.toLowerCase(Locale.ROOT))) {
                throw new SigmaQueryCreationException("Unsupported modifier: " + modifier);
            }
        }
        final JsonNode values = identifier.values();
        final List<JsonNode> items = new ArrayList<>();
        // A scalar becomes a single item; each array element becomes its own leaf.
        if (values.isArray()) {
            values.forEach(items::add);
        } else {
            items.add(values);
        }
        final List<QueryList> leaves = new ArrayList<>();
        for (JsonNode item : items) {
            if (item.isNull()) {
                if (field.isEmpty()) {
                    throw new SigmaQueryCreationException("Keyword searches cannot contain null.");
                }
                // A null value matches events without the field: field "User" gives "NOT
                // _exists_:User".
                leaves.add(QueryList.group(QueryList.Operator.NOT, List.of(QueryList.leaf("_exists_", field))));
            } else {
                // asText renders numbers and booleans as their text, so 4624 becomes "4624".
                leaves.add(QueryList.leaf(field, valueQuery(item.asText(), modifiers)));
            }
        }
        // Only an empty array reaches this point.
        if (leaves.isEmpty()) {
            throw new SigmaQueryCreationException("Search identifier '" + identifier.field() + "' has no values.");
        }
        // The "all" modifier ANDs the values: contains|all with [a, b] gives (field:*a* AND
        // field:*b*).
        final QueryList.Operator op = modifiers.contains("all") ? QueryList.Operator.AND : QueryList.Operator.OR;
        return leaves.size() == 1 ? leaves.get(0) : QueryList.group(op, leaves);
    }

    private static String valueQuery(String value, List<String> modifiers) {
        if (modifiers.contains("re")) {
            // A regex is wrapped in slashes, with forward slashes escaped and no further escaping.
            // The other modifiers are ignored, so "a/b" gives "/a\/b/".
            return "/" + value.replace("/", "\\/") + "/";
        }
        final String escaped = escapeValue(value);
        if (escaped.isEmpty()) {
            // An empty value renders as a quoted empty string, so the leaf reads field:"" instead
            // of ending in a bare colon.
            return "\"\"";
        }
        String q = escaped;
        if (modifiers.contains("contains") || modifiers.contains("endswith")) {
            // contains and endswith add a leading "*", and contains and startswith add a trailing
            // one, so "cmd" gives "*cmd*" with contains and "*cmd" with endswith.
            q = "*" + q;
        }
        if (modifiers.contains("contains") || modifiers.contains("startswith")) {
            q = q + "*";
        }
        return q;
    }

    // Sigma wildcards (* and ?) are kept, "\*" and "\?" stay literal; everything else special is escaped.
    private static String escapeValue(String value) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length() && (value.charAt(i + 1) == '*' || value.charAt(i + 1) == '?')) {
                // The backslash and the wildcard are both copied and i skips past the wildcard, so
                // "\*" stays a literal star.
                sb.append('\\').append(value.charAt(++i));
            } else if (c == '*' || c == '?') {
                sb.append(c);
            } else if ("\\+-!():^[]\"{}~|&/= <>".indexOf(c) >= 0) {
                sb.append('\\').append(c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
