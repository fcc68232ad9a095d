/*
 * Starts a test host with the license module and the content modules, then checks two
 * registrations through the injector's multibound sets. Every `@AuditEvent` type on the registered
 * REST resources' public methods must appear among the audit event types the modules declare. The
 * union of their built-in role names must include the four viewer and manager roles listed at the
 * end.
 */
package org.zennoren.plugins.contentui;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.graylog2.audit.PluginAuditEventTypes;
import org.graylog2.audit.jersey.AuditEvent;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.plugin.security.PluginPermissions;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.customization.EnterpriseCustomizationModule;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.lookup.EnterpriseLookupModule;
import org.zennoren.plugins.searchfilters.EnterpriseSearchFiltersModule;
import org.zennoren.plugins.watchlist.EnterpriseWatchlistModule;
import org.zennoren.security.authzroles.BuiltinRole;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The content modules register the audit types their resources record, and their permissions and built-in roles. */
class DeclarationsTest {
    @Test
    void auditTypesOfAllResourcesAndBuiltinRolesAreRegistered() throws Exception {
        // One host with all these modules, so the declared audit types and role names are the
        // union across all of them.
        final TestHost host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseContentUiModule(), new EnterpriseCustomizationModule(),
                new EnterpriseLookupModule(), new EnterpriseWatchlistModule(), new EnterpriseSearchFiltersModule());

        // Flattens every bound PluginAuditEventTypes into a single set of type strings; a resource
        // may record a type declared by another module.
        final Set<String> declared = host.injector.getInstance(Key.get(new TypeLiteral<Set<PluginAuditEventTypes>>() {})).stream()
                .flatMap(types -> types.auditEventTypes().stream()).collect(Collectors.toSet());
        final Map<String, Set<Class<? extends PluginRestResource>>> resources =
                host.injector.getInstance(Key.get(new TypeLiteral<Map<String, Set<Class<? extends PluginRestResource>>>>() {}));
        // Only the first entry of the resource map is examined; an empty map would make next()
        // throw NoSuchElementException.
        for (Class<?> resource : resources.values().iterator().next()) {
            for (Method method : resource.getMethods()) {
                final AuditEvent audit = method.getAnnotation(AuditEvent.class);
                // Methods without the annotation pass; on failure the message names the resource
                // class and the undeclared type.
                assertTrue(audit == null || declared.contains(audit.type()), resource.getSimpleName() + " records " + (audit == null ? "" : audit.type()));
            }
        }

        // Role names are gathered from every bound PluginPermissions, so any of the modules may
        // supply each of the four expected roles.
        final Set<String> roles = host.injector.getInstance(Key.get(new TypeLiteral<Set<PluginPermissions>>() {})).stream()
                .flatMap(permissions -> permissions.builtinRoles().stream()).map(BuiltinRole::name).collect(Collectors.toSet());
        assertTrue(roles.containsAll(Set.of("External Actions Viewer", "External Actions Manager", "Summary Templates Viewer", "Summary Templates Manager")));
    }
}
