// Stand-in for the host server's lookup result: only the members this project calls.
package org.graylog2.plugin.lookup;

import javax.annotation.Nullable;

public record LookupResult(@Nullable Object singleValue) {
    public static LookupResult single(Object value) {
        return new LookupResult(value);
    }

    public static LookupResult empty() {
        return new LookupResult(null);
    }

    public boolean isEmpty() {
        return singleValue == null;
    }
}
