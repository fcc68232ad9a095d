/*
 * Manages the list of investigation priorities, each a text label with an integer rank, and keeps
 * investigations consistent with it. Definitions are read and written through DBPriorityService.
 * InvestigationService is used to find investigations by rank value, to rewrite their rank, and to
 * read or replace the config that holds the default priority id. Investigations are looked up and
 * updated by the numeric rank, not the id. So reordering or deleting priorities rewrites the
 * affected investigations, whereas renaming touches only the definition. Listings are enriched
 * with an isDefault flag taken from that config.
 */
package org.zennoren.plugins.securityapp.investigations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.common.rest.PrioritizeRequest;
import org.zennoren.plugins.securityapp.investigations.model.DBPriorityService;
import org.zennoren.plugins.securityapp.investigations.model.InvestigationsConfig;
import org.zennoren.plugins.securityapp.investigations.rest.PriorityResponse;
import org.graylog2.database.PaginatedList;

import static org.graylog2.shared.utilities.StringUtils.f;

public class PriorityService {
    private final DBPriorityService dbPriorityService;
    private final InvestigationService investigationService;

    @Inject
    public PriorityService(final DBPriorityService dbPriorityService,
                           final InvestigationService investigationService
    ) {
        this.dbPriorityService = dbPriorityService;
        this.investigationService = investigationService;
    }

    /**
     * Paging, sorting and filtering are delegated to the store; the page is then converted by
     * responseListOf so each entry carries its default flag.
     */
    public PaginatedList<PriorityResponse> findPaginated(final String query,
                                                         final int page,
                                                         final int perPage,
                                                         final String order,
                                                         final String sortByField,
                                                         final Predicate<Priority> filter) {
        return responseListOf(dbPriorityService.findPaginated(query, page, perPage, order, sortByField, filter));
    }

    /**
     * Rejects a label already in use with a 400, then appends the new priority one rank above the
     * current highest; for example, with ranks 1 to 3 stored, the new one gets rank 4.
     */
    public Priority create(final String value) {
        final Optional<Priority> existingValue = dbPriorityService.getByText(value);
        if (existingValue.isPresent()) {
            throw new BadRequestException(f("Priority '%s' already exists", value));
        }

        // When creating a priority, it should be the next in order
        final int nextPriority = dbPriorityService.getHighestPriority() + 1;
        return dbPriorityService.save(Priority.builder().priority(nextPriority).text(value).build());
    }

    /**
     * Renames a priority without changing its rank, so no investigation needs rewriting. A missing
     * id gives a 404. If the new text already belongs to this same id, the stored object is
     * returned with no write. If it belongs to another priority, the call fails with a 400.
     */
    public Priority update(final String id, final String value) {
        final Priority existingPriority = dbPriorityService.get(id)
                                                           .orElseThrow(() -> new NotFoundException("Unable to find priority to update"));
        final Optional<Priority> priorityByText = dbPriorityService.getByText(value);
        if (priorityByText.isPresent()) {
            // If text hasn't changed we can just return the existing priority object
            if(id.equals(priorityByText.get().id())) {
                return existingPriority;
            }
            throw new BadRequestException(f("Priority '%s' already exists", value));
        }

        dbPriorityService.updateText(id, value);
        // The returned object is built from the previously loaded one with the new text, not
        // reread from the store.
        return existingPriority.toBuilder().text(value).build();
    }

    /**
     * Reassigns ranks to all stored priorities in one request. The request must list exactly as
     * many priorities as are stored and must contain every stored id, otherwise a 400 is thrown
     * before anything is written. Only priorities whose rank actually changes are acted on.
     */
    public void updatePriorities(final PrioritizeRequest request) {
        // update priorities - order is determined by priority value
        final var existingPriorities = dbPriorityService.streamAll().collect(Collectors.toList());

        // The count check rejects requests that add or drop entries; the id matching below then
        // catches requests of the right size that name unknown ids.
        if (existingPriorities.size() != request.priorities().size()) {
            throw new BadRequestException("");
        }

        // Map each changed old priority value to its requested priority; unchanged ones are skipped
        Map<Integer, Priority> updatedPriorityValues = existingPriorities.stream()
                                                                         .filter(existingPriority -> {
                                                                             // Every stored id must appear in the request, or the
                                                                             // filter throws, so even unchanged priorities are
                                                                             // validated. If the request repeats an id, findFirst
                                                                             // uses its first occurrence.
                                                                             final Priority requestedPriority = request.priorities()
                                                                                                                       .stream()
                                                                                                                       .filter(p -> Objects.equals(
                                                                                                                               p.id(),
                                                                                                                               existingPriority.id()))
                                                                                                                       .findFirst()
                                                                                                                       .orElseThrow(() -> new BadRequestException(
                                                                                                                               "Attempted to update invalid priority."));
                                                                             // The resulting map is keyed by old rank value, and
                                                                             // Collectors.toMap throws IllegalStateException if
                                                                             // two stored priorities share a rank. Example:
                                                                             // stored A=1, B=2, C=3 with request A=2, B=1, C=3
                                                                             // gives {1 -> A at rank 2, 2 -> B at rank 1}, and C
                                                                             // is skipped.
                                                                             return existingPriority.priority() != requestedPriority.priority();
                                                                         })
                                                                         .collect(Collectors.toMap(
                                                                                 Priority::priority,
                                                                                 existingPriority -> request.priorities()
                                                                                                            .stream()
                                                                                                            .filter(p -> Objects.equals(
                                                                                                                    p.id(),
                                                                                                                    existingPriority.id()))
                                                                                                            .findFirst()
                                                                                                            .orElseThrow(
                                                                                                                    () -> new BadRequestException(
                                                                                                                            "Attempted to update invalid priority.")))
                                                                         );

        // For each of the updated priorities, gather the investigations that need to be updated
        // Building a map of investigations that need to be updated and their related new priority
        final var investigationsToUpdate = new HashMap<String, Integer>();
        // All investigation ids are gathered before any is written, which makes swaps work. With
        // the example map, investigations at rank 1 go to 2 and those at rank 2 go to 1. Writing
        // inside this loop would instead move rank-1 investigations to 2, and the rank-2 lookup
        // would then catch them and send them back. Keying by investigation id also means each
        // investigation is written once.
        for (final var entry : updatedPriorityValues.entrySet()) {
            final var oldValue = entry.getKey();
            final var newPriority = entry.getValue();

            final var investigationIDs = investigationService.getWithPriority(oldValue);

            investigationIDs.forEach(id -> {
                investigationsToUpdate.put(id, newPriority.priority());
            });
        }

        // Finally, set the priority to the stored definition
        investigationsToUpdate.forEach(investigationService::updatePriority);
        // The stored definitions are updated only after every affected investigation has its new
        // rank; the old-rank key is not needed at this step.
        updatedPriorityValues.forEach(
                (old, newPriority) -> dbPriorityService.updatePriority(newPriority.id(), newPriority.priority()));
    }

    /**
     * A missing id gives a 404 before anything changes. Investigations holding the deleted rank
     * are set to 0 before the definition is removed. The remaining priorities keep their ranks, so
     * the sequence can have gaps afterwards.
     */
    public void delete(final String id) {
        final Priority priority = dbPriorityService.get(id)
                                                   .orElseThrow(() -> new NotFoundException("Unable to find priority to delete"));

        final List<String> investigationsWithPriority = investigationService.getWithPriority(priority.priority());
        if (!investigationsWithPriority.isEmpty()) {
            investigationsWithPriority.forEach(invId -> investigationService.updatePriority(invId, 0));
        }

        dbPriorityService.delete(id);
    }

    /**
     * Stores the priority's id as the default by rebuilding the current config with only that
     * field replaced; a missing id gives a 404 and leaves the config untouched.
     */
    public Priority setDefault(final String id) {
        final Priority priority = dbPriorityService.get(id)
                                                   .orElseThrow(() -> new NotFoundException("Unable to find priority to update"));

        final InvestigationsConfig config = investigationService.getConfig();
        investigationService.updateConfig(config.toBuilder().defaultPriorityId(priority.id()).build());
        return priority;
    }

    /**
     * Writing null as the default id means no listed priority compares equal to it, so none is
     * flagged as default.
     */
    public void removeDefault() {
        final InvestigationsConfig config = investigationService.getConfig();
        investigationService.updateConfig(config.toBuilder().defaultPriorityId(null).build());
    }

    /**
     * The default id is read once per page, and Objects.equals tolerates a null default. The new
     * list keeps the source page's total, page number, page size and grand total; an absent grand
     * total is passed on as null.
     */
    private PaginatedList<PriorityResponse> responseListOf(final PaginatedList<Priority> priorities) {
        final String defaultPriorityId = investigationService.getConfig().defaultPriorityId();
        final List<PriorityResponse> responses = priorities.stream()
                                                           .map(p -> PriorityResponse.Builder.fromPriority(p)
                                                                                             .isDefault(Objects.equals(
                                                                                                     p.id(),
                                                                                                     defaultPriorityId))
                                                                                             .build())
                                                           .toList();

        return new PaginatedList<>(responses, priorities.pagination().total(), priorities.pagination().page(),
                                   priorities.pagination().perPage(), priorities.grandTotal().orElse(null));
    }
}
