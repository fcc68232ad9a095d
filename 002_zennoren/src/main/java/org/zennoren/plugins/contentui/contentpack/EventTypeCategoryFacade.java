/*
 * Connects event type categories to content pack export and install by handing the category store,
 * the model type and the entity class to the shared facade base. It adds only the rule for telling
 * whether an incoming category is already stored.
 */
package org.zennoren.plugins.contentui.contentpack;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import javax.inject.Inject;

import org.graylog2.contentpacks.model.ModelType;
import org.zennoren.plugins.contentui.EventTypeCategory;
import org.zennoren.plugins.contentui.EventTypeCategoryDbService;

/**
 * Exports and installs event type categories (unique by category and sub_category) in content packs.
 */
public class EventTypeCategoryFacade extends ContentUiEntityFacade<EventTypeCategory> {
    public static final ModelType TYPE_V1 = ModelType.of("event_type_category", "1");

    /**
     * Kept here with its concrete type so findExisting can call the category-specific finder.
     */
    private final EventTypeCategoryDbService dbService;

    @Inject
    public EventTypeCategoryFacade(EventTypeCategoryDbService dbService, ObjectMapper objectMapper) {
        super(dbService, objectMapper, TYPE_V1, EventTypeCategory.class);
        this.dbService = dbService;
    }

    /**
     * Matches only on the category and sub-category pair, so a stored entry with the same pair
     * counts as existing even if its title or templates differ.
     */
    @Override
    Optional<EventTypeCategory> findExisting(EventTypeCategory entity) {
        return dbService.findByCategoryAndSubCategory(entity.category(), entity.subCategory());
    }
}
