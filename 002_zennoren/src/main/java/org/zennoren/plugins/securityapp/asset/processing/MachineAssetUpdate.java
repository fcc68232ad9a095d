/*
 * Provides a pipeline function that finds one machine asset and overwrites its IP address list,
 * its hostname list, or both. evaluate reads the lookup type and value plus two optional list
 * arguments, and requires at least one list. It builds a map keyed by dotted details paths,
 * resolves the asset through MachineAssetService.lookup, then passes the asset id and map to
 * updateValues, which writes through the database asset service. A missing asset is only
 * trace-logged, so a lookup with no match does not fail the rule.
 */
package org.zennoren.plugins.securityapp.asset.processing;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.EvaluationContext;
import org.zennoren.plugins.pipelineprocessor.ast.functions.AbstractFunction;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionArgs;
import org.zennoren.plugins.pipelineprocessor.ast.functions.FunctionDescriptor;
import org.zennoren.plugins.pipelineprocessor.ast.functions.ParameterDescriptor;
import org.zennoren.plugins.pipelineprocessor.rulebuilder.RuleBuilderFunctionGroup;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MachineAssetUpdate extends AbstractFunction<Void> {

    private static final Logger LOG = LoggerFactory.getLogger(MachineAssetUpdate.class);

    public static final String NAME = "machine_asset_update";
    /**
     * The optional list parameters need a Class, and generics have no class literal, so the raw
     * List class is cast to List<String>.
     */
    private static final Class<List<String>> LIST_RETURN_TYPE = (Class<List<String>>) new TypeToken<List<String>>() {
    }.getRawType();

    /**
     * These names serve three roles: argument names, suffixes of the details.* update keys, and
     * variables in the rule-builder title template, so renaming one changes all three.
     */
    private static final String IP_ADDRESSES_PARAM_NAME = "ip_addresses";
    private static final String HOSTNAMES_PARAM_NAME = "hostnames";

    private final MachineAssetService machineAssetService;

    private final ParameterDescriptor<String, String> lookupTypeParam;
    private final ParameterDescriptor<String, String> valueParam;
    private final ParameterDescriptor<Object, List<String>> ipAddressesParam;
    private final ParameterDescriptor<Object, List<String>> hostNamesParam;

    @Inject
    public MachineAssetUpdate(final MachineAssetService machineAssetService) {
        this.machineAssetService = machineAssetService;

        lookupTypeParam = ParameterDescriptor.string("lookup_type")
                .description(StringUtils.f("The type of lookup to perform. Supported values are [%s].", MachineAssetType.list()))
                .build();

        // This argument is named lookup_value here, unlike the value argument of the lookup
        // functions, and the title template refers to that name.
        valueParam = ParameterDescriptor.string("lookup_value")
                .ruleBuilderVariable()
                .description("The string value for the lookup. For example, a MAC address.")
                .build();

        // Each list argument goes through transformValueToList, so a rule may pass either a bare
        // string or an array.
        ipAddressesParam = ParameterDescriptor.object(IP_ADDRESSES_PARAM_NAME, LIST_RETURN_TYPE)
                .description("The IP address (string or array) to update the asset with.")
                .transform(MachineAssetUpdate::transformValueToList)
                .optional()
                .build();

        hostNamesParam = ParameterDescriptor.object(HOSTNAMES_PARAM_NAME, LIST_RETURN_TYPE)
                .description("The hostname (string or array) to update the asset with.")
                .transform(MachineAssetUpdate::transformValueToList)
                .optional()
                .build();
    }


    /**
     * Accepts a single string or a list; any other value yields an empty list.
     */
    private static List<String> transformValueToList(final Object mapValue) {
        // A bare string such as "host-a" becomes the one-element list ["host-a"].
        if (mapValue instanceof String) {
            return Collections.singletonList(mapValue.toString());
        }
        if (mapValue instanceof List) {
            // Guava's Lists.transform returns a lazy view, so each element is converted with
            // toString when read rather than copied now; for example, [1, "a"] reads as ["1",
            // "a"].
            return Lists.transform((List<?>) mapValue, Functions.toStringFunction());
        }
        return Collections.emptyList();
    }

    @Override
    public Void evaluate(final FunctionArgs args, final EvaluationContext context) {

        final String lookupType = lookupTypeParam.required(args, context);

        final String value = valueParam.required(args, context);

        final Optional<List<String>> ipAddresses = ipAddressesParam.optional(args, context);

        final Optional<List<String>> hostnames = hostNamesParam.optional(args, context);

        // With neither list there is nothing to write, so the call is rejected before any lookup
        // runs.
        if (ipAddresses.isEmpty() && hostnames.isEmpty()) {
            throw new IllegalArgumentException(
                    StringUtils.f("One of the optional parameters must be provided [%s, %s].", HOSTNAMES_PARAM_NAME, IP_ADDRESSES_PARAM_NAME)
            );
        }

        // Keys are dotted paths into the asset's details; when both lists are given the map is
        // {"details.ip_addresses": [...], "details.hostnames": [...]}. An absent argument adds no
        // key for its field.
        final Map<String, Object> fieldValues = new HashMap<>();
        if (ipAddresses.isPresent()) {
            fieldValues.put("details." + IP_ADDRESSES_PARAM_NAME, ipAddresses.get());
        }
        if (hostnames.isPresent()) {
            fieldValues.put("details." + HOSTNAMES_PARAM_NAME, hostnames.get());
        }

        // lookup validates the type and throws IllegalArgumentException for an unsupported one.
        // When several assets match, only the one it returns is updated.
        final AssetDto result = machineAssetService.lookup(lookupType, value);

        if (result == null) {
            LOG.trace("An asset was not found for lookup value [{}].", value);
        } else {
            // Only the asset's id goes on; updateValues hands it and the map to
            // dbAssetService.updateValuesAndPostEvent.
            machineAssetService.updateValues(result.id(), fieldValues);
        }

        // Returns null because the declared result type is Void; the effect is the asset update.
        return null;
    }

    @Override
    public FunctionDescriptor<Void> descriptor() {
        // The rule-builder title uses FreeMarker-style <#if name??> blocks, so each list appears
        // in the title only when that argument is set.
        return FunctionDescriptor.<Void>builder()
                .name(NAME)
                .returnType(Void.class)
                .params(ImmutableList.of(lookupTypeParam,
                        valueParam,
                        ipAddressesParam,
                        hostNamesParam))
                .description("Update the IP or MAC addresses for a machine asset. If multiple assets match the input parameters, only one will be selected.")
                .ruleBuilderEnabled()
                .ruleBuilderName("Update machine asset")
                .ruleBuilderTitle(
                        "Update asset with '${lookup_type}' of '${lookup_value}' " +
                                "with <#if " + IP_ADDRESSES_PARAM_NAME + "??>" +
                                " '${" + IP_ADDRESSES_PARAM_NAME + "}'</#if>" +
                                "<#if " + HOSTNAMES_PARAM_NAME + "??>" +
                                " '${" + HOSTNAMES_PARAM_NAME + "}'</#if>")
                .ruleBuilderFunctionGroup(RuleBuilderFunctionGroup.ASSET)
                .build();
    }
}
