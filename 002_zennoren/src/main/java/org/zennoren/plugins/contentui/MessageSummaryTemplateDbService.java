/*
 * Stores message summary templates in the message_summary_template collection, uniquely keyed by
 * template id, and resolves 'summaryTemplate.<id>' references found in event type categories.
 * Validation and the Optional-returning lookup query the collection on every call.
 * getSummaryTemplate instead works from a map of template id to summary text loaded on first use.
 * A value without the prefix is literal summary text and is used as it stands.
 */
package org.zennoren.plugins.contentui;

import com.mongodb.DBObject;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.mongojack.DBSort;

public class MessageSummaryTemplateDbService extends ContentUiDbService<MessageSummaryTemplate> {

    public static final String REF_PREFIX = "summaryTemplate.";

    private static final DBObject UNIQUE_KEYS = DBSort.asc(MessageSummaryTemplate.FLD_TEMPLATE_ID);

    private static final String COLLECTION_NAME = "message_summary_template";
    /**
     * Filled on the first getSummaryTemplate call that sees a reference and never cleared in this
     * class, so later additions or edits are not reflected.
     */
    private Map<String, String> summaryTemplatesById;

    @Inject
    public MessageSummaryTemplateDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mongoMapper) {
        super(mongoConnection, mongoMapper, COLLECTION_NAME, MessageSummaryTemplate.class, MessageSummaryTemplate::id);
    }

    public void assertValidSummaryTemplateReference(String summaryTemplateRef) {

        if (!isSummaryTemplateReference(summaryTemplateRef)) {
            return;
        }

        String actualTemplateId = getActualTemplateId(summaryTemplateRef);

        Optional<MessageSummaryTemplate> opt = findByTemplateId(actualTemplateId);
        if (!opt.isPresent()) {
            String error = String.format(Locale.ENGLISH,"Summary Template '%s' does not exist", actualTemplateId);
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * An empty result means the category holds no reference, which differs from a missing
     * template; that case throws.
     */
    public Optional<MessageSummaryTemplate> getReferencedSummaryTemplate(EventTypeCategory etc) throws IllegalArgumentException {
        Optional<MessageSummaryTemplate> mst;
        if (isSummaryTemplateReference(etc.summaryTemplate())) {
            String templateId = getActualTemplateId(etc.summaryTemplate());
            mst = findByTemplateId(templateId);
            if (!mst.isPresent()) {
                throw new IllegalArgumentException("Message Summary Template does not exist. " + etc.summaryTemplate());
            }
        } else {
            mst = Optional.empty();
        }
        return mst;
    }

    public Optional<MessageSummaryTemplate> findByTemplateId(String id) {
        return findOne(MessageSummaryTemplate.FLD_TEMPLATE_ID, id);
    }

    @Override
    protected Optional<DBObject> createUniqueIndexKeys() {
        return Optional.of(UNIQUE_KEYS);
    }

    /**
     * Never throws for a missing template. If 'summaryTemplate.login' has no stored entry, the
     * reference string itself is returned as the summary, and a category with a null
     * summaryTemplate yields null.
     */
    public String getSummaryTemplate(EventTypeCategory etc) {
        String summary;
        if (isSummaryTemplateReference(etc.summaryTemplate())) {
            if (summaryTemplatesById == null) {
                // Duplicate template ids keep the first summary streamed instead of failing the
                // collect.
                summaryTemplatesById = streamAll().collect(Collectors.toMap(MessageSummaryTemplate::templateId, MessageSummaryTemplate::summary, (a, b) -> a));
            }
            String key = getActualTemplateId(etc.summaryTemplate());
            summary = summaryTemplatesById.getOrDefault(key, etc.summaryTemplate());
        } else {
            summary = etc.summaryTemplate();
        }
        return summary;
    }

    public static boolean isSummaryTemplateReference(String summaryTemplateRef) {
        return summaryTemplateRef != null && summaryTemplateRef.startsWith(REF_PREFIX);
    }

    public static String getActualTemplateId(String summaryTemplateRef) {
        // Strips every occurrence of the prefix, so 'summaryTemplate.login' becomes 'login'.
        return summaryTemplateRef.replace(REF_PREFIX, "");
    }
}
