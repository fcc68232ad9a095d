// Stand-in for the host pipeline processor's parameter descriptor: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.ast.functions;

import java.util.Optional;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;

/** A named function parameter: its argument value of type T, transformed to R. */
public class ParameterDescriptor<T, R> {
    private final String name;
    private final Class<R> transformedType;
    private final boolean optional;
    private final java.util.function.Function<T, R> transform;
    private final String description;

    private ParameterDescriptor(String name, Class<R> transformedType, boolean optional,
                                java.util.function.Function<T, R> transform, String description) {
        this.name = name;
        this.transformedType = transformedType;
        this.optional = optional;
        this.transform = transform;
        this.description = description;
    }

    public static Builder<String, String> string(String name) {
        return new Builder<>(name, String.class, s -> s);
    }

    public static <R> Builder<Object, R> object(String name, Class<R> transformedType) {
        return new Builder<>(name, transformedType, transformedType::cast);
    }

    public static <T> Builder<T, T> type(String name, Class<T> type) {
        return new Builder<>(name, type, t -> t);
    }

    public String name() {
        return name;
    }

    public boolean optional() {
        return optional;
    }

    public String description() {
        return description;
    }

    /** The transformed argument value; null when the argument is absent. */
    @SuppressWarnings("unchecked")
    public R required(FunctionArgs args, EvaluationContext context) {
        final Object value = args.getPreComputedValue(name);
        return value == null ? null : transformedType.cast(transform.apply((T) value));
    }

    public Optional<R> optional(FunctionArgs args, EvaluationContext context) {
        return Optional.ofNullable(required(args, context));
    }

    public static class Builder<T, R> {
        private final String name;
        private final Class<R> transformedType;
        private java.util.function.Function<T, R> transform;
        private boolean optional;
        private String description;

        private Builder(String name, Class<R> transformedType, java.util.function.Function<T, R> transform) {
            this.name = name;
            this.transformedType = transformedType;
            this.transform = transform;
        }

        public Builder<T, R> description(String description) {
            this.description = description;
            return this;
        }

        public Builder<T, R> ruleBuilderVariable() {
            return this;
        }

        public Builder<T, R> transform(java.util.function.Function<T, R> transform) {
            this.transform = transform;
            return this;
        }

        public Builder<T, R> optional() {
            this.optional = true;
            return this;
        }

        public ParameterDescriptor<T, R> build() {
            return new ParameterDescriptor<>(name, transformedType, optional, transform, description);
        }
    }
}
