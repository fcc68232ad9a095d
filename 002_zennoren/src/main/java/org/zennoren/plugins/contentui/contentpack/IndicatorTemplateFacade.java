/*
 * Connects indicator templates to content pack export and install by handing the template store,
 * the model type and the entity class to the shared facade base. It adds only the rule for telling
 * whether an incoming template is already stored.
 */
package org.zennoren.plugins.contentui.contentpack;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.contentpacks.model.ModelType;
import org.zennoren.plugins.contentui.IndicatorTemplate;
import org.zennoren.plugins.contentui.IndicatorTemplateDbService;

/**
 * Exports and installs indicator templates (unique by type) in content packs.
 */
public class IndicatorTemplateFacade extends ContentUiEntityFacade<IndicatorTemplate> {
    public static final ModelType TYPE_V1 = ModelType.of("indicator_template", "1");

    /**
     * Kept with its concrete type so findExisting can call the type-specific finder.
     */
    private final IndicatorTemplateDbService dbService;

    @Inject
    public IndicatorTemplateFacade(IndicatorTemplateDbService dbService, ObjectMapper objectMapper) {
        super(dbService, objectMapper, TYPE_V1, IndicatorTemplate.class);
        this.dbService = dbService;
    }

    /**
     * Matches on the template's type alone; other fields play no part in the lookup.
     */
    @Override
    Optional<IndicatorTemplate> findExisting(IndicatorTemplate entity) {
        return dbService.findByType(entity.type());
    }
}
