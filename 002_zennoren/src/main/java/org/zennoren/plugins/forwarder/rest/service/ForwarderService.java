/*
 * Declares forwarder lookup, paged search, and create, update and delete, bound by Guice to
 * ForwarderServiceImpl when no other binding is given. Paged searches take a predicate from the
 * caller, which the REST resource uses to apply read permissions to each forwarder.
 */
package org.zennoren.plugins.forwarder.rest.service;

import com.google.inject.ImplementedBy;

import java.util.function.Predicate;

import org.zennoren.plugins.forwarder.db.model.ForwarderDto;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderRequest;
import org.zennoren.plugins.forwarder.rest.requests.UpdateForwarderRequest;
import org.zennoren.plugins.forwarder.rest.responses.ForwarderResponse;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderServiceImpl;
import org.graylog2.rest.models.PaginatedResponse;

@ImplementedBy(ForwarderServiceImpl.class)
public interface ForwarderService {
    /**
     * Per its parameter name, this accepts either a forwarder id or a node id. That is why callers
     * take the id for permission checks from the returned forwarder.
     */
    ForwarderResponse get(String forwarderIdOrNodeId);

    ForwarderResponse getByNodeId(String nodeId);

    PaginatedResponse<ForwarderDto> findPaginated(String query,
                                                  int page,
                                                  int perPage,
                                                  String order,
                                                  String sort,
                                                  Predicate<ForwarderDto> filter);

    /**
     * Works like findPaginated with an added state string. The resource passes the client's value,
     * documented as connected, disconnected or any, with any as the default.
     */
    PaginatedResponse<ForwarderDto> findPaginatedWithState(String query,
                                                           int page,
                                                           int perPage,
                                                           String order,
                                                           String sort,
                                                           Predicate<ForwarderDto> filter,
                                                           String state);

    ForwarderDto create(CreateForwarderRequest request);

    ForwarderDto update(String forwarderId, UpdateForwarderRequest request);

    void delete(String forwarderId);
}
