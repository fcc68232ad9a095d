// Stand-in for the host's content pack time range entity: a type only, as this project only names it.
package org.graylog2.contentpacks.model.entities;

public abstract class TimeRangeEntity {
}
