// Stand-in for the host server's message search: answers from the documents the index stand-in
// (org.graylog2.indexer.indices.Indices) keeps in MongoDB ("index_documents"). Query syntax: terms
// field:value or value (the "message" field), * and ? wildcards, /regex/, "" for empty, _exists_:field,
// AND / OR / NOT and parentheses; values may be escaped with a backslash.
package org.graylog2.indexer.searches;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Sorts;
import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.results.ResultMessage;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import javax.inject.Inject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class Searches {
    private static final DateTimeFormatter ES_DATE = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZoneUTC();
    private final MongoCollection<Document> documents;

    @Inject
    public Searches(MongoConnection mongoConnection) {
        this.documents = mongoConnection.getMongoDatabase().getCollection("index_documents");
    }

    public SearchResult search(SearchesConfig config) {
        final Predicate<Map<String, Object>> query = parse(config.query());
        final Predicate<Map<String, Object>> filter = config.filter() == null ? d -> true : parse(config.filter());
        final List<ResultMessage> hits = new ArrayList<>();
        long total = 0;
        // Every stored document of every index is scanned in MongoDB in insertion order, whereas
        // the host server runs the query in the search cluster on the indices it picks for the
        // time range.
        for (Document doc : documents.find().sort(Sorts.ascending("_id"))) {
            final Document source = doc.get("source", Document.class);
            source.put("_id", doc.getString("doc_id")); // the document id is searchable as "_id"
            if (!inRange(source, config) || !query.test(source) || !filter.test(source)) {
                continue;
            }
            if (total++ >= config.offset() && (config.limit() <= 0 || hits.size() < config.limit())) {
                hits.add(ResultMessage.parseFromSource(doc.getString("doc_id"), doc.getString("index"), source));
            }
        }
        return new SearchResult(hits, total);
    }

    private static boolean inRange(Map<String, Object> source, SearchesConfig config) {
        if (config.range() == null || config.range().getFrom() == null) {
            return true;
        }
        final Object ts = source.get("timestamp");
        final DateTime time = ts instanceof java.util.Date d ? new DateTime(d) : ts == null ? null : ES_DATE.parseDateTime(ts.toString());
        return time != null && !time.isBefore(config.range().getFrom()) && (config.range().getTo() == null || time.isBefore(config.range().getTo()));
    }

    static Predicate<Map<String, Object>> parse(String query) {
        if (query == null || query.isBlank() || query.trim().equals("*")) {
            return d -> true;
        }
        final Parser parser = new Parser(query);
        final Predicate<Map<String, Object>> result = parser.or();
        if (parser.pos < query.length()) {
            throw new IllegalArgumentException("Cannot parse query at position " + parser.pos + ": " + query);
        }
        return result;
    }

    private static final class Parser {
        private final String s;
        private int pos = 0;

        Parser(String s) {
            this.s = s;
        }

        private void skipSpaces() {
            while (pos < s.length() && s.charAt(pos) == ' ') {
                pos++;
            }
        }

        private boolean keyword(String word) {
            skipSpaces();
            if (s.startsWith(word + " ", pos) || s.startsWith(word + "(", pos)) {
                pos += word.length();
                return true;
            }
            return false;
        }

        Predicate<Map<String, Object>> or() {
            Predicate<Map<String, Object>> p = and();
            while (keyword("OR")) {
                p = p.or(and());
            }
            return p;
        }

        Predicate<Map<String, Object>> and() {
            Predicate<Map<String, Object>> p = not();
            while (true) {
                skipSpaces();
                if (keyword("AND")) {
                    p = p.and(not());
                } else if (pos < s.length() && s.charAt(pos) != ')' && !s.startsWith("OR ", pos)) {
                    p = p.and(not());
                } else {
                    return p;
                }
            }
        }

        Predicate<Map<String, Object>> not() {
            if (keyword("NOT")) {
                return not().negate();
            }
            skipSpaces();
            if (pos < s.length() && s.charAt(pos) == '(') {
                pos++;
                final Predicate<Map<String, Object>> inner = or();
                skipSpaces();
                pos++; // ')'
                return inner;
            }
            return term();
        }

        Predicate<Map<String, Object>> term() {
            final String first = token();
            if (pos < s.length() && s.charAt(pos) == ':') {
                pos++;
                final String value = token();
                return first.equals("_exists_") ? d -> d.get(value) != null : d -> matches(d.get(first), value);
            }
            return d -> matches(d.get("message"), first);
        }

        // Reads up to an unescaped space, ':' (outside /regex/ and quotes) or ')'; keeps escapes.
        private String token() {
            skipSpaces();
            final StringBuilder sb = new StringBuilder();
            final boolean regex = pos < s.length() && s.charAt(pos) == '/';
            final boolean quoted = pos < s.length() && s.charAt(pos) == '"';
            if (regex || quoted) {
                final char end = s.charAt(pos);
                sb.append(s.charAt(pos++));
                while (pos < s.length() && s.charAt(pos) != end) {
                    if (s.charAt(pos) == '\\' && pos + 1 < s.length()) {
                        sb.append(s.charAt(pos++));
                    }
                    sb.append(s.charAt(pos++));
                }
                sb.append(end);
                pos++;
                return sb.toString();
            }
            while (pos < s.length() && " :)(".indexOf(s.charAt(pos)) < 0) {
                if (s.charAt(pos) == '\\' && pos + 1 < s.length()) {
                    sb.append(s.charAt(pos++));
                }
                sb.append(s.charAt(pos++));
            }
            return sb.toString();
        }
    }

    private static boolean matches(Object fieldValue, String value) {
        if (fieldValue instanceof Collection<?> values) {
            return values.stream().anyMatch(v -> matches(v, value));
        }
        if (fieldValue == null) {
            return false;
        }
        final String actual = String.valueOf(fieldValue);
        if (value.length() > 1 && value.startsWith("/") && value.endsWith("/")) {
            return Pattern.compile(value.substring(1, value.length() - 1).replace("\\/", "/")).matcher(actual).matches();
        }
        // A quoted value must equal the whole field value here, while the search cluster matches a
        // quoted phrase against the analyzed text of a field such as message.
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            return actual.equals(value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1"));
        }
        // Unquoted values become an anchored, case-insensitive wildcard pattern over the whole
        // field value, so a plain word does not match inside a longer message as it would against
        // the search cluster's analyzed message field; for example, error fails on "disk error
        // found" here unless written *error*.
        final StringBuilder regex = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                regex.append(Pattern.quote(String.valueOf(value.charAt(++i))));
            } else if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual).matches();
    }
}
