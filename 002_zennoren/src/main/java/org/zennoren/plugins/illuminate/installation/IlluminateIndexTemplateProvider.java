/*
 * Builds the index template for an index set of Illuminate content from the active bundle. create
 * looks up the active bundle's version and resolves that version's content. It then picks the
 * bundle index whose set prefix matches the index set's prefix, and parses that index's template
 * file for the given search version into a map.
 */
package org.zennoren.plugins.illuminate.installation;

import org.graylog2.indexer.IndexTemplateProvider;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.storage.SearchVersion;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;

import javax.inject.Inject;
import java.util.Locale;
import java.util.Map;

/** Index templates of type "illuminate_content": the active bundle's template file for the index set's prefix. */
public class IlluminateIndexTemplateProvider implements IndexTemplateProvider {
    private final BundleDao bundleDao;
    private final BundleContentResolver contentResolver;
    private final BundleElasticsearchFileContentReader fileContentReader;

    @Inject
    public IlluminateIndexTemplateProvider(BundleDao bundleDao, BundleContentResolver contentResolver,
                                           BundleElasticsearchFileContentReader fileContentReader) {
        this.bundleDao = bundleDao;
        this.contentResolver = contentResolver;
        this.fileContentReader = fileContentReader;
    }

    @Override
    public Map<String, Object> create(SearchVersion searchVersion, IndexSetConfig indexSetConfig) {
        // Fails with a BundleInstallationException when no bundle is active, before any content is
        // resolved.
        final String version = bundleDao.getActiveBundle().orElseThrow(BundleInstallationException::noActiveBundleFound).version();
        final BundleContent content = contentResolver.getBundleContent(version);
        // Only the bundle's prefix is lowercased, with the root locale. A bundle prefix
        // "Illuminate_X" therefore matches the index set prefix "illuminate_x", but an index set
        // prefix with capitals does not match. The first matching index wins.
        final BundleMetadata.Index index = content.readMetadata().indices().stream()
                .filter(i -> i.indexSetPrefix().toLowerCase(Locale.ROOT).equals(indexSetConfig.indexPrefix()))
                .findFirst()
                .orElseThrow(() -> BundleInstallationException.indexWithIndexPrefixNotFound(version, indexSetConfig.indexPrefix()));
        return fileContentReader.read(content.readIndexTemplate(searchVersion, index.indexSetTemplateFile()).data());
    }
}
