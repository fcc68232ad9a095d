/*
 * Pipeline function that reads the type and value through WatchlistFunction, then asks
 * WatchlistService to remove the value.
 */
package org.zennoren.plugins.pipelineprocessor.functions.watchlist;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.watchlist.WatchlistService;

/**
 * watchlist_remove(type, value): takes the value off the watchlist; true when that worked.
 */
public class WatchlistRemove extends WatchlistFunction {
    @Inject
    public WatchlistRemove(WatchlistService watchlistService) {
        super(watchlistService);
    }

    @Override
    public Boolean evaluate(FunctionArgs args, EvaluationContext context) {
        // An empty error counts as success, so a failed remove yields false rather than an
        // exception.
        return watchlistService.remove(type(args, context), value(args, context)).error().isEmpty();
    }

    @Override
    public FunctionDescriptor<Boolean> descriptor() {
        return descriptor("watchlist_remove", "Removes a value from the watchlist of the given type (ip, user or hash)");
    }
}
