/*
 * Provides a pipeline function that finds one user asset from a lookup type and a string value,
 * and returns it as a map. Unlike the machine lookup, it parses the type itself against the nested
 * Type enum and queries the in-memory asset service directly. A name lookup searches the top-level
 * asset field, and the other types search detail fields. Any one match is converted to a map with
 * Jackson, and no match gives null.
 */
package org.zennoren.plugins.securityapp.asset.processing;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;

import java.util.Arrays;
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
import org.graylog2.shared.utilities.StringUtils;

public class UserAssetLookup extends AbstractFunction<Map<String, Object>> {
    /**
     * Generic types have no class literal, so the raw Map class is taken from a TypeToken and
     * cast.
     */
    private static final Class<Map<String, Object>> RETURN_TYPE = (Class<Map<String, Object>>) new TypeToken<Map<String, Object>>() {
    }.getRawType();

    public static final String NAME = "user_asset_lookup";

    /**
     * These are the private lookup types; each constant except NAME selects a details field in
     * evaluate.
     */
    private enum Type {
        NAME, USERNAME, USER_ID, EMAIL;

        /**
         * Builds the allowed-values text by lower-casing each constant name and joining the names
         * with commas, giving "name, username, user_id, email".
         */
        public static String list() {
            return Arrays.stream(values())
                    .map(Enum::toString)
                    .map(StringUtils::toLowerCase)
                    .collect(Collectors.joining(", "));
        }
    }

    private final ObjectMapper objectMapper;
    private final InMemoryAssetService inMemoryAssetService;

    private final ParameterDescriptor<String, String> lookupTypeParam;
    private final ParameterDescriptor<String, String> valueParam;

    @Inject
    public UserAssetLookup(final InMemoryAssetService inMemoryAssetService,
                           final ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        this.inMemoryAssetService = inMemoryAssetService;

        lookupTypeParam = ParameterDescriptor.string("lookup_type")
                .description(StringUtils.f("The type of lookup to perform. Supported values are [%s].", Type.list()))
                .build();

        valueParam = ParameterDescriptor.string("value")
                .ruleBuilderVariable()
                .description("The string value for the lookup. For example, a username.")
                .build();
    }

    @Override
    public Map<String, Object> evaluate(final FunctionArgs args, final EvaluationContext context) {
        final String lookupType = lookupTypeParam.required(args, context);

        final String value = valueParam.required(args, context);

        final Type type;
        try {
            // The input is upper-cased before valueOf, so "user_id" or "Email" match a constant,
            // while an unknown word such as "phone" fails.
            type = Type.valueOf(StringUtils.toUpperCase(lookupType));
        } catch (IllegalArgumentException e) {
            // The rethrown exception replaces valueOf's message with one listing the accepted
            // values; the original exception is not attached as a cause.
            throw new IllegalArgumentException(StringUtils.f("The supplied type [%s] is not supported. You must use [%s].", lookupType, Type.list()));
        }

        // NAME reads the asset's top-level name field, while the other types match against lists
        // in the asset details; for example, EMAIL searches email_addresses.
        final Set<AssetDto> assets = switch (type) {
            case NAME -> inMemoryAssetService.findAssetsByTopLevelAssetField("name", value);
            case USERNAME -> inMemoryAssetService.findAssetsByAssetDetailsField("usernames", value);
            case USER_ID -> inMemoryAssetService.findAssetsByAssetDetailsField("user_ids", value);
            case EMAIL -> inMemoryAssetService.findAssetsByAssetDetailsField("email_addresses", value);
            // This branch is reached only for a constant that has no case above.
            default -> throw new RuntimeException(
                    StringUtils.f("The Type enum value [%s] is not defined. This is a bug.", type));
        };

        if (!assets.isEmpty()) {
            // The emptiness check above means get() always finds an element. With several matches,
            // the set's iteration order decides which one is converted.
            return objectMapper.convertValue(assets.stream().findAny().get(), new TypeReference<>() {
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
                .description("Look up a single user asset. If multiple assets match the input parameters, only one will be returned.")
                .ruleBuilderEnabled()
                .ruleBuilderName("Lookup user asset")
                .ruleBuilderTitle("Lookup user asset with '${lookup_type}' of '${value}'")
                .ruleBuilderFunctionGroup(RuleBuilderFunctionGroup.ASSET)
                .build();
    }
}
