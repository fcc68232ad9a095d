/*
 * Validates asset DTOs, normalises their priority and categories, saves them through the database
 * services and turns stored DTOs into responses. Validation builds a typed Asset from the injected
 * factory map keyed by details type, and only machine and user types pass. Priorities are checked
 * against stored priority values, and unknown categories are created before the asset is saved.
 * DuplicateKeyException from a save is rethrown as BadRequestException, and imports reuse
 * createAsset one asset at a time.
 */
package org.zennoren.plugins.securityapp.asset;

import com.google.common.base.MoreObjects;
import com.mongodb.DuplicateKeyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.zennoren.plugins.securityapp.asset.model.Asset;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;
import org.zennoren.plugins.securityapp.asset.model.AssetResponse;
import org.zennoren.plugins.securityapp.asset.model.Category;
import org.zennoren.plugins.securityapp.asset.model.DBAssetService;
import org.zennoren.plugins.securityapp.asset.model.DBCategoryService;
import org.zennoren.plugins.securityapp.asset.model.DBPriorityService;
import org.zennoren.plugins.securityapp.asset.model.MachineAsset;
import org.zennoren.plugins.securityapp.asset.model.UserAsset;
import org.zennoren.plugins.securityapp.asset.sources.rest.AssetImportResult;
import org.graylog2.database.PaginatedList;
import org.graylog2.rest.models.PaginatedResponse;
import org.graylog2.shared.utilities.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.StringUtils.f;

public class AssetService {
    private static final Logger LOG = LoggerFactory.getLogger(AssetService.class);
    private static final InetAddressValidator INET_ADDRESS_VALIDATOR = InetAddressValidator.getInstance();

    private final DBAssetService dbAssetService;
    private final DBPriorityService dbPriorityService;
    private final DBCategoryService dbCategoryService;

    /**
     * Factories keyed by asset type name, the map AssetModule's assetBinder contributes to; used
     * for both validation and responses.
     */
    private final Map<String, Asset.Factory> assetFactories;

    @Inject
    public AssetService(DBAssetService dbAssetService,
                        DBPriorityService dbPriorityService,
                        DBCategoryService dbCategoryService,
                        Map<String, Asset.Factory> assetFactories) {
        this.dbAssetService = dbAssetService;
        this.dbPriorityService = dbPriorityService;
        this.dbCategoryService = dbCategoryService;
        this.assetFactories = assetFactories;
    }

    /**
     * Converts each DTO of the stored page with toAssetResponse and rewraps them with the store's
     * total; a missing grand total becomes 0.
     */
    public PaginatedResponse<AssetResponse> findPaginated(String query, int page, int perPage, String order,
                                                          String sort, Predicate<AssetDto> filter) {
        final PaginatedList<AssetDto> paginatedList = dbAssetService.findPaginated(query, page, perPage, order, sort,
                filter);
        final List<AssetResponse> listItems = paginatedList.delegate().stream()
                .map(this::toAssetResponse).collect(Collectors.toList());
        final PaginatedList<AssetResponse> paginatedListItems = new PaginatedList<>(listItems,
                paginatedList.pagination().total(), page, perPage,
                paginatedList.grandTotal().orElse(0L));
        return PaginatedResponse.create("assets", paginatedListItems);
    }

    public AssetResponse getAsset(String id) {
        AssetDto assetDto = dbAssetService.get(id).orElseThrow(() -> new NotFoundException("No such asset."));
        return toAssetResponse(assetDto);
    }

    /**
     * The path id and the stored importedFrom always replace whatever the request body carries.
     */
    public void update(String id, AssetDto assetDto) {
        AssetDto existingAssetDto = dbAssetService.get(id)
                .orElseThrow(() -> new NotFoundException("Unable to find asset to edit."));

        List<String> validationErrors = validateAsset(assetDto);
        // Always called, with the stored priority as fallback. Example: stored 3 with submitted
        // null keeps 3, submitted 0 clears it, and an unknown value adds an error.
        Integer validatedPriority = getValidatedPriorityValue(assetDto.priority(), existingAssetDto.priority(), validationErrors);
        // Validation and priority errors are joined into one message, so every problem is reported
        // at once.
        if (!validationErrors.isEmpty()) {
            throw new BadRequestException(f("Failed to edit asset. %s", String.join(", ", validationErrors)));
        }

        if (assetDto.category() != null) {
            addNewCategories(assetDto.category());
        }

        // Assets which were imported cannot change the name.
        if (existingAssetDto.importedFrom() != null) {
            assetDto = assetDto.toBuilder().name(existingAssetDto.name()).build();
        }

        try {
            dbAssetService.saveAndPostEvent(assetDto.toBuilder()
                    .importedFrom(existingAssetDto.importedFrom())
                    .id(id)
                    .priority(validatedPriority)
                    .build());
        } catch (DuplicateKeyException e) {
            // A DuplicateKeyException from the store reaches the client as a 400.
            throw new BadRequestException(f("Failed to create asset [%s]. " +
                    "Asset name must be unique (case-insensitive).", assetDto.name()));
        }
    }

    public AssetDto createAsset(AssetDto assetDto) {
        List<String> validationErrors = validateAsset(assetDto);
        // Checked only when given, with no fallback. Example: priority 0 saves the asset with no
        // priority, and an unknown value adds an error.
        if (assetDto.priority() != null) {
            Integer priority = getValidatedPriorityValue(assetDto.priority(), null, validationErrors);
            assetDto = assetDto.toBuilder().priority(priority).build();
        }
        if (!validationErrors.isEmpty()) {
            throw new BadRequestException(f("Failed to create asset. %s", String.join(", ", validationErrors)));
        }

        if (assetDto.category() != null) {
            addNewCategories(assetDto.category());
        }

        try {
            return dbAssetService.saveAndPostEvent(assetDto);
        } catch (DuplicateKeyException e) {
            throw new BadRequestException(f("Failed to create asset [%s]. " +
                    "Asset name must be unique (case-insensitive).", assetDto.name()));
        }
    }

    /**
     * Each DTO goes through createAsset on its own, so validation, category creation and duplicate
     * handling match a manual create.
     */
    public AssetImportResult saveImportedAssets(List<AssetDto> assetDtos) {
        final List<String> errors = new ArrayList<>();
        final List<AssetDto> importedAssets = new ArrayList<>();

        for (AssetDto assetDto : assetDtos) {
            try {
                importedAssets.add(createAsset(assetDto));
            } catch (Exception e) {
                String error = f("Failed to save asset [%s]: [%s]",
                        assetDto.name(), ExceptionUtils.formatMessageCause(e));
                errors.add(error);
                LOG.warn(error, e);
            }
        }

        // Reported as success even when every asset failed. Example: 5 DTOs with 2 failures give
        // "Saved [3] Assets with [2] errors".
        return AssetImportResult.createSuccess(
                f("Saved [%s] Assets with [%s] errors", importedAssets.size(), errors.size()),
                importedAssets, errors);
    }

    /**
     * Finds assets whose imported_from field equals the given backend id.
     */
    public List<AssetDto> getByImportBackend(String id) {
        return dbAssetService.getAllByAssetField("imported_from", id);
    }

    public void delete(String id) {
        dbAssetService.deleteAndPostEvent(id);
    }

    public List<String> getWithCategory(String category) {
        return dbAssetService.getWithCategory(category).stream()
                .map(AssetDto::id)
                .collect(Collectors.toList());
    }

    /**
     * Swaps one category value for another on one asset; a null newValue only removes oldValue.
     */
    public void updateCategory(String assetId, String oldValue, String newValue) {
        AssetDto assetDto = dbAssetService.get(assetId)
                .orElseThrow(() -> new NotFoundException("Unable to find asset to edit."));
        List<String> categories = assetDto.category() != null ? assetDto.category() : new ArrayList<>();
        // List.remove drops only the first matching entry and does nothing when oldValue is
        // absent.
        categories.remove(oldValue);
        if (newValue != null) {
            categories.add(newValue);
        }

        // Calls save rather than saveAndPostEvent and skips validateAsset.
        dbAssetService.save(assetDto.toBuilder().category(categories).build());
    }

    public List<String> getWithPriority(Integer value) {
        return dbAssetService.getWithPriority(value).stream()
                .map(AssetDto::id)
                .collect(Collectors.toList());
    }

    /**
     * Reports problems through the returned list instead of throwing: an empty list means the new
     * priority was saved, otherwise the asset is left unchanged.
     */
    public List<String> updatePriority(String assetId, Integer priority) {
        AssetDto assetDto = dbAssetService.get(assetId)
                .orElseThrow(() -> new NotFoundException("Unable to find asset to edit."));

        final List<String> errors = new ArrayList<>();
        final Integer newPriority = getValidatedPriorityValue(priority, assetDto.priority(), errors);
        if (errors.isEmpty()) {
            assetDto = assetDto.toBuilder().priority(newPriority).build();
            dbAssetService.save(assetDto);
        }
        return errors;
    }

    private List<String> validateAsset(AssetDto assetDto) {
        final String assetType = assetDto.details().type();
        // The factory is used only in the machine and user branches, so a type with no registered
        // factory reaches the unsupported-type error instead.
        final Asset.Factory factory = assetFactories.get(assetDto.details().type());
        if ("machine".equals(assetType)) {
            return validateMachineAsset((MachineAsset) factory.create(assetDto));
        } else if ("user".equals(assetType)) {
            return validateUserAsset((UserAsset) factory.create(assetDto));
        } else {
            // Group and any other type end here, so createAsset and update reject them.
            return List.of(f("Unsupported asset type '%s'", assetType));
        }
    }

    private List<String> validateMachineAsset(MachineAsset asset) {
        final MachineAsset.Details details = asset.getAssetDetails();
        final List<String> errors = new ArrayList<>();
        if (listIsNullOrEmpty(details.hostnames()) && listIsNullOrEmpty(details.ipAddresses()) &&
                listIsNullOrEmpty(details.macAddresses())) {
            errors.add("Asset must either have a hostname, IP address, or MAC address.");
        } else if (!listIsNullOrEmpty(details.ipAddresses())) {
            for (String ip : details.ipAddresses()) {
                if (!isValidIp(ip)) {
                    errors.add(f("'%s' is not a valid IP address", ip));
                }
            }
        }
        return errors;
    }

    /**
     * Both checks run independently, so a missing username and a bad email are both reported;
     * email addresses are optional.
     */
    private List<String> validateUserAsset(UserAsset asset) {
        final UserAsset.Details details = asset.getAssetDetails();
        final List<String> errors = new ArrayList<>();

        if (listIsNullOrEmpty(details.usernames())) {
            errors.add("User Asset must have at least one username.");
        }

        if (!listIsNullOrEmpty(details.emailAddresses())) {
            for (String email : details.emailAddresses()) {
                if (!isValidEmail(email)) {
                    errors.add(f("'%s' is not a valid email address.", email));
                }
            }
        }

        return errors;
    }

    private boolean listIsNullOrEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }

    private void addNewCategories(List<String> categories) {
        for (String category : categories) {
            if (dbCategoryService.getByValue(category).isEmpty()) {
                dbCategoryService.save(Category.builder().category(category).build());
            }
        }
    }

    /**
     * Null newValue keeps originalValue, 0 gives null, a stored priority value is taken, and
     * anything else keeps originalValue and appends an error. Example: original 3, new 7 with no
     * such priority gives 3 plus one error.
     */
    private Integer getValidatedPriorityValue(Integer newValue, Integer originalValue, List<String> errors) {
        Integer validatedValue = originalValue;
        if (newValue != null) {
            if (newValue == 0) {
                validatedValue = null;
            } else if (dbPriorityService.getByValue(newValue).isPresent()) {
                validatedValue = newValue;
            } else {
                errors.add(f("Invalid value for field: %s", "priority"));
            }
        }
        return validatedValue;
    }

    /**
     * Accepts IPv4 or IPv6 text forms as judged by Commons Validator; a hostname is rejected.
     */
    private boolean isValidIp(String value) {
        return (INET_ADDRESS_VALIDATOR.isValidInet4Address(value) || INET_ADDRESS_VALIDATOR.isValidInet6Address(value));
    }

    /**
     * The InternetAddress constructor and validate() both throw AddressException on a malformed
     * address, which maps to false.
     */
    private boolean isValidEmail(String value) {
        try {
            InternetAddress email = new InternetAddress(value);
            email.validate();
            return true;
        } catch (AddressException ex) {
            return false;
        }
    }

    /**
     * A null dn becomes an empty string and a null category an empty list; priority and
     * importedFrom pass through as stored, even when null.
     */
    private AssetResponse toAssetResponse(AssetDto dto) {
        final Asset asset = assetFactories.get(dto.details().type()).create(dto);

        return AssetResponse.create(dto.id(),
                dto.name(),
                MoreObjects.firstNonNull(dto.dn(), ""),
                MoreObjects.firstNonNull(dto.category(), List.of()),
                dto.priority(),
                dto.importedFrom(),
                asset.getAssetDetailsResponse());
    }
}
