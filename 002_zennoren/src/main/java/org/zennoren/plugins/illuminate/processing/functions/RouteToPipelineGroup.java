/*
 * Implements a pipeline rule function that marks a message for routing to pipeline groups, either
 * by one explicit group id or by a tag matched against the groups in the currently loaded
 * processing content. evaluate checks the id first. When the id is present it routes only there
 * and never reads the tag. Otherwise it scans every group from the content provider and routes the
 * message once per group whose tags contain the tag, ignoring case. The descriptor exposes all
 * three parameters as optional and enables the function in the rule builder.
 */
package org.zennoren.plugins.illuminate.processing.functions;

import com.google.common.collect.ImmutableList;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.illuminate.processing.IlluminateState;
import org.zennoren.plugins.illuminate.processing.state.ProcessingContentProvider;
import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.AbstractFunction;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.pipelineprocessor.ast.functions.ParameterDescriptor;
import org.zennoren.plugins.pipelineprocessor.rulebuilder.RuleBuilderFunctionGroup;
import org.graylog2.plugin.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Void result is always null; the only effect of evaluate is the routing recorded on the
 * message.
 */
public class RouteToPipelineGroup extends AbstractFunction<Void> {

    private static final Logger LOG = LoggerFactory.getLogger(RouteToPipelineGroup.class);

    public static final String NAME = "route_to_pipeline_group";
    private static final String ID_ARG = "id";
    private static final String TAG_ARG = "tag";

    /**
     * When omitted, evaluate falls back to the context's current message, so the rule can route a
     * message other than the one being processed.
     */
    private final ParameterDescriptor<Message, Message> messageParam = ParameterDescriptor.type("message", Message.class).optional().description("The message to use, defaults to '$message'").build();
    /**
     * Both id and tag are optional here so that either can be supplied alone; evaluate, not the
     * descriptor, decides which one wins.
     */
    private final ParameterDescriptor<String, String> idParam = ParameterDescriptor.string(ID_ARG).optional()
            .description("The ID of the pipeline group to route to").build();
    private final ParameterDescriptor<String, String> tagParam = ParameterDescriptor.string(TAG_ARG).optional()
            .description("Routes the message to all pipeline groups containing the specified tag").build();

    private final ProcessingContentProvider contentProvider;

    @Inject
    public RouteToPipelineGroup(ProcessingContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    @Override
    public Void evaluate(FunctionArgs args, EvaluationContext context) {
        // A missing id becomes null, which isBlank treats the same as an empty or whitespace-only
        // id.
        String pipelineGroupId = idParam.optional(args, context).orElse(null);

        Message message = messageParam.optional(args, context).orElse(context.currentMessage());

        // The id takes precedence: with id "g1" and tag "dns", the message is routed to g1 only
        // and the tag is ignored.
        if (!StringUtils.isBlank(pipelineGroupId)) {
            LOG.trace("Routing to pipeline group [{}].", pipelineGroupId);
            IlluminateState.routeToPipelineGroup(message, pipelineGroupId);
            return null;
        }

        // Defaulting to "" lets a missing tag fall into the blank check below, which logs a
        // warning and routes nothing.
        String tag = tagParam.optional(args, context).orElse("");
        if (StringUtils.isBlank(tag)) {
            LOG.warn("No arguments were provided to the [{}] function.", NAME);
            return null;
        }

        // tags are compared case-insensitively
        String lowerCaseTag = org.graylog2.shared.utilities.StringUtils.toLowerCase(tag);
        // Groups with null tags are skipped, and every matching group gets its own routing call.
        // For example, tag "DNS" matches a group tagged ["dns", "net"] after both sides are
        // lower-cased.
        contentProvider.get().pipelineGroups().stream()
                .filter(pg -> pg.tags() != null && pg.tags()
                        .stream()
                        .map(org.graylog2.shared.utilities.StringUtils::toLowerCase)
                        .anyMatch(t -> t.equals(lowerCaseTag)))
                .forEach(pg -> IlluminateState.routeToPipelineGroup(message, pg.id()));

        return null;
    }

    @Override
    public FunctionDescriptor<Void> descriptor() {
        // The rule builder title is a FreeMarker template that appends the id and the tag only
        // when each is set.
        return FunctionDescriptor.<Void>builder()
                .name(NAME)
                .returnType(Void.class)
                .params(ImmutableList.of(idParam, tagParam, messageParam))
                .description("Routes a message to an Illuminate pipeline group. " + org.graylog2.shared.utilities.StringUtils.f("Requires one of the supported [%s] or [%s] arguments.", ID_ARG, TAG_ARG))
                .ruleBuilderEnabled()
                .ruleBuilderName("Route message to Illuminate pipeline group")
                .ruleBuilderTitle("Route message to Illuminate pipeline group<#if id??> '${id}'</#if><#if tag??> '${tag}'</#if>")
                .ruleBuilderFunctionGroup(RuleBuilderFunctionGroup.MESSAGE)
                .build();
    }
}
