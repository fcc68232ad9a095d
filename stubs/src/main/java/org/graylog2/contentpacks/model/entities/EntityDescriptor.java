// Stand-in for the host's content-pack entity descriptor: an entity's id and model type.
package org.graylog2.contentpacks.model.entities;

import org.graylog2.contentpacks.model.ModelType;

public record EntityDescriptor(String id, ModelType type) {
}
