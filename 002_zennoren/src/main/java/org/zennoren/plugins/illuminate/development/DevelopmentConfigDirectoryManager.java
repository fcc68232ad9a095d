/*
 * Keeps an in-memory copy of the pipelines and rules of an unpacked bundle directory and serves
 * them in place of stored ones. load() zips each regular file under the directory into a byte
 * array, opens that with the production bundle factory, and replaces both maps and the content
 * field. The save, get and delete methods only touch those maps, so their edits are lost at the
 * next load(). findPaginatedWithQueryAndSort adds in-memory search, sort and paging over a list
 * such as getPipelines().
 */
package org.zennoren.plugins.illuminate.development;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import org.bson.types.ObjectId;
import org.graylog2.database.PaginatedList;
import org.graylog2.search.SearchQuery;
import org.graylog2.search.SearchQueryParser;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.bundle.content.ProductionBundleContentFactory;
import org.zennoren.plugins.pipelineprocessor.db.PipelineDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Development mode: the configuration directory holds an unpacked bundle ({@code bundle.toml},
 * {@code processing-content.toml}, CSV files). Its pipelines and rules are served instead of the stored
 * ones; edits made through the services are kept in memory until the directory is loaded again.
 */
@Singleton
public class DevelopmentConfigDirectoryManager {
    private static final Logger LOG = LoggerFactory.getLogger(DevelopmentConfigDirectoryManager.class);

    private final Path configPath;
    private final ProductionBundleContentFactory contentFactory;
    private final ObjectMapper objectMapper;
    private final Map<String, PipelineDao> pipelines = new ConcurrentHashMap<>();
    private final Map<String, RuleDao> rules = new ConcurrentHashMap<>();
    /**
     * Volatile, so other threads calling getBundleContent see the content set by the last load();
     * it is null until the first load().
     */
    private volatile BundleContent content;

    @Inject
    public DevelopmentConfigDirectoryManager(@Named("illuminate_config_directory") Path configPath,
                                             ProductionBundleContentFactory contentFactory,
                                             ObjectMapper objectMapper) {
        this.configPath = configPath;
        this.contentFactory = contentFactory;
        this.objectMapper = objectMapper;
    }

    /** Reads the directory again; its pipelines and rules replace the served ones. */
    public synchronized void load() {
        // If either read throws, the maps and content keep their old values, because clearing
        // starts only after both reads succeeded.
        final BundleContent loaded = contentFactory.create(zipDirectory());
        final BundleProcessingContent processing = loaded.readProcessingContent();
        pipelines.clear();
        rules.clear();
        processing.pipelines().forEach(p -> pipelines.put(p.id(), p));
        processing.rules().forEach(r -> rules.put(r.id(), r));
        content = loaded;
        LOG.info("Loaded {} pipelines and {} rules from {}", pipelines.size(), rules.size(), configPath);
    }

    public Optional<BundleContent> getBundleContent() {
        return Optional.ofNullable(content);
    }

    public PipelineDao savePipeline(PipelineDao pipeline) {
        // A null id gets a new ObjectId hex string, while an existing id overwrites the entry with
        // that id, so one method serves as both insert and update.
        final PipelineDao saved = pipeline.id() == null ? pipeline.withId(new ObjectId().toHexString()) : pipeline;
        pipelines.put(saved.id(), saved);
        return saved;
    }

    public Collection<PipelineDao> getPipelines() {
        // A snapshot copy: later saves and deletes do not show in it.
        return List.copyOf(pipelines.values());
    }

    public void deletePipeline(String id) {
        pipelines.remove(id);
    }

    public RuleDao saveRule(RuleDao rule) {
        final RuleDao saved = rule.id() == null ? rule.withId(new ObjectId().toHexString()) : rule;
        rules.put(saved.id(), saved);
        return saved;
    }

    public Collection<RuleDao> getRules() {
        return List.copyOf(rules.values());
    }

    public void deleteRule(String id) {
        rules.remove(id);
    }

    /** Filters by the query's field values (substring, case-insensitive), sorts by a field, then takes a 1-based page. */
    public <T> PaginatedList<T> findPaginatedWithQueryAndSort(List<T> items, Class<T> type, SearchQuery query,
                                                              String sortField, String order, int page, int perPage) {
        // Each item is turned into a map of its JSON fields, both for filtering and for the sort
        // key; a missing sort field becomes the text "null" and sorts with other values starting
        // with n.
        final List<T> matching = items.stream().filter(item -> matches(fields(item), query)).sorted(
                Comparator.comparing((T item) -> String.valueOf(fields(item).get(sortField)), String.CASE_INSENSITIVE_ORDER)).toList();
        // Descending is the reversed ascending list, so items with equal keys also come out in
        // reversed order.
        final List<T> sorted = "desc".equalsIgnoreCase(order) ? Lists.reverse(matching) : matching;
        // Example: page 3 with perPage 10 over 25 items gives from 20 and to 25. A page of 0 or
        // below acts as page 1, and a page past the end gives an empty list. A perPage of 0 or
        // less returns every item from from onwards.
        final int from = Math.min(Math.max(page - 1, 0) * perPage, sorted.size());
        final int to = perPage > 0 ? Math.min(from + perPage, sorted.size()) : sorted.size();
        return new PaginatedList<>(sorted.subList(from, to), sorted.size(), page, perPage);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> fields(Object item) {
        return objectMapper.convertValue(item, Map.class);
    }

    /**
     * Every term must pass: a plain term passes when the lowercased field value contains its
     * lowercased text, a negated term when it does not. For example, title:ssh keeps "SSH rules"
     * and -title:ssh drops it. An empty query keeps everything.
     */
    private boolean matches(Map<String, Object> fields, SearchQuery query) {
        for (var entry : query.getQueryMap().asMap().entrySet()) {
            final String value = String.valueOf(fields.get(entry.getKey())).toLowerCase(Locale.ROOT);
            for (SearchQueryParser.FieldValue wanted : entry.getValue()) {
                if (value.contains(String.valueOf(wanted.getValue()).toLowerCase(Locale.ROOT)) == wanted.isNegate()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Entry names are paths relative to the directory with backslashes turned into slashes, so
     * bundle.toml sits at the ZIP root. Directories get no entries of their own.
     */
    private byte[] zipDirectory() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(configPath)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                zip.putNextEntry(new ZipEntry(configPath.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the Illuminate configuration directory " + configPath, e);
        }
        // Read only after try-with-resources closed the ZipOutputStream, which writes the ZIP's
        // central directory; earlier bytes would be an incomplete archive.
        return bytes.toByteArray();
    }
}
