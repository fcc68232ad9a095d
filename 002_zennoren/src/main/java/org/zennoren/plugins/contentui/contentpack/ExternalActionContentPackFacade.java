/*
 * Connects external actions to content pack export and install by handing the action store, the
 * model type and the entity class to the shared facade base. It adds only the rule for whether an
 * incoming action already exists.
 */
package org.zennoren.plugins.contentui.contentpack;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.contentpacks.model.ModelType;
import org.zennoren.plugins.contentui.ExternalAction;
import org.zennoren.plugins.contentui.ExternalActionDbService;

/**
 * Exports and installs external actions (unique by action_id) in content packs.
 */
public class ExternalActionContentPackFacade extends ContentUiEntityFacade<ExternalAction> {
    public static final ModelType TYPE_V1 = ModelType.of("external_action", "1");

    /**
     * Kept with its concrete type so findExisting can call the action-specific finder.
     */
    private final ExternalActionDbService dbService;

    @Inject
    public ExternalActionContentPackFacade(ExternalActionDbService dbService, ObjectMapper objectMapper) {
        super(dbService, objectMapper, TYPE_V1, ExternalAction.class);
        this.dbService = dbService;
    }

    /**
     * Matches by action id alone, so any stored action with that id counts as the same one
     * whatever its title or options.
     */
    @Override
    Optional<ExternalAction> findExisting(ExternalAction entity) {
        return dbService.findByActionId(entity.actionId());
    }
}
