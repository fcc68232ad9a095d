// Stand-in for the host pipeline processor's module base: registers pipeline functions by name.
package org.zennoren.plugins.pipelineprocessor.functions;

import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;

public abstract class ProcessorFunctionsModule extends PluginModule {
    protected MapBinder<String, Function<?>> processorFunctionBinder() {
        return MapBinder.newMapBinder(binder(), TypeLiteral.get(String.class), new TypeLiteral<Function<?>>() {});
    }

    protected void addMessageProcessorFunction(String name, Class<? extends Function<?>> functionClass) {
        processorFunctionBinder().addBinding(name).to(functionClass);
    }
}
