/*
 * Stores a spotlight pack's content pack JSON and installs that revision, or removes every
 * installation and the stored pack. install parses the whole stream as a generic map and requires
 * a string "id" and an integer "rev". It saves the map as a BSON document and then installs that
 * id and revision. uninstallAllRevisions works in reverse order: it uninstalls each installation
 * first, then deletes the stored pack by id.
 */
package org.zennoren.plugins.illuminate.installation;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.bson.Document;
import org.graylog2.contentpacks.ContentPackPersistenceService;
import org.graylog2.contentpacks.ContentPackService;
import org.graylog2.contentpacks.model.ContentPackInstallation;

import javax.inject.Inject;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

/** Installs the content pack files of spotlight packs (JSON with "id" and "rev") and removes them again. */
public class IlluminateContentPackInstaller {
    private final ObjectMapper objectMapper;
    private final ContentPackPersistenceService persistenceService;
    private final ContentPackService contentPackService;

    @Inject
    public IlluminateContentPackInstaller(ObjectMapper objectMapper,
                                          ContentPackPersistenceService persistenceService,
                                          ContentPackService contentPackService) {
        this.objectMapper = objectMapper;
        this.persistenceService = persistenceService;
        this.contentPackService = contentPackService;
    }

    @SuppressWarnings("unchecked")
    public ContentPackInstallation install(InputStream contentPack, String comment, String user) {
        final Map<String, Object> pack;
        try {
            pack = objectMapper.readValue(contentPack, Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Invalid content pack file", e);
        }
        // "rev" must arrive as a JSON integer within int range: 3 passes, but "3", 3.0 and values
        // Jackson reads as Long are rejected.
        if (!(pack.get("id") instanceof String id) || !(pack.get("rev") instanceof Integer revision)) {
            throw new IllegalArgumentException("A content pack needs an \"id\" and a numeric \"rev\"");
        }
        persistenceService.insert(new Document(pack));
        return contentPackService.installContentPack(id, revision, comment, user);
    }

    public void uninstallAllRevisions(String contentPackId) {
        contentPackService.findInstallations(contentPackId).forEach(contentPackService::uninstallContentPack);
        persistenceService.deleteById(contentPackId);
    }
}
