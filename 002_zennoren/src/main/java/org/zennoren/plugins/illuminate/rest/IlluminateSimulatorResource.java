package org.zennoren.plugins.illuminate.rest;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.zennoren.plugins.illuminate.processing.IlluminatePipelineInterpreterState;
import org.zennoren.plugins.illuminate.processing.state.ProcessingContentProvider;
import org.zennoren.plugins.license.api.annotation.RequiresLicense;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import java.util.HashMap;
import java.util.Map;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/** Runs the enabled Illuminate pipelines on a message given as fields and returns the resulting fields. */
@Path("/simulate")
@RequiresAuthentication
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class IlluminateSimulatorResource extends RestResource implements PluginRestResource {
    private final ProcessingContentProvider contentProvider;
    private final IlluminatePipelineInterpreterState.Factory stateFactory;

    @Inject
    public IlluminateSimulatorResource(ProcessingContentProvider contentProvider,
                                       IlluminatePipelineInterpreterState.Factory stateFactory) {
        this.contentProvider = contentProvider;
        this.stateFactory = stateFactory;
    }

    @POST
    @RequiresPermissions(BundleManagementRestPermissions.ILLUMINATE_BUNDLE_READ)
    @RequiresLicense(message = "A valid Enterprise license was not found.", subject = "/license/enterprise/illuminate")
    public Map<String, Object> simulate(Map<String, Object> fields) {
        if (fields == null || !(fields.get(Message.FIELD_MESSAGE) instanceof String text)) {
            throw new BadRequestException("A \"message\" field is required.");
        }
        final Message message = new Message(text, String.valueOf(fields.getOrDefault(Message.FIELD_SOURCE, "simulator")),
                DateTime.now(DateTimeZone.UTC));
        message.addFields(fields);
        stateFactory.create(contentProvider.get()).process(message);
        return new HashMap<>(message.getFields());
    }
}
