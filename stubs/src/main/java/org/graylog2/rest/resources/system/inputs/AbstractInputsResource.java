// Stand-in for the host server's base of input REST resources: only the members this project calls.
package org.graylog2.rest.resources.system.inputs;

import java.util.Map;

import org.graylog2.shared.inputs.InputDescription;
import org.graylog2.shared.rest.resources.RestResource;

public abstract class AbstractInputsResource extends RestResource {
    protected final Map<String, InputDescription> availableInputs;

    public AbstractInputsResource(Map<String, InputDescription> availableInputs) {
        this.availableInputs = availableInputs;
    }
}
