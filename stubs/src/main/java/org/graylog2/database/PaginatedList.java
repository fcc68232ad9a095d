// Stand-in for the host server's paginated result list: only the members this project calls.
package org.graylog2.database;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ForwardingList;

import java.util.List;
import java.util.Optional;

/**
 * One page of results: the page's elements, the number of all matches (total) and optionally the number of
 * all entities regardless of the query (grand total).
 */
public class PaginatedList<E> extends ForwardingList<E> {
    private final List<E> delegate;
    private final int total;
    private final int page;
    private final int perPage;
    private final Long grandTotal;

    public PaginatedList(List<E> delegate, int total, int page, int perPage) {
        this(delegate, total, page, perPage, null);
    }

    public PaginatedList(List<E> delegate, int total, int page, int perPage, Long grandTotal) {
        this.delegate = delegate;
        this.total = total;
        this.page = page;
        this.perPage = perPage;
        this.grandTotal = grandTotal;
    }

    @Override
    public List<E> delegate() {
        return delegate;
    }

    /** Counts the elements when called, so a list filled after construction reports its size. */
    public PaginationInfo pagination() {
        return new PaginationInfo(total, delegate.size(), page, perPage);
    }

    public Optional<Long> grandTotal() {
        return Optional.ofNullable(grandTotal);
    }

    public static final class PaginationInfo {
        private final int total;
        private final int count;
        private final int page;
        private final int perPage;

        public PaginationInfo(int total, int count, int page, int perPage) {
            this.total = total;
            this.count = count;
            this.page = page;
            this.perPage = perPage;
        }

        @JsonProperty("total")
        public int total() {
            return total;
        }

        @JsonProperty("count")
        public int count() {
            return count;
        }

        @JsonProperty("page")
        public int page() {
            return page;
        }

        @JsonProperty("per_page")
        public int perPage() {
            return perPage;
        }
    }
}
