/*
 * Base for the watchlist pipeline functions. It holds the two parameter descriptors and the
 * WatchlistService. Subclasses call type() and value() in evaluate() and build their descriptor
 * with descriptor(name, description), so all three share one signature.
 */
package org.zennoren.plugins.pipelineprocessor.functions.watchlist;

import com.google.common.collect.ImmutableList;

import java.util.Locale;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.AbstractFunction;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.pipelineprocessor.ast.functions.ParameterDescriptor;
import org.zennoren.plugins.watchlist.WatchlistService;
import org.zennoren.plugins.watchlist.WatchlistType;

/**
 * The parameters the watchlist functions share: type (ip, user or hash, any case) and value.
 */
abstract class WatchlistFunction extends AbstractFunction<Boolean> {
    /**
     * Any argument is turned into a string and upper-cased with Locale.ROOT, so "ip" becomes IP
     * whatever the default locale. A name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    private final ParameterDescriptor<Object, WatchlistType> typeParam = ParameterDescriptor.object("type", WatchlistType.class)
            .transform(type -> WatchlistType.valueOf(String.valueOf(type).toUpperCase(Locale.ROOT)))
            .description("The watchlist type: ip, user or hash")
            .build();
    private final ParameterDescriptor<String, String> valueParam = ParameterDescriptor.string("value")
            .description("The value")
            .build();

    /**
     * Shared with subclasses, which call add, remove or contains on it.
     */
    protected final WatchlistService watchlistService;

    WatchlistFunction(WatchlistService watchlistService) {
        this.watchlistService = watchlistService;
    }

    /**
     * Both parameters are read with required(), so both must be supplied.
     */
    WatchlistType type(FunctionArgs args, EvaluationContext context) {
        return typeParam.required(args, context);
    }

    String value(FunctionArgs args, EvaluationContext context) {
        return valueParam.required(args, context);
    }

    /**
     * The parameters are listed as type then value, matching the order in which they are read.
     */
    FunctionDescriptor<Boolean> descriptor(String name, String description) {
        return FunctionDescriptor.<Boolean>builder()
                .name(name)
                .returnType(Boolean.class)
                .params(ImmutableList.of(typeParam, valueParam))
                .description(description)
                .build();
    }
}
