/*
 * Indexes the content's rules by title and takes the root pipeline group of each pack from the
 * active bundle's metadata. process runs the root groups first. It then repeatedly runs the groups
 * that IlluminateState records as routed on the message, until a pass finds no new group. runGroup
 * resolves a group's pipeline ids to pipelines, and runPipeline runs the rules named in each
 * pipeline's source.
 */
package org.zennoren.plugins.illuminate.processing;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import org.graylog2.plugin.Message;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.processing.state.ProcessingConfigurationManager;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.zennoren.plugins.pipelineprocessor.parser.FunctionRegistry;
import org.zennoren.plugins.pipelineprocessor.parser.RuleInterpreter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The runnable form of one processing content: the pipelines of the packs' root pipeline groups run
 * for every message; another group's pipelines run once a rule routed the message to the group. A
 * pipeline runs the rules it names ({@code rule "title";}) in order.
 */
public class IlluminatePipelineInterpreterState {
    /**
     * Captures the title in a reference such as rule "parse dns"; a title cannot contain a double
     * quote.
     */
    private static final Pattern RULE_REF = Pattern.compile("rule\\s+\"([^\"]+)\"\\s*;");

    private final BundleProcessingContent content;
    private final FunctionRegistry functionRegistry;
    private final Map<String, RuleDao> rulesByTitle;
    private final Set<String> rootGroupIds;

    @AssistedInject
    public IlluminatePipelineInterpreterState(@Assisted BundleProcessingContent content,
                                              IlluminateFunctionRegistryFactory functionRegistryFactory,
                                              ProcessingConfigurationManager configurationManager) {
        this.content = content;
        this.functionRegistry = functionRegistryFactory.create();
        // On duplicate titles, the first rule in the content's order is kept.
        this.rulesByTitle = content.rules().stream().collect(Collectors.toMap(RuleDao::title, r -> r, (a, b) -> a));
        // Content that fell back to empty (e.g. a bundle without its metadata) has no root groups to read.
        this.rootGroupIds = content.pipelineGroups().isEmpty() ? Set.of() : configurationManager.activeBundleContent()
                .map(bundle -> bundle.readMetadata().packs().stream().map(BundleMetadata.Pack::rootPipelineGroup)
                        .filter(Objects::nonNull).collect(Collectors.toSet()))
                .orElse(Set.of());
    }

    public BundleProcessingContent content() {
        return content;
    }

    public void process(Message message) {
        // Root groups start in the done set, so routing back to one does not rerun it. Each group
        // runs at most once per message, which ends the loop: if A routes to B and B routes to A,
        // then A runs, B runs, and the next pass adds nothing.
        final Set<String> done = new HashSet<>(rootGroupIds);
        rootGroupIds.forEach(groupId -> runGroup(groupId, message));
        boolean routed = true;
        while (routed) {
            routed = false;
            // Copied so each pass iterates a fixed snapshot while its rules add routes.
            for (String groupId : List.copyOf(IlluminateState.routedPipelineGroups(message))) {
                if (done.add(groupId)) {
                    routed = true;
                    runGroup(groupId, message);
                }
            }
        }
    }

    /**
     * An unknown group id, or a pipeline id with no matching pipeline, runs nothing. Pipelines run
     * in the group's listed order.
     */
    private void runGroup(String groupId, Message message) {
        content.pipelineGroups().stream().filter(g -> g.id().equals(groupId))
                .flatMap(g -> g.pipelines().stream())
                .forEach(id -> content.pipelines().stream().filter(p -> p.id().equals(id)).forEach(p -> runPipeline(p, message)));
    }

    private void runPipeline(PipelineDao pipeline, Message message) {
        // References run in source order; a title without a loaded rule is skipped. The rule
        // source is interpreted anew for every message.
        final Matcher ref = RULE_REF.matcher(pipeline.source());
        while (ref.find()) {
            final RuleDao rule = rulesByTitle.get(ref.group(1));
            if (rule != null) {
                RuleInterpreter.run(rule.source(), message, functionRegistry);
            }
        }
    }

    public interface Factory {
        IlluminatePipelineInterpreterState create(BundleProcessingContent content);
    }
}
