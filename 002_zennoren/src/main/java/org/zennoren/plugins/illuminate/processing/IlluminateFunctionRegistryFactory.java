/*
 * Builds one FunctionRegistry from the injected name-to-function map when the singleton is
 * constructed. Every create call returns that same instance.
 */
package org.zennoren.plugins.illuminate.processing;

import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;
import org.zennoren.plugins.pipelineprocessor.parser.FunctionRegistry;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.util.Map;

/** The pipeline functions Illuminate rules may call: every registered pipeline function. */
@Singleton
public class IlluminateFunctionRegistryFactory {
    private final FunctionRegistry functionRegistry;

    @Inject
    public IlluminateFunctionRegistryFactory(Map<String, Function<?>> functions) {
        this.functionRegistry = new FunctionRegistry(functions);
    }

    public FunctionRegistry create() {
        return functionRegistry;
    }
}
