/*
 * Wires the content UI plugin into the host at startup. configure() registers four REST resources,
 * four content pack entity facades each under its TYPE_V1 key, the audit event types, one
 * migration and the permission set.
 */
package org.zennoren.plugins.contentui;

import org.zennoren.plugins.contentui.contentpack.EventTypeCategoryFacade;
import org.zennoren.plugins.contentui.contentpack.ExternalActionContentPackFacade;
import org.zennoren.plugins.contentui.contentpack.IndicatorTemplateFacade;
import org.zennoren.plugins.contentui.contentpack.MessageSummaryTemplateFacade;
import org.zennoren.plugins.contentui.migrations.V202211221200_InstallMessageSummaryExternalActionsContentPacks;
import org.zennoren.plugins.contentui.rest.EventTypeCategoryResource;
import org.zennoren.plugins.contentui.rest.ExternalActionResource;
import org.zennoren.plugins.contentui.rest.IndicatorTemplateResource;
import org.zennoren.plugins.contentui.rest.MessageSummaryTemplateResource;
import org.graylog2.plugin.PluginModule;

public class EnterpriseContentUiModule extends PluginModule {
    @Override
    protected void configure() {

        addRestResource(ExternalActionResource.class);
        addRestResource(MessageSummaryTemplateResource.class);
        addRestResource(IndicatorTemplateResource.class);
        addRestResource(EventTypeCategoryResource.class);

        // Each facade is registered under its own class's TYPE_V1 constant, so the key and the
        // class on a line must come from the same facade.
        addEntityFacade(ExternalActionContentPackFacade.TYPE_V1, ExternalActionContentPackFacade.class);
        addEntityFacade(MessageSummaryTemplateFacade.TYPE_V1,MessageSummaryTemplateFacade.class);
        addEntityFacade(IndicatorTemplateFacade.TYPE_V1, IndicatorTemplateFacade.class);
        addEntityFacade(EventTypeCategoryFacade.TYPE_V1, EventTypeCategoryFacade.class);

        // Lets the host obtain the twelve content UI event names through
        // ContentUiAuditEventTypes.auditEventTypes().
        addAuditEventTypes(ContentUiAuditEventTypes.class);
        addMigration(V202211221200_InstallMessageSummaryExternalActionsContentPacks.class);
        // Registers ContentUiPermissions, whose built-in roles cover external actions and summary
        // templates.
        addPermissions(ContentUiPermissions.class);

    }

}
