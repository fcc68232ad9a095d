package org.zennoren.plugins.illuminate.illuminatehub;

import com.github.zafarkhaja.semver.ParseException;
import com.github.zafarkhaja.semver.Version;

import javax.annotation.Nullable;

/** Bundle versions as semantic versions; "5.1" is read as "5.1.0". Null when the text is no version. */
public final class IlluminateVersionParser {
    private IlluminateVersionParser() {
    }

    @Nullable
    public static Version parse(String version) {
        if (version == null) {
            return null;
        }
        final String text = version.trim();
        try {
            return Version.valueOf(text.matches("\\d+\\.\\d+") ? text + ".0" : text);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }
}
