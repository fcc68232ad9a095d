package org.zennoren.plugins.files;

import java.io.InputStream;
import java.util.Map;

/** Stores files with metadata and gives them back by id. */
public interface FileService {
    /** Stores the stream and returns the new file's id. */
    String save(InputStream data, String fileName, String contentType, Map<String, Object> metadata);

    /** Adds or replaces metadata entries of a stored file. */
    void setAdditionalMetadata(String fileId, Map<String, Object> metadata);

    /** The whole content of a stored file. */
    byte[] read(String fileId);

    void delete(String fileId) throws FileOperationException;
}
