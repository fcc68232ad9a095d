/*
 * Pipeline function that reads the type and value through WatchlistFunction and returns the
 * service's contains() answer as it is.
 */
package org.zennoren.plugins.pipelineprocessor.functions.watchlist;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.watchlist.WatchlistService;

/**
 * watchlist_contains(type, value): whether the value is on the watchlist of the type.
 */
public class WatchlistContains extends WatchlistFunction {
    @Inject
    public WatchlistContains(WatchlistService watchlistService) {
        super(watchlistService);
    }

    @Override
    public Boolean evaluate(FunctionArgs args, EvaluationContext context) {
        // The type is resolved first. An unknown type name throws from type() before the service
        // is asked.
        return watchlistService.contains(type(args, context), value(args, context));
    }

    @Override
    public FunctionDescriptor<Boolean> descriptor() {
        return descriptor("watchlist_contains", "Checks whether a value is on the watchlist of the given type (ip, user or hash)");
    }
}
