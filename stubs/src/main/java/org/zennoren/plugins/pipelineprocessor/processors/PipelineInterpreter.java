// Stand-in for the host pipeline processor's message processor: runs every pipeline stored in MongoDB on each
// message (there are no stream connections), each pipeline's rules (rule "title";) in the order it names them,
// with the registered pipeline functions.
package org.zennoren.plugins.pipelineprocessor.processors;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.Messages;
import org.graylog2.plugin.messageprocessors.MessageProcessor;
import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.MongoDbPipelineService;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.MongoDbRuleService;
import org.zennoren.plugins.pipelineprocessor.parser.FunctionRegistry;
import org.zennoren.plugins.pipelineprocessor.parser.RuleInterpreter;

public class PipelineInterpreter implements MessageProcessor {
    private static final Pattern RULE_REF = Pattern.compile("rule\\s+\"([^\"]+)\"\\s*;");

    private final MongoDbPipelineService pipelineService;
    private final MongoDbRuleService ruleService;
    private final FunctionRegistry functionRegistry;

    @Inject
    public PipelineInterpreter(MongoDbPipelineService pipelineService, MongoDbRuleService ruleService, Map<String, Function<?>> functions) {
        this.pipelineService = pipelineService;
        this.ruleService = ruleService;
        this.functionRegistry = new FunctionRegistry(functions);
    }

    @Override
    public Messages process(Messages messages) {
        for (PipelineDao pipeline : pipelineService.loadAll()) {
            final Matcher ref = RULE_REF.matcher(pipeline.source());
            while (ref.find()) {
                for (RuleDao rule : ruleService.loadNamed(List.of(ref.group(1)))) {
                    for (Message message : messages) {
                        RuleInterpreter.run(rule.source(), message, functionRegistry);
                    }
                }
            }
        }
        return messages;
    }
}
