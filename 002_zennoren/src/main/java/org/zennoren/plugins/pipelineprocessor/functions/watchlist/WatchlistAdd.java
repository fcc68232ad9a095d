/*
 * Pipeline function that reads the type and value through WatchlistFunction, then asks
 * WatchlistService to add the value.
 */
package org.zennoren.plugins.pipelineprocessor.functions.watchlist;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.watchlist.WatchlistService;

/**
 * watchlist_add(type, value): puts the value on the watchlist; true when that worked.
 */
public class WatchlistAdd extends WatchlistFunction {
    @Inject
    public WatchlistAdd(WatchlistService watchlistService) {
        super(watchlistService);
    }

    @Override
    public Boolean evaluate(FunctionArgs args, EvaluationContext context) {
        // An empty error counts as success, so a failed add yields false rather than an exception.
        // An unknown type still throws earlier, inside type().
        return watchlistService.add(type(args, context), value(args, context)).error().isEmpty();
    }

    @Override
    public FunctionDescriptor<Boolean> descriptor() {
        return descriptor("watchlist_add", "Adds a value to the watchlist of the given type (ip, user or hash)");
    }
}
