package org.zennoren.plugins.archive.metadata.db;

import java.util.List;

/**
 * One page of archive plugin entities with the total count.
 */
public class PaginatedList<E> extends org.graylog2.database.PaginatedList<E> {
    public PaginatedList(List<E> delegate, int total, int page, int perPage) {
        super(delegate, total, page, perPage);
    }
}
