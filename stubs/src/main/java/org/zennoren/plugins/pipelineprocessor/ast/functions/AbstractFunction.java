// Stand-in for the host pipeline processor's function base class.
package org.zennoren.plugins.pipelineprocessor.ast.functions;

public abstract class AbstractFunction<T> implements Function<T> {
}
