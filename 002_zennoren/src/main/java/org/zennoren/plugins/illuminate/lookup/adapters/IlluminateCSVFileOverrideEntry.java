package org.zennoren.plugins.illuminate.lookup.adapters;

/** One overridden value of a CSV lookup data adapter. */
public record IlluminateCSVFileOverrideEntry(String adapterId, String key, String value) {
    public static IlluminateCSVFileOverrideEntry create(String adapterId, String key, String value) {
        return new IlluminateCSVFileOverrideEntry(adapterId, key, value);
    }
}
