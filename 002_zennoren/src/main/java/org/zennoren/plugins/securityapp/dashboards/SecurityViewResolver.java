/*
 * Looks up views by id in their own collection, through a store built at injection time from the
 * Mongo connection and mapper. Ids that are not valid ObjectIds are answered with empty.
 */
package org.zennoren.plugins.securityapp.dashboards;

import java.util.Optional;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.database.PaginatedDbService;
import org.zennoren.plugins.views.search.views.ViewDTO;
import org.zennoren.plugins.views.search.views.ViewResolver;

/**
 * Resolves the Security application's own views, kept in the "security_views" collection apart
 * from the users' views. Registered under NAME.
 */
public class SecurityViewResolver implements ViewResolver {
    public static final String NAME = "security";
    public static final String COLLECTION_NAME = "security_views";

    /**
     * Store bound to COLLECTION_NAME; each lookup goes through it.
     */
    private final Views views;

    @Inject
    public SecurityViewResolver(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
        this.views = new Views(mongoConnection, mapper);
    }

    @Override
    public Optional<ViewDTO> get(String id) {
        // A malformed id, for example "abc", returns empty without querying the store.
        return ObjectId.isValid(id) ? views.get(id) : Optional.empty();
    }

    /**
     * Exists only to bind ViewDTO to the security collection.
     */
    private static class Views extends PaginatedDbService<ViewDTO> {
        Views(MongoConnection mongoConnection, MongoJackObjectMapperProvider mapper) {
            super(mongoConnection, mapper, ViewDTO.class, COLLECTION_NAME);
        }
    }
}
