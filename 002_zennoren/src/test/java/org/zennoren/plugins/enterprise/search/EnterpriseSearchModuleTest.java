/*
 * Tests the enterprise search module on a single shared host with the license module and no
 * enterprise license. A small REST resource returning a SimpleMessageChunk shows the export is
 * refused with 406. Private methods of the chunk writer and of the query-string parameter
 * substitution are called through reflection to check JSON and NDJSON output and parameter errors.
 * The substitution under test is taken from the injector's QueryStringDecorator set, except in one
 * case where it is built by hand.
 */
package org.zennoren.plugins.enterprise.search;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.rest.PluginRestResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.enterprise.search.elasticsearch.QueryStringParameterSubstitution;
import org.zennoren.plugins.enterprise.search.export.SimpleMessageChunkJsonWriter;
import org.zennoren.plugins.enterprise.search.params.LookupTableParameter;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.views.search.Parameter;
import org.zennoren.plugins.views.search.ParameterProvider;
import org.zennoren.plugins.views.search.Query;
import org.zennoren.plugins.views.search.elasticsearch.QueryStringParser;
import org.zennoren.plugins.views.search.engine.QueryStringDecorator;
import org.zennoren.plugins.views.search.errors.EmptyParameterError;
import org.zennoren.plugins.views.search.errors.MissingEnterpriseLicenseException;
import org.zennoren.plugins.views.search.errors.SearchException;
import org.zennoren.plugins.views.search.errors.UnboundParameterError;
import org.zennoren.plugins.views.search.export.SimpleMessage;
import org.zennoren.plugins.views.search.export.SimpleMessageChunk;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnterpriseSearchModuleTest {
    private static TestHost host;

    /**
     * Test-only export resource offering JSON, NDJSON and plain text; it returns a single chunk
     * that is both first and last.
     */
    @Path("/export-test")
    public static class ExportTestResource implements PluginRestResource {
        @GET
        @Produces({MediaType.APPLICATION_JSON, "application/x-ndjson", MediaType.TEXT_PLAIN})
        public SimpleMessageChunk export() {
            return chunk(true, true, "a");
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // An anonymous PluginModule adds the test resource next to the modules under test.
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseSearchModule(), new PluginModule() {
            @Override
            protected void configure() {
                addRestResource(ExportTestResource.class);
            }
        });
    }

    /**
     * Builds a chunk whose messages have "source" then "message" inserted, while the field list
     * orders "message" before "source". The output below shows that the field list decides key
     * order, giving {"message":"a","source":"web-1"}. LinkedHashSet keeps messages in argument
     * order.
     */
    static SimpleMessageChunk chunk(boolean first, boolean last, String... messages) {
        final LinkedHashSet<SimpleMessage> set = new LinkedHashSet<>();
        for (String message : messages) {
            final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
            fields.put("source", "web-1");
            fields.put("message", message);
            set.add(new SimpleMessage(fields));
        }
        return new SimpleMessageChunk(new LinkedHashSet<>(List.of("message", "source")), set, first, last);
    }

    @Test
    void exportWithoutLicenceIsNotAcceptable() throws Exception {
        // Expects 406 Not Acceptable for the export while no enterprise license is present.
        assertEquals(406, host.request("GET", "/export-test", null).statusCode());
    }

    /**
     * Calls the writer's private method by name, one chunk at a time, on a single
     * OutputStreamWriter, so state carried between chunks, such as separators, is exercised. The
     * bytes are read only after try-with-resources closes the writer, which flushes its buffer;
     * reading inside the block could return incomplete output.
     */
    private static String write(String method, SimpleMessageChunk... chunks) throws Exception {
        final SimpleMessageChunkJsonWriter writer = host.get(SimpleMessageChunkJsonWriter.class);
        final Method m = SimpleMessageChunkJsonWriter.class.getDeclaredMethod(method, SimpleMessageChunk.class, OutputStreamWriter.class);
        m.setAccessible(true);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStreamWriter writer1 = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            for (SimpleMessageChunk chunk : chunks) {
                m.invoke(writer, chunk, writer1);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void jsonChunksJoinIntoOneArrayAndNdjsonIntoLines() throws Exception {
        // Worked case: the first chunk opens "[" and writes "a", the empty middle chunk adds
        // nothing, and the last writes ",b" and closes "]". So the empty chunk must not add a
        // stray comma.
        assertEquals("[{\"message\":\"a\",\"source\":\"web-1\"},{\"message\":\"b\",\"source\":\"web-1\"}]",
                write("writeJson", chunk(true, false, "a"), chunk(false, false), chunk(false, true, "b")));
        // NDJSON joins the same messages with a newline between them and no trailing newline.
        assertEquals("{\"message\":\"a\",\"source\":\"web-1\"}\n{\"message\":\"b\",\"source\":\"web-1\"}",
                write("writeNDJson", chunk(true, false, "a"), chunk(false, false), chunk(false, true, "b")));
        // A chunk that is both first and last with no messages must give an empty array; comparing
        // parsed trees ignores whitespace.
        assertEquals(new ObjectMapper().readTree("[]"), new ObjectMapper().readTree(write("writeJson", chunk(true, true))));
    }

    /**
     * Assumes the first decorator in the bound set is the parameter substitution; the cast fails
     * otherwise.
     */
    private static QueryStringParameterSubstitution decorator() {
        final Set<QueryStringDecorator> decorators = host.injector.getInstance(Key.get(new TypeLiteral<Set<QueryStringDecorator>>() {}));
        return (QueryStringParameterSubstitution) decorators.iterator().next();
    }

    @Test
    void queriesWithoutParametersPassAndParametersNeedALicence() {
        // A query with no $name$ parameter comes back unchanged without a license; one with a
        // parameter throws the license exception before any lookup.
        assertEquals("source:web-1", decorator().decorate("source:web-1", name -> Optional.empty(), null).getInterpretedQuery());
        assertThrows(MissingEnterpriseLicenseException.class,
                () -> decorator().decorate("source:$host$", name -> Optional.empty(), null));
    }

    /**
     * Invokes a private check with arguments in the order (provider, query, metadata). The query
     * is null, and the metadata comes from parsing the string. InvocationTargetException is
     * unwrapped so callers see the method's own exception.
     */
    private static Object callBehindCheck(String method, String queryString, ParameterProvider provider) throws Exception {
        final Method m = QueryStringParameterSubstitution.class.getDeclaredMethod(method, ParameterProvider.class, Query.class,
                org.zennoren.plugins.views.search.QueryMetadata.class);
        m.setAccessible(true);
        try {
            return m.invoke(decorator(), provider, null, new QueryStringParser().parse(queryString));
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    void undeclaredAndEmptyParametersAreReported() {
        // The provider returns no parameter for x, so the declaration check reports
        // UnboundParameterError.
        final SearchException unbound = assertThrows(SearchException.class,
                () -> callBehindCheck("verifyThatAllParamsAreDeclared", "a:$x$", name -> Optional.empty()));
        assertInstanceOf(UnboundParameterError.class, unbound.error());

        // The binding type "missing" selects the stub handler below, which resolves x to an empty
        // string, giving EmptyParameterError. The error message is expected to name the lookup key
        // "key-1".
        final Parameter.Binding binding = () -> "missing";
        final Parameter lookup = new LookupTableParameter("x", false, binding, "key-1");
        final ParameterProvider provider = name -> Optional.of(lookup);
        final Map<String, javax.inject.Provider<Parameter.BindingHandler>> handlers =
                Map.of("missing", () -> (b, p) -> "");
        // Built by hand rather than taken from the injector, so the handler map holds only the
        // stub.
        final QueryStringParameterSubstitution substitution = new QueryStringParameterSubstitution(new QueryStringParser(), handlers, () -> false);
        final SearchException empty = assertThrows(SearchException.class, () -> {
            // resolveParameters takes its arguments in the order metadata, provider, query, unlike
            // the method called by callBehindCheck.
            final Method m = QueryStringParameterSubstitution.class.getDeclaredMethod("resolveParameters",
                    org.zennoren.plugins.views.search.QueryMetadata.class, ParameterProvider.class, Query.class);
            m.setAccessible(true);
            try {
                m.invoke(substitution, new QueryStringParser().parse("a:$x$"), provider, null);
            } catch (InvocationTargetException e) {
                // assertThrows accepts a Throwable from its executable, so the cause is rethrown
                // as is.
                throw e.getCause();
            }
        });
        assertInstanceOf(EmptyParameterError.class, empty.error());
        assertTrue(empty.getMessage().contains("key-1"));
    }
}
