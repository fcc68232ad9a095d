// Stand-in for the host server's feature flags: a flag is on when the system property
// "graylog.feature.<name>" is "on" or "true".
package org.graylog2.featureflag;

public class FeatureFlags {
    public boolean isOn(String feature) {
        final String value = System.getProperty("graylog.feature." + feature, "off");
        return "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
}
