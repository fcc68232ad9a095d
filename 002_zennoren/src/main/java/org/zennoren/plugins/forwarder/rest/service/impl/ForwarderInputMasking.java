package org.zennoren.plugins.forwarder.rest.service.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.inject.Inject;

import org.graylog2.shared.inputs.InputDescription;
import org.graylog2.shared.inputs.MessageInputFactory;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputDto;

/**
 * Hides the values of password fields (fields of the input type with the attribute "is_password") from callers
 * who may not edit the input.
 */
public class ForwarderInputMasking {
    static final String MASK = "<password set>";

    private final MessageInputFactory messageInputFactory;

    @Inject
    public ForwarderInputMasking(MessageInputFactory messageInputFactory) {
        this.messageInputFactory = messageInputFactory;
    }

    /** isPermitted answers whether the caller holds a permission (first argument) on an id (second argument). */
    public ForwarderInputDto maskPasswords(ForwarderInputDto input, BiPredicate<String, String> isPermitted) {
        final InputDescription description = messageInputFactory.getAvailableInputs().get(input.type());
        if (description == null || isPermitted.test("forwarderinputs:edit", input.id())) {
            return input;
        }
        final Map<String, Object> configuration = new HashMap<>(input.configuration());
        description.getRequestedConfiguration().forEach((field, fieldDescription) -> {
            final Object value = configuration.get(field);
            if (value instanceof String text && !text.isEmpty() && fieldDescription.get("attributes") instanceof Collection<?> attributes
                    && attributes.contains("is_password")) {
                configuration.put(field, MASK);
            }
        });
        return input.toBuilder().configuration(configuration).build();
    }
}
