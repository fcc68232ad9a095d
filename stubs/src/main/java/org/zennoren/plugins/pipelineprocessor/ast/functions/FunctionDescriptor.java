// Stand-in for the host pipeline processor's function descriptor: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.ast.functions;

import com.google.common.collect.ImmutableList;

import org.zennoren.plugins.pipelineprocessor.rulebuilder.RuleBuilderFunctionGroup;

public record FunctionDescriptor<T>(String name, Class<? extends T> returnType, ImmutableList<ParameterDescriptor> params,
                                    String description, boolean ruleBuilderEnabled, String ruleBuilderName,
                                    String ruleBuilderTitle, RuleBuilderFunctionGroup ruleBuilderFunctionGroup) {
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static class Builder<T> {
        private String name;
        private Class<? extends T> returnType;
        private ImmutableList<ParameterDescriptor> params = ImmutableList.of();
        private String description;
        private boolean ruleBuilderEnabled;
        private String ruleBuilderName;
        private String ruleBuilderTitle;
        private RuleBuilderFunctionGroup ruleBuilderFunctionGroup;

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> returnType(Class<? extends T> returnType) {
            this.returnType = returnType;
            return this;
        }

        public Builder<T> params(ImmutableList<ParameterDescriptor> params) {
            this.params = params;
            return this;
        }

        public Builder<T> description(String description) {
            this.description = description;
            return this;
        }

        public Builder<T> ruleBuilderEnabled() {
            this.ruleBuilderEnabled = true;
            return this;
        }

        public Builder<T> ruleBuilderName(String ruleBuilderName) {
            this.ruleBuilderName = ruleBuilderName;
            return this;
        }

        public Builder<T> ruleBuilderTitle(String ruleBuilderTitle) {
            this.ruleBuilderTitle = ruleBuilderTitle;
            return this;
        }

        public Builder<T> ruleBuilderFunctionGroup(RuleBuilderFunctionGroup group) {
            this.ruleBuilderFunctionGroup = group;
            return this;
        }

        public FunctionDescriptor<T> build() {
            return new FunctionDescriptor<>(name, returnType, params, description, ruleBuilderEnabled, ruleBuilderName,
                    ruleBuilderTitle, ruleBuilderFunctionGroup);
        }
    }
}
