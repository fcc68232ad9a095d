// Stand-in for the host server's exception helpers: only the members this project calls.
package org.graylog2.shared.utilities;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static Throwable getRootCause(Throwable t) {
        Throwable cause = t;
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    public static String getRootCauseMessage(Throwable t) {
        final Throwable root = getRootCause(t);
        return root == null ? null : root.getMessage();
    }

    public static String formatMessageCause(Throwable t) {
        final StringBuilder sb = new StringBuilder(String.valueOf(t.getMessage()));
        final Throwable root = getRootCause(t);
        if (root != null && root != t) {
            sb.append(" (Caused by: ").append(root.getMessage()).append(")");
        }
        return sb.toString();
    }
}
