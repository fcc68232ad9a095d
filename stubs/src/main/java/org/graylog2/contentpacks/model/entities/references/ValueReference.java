// Stand-in for the host's content pack value reference: a typed value (or a parameter name) in an entity.
package org.graylog2.contentpacks.model.entities.references;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ValueReference {
    private final String valueType;
    private final Object value;

    @JsonCreator
    public ValueReference(@JsonProperty("@type") String valueType, @JsonProperty("@value") Object value) {
        this.valueType = valueType;
        this.value = value;
    }

    public static ValueReference of(String value) {
        return new ValueReference("string", value);
    }

    public static ValueReference of(boolean value) {
        return new ValueReference("boolean", value);
    }

    public static ValueReference of(Integer value) {
        return new ValueReference("integer", value);
    }

    /** A "parameter" reference names an import parameter; otherwise the value itself. */
    private Object resolve(java.util.Map<String, ValueReference> parameters) {
        if ("parameter".equals(valueType)) {
            final ValueReference parameter = parameters.get(String.valueOf(value));
            return parameter == null ? null : parameter.value;
        }
        return value;
    }

    public String asString(java.util.Map<String, ValueReference> parameters) {
        final Object v = resolve(parameters);
        return v == null ? null : v.toString();
    }

    public Integer asInteger(java.util.Map<String, ValueReference> parameters) {
        final Object v = resolve(parameters);
        return v == null ? null : v instanceof Number n ? n.intValue() : Integer.valueOf(v.toString());
    }

    public Boolean asBoolean(java.util.Map<String, ValueReference> parameters) {
        final Object v = resolve(parameters);
        return v == null ? null : v instanceof Boolean b ? b : Boolean.valueOf(v.toString());
    }

    @JsonProperty("@type")
    public String valueType() {
        return valueType;
    }

    @JsonProperty("@value")
    public Object value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueReference && valueType.equals(((ValueReference) o).valueType)
                && Objects.equals(value, ((ValueReference) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueType, value);
    }
}
