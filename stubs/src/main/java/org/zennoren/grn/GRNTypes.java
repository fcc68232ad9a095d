// Stand-in for the host server's known GRN types: only the members this project calls.
package org.zennoren.grn;

public class GRNTypes {
    public static final GRNType SEARCH_FILTER = GRNType.create("search_filter", "search_filters:");
    public static final GRNType EVENT_DEFINITION = GRNType.create("event_definition", "eventdefinitions:");
    public static final GRNType TEAM = GRNType.create("team", "teams:");
}
