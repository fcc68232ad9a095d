package org.zennoren.plugins.archive.backends;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.zennoren.plugins.archive.backends.fs.FSBackendSettingsDTOV1;
import org.zennoren.plugins.archive.backends.s3.S3BackendSettingsDTOV1;

/**
 * Settings of one archive backend; the "type" field names the backend kind and settings version.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = S3BackendSettingsDTOV1.class, name = S3BackendSettingsDTOV1.TYPE_NAME),
        @JsonSubTypes.Type(value = FSBackendSettingsDTOV1.class, name = FSBackendSettingsDTOV1.TYPE_NAME)
})
public abstract class ArchiveBackendSettingsDTO {
    public abstract String type();

    /** Where archives go: a path template, see OutputTemplate. */
    public abstract String outputPath();
}
