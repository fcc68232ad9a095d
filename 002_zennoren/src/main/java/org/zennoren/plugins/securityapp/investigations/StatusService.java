/*
 * Manages investigation statuses, which are plain labels, and keeps investigations in step with
 * them. Definitions are stored through DBStatusService. InvestigationService finds investigations
 * by status text, rewrites that text, and holds the config with the default status id.
 * Investigations are matched by the label itself rather than by id, so renaming or deleting a
 * status rewrites every investigation carrying it. Listings mark which status is the configured
 * default.
 */
package org.zennoren.plugins.securityapp.investigations;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.zennoren.plugins.securityapp.investigations.model.DBStatusService;
import org.zennoren.plugins.securityapp.investigations.model.InvestigationsConfig;
import org.zennoren.plugins.securityapp.investigations.model.Status;
import org.zennoren.plugins.securityapp.investigations.rest.StatusResponse;
import org.graylog2.database.PaginatedList;

import static org.graylog2.shared.utilities.StringUtils.f;

public class StatusService {
    private final DBStatusService dbStatusService;
    private final InvestigationService investigationService;

    @Inject
    public StatusService(DBStatusService dbStatusService, InvestigationService investigationService) {
        this.dbStatusService = dbStatusService;
        this.investigationService = investigationService;
    }

    /**
     * Rejects a label already in use with a 400; statuses have no rank, so only the label is
     * saved.
     */
    public Status create(String value) {
        final Optional<Status> existingStatus = dbStatusService.getByValue(value);
        if (existingStatus.isPresent()) {
            throw new BadRequestException(f("Status '%s' already exists", value));
        }

        return dbStatusService.save(Status.builder().status(value).build());
    }

    /**
     * Paging, sorting and filtering are delegated to the store; responseListOf then adds the
     * default flag to each entry.
     */
    public PaginatedList<StatusResponse> findPaginated(final String query,
                                                       final int page,
                                                       final int perPage,
                                                       final String order,
                                                       final String sortByField,
                                                       final Predicate<Status> filter) {
        return responseListOf(dbStatusService.findPaginated(query, page, perPage, order, sortByField, filter));
    }

    /**
     * A missing id gives a 404. If the new label already belongs to this id, the stored object is
     * returned with no writes. If it belongs to another status, the call fails with a 400.
     */
    public Status update(String id, String value) {
        final Status existingStatus = dbStatusService.get(id)
                                                     .orElseThrow(() -> new NotFoundException("Unable to find status to update"));
        final Optional<Status> statusByValue = dbStatusService.getByValue(value);
        if (statusByValue.isPresent()) {
            // If value hasn't changed we can just return the existing object
            if (id.equals(statusByValue.get().id())) {
                return existingStatus;
            }
            throw new BadRequestException(f("Status '%s' already exists", value));
        }

        // Affected investigations are found with the old label taken from the loaded status, and
        // after the definition is renamed each one is set to the new label. For example, renaming
        // "Open" to "Active" moves every investigation marked "Open" to "Active".
        final List<String> investigationsWithStatus = investigationService.getWithStatus(existingStatus.status());
        final Status status = dbStatusService.update(id, value);
        investigationsWithStatus.forEach(invId -> investigationService.updateStatus(invId, value));

        return status;
    }

    /**
     * A missing id gives a 404. Otherwise every investigation using the label has it replaced by
     * an empty string, and then the definition is deleted.
     */
    public boolean delete(String id) {
        final Status status = dbStatusService.get(id)
                                             .orElseThrow(() -> new NotFoundException("Unable to find status to delete"));

        final List<String> investigationsWithStatus = investigationService.getWithStatus(status.status());
        if (!investigationsWithStatus.isEmpty()) {
            investigationsWithStatus.forEach(invId -> investigationService.updateStatus(invId, ""));
        }

        final long numDeleted = dbStatusService.delete(id);

        // True only when the store reports exactly one removed document; a count of 0 yields false
        // even though the investigations were already cleared.
        return numDeleted == 1;
    }

    /**
     * Stores the status id as the default by rebuilding the current config with only that field
     * replaced; a missing id gives a 404 and leaves the config untouched.
     */
    public Status setDefault(final String id) {
        final Status status = dbStatusService.get(id)
                                             .orElseThrow(() -> new NotFoundException("Unable to find status to update"));

        final InvestigationsConfig config = investigationService.getConfig();
        investigationService.updateConfig(config.toBuilder().defaultStatusId(status.id()).build());
        return status;
    }

    /**
     * Writing null as the default id leaves no status whose id equals it, so listings flag none as
     * default.
     */
    public void removeDefault() {
        final InvestigationsConfig config = investigationService.getConfig();
        investigationService.updateConfig(config.toBuilder().defaultStatusId(null).build());
    }

    /**
     * The default id is read once per page, and the new list keeps the source page's total, page
     * number, page size and grand total, with an absent grand total passed as null.
     */
    private PaginatedList<StatusResponse> responseListOf(final PaginatedList<Status> statuses) {
        final String defaultStatusId = investigationService.getConfig().defaultStatusId();
        final List<StatusResponse> responses = statuses.stream()
                                                       .map(s -> StatusResponse.Builder.fromStatus(s)
                                                                                       .isDefault(Objects.equals(
                                                                                               s.id(),
                                                                                               defaultStatusId))
                                                                                       .build())
                                                       .toList();

        return new PaginatedList<>(responses, statuses.pagination().total(), statuses.pagination().page(),
                                   statuses.pagination().perPage(), statuses.grandTotal().orElse(null));
    }
}
