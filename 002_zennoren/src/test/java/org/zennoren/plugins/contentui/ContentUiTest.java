/*
 * Tests the content UI plugin's REST resources on one TestHost started once for the whole class
 * with the license and content UI modules. Plain HTTP requests show that the resources answer 402
 * without a security license. Other tests call the resource objects taken from the host directly,
 * covering create, read, update and delete, uniqueness and type validation. Event type categories
 * must point to existing summary and indicator templates. Tests also cover the startup migration
 * that installs shipped content packs once, and the external action content pack facade's export
 * and re-import. All tests share the host and whatever it stores.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.graylog2.contentpacks.ContentPackService;
import org.graylog2.contentpacks.facades.EntityFacade;
import org.graylog2.contentpacks.model.entities.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.contentui.contentpack.ExternalActionContentPackFacade;
import org.zennoren.plugins.contentui.migrations.V202211221200_InstallMessageSummaryExternalActionsContentPacks;
import org.zennoren.plugins.contentui.rest.EventTypeCategoryRequest;
import org.zennoren.plugins.contentui.rest.EventTypeCategoryResource;
import org.zennoren.plugins.contentui.rest.EventTypeResponse;
import org.zennoren.plugins.contentui.rest.ExternalActionRequest;
import org.zennoren.plugins.contentui.rest.ExternalActionResource;
import org.zennoren.plugins.contentui.rest.IndicatorTemplateRequest;
import org.zennoren.plugins.contentui.rest.IndicatorTemplateResource;
import org.zennoren.plugins.contentui.rest.MessageSummaryTemplateRequest;
import org.zennoren.plugins.contentui.rest.MessageSummaryTemplateResource;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContentUiTest {
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseContentUiModule());
    }

    /**
     * Uses the host's own ObjectMapper so request bodies are read with the same mapping as in the
     * server, including snake_case names such as action_id.
     */
    private static <T> T json(String json, Class<T> type) throws Exception {
        return host.get(ObjectMapper.class).readValue(json, type);
    }

    @Test
    void resourcesAnswer402WithoutSecurityLicense() throws Exception {
        for (String path : List.of("/external_actions", "/indicator_template", "/event_type_category/ui_mapping", "/message_summary_template")) {
            // Each path goes through real HTTP with no security license present, and the path is
            // passed as the assertion message so a failure shows which resource answered wrongly.
            assertEquals(402, host.request("GET", path, null).statusCode(), path);
        }
    }

    @Test
    void manageExternalActions() throws Exception {
        final ExternalActionResource resource = host.get(ExternalActionResource.class);
        // The stored id is assigned on creation and is used for every later lookup, update and
        // delete.
        final ExternalAction created = resource.createExternalAction(json(
                "{\"action_id\":\"whois\",\"type\":\"http-get\",\"title\":\"Whois\",\"fieldNames\":[\"source_ip\"],\"options\":{\"linkTemplate\":\"https://whois.example/${value}\"}}",
                ExternalActionRequest.class));
        assertEquals("whois", resource.getById(created.id()).actionId());
        assertEquals("Whois", resource.getExternalActionsMapping().get("whois").title());

        final ExternalActionRequest renamed = json("{\"action_id\":\"whois\",\"type\":\"http-get\",\"title\":\"Who is\",\"fieldNames\":[],\"options\":{\"linkTemplate\":\"x\"}}", ExternalActionRequest.class);
        // An update keeps the id of the action it replaces.
        assertEquals(created.id(), resource.updateExternalAction(created.id(), renamed).id());
        // The paged list (page 1, 50 per page) is turned into a JSON tree, and findValuesAsText
        // collects every title under entities, so the new title has to show up there.
        assertTrue(host.get(ObjectMapper.class).valueToTree(resource.getExternalActions(1, 50)).get("entities").findValuesAsText("title").contains("Who is"));

        // Only http-get is a valid type, and action_id is unique.
        final ExternalActionRequest ftp = json("{\"action_id\":\"ftp\",\"type\":\"HTTP-GET\",\"title\":\"t\",\"fieldNames\":[],\"options\":{\"linkTemplate\":\"x\"}}", ExternalActionRequest.class);
        // The type check is case-sensitive: the lower-case type is accepted, while HTTP-GET is
        // refused with a message quoting it.
        assertTrue(assertThrows(BadRequestException.class, () -> resource.createExternalAction(ftp)).getMessage().contains("Invalid External Action Type 'HTTP-GET'"));
        // The renamed request still uses action_id whois, which the stored action already holds,
        // so creating it again is refused.
        assertTrue(assertThrows(BadRequestException.class, () -> resource.createExternalAction(renamed)).getMessage().contains("action_id is not unique: whois"));

        resource.deleteExternalAction(created.id());
        assertThrows(NotFoundException.class, () -> resource.getById(created.id()));
    }

    @Test
    void manageIndicatorTemplates() throws Exception {
        final IndicatorTemplateResource resource = host.get(IndicatorTemplateResource.class);
        final String body = "{\"type\":\"severity\",\"title\":\"Severity\",\"danger\":[\"high\"],\"indicator\":\"dot\",\"default_indicator\":\"info\"}";
        final IndicatorTemplate created = resource.create(json(body, IndicatorTemplateRequest.class));
        assertEquals(List.of("high"), resource.getIndicatorTemplateMapping().get("severity").danger());
        assertEquals("info", resource.getById(created.id()).defaultIndicator());

        // Creating a second template from the same body, and so with the same type, is refused.
        assertThrows(BadRequestException.class, () -> resource.create(json(body, IndicatorTemplateRequest.class)));
        assertEquals("Sev", resource.update(json(body.replace("\"Severity\"", "\"Sev\""), IndicatorTemplateRequest.class), created.id()).title());
        resource.delete(created.id());
        // A second delete of the same id finds nothing and throws NotFoundException.
        assertThrows(NotFoundException.class, () -> resource.delete(created.id()));
    }

    @Test
    void manageEventTypeCategoriesWithValidatedReferences() throws Exception {
        host.get(IndicatorTemplateResource.class).create(json(
                "{\"type\":\"auth\",\"title\":\"Auth\",\"indicator\":\"dot\",\"default_indicator\":\"warning\"}", IndicatorTemplateRequest.class));
        host.get(MessageSummaryTemplateResource.class).create(MessageSummaryTemplateRequest.create("login", "${user} logged in", "Login", null));
        final EventTypeCategoryResource resource = host.get(EventTypeCategoryResource.class);

        // summary_template and indicator_template take references written as summaryTemplate. or
        // indicatorTemplate. followed by an id. A value without that prefix, such as plain text,
        // is kept as a literal summary.
        final String body = "{\"title\":\"Logon\",\"category\":\"authentication\",\"sub_category\":\"%s\",\"summary_template\":\"%s\",\"indicator_template\":\"indicatorTemplate.auth\"}";
        // An unknown summary reference is refused, and the message quotes the id without its
        // prefix.
        assertTrue(assertThrows(BadRequestException.class, () -> resource.create(json(body.formatted("logon", "summaryTemplate.nope"), EventTypeCategoryRequest.class)))
                .getMessage().contains("Summary Template 'nope' does not exist"));
        final EventTypeCategory created = resource.create(json(body.formatted("logon", "summaryTemplate.login"), EventTypeCategoryRequest.class));
        resource.create(json(body.formatted("logoff", "plain text"), EventTypeCategoryRequest.class));
        // A second logon in the same category is refused even though its summary is a valid
        // literal.
        assertThrows(BadRequestException.class, () -> resource.create(json(body.formatted("logon", "x"), EventTypeCategoryRequest.class)));

        final Map<String, EventTypeResponse> mapping = resource.getEventTypeCategoryUiMap().get("authentication");
        // The UI map resolves the login reference to that template's text, while the literal
        // logoff summary comes back unchanged.
        assertEquals("${user} logged in", mapping.get("logon").summary());
        assertEquals("plain text", mapping.get("logoff").summary());
        // The indicator reference is resolved to the auth template, so its warning default appears
        // inside the mapping.
        assertEquals("warning", mapping.get("logon").indicatorTemplate().defaultIndicator());

        resource.delete(created.id());
        assertThrows(NotFoundException.class, () -> resource.getById(created.id()));
    }

    @Test
    void manageMessageSummaryTemplates() {
        final MessageSummaryTemplateResource resource = host.get(MessageSummaryTemplateResource.class);
        final MessageSummaryTemplate created = resource.create(MessageSummaryTemplateRequest.create("alert", "Alert on ${source}", "Alert", "d"));
        assertEquals("Alert on ${source}", resource.getById(created.id()).summary());
        // Template ids are unique, so a second alert is refused even though its other fields
        // differ.
        assertThrows(BadRequestException.class, () -> resource.create(MessageSummaryTemplateRequest.create("alert", "s", "t", null)));
        assertEquals("New", resource.update(MessageSummaryTemplateRequest.create("alert", "New", "Alert", null), created.id()).summary());
        resource.delete(created.id());
        // After the delete, an update of that id throws NotFoundException rather than creating the
        // template again.
        assertThrows(NotFoundException.class, () -> resource.update(MessageSummaryTemplateRequest.create("alert", "s", "t", null), created.id()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theStartInstallsTheShippedPacksThroughTheFacades() throws Exception {
        // The migration ran at start; the entities are read behind the licence check, as the resources do.
        final ExternalAction installed = host.get(ExternalActionResource.class).getExternalActionsMapping().get("ip-whois");
        assertEquals("https://rdap.org/ip/${value}", installed.options().linkTemplate());
        // The shipped domain-whois action is read straight from its database service with the
        // field names the pack gives it.
        assertEquals(List.of("destination_domain"), host.get(ExternalActionDbService.class).findByActionId("domain-whois").orElseThrow().fieldNames());
        for (String templateId : List.of("logon_success", "logon_failure", "process_started")) {
            assertTrue(host.get(MessageSummaryTemplateDbService.class).findByTemplateId(templateId).isPresent(), templateId);
        }

        // Running it again installs no pack twice.
        host.get(V202211221200_InstallMessageSummaryExternalActionsContentPacks.class).upgrade();
        // After the migration runs a second time, the pack with this id still has only one
        // installation.
        assertEquals(1, host.get(ContentPackService.class).findInstallations("cc3cd64b-b918-41aa-8fc8-02f6ba9513af").size());

        final EntityFacade<ExternalAction> facade = (EntityFacade<ExternalAction>) host.get(ExternalActionContentPackFacade.class);
        // An exported entity carries neither id nor _id in its data, so importing it cannot reuse
        // a stored key.
        final Entity exported = facade.exportEntity(installed.id()).orElseThrow();
        assertNull(exported.data().get("id"));
        assertNull(exported.data().get("_id"));
        // Installing the same entity again finds the stored one instead of clashing on action_id.
        assertEquals(installed.id(), facade.createNativeEntity(exported, "admin").id());
    }
}
