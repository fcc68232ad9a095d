/*
 * Persists external actions in the external_action collection with action_id as the unique index
 * key. It refuses to save any action whose type is not in its allowed list.
 */
package org.zennoren.plugins.contentui;

import com.mongodb.DBObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBSort;

public class ExternalActionDbService extends ContentUiDbService<ExternalAction> {

    /**
     * The only accepted type; validate compares exactly, so 'HTTP-GET' or ' http-get' is rejected.
     */
    private static final List<String> VALID_TYPES = Collections.singletonList("http-get");
    private static final DBObject UNIQUE_KEYS = DBSort.asc(ExternalAction.FLD_ACTION_ID);

    private static final String COLLECTION_NAME = "external_action";

    @Inject
    public ExternalActionDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mongoMapper) {
        super(mongoConnection, mongoMapper, COLLECTION_NAME, ExternalAction.class, ExternalAction::id);
    }

    @Override
    protected Optional<DBObject> createUniqueIndexKeys() {
        return Optional.of(UNIQUE_KEYS);
    }

    public Optional<ExternalAction> findByActionId(String actionId) {
        return findOne(ExternalAction.FLD_ACTION_ID, actionId);
    }

    /**
     * Validation runs before delegating, so an invalid action never reaches the collection and the
     * caller gets an IllegalArgumentException instead.
     */
    @Override
    public ExternalAction save(ExternalAction externalAction) {
        validate(externalAction);
        return super.save(externalAction);
    }

    private void validate(ExternalAction externalAction) {
        if (externalAction == null) {
            throw new IllegalArgumentException("External Action must not be null");
        }
        // A null or blank type also fails here, and the message shows the value, for example
        // "Invalid External Action Type 'null'."
        if (!StringUtils.isBlank(externalAction.type()) && VALID_TYPES.contains(externalAction.type())) {
            return;
        }
        String error = String.format(Locale.ENGLISH, "Invalid External Action Type '%s'.", externalAction.type());
        throw new IllegalArgumentException(error);
    }
}
