/*
 * Registers itself on the event bus at construction. When data adapters are deleted, it queries
 * the stored files collection for files whose metadata names one of the deleted ids, then deletes
 * each file through the file service. Ids are all gathered before any delete runs, so the query is
 * fully read first. A failed delete is logged and the remaining files are still tried.
 */
package org.zennoren.plugins.cloud.adapters;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.database.MongoConnection;
import org.graylog2.lookup.events.DataAdaptersDeleted;
import org.zennoren.plugins.files.FileOperationException;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Deletes the uploaded CSV file of a deleted data adapter (files name their adapter in their metadata). */
public class UploadCSVFileDataAdapterEventHandler {
    private static final Logger LOG = LoggerFactory.getLogger(UploadCSVFileDataAdapterEventHandler.class);
    /**
     * Metadata key also set by the migration that links existing files to their adapter, hence
     * package-private.
     */
    static final String DATA_ADAPTER_ID = "data_adapter_id";

    private final MongoCollection<Document> files;
    private final GridFSFileService fileService;

    @Inject
    public UploadCSVFileDataAdapterEventHandler(EventBus eventBus, MongoConnection mongoConnection, GridFSFileService fileService) {
        this.files = mongoConnection.getMongoDatabase().getCollection("files.files");
        this.fileService = fileService;
        eventBus.register(this);
    }

    @Subscribe
    public void handleAdaptersDeleted(DataAdaptersDeleted event) {
        final List<String> fileIds = new ArrayList<>();
        // File records keep their metadata in a "metadata" subdocument, so the filter key is
        // metadata.data_adapter_id.
        files.find(Filters.in("metadata." + DATA_ADAPTER_ID, event.ids()))
                .forEach(file -> fileIds.add(file.getObjectId("_id").toHexString()));
        for (String fileId : fileIds) {
            try {
                fileService.delete(fileId);
            } catch (FileOperationException e) {
                // Only FileOperationException is caught; any other exception ends the loop and
                // leaves later files in place.
                LOG.warn("Couldn't delete the uploaded CSV file {}: {}", fileId, e.getMessage());
            }
        }
    }
}
