// Stand-in for the host's content-pack descriptor-to-id map: only the members this project calls.
package org.graylog2.contentpacks;

import java.util.Map;

import org.graylog2.contentpacks.model.entities.EntityDescriptor;

public record EntityDescriptorIds(Map<EntityDescriptor, String> ids) {
}
