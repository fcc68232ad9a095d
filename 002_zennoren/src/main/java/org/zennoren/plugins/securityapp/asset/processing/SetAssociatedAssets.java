/*
 * Provides a pipeline function that tags a message with the ids of the assets matching its fields.
 * evaluate takes the message argument, or the message being processed if none is given, and turns
 * every field value into a string. It asks the in-memory asset service for assets matching that
 * map and, when any match, writes their ids to associated_assets.
 */
package org.zennoren.plugins.securityapp.asset.processing;

import com.google.common.collect.ImmutableList;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.AbstractFunction;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.pipelineprocessor.ast.functions.ParameterDescriptor;
import org.zennoren.plugins.pipelineprocessor.rulebuilder.RuleBuilderFunctionGroup;
import org.zennoren.plugins.securityapp.asset.InMemoryAssetService;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.graylog2.plugin.Message;

public class SetAssociatedAssets extends AbstractFunction<Void> {

    public static final String NAME = "set_associated_assets";
    public static final String ASSOCIATED_ASSETS_FIELD = "associated_assets";

    /**
     * The message argument is optional so rules can omit it; evaluate then falls back to the
     * context's current message.
     */
    private final ParameterDescriptor<Message, Message> messageParam =
            ParameterDescriptor.type("message", Message.class)
                    .optional()
                    .description("The message to use, defaults to '$message'")
                    .build();

    private final InMemoryAssetService assetService;

    @Inject
    public SetAssociatedAssets(final InMemoryAssetService assetService) {
        this.assetService = assetService;
    }

    @Override
    public Void evaluate(final FunctionArgs args, final EvaluationContext ctx) {
        final Message msg = messageParam.optional(args, ctx).orElse(ctx.currentMessage());

        // String.valueOf turns each value, null included, into a non-null string, so an integer
        // port 443 becomes "443" and null becomes "null". The keys come from a map, so toMap never
        // meets a duplicate.
        final Set<AssetDto> assets = assetService.findAssetsByMessageFields(msg.getFields().entrySet().stream().collect(
                Collectors.toMap(
                        Map.Entry::getKey,
                        f -> String.valueOf(f.getValue()))
        ));

        // With no match the field is not written, so any existing associated_assets value stays.
        // Otherwise the ids are stored as an unmodifiable list in the set's iteration order.
        if (!assets.isEmpty()) {
            msg.addField(ASSOCIATED_ASSETS_FIELD, assets.stream().map(AssetDto::id).toList());
        }

        // The result type is Void; the only effect is the change to the message.
        return null;
    }

    @Override
    public FunctionDescriptor<Void> descriptor() {
        return FunctionDescriptor.<Void>builder()
                .name(NAME)
                .returnType(Void.class)
                .params(ImmutableList.of(messageParam))
                .description("Adds Associated Asset Information.")
                .ruleBuilderEnabled()
                .ruleBuilderName("Add asset information")
                .ruleBuilderTitle("Add associated asset information to message")
                .ruleBuilderFunctionGroup(RuleBuilderFunctionGroup.ASSET)
                .build();
    }
}
