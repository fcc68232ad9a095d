// Stand-in for the host server's shared Jackson type references: only the members this project calls.
package org.graylog2.jackson;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

public final class TypeReferences {
    public static final TypeReference<Map<String, Object>> MAP_STRING_OBJECT = new TypeReference<>() {
    };

    private TypeReferences() {
    }
}
