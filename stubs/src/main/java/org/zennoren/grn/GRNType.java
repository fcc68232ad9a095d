// Stand-in for the host server's entity type in grant resource names (GRNs): only the members this project calls.
package org.zennoren.grn;

public record GRNType(String type, String permissionPrefix) {
    public static GRNType create(String type, String permissionPrefix) {
        return new GRNType(type, permissionPrefix);
    }

    /** The resource name of the entity with this id, e.g. grn::::search_filter:<id>. */
    public String toGRN(String entityId) {
        return "grn::::" + type + ":" + entityId;
    }
}
