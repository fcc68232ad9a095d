/*
 * Exercises the customization module on a single test host with the license module and no
 * enterprise license. Endpoints answer 402, and UI settings providers expose nothing, even when
 * data is stored. The theme-override and custom-notification data services are then driven
 * directly. The theme-name migration is re-run against hand-made documents in the
 * customization_data collection. All tests share the host and its MongoDB, so a test that inserts
 * raw documents deletes them again at the end.
 */
package org.zennoren.plugins.customization;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.List;
import java.util.Map;

import javax.ws.rs.NotFoundException;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.web.PluginUISettingsProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.customization.migrations.V20230905130900_MigrateThemeNamesInCustomizations;
import org.zennoren.plugins.customization.storage.CustomNotificationDataService;
import org.zennoren.plugins.customization.storage.CustomNotificationDetails;
import org.zennoren.plugins.customization.storage.ThemeOverrideDataService;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CustomizationTest {
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseCustomizationModule());
    }

    /**
     * Reads raw collections from the host's MongoDB, bypassing the module's services, so migration
     * results can be checked as stored.
     */
    private static MongoCollection<Document> collection(String name) {
        return host.get(MongoConnection.class).getMongoDatabase().getCollection(name);
    }

    @Test
    void endpointsAndUiSettingsRefuseWithoutEnterpriseLicense() throws Exception {
        // Reads on both endpoints expect 402 Payment Required; the path is passed as the assertion
        // message.
        for (String path : List.of("/theme", "/notifications")) {
            assertEquals(402, host.request("GET", path, null).statusCode(), path);
        }
        // A write is refused the same way, before the body is processed.
        assertEquals(402, host.request("POST", "/theme", "{\"light\":{}}").statusCode());
        // Stores an override through the service, which is not license-gated, so the empty
        // settings below come from the license check and not from missing data.
        host.get(ThemeOverrideDataService.class).save(Map.of("light", Map.of("primary", "#fff")), "admin");
        final Map<String, PluginUISettingsProvider> providers = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, PluginUISettingsProvider>>() {}));
        // The module is expected to bind exactly two settings providers.
        assertEquals(2, providers.size());
        providers.values().forEach(provider -> assertTrue(((Map<?, ?>) provider.pluginSettings()).isEmpty()));
    }

    @Test
    void themeOverridesKeepOneRecord() throws Exception {
        final ThemeOverrideDataService themes = host.get(ThemeOverrideDataService.class);
        themes.save(Map.of("light", Map.of("primary", "#000")), "admin");
        themes.save(Map.of("dark", Map.of("primary", "#111")), "admin");
        assertEquals(Map.of("dark", Map.of("primary", "#111")), themes.get());
        assertEquals(1, themes.delete());
        assertEquals(Map.of(), themes.get());
    }

    @Test
    void customNotificationsCrud() throws Exception {
        final CustomNotificationDataService notifications = host.get(CustomNotificationDataService.class);
        // Builds a notification, reads it back by id and checks equality. It then replaces it with
        // an inactive version that has no short message, and checks that update returns the stored
        // value. After deletion, both get and update of the same id throw NotFoundException.
        final CustomNotificationDetails details = CustomNotificationDetails.builder().title("Maintenance").shortMessage("Down at 5")
                .isActive(true).isDismissible(true).atLogin(true).isGlobal(false).hiddenTitle(false).build();
        final String id = notifications.create(details, "admin");
        assertEquals(details, notifications.getById(id));
        final CustomNotificationDetails inactive = CustomNotificationDetails.builder().title("Maintenance").isActive(false)
                .isDismissible(true).atLogin(true).isGlobal(false).hiddenTitle(false).build();
        assertEquals(inactive, notifications.update(id, inactive, "admin"));
        assertEquals(Map.of(id, inactive), notifications.getAll());
        assertEquals(1, notifications.deleteById(id));
        assertThrows(NotFoundException.class, () -> notifications.getById(id));
        assertThrows(NotFoundException.class, () -> notifications.update(id, inactive, "admin"));
    }

    @Test
    void migrationsCreateRolesAndRenameThemes() {
        // No migration is called for the roles, so the test expects host start to have created
        // them already. The viewer role must grant exactly the notification read permission.
        assertNotNull(collection("roles").find(Filters.eq("name", "Theme Override Editor")).first());
        assertEquals(List.of("customization:notification:read"),
                collection("roles").find(Filters.eq("name", "Custom Notification Viewer")).first().getList("permissions", String.class));

        final MongoCollection<Document> data = collection("customization_data");
        // Clears the collection so the assertions below see only the two documents inserted here.
        data.deleteMany(Filters.empty());
        data.insertOne(new Document("type", "theme_overrides").append("payload", new Document("teint", "a").append("noir", "b")));
        // A document of another type with the same old key serves as a control that the migration
        // must leave alone.
        data.insertOne(new Document("type", "other").append("payload", new Document("teint", "c")));
        // Removes the completion marker from cluster config so that the upgrade call below runs
        // its rename again.
        host.get(ClusterConfigService.class).remove(V20230905130900_MigrateThemeNamesInCustomizations.MigrationCompleted.class);
        host.get(V20230905130900_MigrateThemeNamesInCustomizations.class).upgrade();

        // Within theme_overrides payloads, "teint" becomes "light" and "noir" becomes "dark", with
        // values kept.
        assertEquals(new Document("light", "a").append("dark", "b"), data.find(Filters.eq("type", "theme_overrides")).first().get("payload"));
        assertEquals(new Document("teint", "c"), data.find(Filters.eq("type", "other")).first().get("payload"));
        // Cleans up so tests sharing the host do not see these documents.
        data.deleteMany(Filters.empty());
    }
}
