/*
 * Tests the asset module through its REST resources and pipeline functions on one shared, licensed
 * host: asset create, list, edit and delete with validation, the priority and category lists whose
 * changes are rewritten into stored assets, and the lookup and update functions pipelines call on
 * messages. Each test gives its assets distinct names and IP addresses, so data left behind by one
 * test cannot match another test's queries. Assets store a priority number and category strings,
 * which is why reordering, renaming or deleting those lists has to update the assets that
 * reference them.
 */
package org.zennoren.plugins.securityapp.asset;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.zennoren.plugins.securityapp.asset.model.AssetResponse;
import org.zennoren.plugins.securityapp.asset.model.Category;
import org.zennoren.plugins.securityapp.asset.model.DBCategoryService;
import org.zennoren.plugins.securityapp.asset.model.GroupAsset;
import org.zennoren.plugins.securityapp.asset.model.MachineAsset;
import org.zennoren.plugins.securityapp.asset.model.UserAsset;
import org.zennoren.plugins.securityapp.asset.rest.AssetResource;
import org.zennoren.plugins.securityapp.asset.rest.CategoryResource;
import org.zennoren.plugins.securityapp.asset.rest.PriorityResource;
import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.common.rest.PrioritizeRequest;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AssetModuleTest {
    private static TestHost host;
    private static AssetResource assets;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new LicenseModule(), new AssetModule());
        assets = host.get(AssetResource.class);
    }

    /**
     * Builds a machine asset whose only details are the given IP addresses; passing no address
     * produces an asset with no hostname, IP or MAC.
     */
    static AssetDto machine(String name, Integer priority, List<String> category, String... ips) {
        return AssetDto.builder().name(name).priority(priority).category(category)
                .details(MachineAsset.Details.create(null, null, List.of(ips), null)).build();
    }

    private static AssetDto create(AssetDto dto) {
        // The resource returns a Response, so the created asset is read from its entity.
        return (AssetDto) assets.create(dto).getEntity();
    }

    private static Priority priority(String text) {
        // Finds a stored priority by its display text in the list sorted ascending by priority.
        return host.get(PriorityService.class).findPaginated("", 1, 0, "asc", "priority", null).stream()
                .filter(p -> p.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void restAnswers402WithoutSecurityLicense() throws Exception {
        // Each asset endpoint answers 402 over HTTP without a security license, while direct
        // resource calls in the other tests succeed.
        assertEquals(402, host.request("GET", "/assets", null).statusCode());
        assertEquals(402, host.request("GET", "/assets/priorities", null).statusCode());
        assertEquals(402, host.request("GET", "/assets/categories", null).statusCode());
    }

    @Test
    void createListUpdateAndDeleteAssets() {
        // Creating an asset with category dmz also stores dmz as a category, checked below.
        final AssetDto created = create(machine("web-1", 2, new ArrayList<>(List.of("dmz")), "10.0.0.1"));

        // Page 1, 15 per page, query web-1, sorted by name ascending; the page map holds the
        // matches under assets.
        final Map<?, ?> page = assets.listAssets(1, 15, "web-1", "", "name", "asc").jsonValue();
        assertEquals(List.of("web-1"), ((List<?>) page.get("assets")).stream().map(a -> ((AssetResponse) a).name()).toList());
        assertTrue(host.get(DBCategoryService.class).getByValue("dmz").isPresent());

        // The edit sets priority 0 and no category, and the asset then reads back with a null
        // priority and only the new IP address.
        assets.editAsset(created.id(), machine("web-1b", 0, null, "10.0.0.2"));
        final AssetResponse edited = assets.getAssetById(created.id());
        assertEquals("web-1b", edited.name());
        assertNull(edited.priority());
        assertEquals(List.of("10.0.0.2"), ((MachineAsset.Details) edited.details()).ipAddresses());

        assets.deleteAsset(created.id());
        assertThrows(NotFoundException.class, () -> assets.getAssetById(created.id()));
    }

    @Test
    void validationRejectsBadDetailsTypesPrioritiesAndDuplicateNames() {
        // Each message only has to contain the expected text, since one request can break several
        // rules at once, as the user asset case shows.
        assertTrue(message(machine("no-address", null, null)).contains("Asset must either have a hostname, IP address, or MAC address."));
        assertTrue(message(machine("bad-ip", null, null, "999.1.1.1")).contains("'999.1.1.1' is not a valid IP address"));
        // Priority 7 does not match any stored priority and is rejected.
        assertTrue(message(machine("bad-priority", 7, null, "10.0.0.7")).contains("Invalid value for field: priority"));
        final String user = message(AssetDto.builder().name("u").details(UserAsset.Details.create(null, null, null, null, List.of("not-an-email"))).build());
        assertTrue(user.contains("User Asset must have at least one username.") && user.contains("'not-an-email' is not a valid email address."));
        assertTrue(message(AssetDto.builder().name("g").details(GroupAsset.Details.create()).build()).contains("Unsupported asset type 'group'"));

        create(machine("dup", null, null, "10.0.0.8"));
        // A second asset named dup fails on the name even though its IP address differs.
        assertTrue(message(machine("dup", null, null, "10.0.0.9")).contains("Asset name must be unique"));
        assertThrows(NotFoundException.class, () -> assets.editAsset("000000000000000000000000", machine("x", null, null, "10.0.0.1")));
    }

    private static String message(AssetDto dto) {
        return assertThrows(BadRequestException.class, () -> create(dto)).getMessage();
    }

    @Test
    void reorderingAndDeletingPrioritiesRewritesAssets() {
        final PriorityResource priorities = host.get(PriorityResource.class);
        final AssetDto low = create(machine("prio-low", 1, null, "10.0.1.1"));
        final AssetDto medium = create(machine("prio-medium", 2, null, "10.0.1.2"));
        // A new priority is added; its number is used later to test deleting a priority that an
        // asset references.
        final Priority created = (Priority) priorities.create("Reorder-Test").getEntity();

        final List<Priority> reordered = new ArrayList<>();
        // Swaps Low and Medium: Low becomes 2 and Medium 1, and every other priority is passed
        // unchanged.
        host.get(PriorityService.class).findPaginated("", 1, 0, "asc", "priority", null).forEach(p -> reordered.add(
                p.text().equals("Low") ? p.toBuilder().priority(2).build() : p.text().equals("Medium") ? p.toBuilder().priority(1).build() : p));
        priorities.updatePriorities(PrioritizeRequest.create(reordered));
        // Assets follow the swap: prio-low, created with 1, now reads 2, and prio-medium, created
        // with 2, reads 1.
        assertEquals(2, assets.getAssetById(low.id()).priority());
        assertEquals(1, assets.getAssetById(medium.id()).priority());
        assertEquals(2, priority("Low").priority());

        // An update holding only part of the list is rejected, so the full priority list must be
        // sent.
        assertThrows(BadRequestException.class, () -> priorities.updatePriorities(PrioritizeRequest.create(reordered.subList(0, 1))));
        // Creating a priority whose text already exists is rejected.
        assertThrows(BadRequestException.class, () -> priorities.create("Reorder-Test"));

        final AssetDto onCreated = create(machine("prio-new", created.priority(), null, "10.0.1.3"));
        priorities.delete(created.id());
        // Deleting a priority clears it from any asset that used it, leaving the priority null.
        assertNull(assets.getAssetById(onCreated.id()).priority());
    }

    @Test
    void renamingAndDeletingCategoriesRewritesAssets() {
        final CategoryResource categories = host.get(CategoryResource.class);
        final AssetDto asset = create(machine("cat-asset", null, new ArrayList<>(List.of("lab", "other")), "10.0.2.1"));
        final Category lab = host.get(DBCategoryService.class).getByValue("lab").orElseThrow();

        categories.update(lab.id(), "lab-renamed");
        // Renaming rewrites the asset's categories and moves the renamed one to the end: lab,
        // other becomes other, lab-renamed.
        assertEquals(List.of("other", "lab-renamed"), assets.getAssetById(asset.id()).category());
        // A category name that already exists cannot be created again.
        assertThrows(BadRequestException.class, () -> categories.create("other"));

        categories.delete(lab.id());
        // Deleting a category removes it from the asset's list and keeps the rest.
        assertEquals(List.of("other"), assets.getAssetById(asset.id()).category());
    }

    @Test
    @SuppressWarnings("unchecked")
    void pipelineFunctionsFindAndUpdateAssetsAndFollowSavesAndDeletes() {
        // Pipeline functions are looked up by name in the injected map.
        final Map<String, Function<?>> functions = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, Function<?>>>() {}));
        final Message message = new Message("login", "fw", DateTime.now());
        message.addField("source_ip", "10.0.3.1");
        message.addField("user_name", "pipe-user");
        // The message carries source_ip and user_name, the values the two assets created below
        // will match.
        final EvaluationContext context = new EvaluationContext(message);
        final Function<Map<String, Object>> machineLookup = (Function<Map<String, Object>>) functions.get("machine_asset_lookup");
        final FunctionArgs byIp = new FunctionArgs(Map.of("lookup_type", "ip", "value", "10.0.3.1"));

        // Before any asset exists, the lookup returns null instead of throwing.
        assertNull(machineLookup.evaluate(byIp, context));
        final AssetDto machine = create(machine("pipe-host", null, null, "10.0.3.1"));
        final AssetDto user = create(AssetDto.builder().name("pipe-person")
                .details(UserAsset.Details.create("Pat", "Doe", null, List.of("pipe-user"), List.of("pat@example.org"))).build());
        assertEquals("pipe-host", machineLookup.evaluate(byIp, context).get("name"));
        // The lookup type Email is given with a capital letter and still finds the user by email
        // address.
        assertEquals("pipe-person", ((Map<String, Object>) functions.get("user_asset_lookup")
                .evaluate(new FunctionArgs(Map.of("lookup_type", "Email", "value", "pat@example.org")), context)).get("name"));

        // With no arguments it writes the ids of both matching assets into associated_assets;
        // comparing sets ignores their order.
        functions.get("set_associated_assets").evaluate(new FunctionArgs(Map.of()), context);
        assertEquals(java.util.Set.of(machine.id(), user.id()), java.util.Set.copyOf((List<String>) message.getField("associated_assets")));

        // Finds the machine by name and adds a hostname, which the following lookup by hostname
        // depends on.
        functions.get("machine_asset_update").evaluate(new FunctionArgs(Map.of("lookup_type", "name", "lookup_value", "pipe-host",
                "hostnames", List.of("pipe-host.example.org"))), context);
        assertEquals("pipe-host", machineLookup.evaluate(new FunctionArgs(Map.of("lookup_type", "hostname", "value", "pipe-host.example.org")), context).get("name"));
        // An update that names an asset but changes no field is rejected, as is a lookup type the
        // function does not know.
        assertThrows(IllegalArgumentException.class, () -> functions.get("machine_asset_update")
                .evaluate(new FunctionArgs(Map.of("lookup_type", "name", "lookup_value", "pipe-host")), context));
        assertThrows(IllegalArgumentException.class, () -> machineLookup.evaluate(new FunctionArgs(Map.of("lookup_type", "serial", "value", "1")), context));

        assets.deleteAsset(machine.id());
        // Once the asset is deleted, the lookup by IP is back to null.
        assertNull(machineLookup.evaluate(byIp, context));
    }
}
