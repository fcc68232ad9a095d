/*
 * Keeps one map of theme overrides as the payload of a customization record of type
 * theme_overrides. All reads, writes and deletes go through CustomizationDataService, and saving
 * upserts on that type so the stored map is replaced, not added to.
 */
package org.zennoren.plugins.customization.storage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ThemeOverrideDataService {
    public static final String THEME_OVERRIDES_KEY = "theme_overrides";

    private final CustomizationDataService customizationDataService;

    @Inject
    public ThemeOverrideDataService(CustomizationDataService customizationDataService) {
        this.customizationDataService = customizationDataService;
    }

    /**
     * Returns the payload of the first record of the type, cast to a map, and an empty map when
     * none exists. A stored record with a null payload yields null, not an empty map.
     */
    public Map<String, Object> get() {
        final List<CustomizationDataRecord> records = customizationDataService.getAllByType(THEME_OVERRIDES_KEY);

        return records.size() > 0 ? (Map<String, Object>) records.get(0).payload() : Collections.emptyMap();
    }

    public Map<String, Object> save(Map<String, Object> overrideData, @Nullable String user) throws CustomizationStorageException {
        // No id is set, so saveOnlyOfType matches on the type alone. The timestamp is taken in UTC
        // at save time, and user may be null.
        final CustomizationDataRecord record = CustomizationDataRecord.builder()
                .type(THEME_OVERRIDES_KEY)
                .payload(overrideData)
                .lastUpdated(DateTime.now(DateTimeZone.UTC))
                .lastUpdatedBy(user)
                .build();

        // saveOnlyOfType returns the record it was given, so the returned map is the overrideData
        // passed in, not a re-read copy.
        final CustomizationDataRecord saved = customizationDataService.saveOnlyOfType(record);
        return (Map<String, Object>) saved.payload();
    }

    /**
     * Returns the number of removed records, which is 0 when no overrides were stored.
     */
    public int delete() {
        return customizationDataService.deleteAllByType(THEME_OVERRIDES_KEY);
    }

}
