/*
 * Builds a small Illuminate bundle as a map from relative path to file text, then writes that map
 * either as zip bytes or as files in a new temporary directory. files() fills the map with the
 * manifest (version filled in), the processing content, a CSV and the JSON resources. zip() and
 * directory() only write whatever map they are given, so a test can edit or remove entries, such
 * as bundle.toml, before writing. Ids link the entries: the core pack names the "root" and
 * "windows" pipeline groups and the "lut-ports" table, which are defined in
 * processing-content.toml, and the table's adapter reads the CSV by path.
 */
package org.zennoren.plugins.illuminate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small test bundles: a core pack with a CSV lookup table and pipelines, a Windows pack with an index and a spotlight pack. */
final class IlluminateBundles {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private IlluminateBundles() {
    }

    /**
     * Returns a new mutable LinkedHashMap on each call, so a test may remove or replace entries
     * without affecting other tests. Insertion order is the order in which zip entries and
     * directory files are written. The version argument is put into the manifest's bundle version
     * by String.formatted, e.g. "1.1.0" yields version = "1.1.0".
     */
    static Map<String, String> files(String version) {
        final Map<String, String> files = new LinkedHashMap<>();
        // The windows pack requires the core pack and index idx-win. The index's template and
        // update file names match the JSON entries under elasticsearch/v7. The spotlight pack
        // requires windows and points at spotlight/spot.json, which is also added to this map.
        files.put("bundle.toml", """
                [bundle]
                id = "illuminate"
                version = "%s"
                title = "Test bundle"
                description = "A small bundle"

                [[packs]]
                id = "core"
                title = "Core"
                description = "Core content"
                is_core = true
                root_pipeline_group = "root"
                pipeline_groups = ["windows"]
                lookup_tables = ["lut-ports"]

                [[packs]]
                id = "windows"
                title = "Windows"
                description = "Windows event logs"
                required_indices = ["idx-win"]
                requirements = ["core"]

                [[indices]]
                id = "idx-win"
                index_set_title = "Windows"
                index_set_description = "Windows logs"
                index_set_prefix = "illuminate_windows"
                index_set_template_file = "windows-template.json"
                index_update_file = "windows-update.json"
                stream_title = "Windows"
                stream_description = "Windows messages"

                [[spotlight_packs]]
                id = "spot"
                title = "Spotlight"
                description = "Dashboards"
                requirements = ["windows"]
                path = "spotlight/spot.json"
                """.formatted(version));
        // Rule and pipeline sources are single-quoted literal TOML strings, so their double quotes
        // need no escaping. Each pipeline matches a rule by that rule's title. The root rule
        // routes by tag to the windows group, and that group's rule routes to the id "done".
        files.put("processing-content.toml", """
                [[pipelines]]
                id = "p-root"
                title = "Root"
                source = 'pipeline "Root" stage 0 match either rule "route windows"; end'

                [[pipelines]]
                id = "p-win"
                title = "Windows"
                source = 'pipeline "Windows" stage 0 match either rule "mark done"; end'

                [[rules]]
                id = "r-route"
                title = "route windows"
                source = 'rule "route windows" when has_field("winlog") then route_to_pipeline_group(tag: "windows"); end'

                [[rules]]
                id = "r-done"
                title = "mark done"
                source = 'rule "mark done" when true then route_to_pipeline_group(id: "done"); end'

                [[pipeline_groups]]
                id = "root"
                title = "Root"
                pipelines = ["p-root"]

                [[pipeline_groups]]
                id = "windows"
                title = "Windows"
                pipelines = ["p-win"]
                tags = ["Windows"]

                [[lookup_tables]]
                id = "lut-ports"
                title = "Ports"
                name = "illuminate-ports"
                cache = "cache-none"
                data_adapter = "adapter-ports"

                [[lookup_caches]]
                id = "cache-none"
                title = "No cache"
                name = "illuminate-ports-cache"
                config = { type = "none" }

                [[lookup_data_adapters]]
                id = "adapter-ports"
                title = "Ports"
                name = "illuminate-ports-adapter"
                config = { type = "csvfile", path = "data/ports.csv", separator = ",", quotechar = '"', key_column = "port", value_column = "name", case_insensitive_lookup = false }
                """);
        // The header names match the adapter's key_column and value_column, so the two rows give
        // the lookups 22 → ssh and 443 → https.
        files.put("data/ports.csv", "port,name\n22,ssh\n443,https\n");
        files.put("elasticsearch/v7/windows-template.json", "{\"template\":{\"mappings\":{\"properties\":{\"winlog\":{\"type\":\"keyword\"}}}}}");
        files.put("elasticsearch/v7/windows-update.json", "{\"properties\":{\"event_id\":{\"type\":\"long\"}}}");
        files.put("spotlight/spot.json", "{\"id\":\"5f0c7f5e-0000-4000-8000-000000000001\",\"rev\":1,\"name\":\"Spotlight\"}");
        return files;
    }

    /**
     * Each map entry becomes one zip entry named by its key, so a key with slashes gives a nested
     * path; content is encoded as UTF-8. Closing the ZipOutputStream at the end of the try block
     * writes the archive's central directory, so the bytes are only complete after that block. An
     * IOException is rethrown unchecked, so callers need no throws clause.
     */
    static byte[] zip(Map<String, String> files) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static byte[] zip(String version) {
        return zip(files(version));
    }

    /**
     * Each call creates a new temporary directory with the prefix "illuminate" and writes each
     * entry at its relative path. Parent folders are created first; for example "data/ports.csv"
     * needs "data". The directory is not deleted here.
     */
    static Path directory(Map<String, String> files) throws IOException {
        final Path dir = Files.createTempDirectory("illuminate");
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.createDirectories(dir.resolve(file.getKey()).getParent());
            Files.writeString(dir.resolve(file.getKey()), file.getValue());
        }
        return dir;
    }
}
