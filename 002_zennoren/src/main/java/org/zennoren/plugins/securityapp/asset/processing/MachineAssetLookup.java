/*
 * Exposes a pipeline function that finds one machine asset from a lookup type and a string value,
 * and returns that asset as a map. evaluate reads both arguments and passes them to
 * MachineAssetService.lookup. That method upper-cases the type, searches the in-memory asset store
 * by name, IP, MAC or hostname, and returns any one match or null. The resulting DTO is converted
 * to a map with Jackson, and descriptor publishes the same two parameters with their rule-builder
 * texts.
 */
package org.zennoren.plugins.securityapp.asset.processing;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;

import java.util.Map;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.AbstractFunction;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.pipelineprocessor.ast.functions.ParameterDescriptor;
import org.zennoren.plugins.pipelineprocessor.rulebuilder.RuleBuilderFunctionGroup;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.graylog2.shared.utilities.StringUtils;

public class MachineAssetLookup extends AbstractFunction<Map<String, Object>> {
    /**
     * Java has no class literal for Map<String, Object>, so the raw Map class is taken from a
     * TypeToken and cast to the generic Class type that the descriptor needs.
     */
    private static final Class<Map<String, Object>> RETURN_TYPE = (Class<Map<String, Object>>) new TypeToken<Map<String, Object>>() {
    }.getRawType();

    public static final String NAME = "machine_asset_lookup";

    private final MachineAssetService machineAssetService;
    private final ObjectMapper objectMapper;
    private final ParameterDescriptor<String, String> lookupTypeParam;
    private final ParameterDescriptor<String, String> valueParam;

    @Inject
    public MachineAssetLookup(final MachineAssetService machineAssetService,
                              final ObjectMapper objectMapper) {
        this.machineAssetService = machineAssetService;
        this.objectMapper = objectMapper;

        // The supported-types text is built once from MachineAssetType.list(), so the description
        // follows whatever constants that enum holds.
        lookupTypeParam = ParameterDescriptor.string("lookup_type")
                .description(StringUtils.f("The type of lookup to perform. Supported values are [%s].", MachineAssetType.list()))
                .build();

        valueParam = ParameterDescriptor.string("value")
                .ruleBuilderVariable()
                .description("The string value for the lookup. For example, an IP address.")
                .build();
    }

    @Override
    public Map<String, Object> evaluate(final FunctionArgs args, final EvaluationContext context) {

        final String lookupType = lookupTypeParam.required(args, context);

        final String value = valueParam.required(args, context);

        // An unknown lookup type makes lookup throw IllegalArgumentException naming the allowed
        // values. When several assets match, the set's iteration order decides which single asset
        // comes back.
        final AssetDto result = machineAssetService.lookup(lookupType, value);

        if (result != null) {
            // Jackson's convertValue turns the DTO into a map of its serialized properties, and
            // the anonymous TypeReference lets the compiler infer Map<String, Object> from the
            // return type.
            return objectMapper.convertValue(result, new TypeReference<>() {
            });
        }
        // No match yields null rather than an empty map.
        return null;
    }

    @Override
    public FunctionDescriptor<Map<String, Object>> descriptor() {
        return FunctionDescriptor.<Map<String, Object>>builder()
                .name(NAME)
                .returnType(RETURN_TYPE)
                .params(ImmutableList.of(lookupTypeParam,
                        valueParam))
                .description("Look up a single machine asset. If multiple assets match the input parameters, only one will be returned.")
                .ruleBuilderEnabled()
                .ruleBuilderName("Lookup machine asset")
                .ruleBuilderTitle("Lookup machine asset with '${lookup_type}' of '${value}'")
                .ruleBuilderFunctionGroup(RuleBuilderFunctionGroup.ASSET)
                .build();
    }
}
