package org.zennoren.plugins.archive.dto;

/**
 * Maps a stored, versioned DTO to the class the code works with and back.
 */
public interface VersionedDTOConverter<D, T> {
    T fromDto(D dto);

    D toDto(T value);

    Class<D> dtoClass();
}
