/*
 * Lists the input types a forwarder can run by reading MessageInputFactory's descriptions on every
 * call; nothing is cached. all() keeps only the forwarder-compatible descriptions, and types()
 * reduces that result to display names. Both use TreeMaps, so entries come out sorted by type
 * name. info() looks up a single type under the same compatibility rule.
 */
package org.zennoren.plugins.forwarder.rest.service;

import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import org.graylog2.shared.inputs.InputDescription;
import org.graylog2.shared.inputs.MessageInputFactory;
import org.zennoren.plugins.forwarder.rest.responses.InputTypeInfo;
import org.zennoren.plugins.forwarder.rest.responses.InputTypesSummaryResponse;

/**
 * The registered input types a forwarder can run (those whose description says forwarder compatible).
 */
public class InputTypesService {
    private final MessageInputFactory messageInputFactory;

    @Inject
    public InputTypesService(MessageInputFactory messageInputFactory) {
        this.messageInputFactory = messageInputFactory;
    }

    /** Type name to display name. */
    public InputTypesSummaryResponse types() {
        final Map<String, String> types = new TreeMap<>();
        // Built from all(), so types() applies the same compatibility filter and the same sort
        // order.
        all().forEach((type, info) -> types.put(type, info.name()));
        return InputTypesSummaryResponse.create(types);
    }

    public Map<String, InputTypeInfo> all() {
        final Map<String, InputTypeInfo> all = new TreeMap<>();
        messageInputFactory.getAvailableInputs().forEach((type, description) -> {
            // Descriptions that are not forwarder compatible are skipped, so those types are
            // absent from both all() and types().
            if (description.isForwarderCompatible()) {
                all.put(type, toInfo(type, description));
            }
        });
        return all;
    }

    public InputTypeInfo info(String inputType) {
        final InputDescription description = messageInputFactory.getAvailableInputs().get(inputType);
        // An unregistered type and a registered but incompatible type both produce the same
        // NotFoundException.
        if (description == null || !description.isForwarderCompatible()) {
            throw new NotFoundException("No such input type registered: <" + inputType + ">.");
        }
        return toInfo(inputType, description);
    }

    private static InputTypeInfo toInfo(String type, InputDescription description) {
        return new InputTypeInfo(type, description.getName(), description.isExclusive(),
                description.getRequestedConfiguration(), description.getLinkToDocs());
    }
}
