// Stand-in for the host pipeline processor's rule language, reduced to what a rule of the form
//   rule "name" when true|has_field("f") then fn(arg: "value", ...); ... end
// needs: the condition is evaluated, then each statement calls a registered function with string arguments.
package org.zennoren.plugins.pipelineprocessor.parser;

import org.graylog2.plugin.Message;
import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.Function;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RuleInterpreter {
    private static final Pattern RULE = Pattern.compile("(?s)\\s*rule\\s+\"[^\"]*\"\\s+when\\s+(.*?)\\s+then\\s+(.*?)\\s*end\\s*");
    private static final Pattern CALL = Pattern.compile("(?s)\\s*(\\w+)\\s*\\((.*?)\\)\\s*;");
    private static final Pattern ARG = Pattern.compile("(\\w+)\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern HAS_FIELD = Pattern.compile("has_field\\(\\s*\"([^\"]*)\"\\s*\\)");

    private RuleInterpreter() {
    }

    /** Runs the rule on the message; false when the condition does not hold. */
    public static boolean run(String ruleSource, Message message, FunctionRegistry registry) {
        final Matcher rule = RULE.matcher(ruleSource);
        if (!rule.matches()) {
            throw new IllegalArgumentException("Unsupported rule source: " + ruleSource);
        }
        final String condition = rule.group(1).trim();
        final Matcher hasField = HAS_FIELD.matcher(condition);
        final boolean holds = condition.equals("true") || (hasField.matches() && message.getField(hasField.group(1)) != null);
        if (!holds) {
            return false;
        }
        final EvaluationContext context = new EvaluationContext(message);
        final Matcher call = CALL.matcher(rule.group(2));
        while (call.find()) {
            final Function<?> function = registry.resolve(call.group(1));
            if (function == null) {
                throw new IllegalArgumentException("Unknown function " + call.group(1));
            }
            final Map<String, Object> args = new HashMap<>();
            final Matcher arg = ARG.matcher(call.group(2));
            while (arg.find()) {
                args.put(arg.group(1), arg.group(2));
            }
            function.evaluate(new FunctionArgs(args), context);
        }
        return true;
    }
}
