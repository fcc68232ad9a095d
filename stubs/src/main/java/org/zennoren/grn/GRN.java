// Stand-in for the host server's grant resource name (type and entity id), e.g. grn::::team:<id>.
package org.zennoren.grn;

public record GRN(GRNType grnType, String entity) {
    @Override
    public String toString() {
        return grnType.toGRN(entity);
    }
}
