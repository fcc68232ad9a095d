/*
 * Stores custom notifications as records in the shared customization data store, each tagged with
 * one fixed type string and carrying the notification details as its payload. Reads go through
 * getRecord, which treats a record of another type as missing, and through toDetails, which
 * converts the payload back into details. Writes go through record, which stamps the user and the
 * current UTC time.
 */
package org.zennoren.plugins.customization.storage;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Custom notifications, each stored as its own customization record of type
 * "custom_notification" and addressed by the record id.
 */
public class CustomNotificationDataService {
    public static final String CUSTOM_NOTIFICATION_KEY = "custom_notification";

    private final CustomizationDataService customizationDataService;
    private final ObjectMapper objectMapper;

    @Inject
    public CustomNotificationDataService(CustomizationDataService customizationDataService, ObjectMapper objectMapper) {
        this.customizationDataService = customizationDataService;
        this.objectMapper = objectMapper;
    }

    /** Record id to notification, in storage order. */
    public Map<String, CustomNotificationDetails> getAll() {
        // LinkedHashMap keeps the order that getAllByType returns, and an empty store gives an
        // empty map.
        final Map<String, CustomNotificationDetails> result = new LinkedHashMap<>();
        customizationDataService.getAllByType(CUSTOM_NOTIFICATION_KEY).forEach(record -> result.put(record.id(), toDetails(record)));
        return result;
    }

    /** Throws NotFoundException for an unknown id. */
    public CustomNotificationDetails getById(String id) {
        return toDetails(getRecord(id));
    }

    /** Returns the new record's id. */
    public String create(CustomNotificationDetails details, String user) throws CustomizationStorageException {
        // A null id lets the store assign one, and that id is read back from the saved record.
        return customizationDataService.save(record(null, details, user)).id();
    }

    /** Replaces the notification; throws NotFoundException for an unknown id. */
    public CustomNotificationDetails update(String id, CustomNotificationDetails details, String user) throws CustomizationStorageException {
        // Called only for its check, so an unknown id, or one belonging to a record of another
        // type, gives 404 before anything is saved.
        getRecord(id);
        return toDetails(customizationDataService.save(record(id, details, user)));
    }

    public int deleteById(String id) {
        return customizationDataService.deleteOne(id);
    }

    private CustomizationDataRecord getRecord(String id) {
        return customizationDataService.getById(id)
                .filter(record -> CUSTOM_NOTIFICATION_KEY.equals(record.type()))
                .orElseThrow(() -> new NotFoundException("Custom notification not found: " + id));
    }

    private CustomizationDataRecord record(String id, CustomNotificationDetails details, String user) {
        return CustomizationDataRecord.builder()
                .id(id)
                .type(CUSTOM_NOTIFICATION_KEY)
                .payload(details)
                .lastUpdated(DateTime.now(DateTimeZone.UTC))
                .lastUpdatedBy(user)
                .build();
    }

    private CustomNotificationDetails toDetails(CustomizationDataRecord record) {
        // The payload is typed Object, so after a round trip through storage it may be a plain
        // map; convertValue maps it onto CustomNotificationDetails by its JSON properties.
        return objectMapper.convertValue(record.payload(), CustomNotificationDetails.class);
    }
}
