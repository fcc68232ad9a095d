package org.zennoren.plugins.illuminate.lookup.adapters;

import java.util.Map;
import java.util.Optional;

/** User overrides of the values of bundle CSV lookup data adapters. */
public interface IlluminateOverrideProvider {
    Optional<IlluminateCSVFileOverrideEntry> getByAdapterIdAndKey(String adapterId, String key);

    Map<String, String> getByAdapterId(String adapterId);

    void deleteAllByAdapterId(String adapterId);

    void insertOverridesForAdapterId(String adapterId, String mappedAdapterId, boolean caseInsensitive, Map<String, String> overrides);
}
