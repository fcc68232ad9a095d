/*
 * Parses both description files of a bundle, then collects every dangling reference. These are
 * pack indices missing from metadata, pack lookup tables missing from processing content, and
 * lookup tables whose data adapter or cache is absent. All gaps are reported together in one
 * exception.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import org.graylog2.lookup.dto.LookupTableDto;
import org.zennoren.plugins.illuminate.bundle.BundleOperationException;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static org.graylog2.shared.utilities.StringUtils.f;

/** Checks an uploaded bundle before it is stored: both description files parse and every reference resolves. */
public class BundleContentValidator {
    public void validate(BundleContent content) throws BundleOperationException {
        final BundleMetadata metadata;
        final BundleProcessingContent processing;
        try {
            metadata = content.readMetadata();
            processing = content.readProcessingContent();
        } catch (BundleContentException e) {
            // Parse failures are rewrapped so callers deal with one exception type.
            throw new BundleOperationException(f("Invalid bundle: %s", e.getMessage()), e);
        }
        final Set<String> indexIds = metadata.indices().stream().map(BundleMetadata.Index::id).collect(Collectors.toSet());
        final Set<String> tableIds = processing.lookupTables().stream().map(LookupTableDto::id).collect(Collectors.toSet());
        // A set, so a reference missed by several packs is reported once.
        final Set<String> missing = new HashSet<>();
        for (BundleMetadata.Pack pack : metadata.packs()) {
            // A pack with null requiredIndices needs no index.
            if (pack.requiredIndices() != null) {
                pack.requiredIndices().stream().filter(id -> !indexIds.contains(id)).forEach(id -> missing.add("index " + id));
            }
            pack.lookupTables().stream().filter(id -> !tableIds.contains(id)).forEach(id -> missing.add("lookup table " + id));
        }
        for (LookupTableDto table : processing.lookupTables()) {
            if (processing.findDataAdapter(table.dataAdapterId()).isEmpty()) {
                missing.add("data adapter " + table.dataAdapterId());
            }
            if (processing.findCache(table.cacheId()).isEmpty()) {
                missing.add("cache " + table.cacheId());
            }
        }
        if (!missing.isEmpty()) {
            // TreeSet sorts the entries, e.g. {lookup table t1, cache c1} gives "Invalid bundle:
            // missing cache c1, lookup table t1".
            throw new BundleOperationException(f("Invalid bundle: missing %s", String.join(", ", new TreeSet<>(missing))));
        }
    }
}
