// Stand-in for the host pipeline processor's function interface: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.ast.functions;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;

public interface Function<T> {
    T evaluate(FunctionArgs args, EvaluationContext context);

    FunctionDescriptor<T> descriptor();
}
