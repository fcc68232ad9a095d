// Stand-in for the host pipeline processor's function arguments: the (already evaluated) argument values by name.
package org.zennoren.plugins.pipelineprocessor.ast.functions;

import java.util.HashMap;
import java.util.Map;

public class FunctionArgs {
    private final Map<String, Object> values;

    public FunctionArgs(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }

    public Object getPreComputedValue(String name) {
        return values.get(name);
    }
}
