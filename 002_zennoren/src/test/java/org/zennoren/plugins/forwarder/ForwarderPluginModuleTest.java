/*
 * Starts one host with the forwarder module, a forwarder_user setting and two extra input types.
 * It then drives the forwarder REST API as root through the call helper. All tests share that host
 * and database. Each test therefore creates its own profiles and forwarders with distinct titles
 * and node ids, and filters list queries so other tests' rows do not interfere. Some checks bypass
 * REST: raw MongoDB writes set forwarder and input states, and direct calls reach the resource,
 * masking service and migrations.
 */
package org.zennoren.plugins.forwarder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.text.TextConfigurationRealm;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.security.PluginPermissions;
import org.graylog2.shared.inputs.InputDescription;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputDto;
import org.zennoren.plugins.forwarder.permissions.ForwarderPermissions;
import org.zennoren.plugins.forwarder.rest.resources.ForwardersResource;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputService;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderInputMasking;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The forwarder plug-in as the host start joins it: REST as root, MongoDB, migrations, permissions. */
class ForwarderPluginModuleTest {
    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Key of the password-bearing input type, used both in the binding below and in input request
     * bodies.
     */
    static final String SECRET_TYPE = "test.SecretInput";
    static TestHost host;
    static MongoDatabase mongo;

    /** Input types besides the host's own: one forwarder compatible with a password field, one server-only. */
    static class InputTypesModule extends PluginModule {
        @Override
        protected void configure() {
            // Adds entries to the host's input description map. The "is_password" attribute on
            // token is what the masking test relies on.
            final MapBinder<String, InputDescription> types = MapBinder.newMapBinder(binder(), String.class, InputDescription.class);
            types.addBinding(SECRET_TYPE).toInstance(new InputDescription("Secret input", false, "", true,
                    Map.of("token", Map.of("type", "text", "attributes", List.of("is_password")), "port", Map.of("type", "number"))));
            types.addBinding("test.ServerOnlyInput").toInstance(new InputDescription("Server only", false, "", false, Map.of()));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The forwarder_user value "fwd-test" is the username the migration tests look up and the
        // name embedded in the manager role's user permissions.
        host = TestHost.start(Map.of("forwarder_user", "fwd-test"), new ForwarderPluginModule(), new InputTypesModule());
        mongo = host.get(MongoConnection.class).getMongoDatabase();
    }

    /**
     * Prefixes every path with /forwarder. A wrong status fails with method, path and response
     * body in the message. An empty body, as with 204, yields null instead of a parse error.
     */
    static JsonNode call(int expectedStatus, String method, String path, String body) throws Exception {
        final HttpResponse<String> response = host.request(method, "/forwarder" + path, body);
        assertEquals(expectedStatus, response.statusCode(), method + " " + path + ": " + response.body());
        return response.body().isEmpty() ? null : JSON.readTree(response.body());
    }

    /**
     * Creates an input profile and returns its id. The title is spliced into JSON unescaped, so it
     * must not contain quotes or backslashes.
     */
    static String profile(String title) throws Exception {
        return call(200, "POST", "/profiles", "{\"title\":\"" + title + "\",\"description\":\"d\"}").get("id").asText();
    }

    /**
     * Creates a forwarder titled "f <nodeId>"; input_profile_id is left out entirely when
     * profileId is null.
     */
    static String forwarder(String nodeId, String profileId) throws Exception {
        return call(200, "POST", "/forwarders", "{\"title\":\"f " + nodeId + "\",\"node_id\":\"" + nodeId + "\""
                + (profileId == null ? "" : ",\"input_profile_id\":\"" + profileId + "\"") + "}").get("id").asText();
    }

    @Test
    void job1ManageForwarders() throws Exception {
        final String profileId = profile("job1");
        final String id = forwarder("job1-node", null);
        assertEquals("job1-node", call(200, "GET", "/forwarders/" + id, null).at("/forwarder/node_id").asText());
        assertEquals(id, call(200, "GET", "/forwarders/byNodeId/job1-node", null).at("/forwarder/id").asText());
        // A forwarder without a profile is listed as pending configuration; assigning one in the
        // update removes it from that list.
        assertTrue(call(200, "GET", "/forwarders/pending_configuration", null).get("forwarders").findValuesAsText("id").contains(id));

        final JsonNode updated = call(200, "PUT", "/forwarders/" + id, "{\"title\":\"renamed\",\"input_profile_id\":\"" + profileId + "\"}");
        assertEquals("renamed", updated.get("title").asText());
        assertFalse(call(200, "GET", "/forwarders/pending_configuration", null).get("forwarders").findValuesAsText("id").contains(id));
        // "renam" matches the title "renamed" by substring; list entries omit metrics.
        final JsonNode page = call(200, "GET", "/forwarders?query=renam", null);
        assertEquals(List.of(id), page.get("forwarders").findValuesAsText("id"));
        assertFalse(page.get("forwarders").get(0).has("metrics"), "metrics are for the database view only");
        // The single-forwarder view carries the assigned profile's title in its context.
        assertEquals("job1", call(200, "GET", "/forwarders/" + id, null).at("/context/input_profile/title").asText());

        call(200, "DELETE", "/forwarders/" + id, null);
        call(404, "GET", "/forwarders/" + id, null);
    }

    @Test
    void job2ManageInputProfiles() throws Exception {
        final String id = profile("job2");
        assertEquals("job2", call(200, "GET", "/profiles/" + id, null).get("title").asText());
        assertEquals("new", call(200, "PUT", "/profiles/" + id, "{\"title\":\"new\",\"description\":\"x\"}").get("title").asText());
        assertEquals(List.of(id), call(200, "GET", "/profiles?query=new", null).get("input_profiles").findValuesAsText("id"));

        final String forwarderId = forwarder("job2-node", id);
        // A profile still assigned to a forwarder cannot be deleted (400); it can be deleted once
        // the forwarder is gone.
        call(400, "DELETE", "/profiles/" + id, null);
        call(200, "DELETE", "/forwarders/" + forwarderId, null);
        call(200, "DELETE", "/profiles/" + id, null);
        call(404, "GET", "/profiles/" + id, null);
    }

    @Test
    void job3ManageProfileInputs() throws Exception {
        final String profileId = profile("job3");
        final String body = "{\"title\":\"in\",\"type\":\"" + SECRET_TYPE + "\",\"configuration\":{\"token\":\"s3cret\",\"port\":5}}";
        final JsonNode created = call(200, "POST", "/profiles/" + profileId + "/inputs", body);
        final String inputId = created.get("id").asText();
        // A new input starts at version 1, and each update raises it by one, giving 2 after the
        // PUT below.
        assertEquals(1, created.get("version").asInt());

        final JsonNode listed = call(200, "GET", "/profiles/" + profileId + "/inputs", null).get("inputs");
        assertEquals("s3cret", listed.get(0).at("/configuration/token").asText(), "root may edit, so nothing is masked");
        assertEquals(2, call(200, "PUT", "/profiles/" + profileId + "/inputs/" + inputId, body.replace("\"in\"", "\"in2\"")).get("version").asInt());
        assertEquals("in2", call(200, "GET", "/profiles/" + profileId + "/inputs/" + inputId, null).get("title").asText());

        // Inputs are scoped to their profile: the same input id under another profile answers 404.
        call(404, "GET", "/profiles/" + profile("other") + "/inputs/" + inputId, null);
        call(200, "DELETE", "/profiles/" + profileId + "/inputs/" + inputId, null);
        call(404, "GET", "/profiles/" + profileId + "/inputs/" + inputId, null);
    }

    @Test
    void job4CreateSampleInput() throws Exception {
        final String profileId = profile("job4");
        final HttpResponse<String> response = host.request("POST", "/forwarder/profiles/" + profileId + "/inputs/createSampleInput", null);
        assertEquals(200, response.statusCode(), response.body());
        final JsonNode input = JSON.readTree(response.body());
        // The sample input has a fixed type and source, and becomes the profile's only input.
        assertEquals("org.graylog2.inputs.random.FakeHttpMessageInput", input.get("type").asText());
        assertEquals("example.org", input.at("/configuration/source").asText());
        assertEquals(1, call(200, "GET", "/profiles/" + profileId + "/inputs", null).get("total").asInt());
    }

    @Test
    void job5GetInputById() throws Exception {
        final String profileId = profile("job5");
        final String inputId = call(200, "POST", "/profiles/" + profileId + "/inputs/createSampleInput", null).get("id").asText();
        // An input is found by id alone and reports its profile. A valid but unknown ObjectId and
        // a malformed id both answer 404.
        assertEquals(profileId, call(200, "GET", "/input/" + inputId, null).get("input_profile_id").asText());
        call(404, "GET", "/input/" + new ObjectId(), null);
        call(404, "GET", "/input/not-an-id", null);
    }

    @Test
    void job6And7InputStatesAndStartStopRequests() throws Exception {
        // States are inserted straight into MongoDB with ObjectId fields; the API returns them as
        // hex strings.
        final String forwarderId = new ObjectId().toHexString();
        final String inputId = new ObjectId().toHexString();
        mongo.getCollection("forwarder_input_states").insertOne(new Document("forwarder_id", new ObjectId(forwarderId))
                .append("input_id", new ObjectId(inputId)).append("state", "RUNNING").append("metrics", List.of()));

        assertTrue(call(200, "GET", "/inputstates", null).get("states").findValuesAsText("input_id").contains(inputId));
        assertEquals(1, call(200, "GET", "/inputstates/forwarder/" + forwarderId, null).get("states").size());
        final String path = "/inputstates/forwarder/" + forwarderId + "/input/" + inputId;
        assertEquals("RUNNING", call(200, "GET", path, null).at("/states/0/state").asText());
        // An unknown forwarder gives 200 with an empty states list, not 404.
        assertEquals(0, call(200, "GET", "/inputstates/forwarder/" + new ObjectId(), null).get("states").size());

        // Stop and start requests answer 204 and set requested_state. After both, one
        // change-request document remains for the input.
        call(204, "PUT", path + "/requested_state/stop", null);
        assertEquals("STOPPED", call(200, "GET", path, null).at("/states/0/requested_state").asText());
        call(204, "PUT", path + "/requested_state/start", null);
        assertEquals("RUNNING", call(200, "GET", path, null).at("/states/0/requested_state").asText());
        assertEquals(1, mongo.getCollection("forwarder_input_state_change_requests").countDocuments(Filters.eq("input_id", new ObjectId(inputId))));
    }

    @Test
    void job8InputTypes() throws Exception {
        // The plain type list maps type to name and includes only forwarder-compatible types. /all
        // adds the requested configuration fields, and a server-only type answers 404 when fetched
        // alone.
        final JsonNode types = call(200, "GET", "/inputs/types", null).get("types");
        assertEquals("Secret input", types.get(SECRET_TYPE).asText());
        assertTrue(types.has("org.graylog2.inputs.random.FakeHttpMessageInput"));
        assertFalse(types.has("test.ServerOnlyInput"), "only forwarder-compatible types");
        assertTrue(call(200, "GET", "/inputs/types/all", null).at("/" + SECRET_TYPE + "/requested_configuration").has("token"));
        assertEquals(SECRET_TYPE, call(200, "GET", "/inputs/types/" + SECRET_TYPE, null).get("type").asText());
        call(404, "GET", "/inputs/types/test.ServerOnlyInput", null);
    }

    @Test
    void job9And10MigrationsMakeTheForwarderUserAndRoles() {
        // The internal role holds exactly ForwarderPermissions.ALL as a set. The forwarder user
        // holds that role plus Reader, stored as hex id strings.
        final Document role = mongo.getCollection("roles").find(Filters.eq("name", "Forwarder System (Internal)")).first();
        assertEquals(Set.copyOf(ForwarderPermissions.ALL), Set.copyOf(role.getList("permissions", String.class)));
        final Document user = mongo.getCollection("users").find(Filters.eq("username", "fwd-test")).first();
        final Document reader = mongo.getCollection("roles").find(Filters.eq("name", "Reader")).first();
        assertEquals(Set.of(role.getObjectId("_id").toHexString(), reader.getObjectId("_id").toHexString()), Set.copyOf(user.getList("roles", String.class)));

        final List<String> manager = mongo.getCollection("roles").find(Filters.eq("name", "Forwarders Manager")).first()
                .getList("permissions", String.class);
        // The manager role can edit the forwarder user and create tokens for it, but cannot
        // forward messages. Its permission count is pinned at 17, so it must change with the
        // permission list.
        assertTrue(manager.containsAll(List.of("users:edit:fwd-test", "users:tokencreate:fwd-test", "forwarders:create")));
        assertFalse(manager.contains(ForwarderPermissions.FORWARDER_FORWARD_MESSAGES));
        assertEquals(17, manager.size());
    }

    @Test
    void job11PermissionsAreRegistered() {
        final Set<PluginPermissions> registered = host.injector.getInstance(Key.get(new TypeLiteral<Set<PluginPermissions>>() {}));
        // orElseThrow fails the test if no ForwarderPermissions instance is registered.
        final PluginPermissions forwarder = registered.stream().filter(p -> p instanceof ForwarderPermissions).findFirst().orElseThrow();
        assertEquals(ForwarderPermissions.ALL.size(), forwarder.permissions().size());
    }

    @Test
    void forwarderRulesNodeIdProfileStateAndOrder() throws Exception {
        final String id = forwarder("rules-node", null);
        // A duplicate node id answers 400. An unknown profile id answers 404 on create, and the
        // byNodeId lookup confirms nothing was stored. An unparsable profile id on update also
        // answers 404.
        call(400, "POST", "/forwarders", "{\"title\":\"dup\",\"node_id\":\"rules-node\"}");
        call(404, "POST", "/forwarders", "{\"title\":\"x\",\"node_id\":\"rules-x\",\"input_profile_id\":\"" + new ObjectId() + "\"}");
        call(404, "GET", "/forwarders/byNodeId/rules-x", null);
        call(404, "PUT", "/forwarders/" + id, "{\"title\":\"t\",\"input_profile_id\":\"nope\"}");
        assertEquals(id, call(200, "GET", "/forwarders/rules-node", null).at("/forwarder/id").asText(), "falls back to the node id");

        final String connected = forwarder("rules-connected", null);
        // State is set directly in MongoDB. The state filter then separates the two forwarders,
        // and the newly created one counts as disconnected.
        mongo.getCollection("forwarders").updateOne(Filters.eq("_id", new ObjectId(connected)), Updates.set("state", "CONNECTED"));
        assertEquals(List.of(connected), call(200, "GET", "/forwarders?query=rules-&state=connected", null).get("forwarders").findValuesAsText("id"));
        assertEquals(List.of(id), call(200, "GET", "/forwarders?query=rules-&state=disconnected", null).get("forwarders").findValuesAsText("id"));
        // Ascending node_id puts "rules-connected" before "rules-node", since 'c' sorts before
        // 'n'.
        assertEquals(List.of(connected, id), call(200, "GET", "/forwarders?query=rules-&sort=node_id&order=asc", null)
                .get("forwarders").findValuesAsText("id"));
    }

    @Test
    void aForwarderIsReadByNodeIdWithTheReadPermissionOnItsId() throws Exception {
        final String id = forwarder("reader-node", null);
        // REST calls run as root, so the resource is called directly under a Shiro subject whose
        // only permission is read on this forwarder's id. The lookup goes by node id, and the
        // permission check must use the resolved id. The subject is unbound in finally so it does
        // not leak into other tests on this thread.
        final TextConfigurationRealm realm = new TextConfigurationRealm();
        realm.setRoleDefinitions("r = forwarders:read:" + id);
        realm.setUserDefinitions("reader = pw, r");
        realm.init();
        ThreadContext.bind(new Subject.Builder(new DefaultSecurityManager(realm))
                .principals(new SimplePrincipalCollection("reader", realm.getName())).authenticated(true).buildSubject());
        try {
            assertEquals(id, host.get(ForwardersResource.class).getByNodeId("reader-node").forwarder().id());
        } finally {
            ThreadContext.unbindSubject();
        }
    }

    @Test
    void passwordsAreMaskedForCallersWhoMayNotEditTheInput() throws Exception {
        final String profileId = profile("masking");
        final String inputId = call(200, "POST", "/profiles/" + profileId + "/inputs",
                "{\"title\":\"in\",\"type\":\"" + SECRET_TYPE + "\",\"configuration\":{\"token\":\"s3cret\",\"port\":5}}").get("id").asText();
        final ForwarderInputDto input = host.get(ForwarderInputService.class).get(inputId).orElseThrow();
        final ForwarderInputMasking masking = host.get(ForwarderInputMasking.class);

        // The checker receives (permission, id). Denying edit replaces the password field with
        // "<password set>" and keeps other fields. Allowing edit for this input id returns the
        // input unchanged.
        final ForwarderInputDto masked = masking.maskPasswords(input, (permission, id) -> !permission.equals("forwarderinputs:edit"));
        assertEquals(Map.of("token", "<password set>", "port", 5), masked.configuration());
        assertEquals(input, masking.maskPasswords(input, (permission, id) -> permission.equals("forwarderinputs:edit") && id.equals(inputId)));
    }

    @Test
    void migrationsRunAgainKeepOneRoleAndOneUserWithItsPassword() {
        // The stored password is captured before the migrations run again in their natural order
        // (sort(null) uses Comparable). Re-running must not duplicate the user or roles, or change
        // the password.
        final String password = mongo.getCollection("users").find(Filters.eq("username", "fwd-test")).first().getString("password");
        final List<Migration> migrations = new ArrayList<>(host.injector.getInstance(Key.get(new TypeLiteral<Set<Migration>>() {})));
        migrations.sort(null);
        migrations.forEach(Migration::upgrade);

        assertEquals(1, mongo.getCollection("users").countDocuments(Filters.eq("username", "fwd-test")));
        assertEquals(password, mongo.getCollection("users").find(Filters.eq("username", "fwd-test")).first().getString("password"));
        assertEquals(1, mongo.getCollection("roles").countDocuments(Filters.eq("name", "Forwarders Manager")));
        assertEquals(1, mongo.getCollection("roles").countDocuments(Filters.eq("name", "Forwarder System (Internal)")));
    }

    @Test
    void unknownOrMalformedIdsAnswer404() throws Exception {
        // Malformed and unknown ids answer 404 on profiles, profile inputs, sample input and
        // forwarder delete. Input states with malformed ids give 200 with an empty list.
        call(404, "GET", "/profiles/not-an-id", null);
        call(404, "GET", "/profiles/" + new ObjectId() + "/inputs", null);
        call(404, "POST", "/profiles/" + new ObjectId() + "/inputs/createSampleInput", null);
        call(404, "DELETE", "/forwarders/" + new ObjectId(), null);
        assertEquals(0, call(200, "GET", "/inputstates/forwarder/x/input/y", null).get("states").size());
    }
}
