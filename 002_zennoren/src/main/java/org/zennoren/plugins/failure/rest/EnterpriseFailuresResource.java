/*
 * Serves GET /failures by walking every index of the failure index set, scrolling its documents in
 * batches of 100, keeping those that match the optional type and collecting them into one list
 * until the limit is reached. All scroll callbacks share that list, so the limit counts across
 * indices, not per index.
 */
package org.zennoren.plugins.failure.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;
import org.zennoren.plugins.failure.handler.FailureIndexWriter;

@Api(value = "Enterprise/Failures", description = "Indexing and processing failures")
@Path("/failures")
@Produces(MediaType.APPLICATION_JSON)
public class EnterpriseFailuresResource extends RestResource implements PluginRestResource {
    private final FailureIndexWriter failureIndexWriter;
    private final Indices indices;

    @Inject
    public EnterpriseFailuresResource(FailureIndexWriter failureIndexWriter, Indices indices) {
        this.failureIndexWriter = failureIndexWriter;
        this.indices = indices;
    }

    /** The stored failures, oldest first, optionally of one type ("indexing" or "processing"). */
    @GET
    @ApiOperation("List the stored failures")
    @RequiresPermissions(EnterpriseFailureHandlerRestPermissions.FAILURES_READ)
    public List<Map<String, Object>> list(@QueryParam("type") String type,
                                          @QueryParam("limit") @DefaultValue("100") int limit) {
        final List<Map<String, Object>> failures = new ArrayList<>();
        // Indices are visited in the order getManagedIndices returns them. Once the limit is met,
        // each later index still gets a scroll, but its first callback adds nothing and returns
        // false.
        for (String index : failureIndexWriter.failureIndexSet().getManagedIndices()) {
            indices.scroll(index, Optional.empty(), 100, batch -> {
                batch.values().stream()
                        .filter(failure -> type == null || type.equals(failure.get("failure_type")))
                        .limit(limit - failures.size())
                        .forEach(failures::add);
                // False once the list is full, so the scroll can stop early.
                return failures.size() < limit;
            });
        }
        return failures;
    }
}
