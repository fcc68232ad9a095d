/*
 * Declares the operations on inputs attached to forwarders: lookups, paged search within an input
 * profile, and create, update and delete scoped by a forwarder id. Guice binds it to
 * ForwarderInputServiceImpl when no other binding is given.
 */
package org.zennoren.plugins.forwarder.rest.service;

import com.google.inject.ImplementedBy;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.zennoren.plugins.forwarder.db.model.ForwarderInputDto;
import org.zennoren.plugins.forwarder.rest.requests.CreateForwarderInputRequest;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderInputServiceImpl;
import org.graylog2.rest.models.PaginatedResponse;

@ImplementedBy(ForwarderInputServiceImpl.class)
public interface ForwarderInputService {

    /**
     * The two get overloads show absence differently: this one returns the DTO directly, while the
     * single-id overload returns an Optional.
     */
    ForwarderInputDto get(String forwarderId, String inputId);

    Optional<ForwarderInputDto> get(String inputId);

    /**
     * Callers supply a filter predicate and a mapper function for the inputs. How these combine
     * with paging is left to the implementation.
     */
    PaginatedResponse<ForwarderInputDto> findPaginatedForInputProfile(
            String inputProfileId,
            String query,
            int page,
            int perPage,
            Predicate<ForwarderInputDto> filter,
            Function<ForwarderInputDto, ForwarderInputDto> mapper);

    ForwarderInputDto create(String forwarderId, CreateForwarderInputRequest request);

    /**
     * Update reuses the create request type.
     */
    ForwarderInputDto update(String forwarderId, String forwarderInputId, CreateForwarderInputRequest request);

    void delete(String forwarderId, String forwarderInputId);
}
