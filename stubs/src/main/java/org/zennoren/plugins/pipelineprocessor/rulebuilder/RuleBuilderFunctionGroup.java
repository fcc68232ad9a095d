// Stand-in for the host pipeline rule builder's function groups: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.rulebuilder;

public enum RuleBuilderFunctionGroup {
    ASSET,
    MESSAGE
}
