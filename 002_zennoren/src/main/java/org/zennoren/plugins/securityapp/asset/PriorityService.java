/*
 * Manages priority levels through DBPriorityService and keeps the integer priority on assets in
 * step with them through AssetService. Each priority has an ID, a text that must be unique and an
 * integer rank, and assets are looked up and updated by that integer. Creating a priority appends
 * a rank one above the current highest. Reordering rewrites only the changed ranks and moves
 * assets to their new ranks first. Deleting sets affected assets to 0 before removing the
 * priority.
 */
package org.zennoren.plugins.securityapp.asset;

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

import org.zennoren.plugins.securityapp.asset.model.DBPriorityService;
import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.common.rest.PrioritizeRequest;
import org.graylog2.database.PaginatedList;
import org.graylog2.shared.utilities.StringUtils;

public class PriorityService {
    private final DBPriorityService dbPriorityService;
    private final AssetService assetService;

    @Inject
    public PriorityService(DBPriorityService dbPriorityService, AssetService assetService) {
        this.dbPriorityService = dbPriorityService;
        this.assetService = assetService;
    }

    public PaginatedList<Priority> findPaginated(String query,
                                               int page,
                                               int perPage,
                                               String order,
                                               String sortByField,
                                               Predicate<Priority> filter) {
        return dbPriorityService.findPaginated(query, page, perPage, order, sortByField, filter);
    }

    public Priority create(String value) {
        Optional<Priority> existingValue = dbPriorityService.getByText(value);
        if (existingValue.isPresent()) {
            throw new BadRequestException(StringUtils.f("Priority '%s' already exists", value));
        }
        // With ranks 1 to 3 stored, the new priority gets rank 4.
        int nextPriority = dbPriorityService.getHighestPriority() + 1;
        return dbPriorityService.save(
                Priority.builder()
                        .priority(nextPriority)
                        .text(value)
                        .build()
        );
    }

    public Priority update(String id, String value) {
        Priority existingPriority = dbPriorityService.get(id).orElseThrow(() -> new NotFoundException("Unable to find priority to update"));
        // Setting the text a priority already has returns it unchanged without a write; a text
        // held by another priority is rejected.
        Optional<Priority> priorityByText = dbPriorityService.getByText(value);
        if (priorityByText.isPresent()) {
            if (!id.equals(priorityByText.get().id())) {
                throw new BadRequestException(StringUtils.f("Priority '%s' already exists", value));
            } else {
                return existingPriority;
            }
        } else {
            dbPriorityService.updateText(id, value);
            // Only the text is written, and the returned copy is rebuilt locally rather than read
            // back.
            return existingPriority.toBuilder().text(value).build();
        }
    }

    public void updatePriorities(PrioritizeRequest request) {
        // The request must list every stored priority; the size check here and the ID matching
        // below reject anything else.
        List<Priority> existingPriorities = dbPriorityService.streamAll().collect(Collectors.toList());

        // Basic check, that we have retrieved as many priorities as we expect are in the database
        // within the request payload.
        if(existingPriorities.size() != request.priorities().size()) {
            throw new BadRequestException("");
        }

        // Identify which priorities have changed - we don't  want to rewrite all priorities just to
        // shift one element down the list.
        Map<Integer, Priority> updatedPriorityValues = existingPriorities.stream()
                .filter(existingPriority -> {
                    Priority newPriority = request.priorities().stream()
                            .filter(p -> Objects.equals(p.id(), existingPriority.id()))
                            .findFirst().orElseThrow(() -> new BadRequestException("Attempted to update invalid priority."));
                    // Only priorities whose rank changes are kept, keyed by old rank. Stored A=1,
                    // B=2, C=3 with request A=2, B=1, C=3 gives {1 -> A(2), 2 -> B(1)}.
                    return existingPriority.priority() != newPriority.priority();
                })
                .collect(Collectors.toMap(
                        Priority::priority,
                        existingPriority -> request.priorities().stream()
                                .filter(p -> Objects.equals(p.id(), existingPriority.id()))
                                .findFirst().orElseThrow(() -> new BadRequestException("Attempted to update invalid priority.")))
                );

        // Fix up any assets that will be affected by the upcoming updates
        Map<String, Integer> assetsToUpdate = new HashMap<>();
        // All asset IDs are gathered per old rank before any asset changes. Updating inside this
        // loop would let assets just moved from 1 to 2 be found again by the lookup for rank 2 and
        // sent back to 1.
        for (Map.Entry<Integer, Priority> entry : updatedPriorityValues.entrySet()) {
            Integer oldValue = entry.getKey();
            Priority newPriority = entry.getValue();
            List<String> assetIds = assetService.getWithPriority(oldValue);
            assetIds.forEach(id -> assetsToUpdate.put(id, newPriority.priority()));
        }

        // Assets move before the priorities are rewritten, keyed by asset ID so each asset
        // receives one new rank.
        assetsToUpdate.forEach(assetService::updatePriority);

        updatedPriorityValues.forEach((old, newPriority) -> {
            dbPriorityService.updatePriority(newPriority.id(), newPriority.priority());
        });
    }

    public void delete(String id) {
        Priority priority = dbPriorityService.get(id).orElseThrow(() -> new NotFoundException("Unable to find priority to delete"));
        List<String> assetsWithPriority = assetService.getWithPriority(priority.priority());
        if (!assetsWithPriority.isEmpty()) {
            // Assets on the deleted rank are set to 0; the remaining priorities keep their ranks,
            // so a gap in the numbering can stay.
            assetsWithPriority.forEach(invId -> assetService.updatePriority(invId, 0));
        }
        dbPriorityService.delete(id);
    }
}
