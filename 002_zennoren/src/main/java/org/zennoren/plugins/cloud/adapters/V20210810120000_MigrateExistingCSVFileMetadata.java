/*
 * One-time upgrade that walks every stored data adapter and keeps those whose config is the upload
 * CSV Config. For each, it sets data_adapter_id in that adapter's file metadata to the adapter's
 * id, which the deletion handler later queries. createdAt places this migration in the server's
 * migration order.
 */
package org.zennoren.plugins.cloud.adapters;

import java.time.ZonedDateTime;
import java.util.Map;

import javax.inject.Inject;

import org.graylog2.lookup.db.DBDataAdapterService;
import org.graylog2.migrations.Migration;
import org.zennoren.plugins.files.impl.GridFSFileService;

/** Names each existing upload CSV adapter in its file's metadata, so the file is deleted with the adapter. */
public class V20210810120000_MigrateExistingCSVFileMetadata extends Migration {
    private final DBDataAdapterService dataAdapterService;
    private final GridFSFileService fileService;

    @Inject
    public V20210810120000_MigrateExistingCSVFileMetadata(DBDataAdapterService dataAdapterService, GridFSFileService fileService) {
        this.dataAdapterService = dataAdapterService;
        this.fileService = fileService;
    }

    @Override
    public ZonedDateTime createdAt() {
        // Fixed timestamp that orders this migration; changing it changes when it runs relative to
        // other migrations.
        return ZonedDateTime.parse("2021-08-10T12:00:00Z");
    }

    @Override
    public void upgrade() {
        dataAdapterService.streamAll()
                .filter(adapter -> adapter.config() instanceof UploadCSVFileDataAdapter.Config)
                .forEach(adapter -> fileService.setAdditionalMetadata(((UploadCSVFileDataAdapter.Config) adapter.config()).fileId(),
                        Map.of(UploadCSVFileDataAdapterEventHandler.DATA_ADAPTER_ID, adapter.id())));
    }
}
