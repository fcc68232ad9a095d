/*
 * Resolves a bundle version to readable content: the DAO gives the record, its file id is read
 * through the GridFS file service, and the production factory wraps the result.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import org.zennoren.plugins.files.FileService;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.illuminate.bundle.BundleOperationException;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.graylog2.shared.utilities.StringUtils.f;

/** Finds the stored bundle file of a version and opens it; opened bundles are kept by file id. */
@Singleton
public class BundleContentResolver {
    private final BundleDao bundleDao;
    private final FileService fileService;
    private final ProductionBundleContentFactory contentFactory;
    /**
     * Entries are only ever added, and two versions stored under one file id share one content
     * object.
     */
    private final Map<String, BundleContent> contentByFileId = new ConcurrentHashMap<>();

    @Inject
    public BundleContentResolver(BundleDao bundleDao, GridFSFileService fileService,
                                 ProductionBundleContentFactory contentFactory) {
        this.bundleDao = bundleDao;
        this.fileService = fileService;
        this.contentFactory = contentFactory;
    }

    public BundleContent getBundleContent(String version) {
        // The DAO is queried on every call, so only the opened content is reused, never the
        // version-to-file mapping.
        final BundleRecord bundle = bundleDao.readOneByVersion(version)
                .orElseThrow(() -> new BundleOperationException(f("No bundle with version '%s' found", version)));
        return contentByFileId.computeIfAbsent(bundle.fileId(), fileId -> contentFactory.create(fileService.read(fileId)));
    }
}
