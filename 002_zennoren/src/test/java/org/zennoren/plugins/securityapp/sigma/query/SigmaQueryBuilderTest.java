/*
 * Unit tests for SigmaQueryBuilder.createQueryString, which turns a Detection (named searches plus
 * condition strings) into query text. The helpers id, search and query build SearchIdentifier,
 * DetectionSearch and Detection in memory without a host. One test pins the exact text for
 * modifiers, null values, keyword lists, "1 of" wildcards, not and parentheses; the other checks
 * which inputs throw SigmaQueryCreationException.
 */
package org.zennoren.plugins.securityapp.sigma.query;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.securityapp.sigma.Detection;
import org.zennoren.plugins.securityapp.sigma.DetectionSearch;
import org.zennoren.plugins.securityapp.sigma.SearchIdentifier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SigmaQueryBuilderTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Values come from JSON, so a test can pass a string, an array or null.
     */
    private static SearchIdentifier id(String field, List<String> modifiers, String valuesJson) throws Exception {
        return SearchIdentifier.builder().field(field).modifiers(modifiers).values(MAPPER.readTree(valuesJson)).build();
    }

    private static DetectionSearch search(DetectionSearch.Type type, SearchIdentifier... identifiers) {
        // Set.of takes the identifiers without keeping their order.
        return DetectionSearch.builder().type(type).searches(Set.of(identifiers)).build();
    }

    private static String query(Map<String, DetectionSearch> searches, String... conditions) throws Exception {
        return SigmaQueryBuilder.createQueryString(Detection.builder().condition(List.of(conditions)).searches(searches).build());
    }

    @Test
    void conditionsModifiersAndValuesBecomeQueryStrings() throws Exception {
        final Map<String, DetectionSearch> searches = new LinkedHashMap<>();
        // The JSON string is a backslash followed by cmd.exe. endswith puts a leading wildcard
        // before it and the backslash is escaped, while a null User becomes NOT _exists_:User; a
        // MAP's identifiers are joined with AND.
        searches.put("sel_img", search(DetectionSearch.Type.MAP, id("Image", List.of("endswith"), "\"\\\\cmd.exe\""),
                id("User", null, "null")));
        // contains wraps each value in wildcards, all joins them with AND, and the space in "a b"
        // is escaped.
        searches.put("sel_cmd", search(DetectionSearch.Type.MAP, id("CommandLine", List.of("contains", "all"), "[\"a b\", \"c\"]")));
        // A LIST search ORs bare terms with no field; the colon in x:y is escaped, while the * in
        // mimi* stays a wildcard.
        searches.put("keywords", search(DetectionSearch.Type.LIST, id("keywords", null, "[\"mimi*\", \"x:y\"]")));

        assertEquals("(Image:*\\\\cmd.exe AND NOT _exists_:User)", query(Map.of("s", searches.get("sel_img")), "s"));
        assertEquals("(CommandLine:*a\\ b* AND CommandLine:*c*)", query(searches, "sel_cmd"));
        assertEquals("(mimi* OR x\\:y)", query(searches, "keywords"));
        // "1 of sel_*" ORs every search whose name matches. sel_cmd comes out first even though
        // sel_img was put into the map first.
        assertEquals("((CommandLine:*a\\ b* AND CommandLine:*c*) OR (Image:*\\\\cmd.exe AND NOT _exists_:User))",
                query(searches, "1 of sel_*"));
        // not applies only to keywords, and the parentheses around sel_cmd add no extra layer to
        // its own group.
        assertEquals("(NOT (mimi* OR x\\:y) AND (CommandLine:*a\\ b* AND CommandLine:*c*))",
                query(searches, "not keywords and (sel_cmd)"));
        // Several conditions are alternatives.
        assertEquals("((mimi* OR x\\:y) OR (CommandLine:*a\\ b* AND CommandLine:*c*))", query(searches, "keywords", "sel_cmd"));
    }

    @Test
    void unknownIdentifiersModifiersAndBrokenConditionsAreRejected() throws Exception {
        // sel is a valid search, and enc uses the base64 modifier, which the builder does not
        // support.
        final Map<String, DetectionSearch> searches = Map.of("sel", search(DetectionSearch.Type.MAP, id("a", null, "\"b\"")),
                "enc", search(DetectionSearch.Type.MAP, id("a", List.of("base64"), "\"b\"")));
        // Rejects, in turn, an unknown search name, an unsupported modifier, an unclosed
        // parenthesis, a pattern that matches no search, and an aggregation.
        assertThrows(SigmaQueryCreationException.class, () -> query(searches, "sel and other"));
        assertThrows(SigmaQueryCreationException.class, () -> query(searches, "enc"));
        assertThrows(SigmaQueryCreationException.class, () -> query(searches, "(sel"));
        assertThrows(SigmaQueryCreationException.class, () -> query(searches, "1 of none*"));
        assertThrows(SigmaQueryCreationException.class, () -> query(searches, "sel | count() > 1"));
    }
}
