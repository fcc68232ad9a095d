// Stand-in for the host server's GRN registry: only the members this project calls.
package org.zennoren.grn;

public class GRNRegistry {
    public GRN newGRN(GRNType type, String entityId) {
        return new GRN(type, entityId);
    }
}
