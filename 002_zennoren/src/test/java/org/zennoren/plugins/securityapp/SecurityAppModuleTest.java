/*
 * Starts a host with only SecurityAppModule and checks what that module registers: the security
 * event entity scope, the plugin's built-in roles, the views collection that exists at startup,
 * and a ViewResolver that reads stored views from that collection by id.
 */
package org.zennoren.plugins.securityapp;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.entities.EntityScopeService;
import org.graylog2.database.entities.ScopedEntity;
import org.graylog2.plugin.security.PluginPermissions;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.securityapp.dashboards.SecurityViewResolver;
import org.zennoren.plugins.views.search.views.ViewResolver;
import org.zennoren.security.authzroles.BuiltinRole;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SecurityAppModuleTest {
    @Test
    void registersEventScopeRolesViewsMigrationAndViewResolver() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new SecurityAppModule());

        // A minimal entity whose only meaningful property is its scope name; no stored document
        // backs it, so its id is null.
        final ScopedEntity securityEvent = new ScopedEntity() {
            @Override
            public String id() {
                return null;
            }

            @Override
            public String scope() {
                return SecurityEventScope.NAME;
            }
        };
        final EntityScopeService scopes = host.get(EntityScopeService.class);
        // Entities in the security event scope can be edited but not deleted.
        assertTrue(scopes.isMutable(securityEvent));
        assertFalse(scopes.isDeletable(securityEvent));

        final Set<PluginPermissions> permissions = host.injector.getInstance(Key.get(new TypeLiteral<Set<PluginPermissions>>() {}));
        // With only this module installed, the first PluginPermissions entry is taken to be this
        // module's.
        final Set<BuiltinRole> roles = permissions.iterator().next().builtinRoles();
        assertEquals(10, roles.size());
        final BuiltinRole admin = roles.stream().filter(role -> role.name().equals("Security Admin")).findFirst().orElseThrow();
        assertTrue(admin.permissions().containsAll(Set.of("graylog_security:read", "asset:delete", "anomaly_configuration:edit")));

        final var database = host.get(MongoConnection.class).getMongoDatabase();
        // The collection is present before the test writes anything, so it was created while the
        // host started.
        assertTrue(database.listCollectionNames().into(new java.util.ArrayList<>()).contains(SecurityViewResolver.COLLECTION_NAME));
        final var views = database.getCollection(SecurityViewResolver.COLLECTION_NAME);
        final ObjectId viewId = new ObjectId();
        // The view is written straight through the driver, so the resolver has to read the raw
        // document to return its title.
        views.insertOne(new Document("_id", viewId).append("type", "DASHBOARD").append("title", "Overview").append("search_id", "s1"));
        final ViewResolver resolver = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, ViewResolver>>() {})).get(SecurityViewResolver.NAME);
        assertEquals("Overview", resolver.get(viewId.toHexString()).orElseThrow().title());
        // An id with no stored view yields an empty Optional rather than an exception.
        assertTrue(resolver.get(new ObjectId().toHexString()).isEmpty());
    }
}
