// Stand-in for the host server's paging query parameters (a JAX-RS @BeanParam).
package org.graylog2.rest;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

public class PaginationParameters {
    @QueryParam("query")
    @DefaultValue("")
    private String query = "";

    @QueryParam("sort")
    @DefaultValue("")
    private String sortBy = "";

    @QueryParam("order")
    @DefaultValue("asc")
    private String order = "asc";

    @QueryParam("page")
    @DefaultValue("1")
    private int page = 1;

    @QueryParam("per_page")
    @DefaultValue("50")
    private int perPage = 50;

    public String getQuery() {
        return query;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getOrder() {
        return order;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }
}
