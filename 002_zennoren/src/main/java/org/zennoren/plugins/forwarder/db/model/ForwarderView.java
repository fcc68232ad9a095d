package org.zennoren.plugins.forwarder.db.model;

/**
 * Jackson views of a forwarder: HttpView for REST answers, DBView for what is stored. HttpView is not a
 * subtype of DBView, so properties of the DBView only (the metrics) stay out of REST answers.
 */
public final class ForwarderView {
    private ForwarderView() {
    }

    public static class HttpView {
    }

    public static class DBView {
    }
}
