/*
 * Connects message summary templates to content pack export and install by handing the template
 * store, the model type and the entity class to the shared facade base. It adds only the rule for
 * telling whether an incoming template already exists.
 */
package org.zennoren.plugins.contentui.contentpack;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.contentpacks.model.ModelType;
import org.zennoren.plugins.contentui.MessageSummaryTemplate;
import org.zennoren.plugins.contentui.MessageSummaryTemplateDbService;

/**
 * Exports and installs message summary templates (unique by template_id) in content packs.
 */
public class MessageSummaryTemplateFacade extends ContentUiEntityFacade<MessageSummaryTemplate> {
    public static final ModelType TYPE_V1 = ModelType.of("message_summary_template", "1");

    /**
     * Kept with its concrete type so findExisting can call the finder by template id.
     */
    private final MessageSummaryTemplateDbService dbService;

    @Inject
    public MessageSummaryTemplateFacade(MessageSummaryTemplateDbService dbService, ObjectMapper objectMapper) {
        super(dbService, objectMapper, TYPE_V1, MessageSummaryTemplate.class);
        this.dbService = dbService;
    }

    /**
     * Matches by template id only, so a stored template with that id counts as existing even if
     * its summary text differs.
     */
    @Override
    Optional<MessageSummaryTemplate> findExisting(MessageSummaryTemplate entity) {
        return dbService.findByTemplateId(entity.templateId());
    }
}
