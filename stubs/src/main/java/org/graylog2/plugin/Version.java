// Stand-in for the host server's version value: only the members this project calls.
package org.graylog2.plugin;

import com.github.zafarkhaja.semver.Version.Builder;

import java.util.Objects;

public class Version implements Comparable<Version> {
    /**
     * Fixed here; the host server reads its running version from build properties on the
     * classpath.
     */
    public static final Version CURRENT_CLASSPATH = from(5, 2, 0);

    private final com.github.zafarkhaja.semver.Version version;

    public Version(com.github.zafarkhaja.semver.Version version) {
        this.version = Objects.requireNonNull(version);
    }

    public static Version from(int major, int minor, int patch) {
        return new Version(new Builder().setNormalVersion(major + "." + minor + "." + patch).build());
    }

    public com.github.zafarkhaja.semver.Version getVersion() {
        return version;
    }

    @Override
    public int compareTo(Version that) {
        return version.compareTo(that.version);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && ((Version) o).version.equals(version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version.toString();
    }
}
