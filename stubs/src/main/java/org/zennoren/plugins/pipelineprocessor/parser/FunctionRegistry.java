// Stand-in for the host pipeline processor's function registry: pipeline functions by name.
package org.zennoren.plugins.pipelineprocessor.parser;

import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;

import java.util.Map;

public class FunctionRegistry {
    private final Map<String, Function<?>> functions;

    public FunctionRegistry(Map<String, Function<?>> functions) {
        this.functions = Map.copyOf(functions);
    }

    public Function<?> resolve(String name) {
        return functions.get(name);
    }
}
