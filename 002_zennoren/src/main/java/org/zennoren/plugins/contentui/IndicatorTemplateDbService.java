/*
 * Stores indicator templates in the indicator_template collection, uniquely keyed by type, and
 * resolves 'indicatorTemplate.<type>' references used by event type categories. Validation and the
 * EventTypeCategory lookup query the collection on every call. The string-based lookup instead
 * fills an in-memory map of all templates on first use and serves later calls from it. Any value
 * without the prefix counts as no reference and passes through.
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

public class IndicatorTemplateDbService extends ContentUiDbService<IndicatorTemplate> {

    private static final DBObject UNIQUE_KEY = DBSort.asc(IndicatorTemplate.FLD_TYPE);

    private static final String COLLECTION_NAME = "indicator_template";

    public static final String REF_VAR = "indicatorTemplate";
    public static final String REF_PREFIX = REF_VAR + ".";
    /**
     * Built lazily on the first string-based lookup and never reset in this class, so templates
     * saved afterwards are not found through that lookup.
     */
    private Map<String, IndicatorTemplate> templatesByType;

    @Inject
    public IndicatorTemplateDbService(MongoConnection mongoConnection, MongoJackObjectMapperProvider mongoMapper) {
        super(mongoConnection, mongoMapper, COLLECTION_NAME, IndicatorTemplate.class, IndicatorTemplate::id);
    }

    /**
     * Values that are not references, including null, are accepted silently; only a reference
     * whose type has no stored template throws.
     */
    public void assertValidTemplateReference(String indicatorTemplateRef) {

        if (!isIndicatorTemplateReference(indicatorTemplateRef)) {
            return;
        }

        String actualIndicatorTemplateType = getActualIndicatorTemplate(indicatorTemplateRef);

        Optional<IndicatorTemplate> opt = findByType(actualIndicatorTemplateType);
        if (!opt.isPresent()) {
            String error = String.format(Locale.ENGLISH,"Indicator Template Reference '%s' does not exist", actualIndicatorTemplateType);
            throw new IllegalArgumentException(error);
        }
    }

    public Optional<IndicatorTemplate> getReferencedIndicatorTemplate(EventTypeCategory etc) throws IllegalArgumentException {
        Optional<IndicatorTemplate> template;
        if (isIndicatorTemplateReference(etc.indicatorTemplate())) {
            String type = getActualIndicatorTemplate(etc.indicatorTemplate());
            template = findByType(type);
            if (!template.isPresent()) {
                throw new IllegalArgumentException("Indicator Template does not exist. " + etc.indicatorTemplate());
            }
        } else {
            template = Optional.empty();
        }
        return template;
    }

    public Optional<IndicatorTemplate> findByType(String type) {
        return findOne(IndicatorTemplate.FLD_TYPE, type);
    }

    @Override
    protected Optional<DBObject> createUniqueIndexKeys() {
        return Optional.of(UNIQUE_KEY);
    }

    public static boolean isIndicatorTemplateReference(String indicatorTemplateRef) {
        return indicatorTemplateRef != null && indicatorTemplateRef.startsWith(REF_PREFIX);
    }

    /**
     * Returns null rather than an empty result when the value is not a reference. For example,
     * 'red' yields null, while 'indicatorTemplate.traffic' yields the cached template of type
     * traffic or throws if there is none.
     */
    public IndicatorTemplate getReferencedIndicatorTemplate(String indicatorTemplateRef) {
        if (isIndicatorTemplateReference(indicatorTemplateRef)) {
            loadTemplatesByTypeIfMissing();
            String type = getActualIndicatorTemplate(indicatorTemplateRef);
            IndicatorTemplate template = templatesByType.get(type);
            if (template == null) {
                throw new IllegalArgumentException("Indicator Template does not exist. " + indicatorTemplateRef);
            }
            return template;
        }
        return null;
    }

    private void loadTemplatesByTypeIfMissing() {
        if (templatesByType == null) {
            // When two stored templates share a type, the merge function keeps the first one
            // streamed instead of throwing a duplicate-key error.
            templatesByType = streamAll().collect(Collectors.toMap(IndicatorTemplate::type, e -> e, (a, b) -> a));
        }
    }

    public static String getActualIndicatorTemplate(String indicatorTemplateRef) {
        // Removes every occurrence of the prefix, not only the leading one; for example,
        // 'indicatorTemplate.traffic' becomes 'traffic'.
        return indicatorTemplateRef.replace(REF_PREFIX, "");
    }
}
