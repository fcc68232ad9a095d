/*
 * Abstract root for polymorphic JSON reading of the stored archive configs.
 */
package org.zennoren.plugins.archive.config.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Base of the stored archive config versions; the "v" field names the version.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "v", visible = true)
@JsonSubTypes({
        // EXISTING_PROPERTY with visible=true keeps "v" as an ordinary field of each subclass; a
        // "v" of 5 has no subtype here, so Jackson cannot map it.
        @JsonSubTypes.Type(value = ArchiveConfigDTOV1.class, name = "1"),
        @JsonSubTypes.Type(value = ArchiveConfigDTOV2.class, name = "2"),
        @JsonSubTypes.Type(value = ArchiveConfigDTOV3.class, name = "3"),
        @JsonSubTypes.Type(value = ArchiveConfigDTOV4.class, name = "4")
})
public abstract class ArchiveConfigDTO {
}
