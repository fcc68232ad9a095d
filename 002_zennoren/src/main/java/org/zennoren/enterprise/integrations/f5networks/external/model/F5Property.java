package org.zennoren.enterprise.integrations.f5networks.external.model;

/** Names and formats of the BIG-IP login and system-log calls. */
public final class F5Property {
    public static final int MANAGEMENT_PORT = 443;
    public static final String USER_NAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_PROVIDER_NAME = "loginProviderName";
    public static final String TOKEN = "token";
    public static final String TIMEOUT = "timeout";
    public static final String VALID_RESULT = "{\"result\":\"valid\"}";
    /** A log page: "range,<from>--<to>,lines,1000" (tmsh "show sys log <type> range ... lines 1000"). */
    public static final String RANGE = "range,";
    public static final String LIMIT = ",lines,1000";
    public static final String F5_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /** The heading the log text starts with. */
    public static final String SYSLOG = "Sys::Log\n";
    /** Follows the log type name in the line a log file starts with after a boot. */
    public static final String F5_BOOT_MARKER = " boot_marker";

    private F5Property() {
    }
}
