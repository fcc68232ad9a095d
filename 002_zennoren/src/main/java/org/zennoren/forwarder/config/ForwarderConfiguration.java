/*
 * Holds the forwarder's settings, which the configuration library fills from the
 * @Parameter-annotated fields and checks with the named converter and validator classes. After the
 * fields are bound, the @ValidatorMethod methods check rules that span several fields or need the
 * filesystem or DNS. These cover the batch size against the message size, the retry and keep-alive
 * minimums, and whether the API can bind to a TCP address or to a Unix domain socket. A TCP bind
 * address, when set, takes the place of the socket path checks. Nested static classes supply the
 * custom converters and the 50 KB validator that the annotations name.
 */
package org.zennoren.forwarder.config;

import com.github.joschi.jadconfig.Converter;
import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.ParameterException;
import com.github.joschi.jadconfig.ValidationException;
import com.github.joschi.jadconfig.Validator;
import com.github.joschi.jadconfig.ValidatorMethod;
import com.github.joschi.jadconfig.guava.converters.HostAndPortConverter;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.util.Size;
import com.github.joschi.jadconfig.validators.FileReadableValidator;
import com.github.joschi.jadconfig.validators.InetPortValidator;
import com.github.joschi.jadconfig.validators.PositiveDurationValidator;
import com.github.joschi.jadconfig.validators.PositiveIntegerValidator;
import com.github.joschi.jadconfig.validators.PositiveSizeValidator;
import com.github.joschi.jadconfig.validators.StringNotBlankValidator;
import com.google.common.net.HostAndPort;
import com.google.common.net.InetAddresses;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.graylog2.configuration.PathConfiguration;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForwarderConfiguration extends PathConfiguration {
    private static final Logger log = LoggerFactory.getLogger(ForwarderConfiguration.class);

    private static final String SETTING_GRPC_MESSAGE_BATCH_SIZE = "forwarder_grpc_message_batch_size";
    private static final String SETTING_GRPC_MAX_MESSAGE_SIZE = "forwarder_grpc_max_message_size";
    private static final String SETTING_STATE_REPORTING_INTERVAL = "forwarder_state_reporting_interval";
    private static final String SETTING_HEARTBEAT_INTERVAL = "forwarder_heartbeat_interval";
    public static final String SETTING_GRPC_MAX_RETRY_INTERVAL = "forwarder_grpc_max_retry_interval";
    public static final String SETTING_GRPC_RETRY_BACKOFF_MULTIPLIER = "forwarder_grpc_retry_backoff_multiplier";
    public static final String SETTING_GRPC_CALL_TIMEOUT = "forwarder_grpc_call_timeout";
    public static final String SETTING_GRPC_KEEP_ALIVE_TIME = "forwarder_grpc_keep_alive_time";
    public static final String SETTING_GRPC_KEEP_ALIVE_TIMEOUT = "forwarder_grpc_keep_alive_timeout";

    /**
     * Hard cap for a message batch; validateMessageBatchSize combines it with grpcMaxMessageSize.
     */
    private static final Size MAX_MESSAGE_BATCH_SIZE = Size.megabytes(2);
    /**
     * Port that CustomHostAndPortConverter adds when the TCP bind address has none.
     */
    private static final int DEFAULT_REST_API_PORT = 9001;
    private static final Duration MIN_STATE_REPORTING_INTERVAL = Duration.seconds(1);
    private static final Duration MIN_HEARTBEAT_INTERVAL = Duration.seconds(1);
    private static final Duration MIN_GRPC_KEEP_ALIVE_TIME = Duration.seconds(10);
    private static final Duration MIN_GRPC_KEEP_ALIVE_TIMEOUT = Duration.milliseconds(10);
    private static final Duration MIN_GRPC_MAX_RETRY_INTERVAL = Duration.seconds(10);
    private static final Duration MIN_GRPC_CALL_TIMEOUT = Duration.milliseconds(10);

    @Parameter("forwarder_require_explicit_bindings")
    private boolean requireExplicitBindings = false;

    @Parameter(value = "forwarder_server_hostname", validators = {StringNotBlankValidator.class})
    private String serverHostname = "localhost";
    @Parameter(value = "forwarder_message_transmission_port", validators = InetPortValidator.class)
    private int messageTransmissionPort = 13301;
    @Parameter(value = "forwarder_configuration_port", validators = InetPortValidator.class)
    private int configurationPort = 13302;
    @Parameter("forwarder_grpc_enable_compression")
    private boolean grpcEnableCompression = true;
    @Parameter(value = SETTING_GRPC_CALL_TIMEOUT, validators = PositiveDurationValidator.class)
    private Duration grpcCallTimeout = Duration.minutes(2);
    @Parameter(value = SETTING_GRPC_KEEP_ALIVE_TIME, validators = PositiveDurationValidator.class)
    private Duration grpcKeepAliveTime = Duration.seconds(30);
    @Parameter(value = SETTING_GRPC_KEEP_ALIVE_TIMEOUT, validators = PositiveDurationValidator.class)
    private Duration grpcKeepAliveTimeout = Duration.seconds(10);
    @Parameter(value = SETTING_GRPC_MAX_RETRY_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration grpcMaxRetryInterval = Duration.seconds(30);
    @Parameter(value = SETTING_GRPC_RETRY_BACKOFF_MULTIPLIER, validators = PositiveDurationValidator.class)
    private Duration grpcRetryBackoffMultiplier = Duration.seconds(1);
    @Parameter("forwarder_grpc_enable_tls")
    private boolean grpcEnableTls = true;
    @Parameter(value = "forwarder_grpc_tls_trust_chain_cert_file", validators = FileReadableValidator.class)
    private File grpcTlsTrustChainCertFile = null;
    @Parameter(
            value = "forwarder_grpc_graceful_shutdown_timeout",
            validators = PositiveDurationValidator.class
    )
    private Duration grpcGracefulShutdownTimeout = Duration.seconds(10);
    @Parameter(
            value = "forwarder_grpc_api_token",
            validators = {StringNotBlankValidator.class},
            required = true
    )
    private String grpcAPIToken;
    /**
     * Minimum50KBValidator enforces the lower bound here; the upper bound depends on
     * grpcMaxMessageSize and is checked in validateMessageBatchSize.
     */
    @Parameter(
            value = SETTING_GRPC_MESSAGE_BATCH_SIZE,
            validators = Minimum50KBValidator.class)
    private Size grpcMessageBatchSize = Size.kilobytes(100L);
    @Parameter(
            value = SETTING_GRPC_MAX_MESSAGE_SIZE,
            validators = PositiveSizeValidator.class
    )
    private Size grpcMaxMessageSize = Size.megabytes(4L);
    @Parameter(
            value = "forwarder_grpc_message_flush_interval",
            validators = PositiveDurationValidator.class
    )
    private Duration grpcMessageFlushInterval = Duration.seconds(1);
    @Parameter(
            value = "forwarder_grpc_message_sending_thread_pool_size",
            validators = PositiveIntegerValidator.class
    )
    private int grpcSendingThreadPoolSize = 5;

    @Parameter(value = "forwarder_api_enabled", required = true)
    private boolean forwarderApiEnabled = false;

    /**
     * The default socket file lives in DEFAULT_DATA_DIR, which is inherited from
     * PathConfiguration. validateSocketPath checks it only when apiTcpBindAddress is null.
     */
    @Parameter("forwarder_api_socket_path")
    private Path apiSocketPath = DEFAULT_DATA_DIR.resolve("forwarder-api.sock");

    /**
     * PosixFilePermissionsConverter parses this from a symbolic string such as rw-------; the
     * default grants read and write to the owner only.
     */
    @Parameter(
            value = "forwarder_api_socket_permissions",
            required = true,
            converter = PosixFilePermissionsConverter.class)
    private Set<PosixFilePermission> apiSocketPermissions = PosixFilePermissions.fromString("rw-------");

    /**
     * Stays null unless set; a non-null value moves the API check from the socket path to this TCP
     * address.
     */
    @Parameter(
            value = "forwarder_api_tcp_bind_address",
            converter = CustomHostAndPortConverter.class
    )
    private HostAndPort apiTcpBindAddress;

    @Parameter(
            value = "forwarder_configuration_polling_interval",
            validators = PositiveDurationValidator.class
    )
    private Duration configurationPollingInterval = Duration.seconds(10);

    @Parameter(
            value = SETTING_STATE_REPORTING_INTERVAL,
            validators = PositiveDurationValidator.class
    )
    private Duration stateReportingInterval = Duration.seconds(10);

    @Parameter(
            value = SETTING_HEARTBEAT_INTERVAL,
            validators = PositiveDurationValidator.class
    )
    private Duration heartbeatInterval = Duration.seconds(2);

    public boolean isForwarderApiEnabled() {
        return forwarderApiEnabled;
    }

    public Path getApiSocketPath() {
        return apiSocketPath;
    }

    public HostAndPort getApiTcpBindAddress() {
        return apiTcpBindAddress;
    }

    @ValidatorMethod
    public void validateGrpcMessageBatchSize() throws ValidationException {
    }

    @ValidatorMethod
    public void validateHttpBindAddress() throws ValidationException {
        // Skipped when the API is off or no TCP address is set, so a bad hostname fails startup
        // only when it would be used.
        if (isForwarderApiEnabled() && getApiTcpBindAddress() != null) {
            try {
                final String host = getApiTcpBindAddress().getHost();
                if (!InetAddresses.isInetAddress(host)) {
                    InetAddress.getByName(host);
                }
            } catch (IllegalArgumentException | UnknownHostException e) {
                throw new ValidationException(e);
            }
        }
    }

    @ValidatorMethod
    public void validateSocketPath() throws ValidationException, IOException {
        // The socket is checked only when the API is on and no TCP address replaces it.
        if (isForwarderApiEnabled() && getApiTcpBindAddress() == null) {
            final Path absolutePath = getApiSocketPath().toAbsolutePath();
            final Path dir = absolutePath.getParent();
            // getParent returns null only for a root path such as /, which names no file that
            // could be created.
            if (dir == null) {
                throw new ValidationException(
                        "Invalid specification of socket path <" + absolutePath + ">. " +
                                "Make sure you don't just specify a directory but also a file name."
                );
            }

            if (Files.exists(absolutePath)) {
                // readAttributes follows symbolic links by default. isOther is true for entries
                // that are not regular files, directories or links, and that covers sockets.
                final boolean isProbablyUnixDomainSocket =
                        Files.readAttributes(absolutePath, BasicFileAttributes.class).isOther();

                if (!isProbablyUnixDomainSocket) {
                    throw new ValidationException("<" + absolutePath + "> already exists. Can't create new socket.");
                }
                // An existing socket-like entry is accepted; here it only triggers the warning.
                log.warn("<{}> already exists. It will be deleted and re-created to bind the Forwarder API.",
                        absolutePath);
            }

            // The directory may not exist yet, so the nearest existing ancestor is checked. For
            // /srv/fwd/run/api.sock with only /srv present, /srv must be a readable and writable
            // directory.
            final Path firstExistingParent = findFirstExistingParent(dir);
            if (Files.isDirectory(firstExistingParent)
                    && Files.isReadable(firstExistingParent)
                    && Files.isWritable(firstExistingParent)) {
                return;
            }

            throw new ValidationException(
                    "Won't be able to create socket at <" + absolutePath + ">. " +
                            "Parent path <" + firstExistingParent + "> has to be a readable and writeable directory."
            );
        }
    }

    /**
     * Walks up recursively from path until it finds an existing entry. The argument comes from an
     * absolute path, so the walk stops at the filesystem root at the latest.
     */
    private Path findFirstExistingParent(Path path) {
        if (Files.exists(path)) {
            return path;
        }

        return findFirstExistingParent(path.getParent());
    }

    @ValidatorMethod
    public void validateStateReportingInterval() throws ValidationException {
        // compareTo < 0 rejects only values strictly below the minimum, so exactly one second is
        // accepted; the heartbeat check below works the same way.
        if (stateReportingInterval.compareTo(MIN_STATE_REPORTING_INTERVAL) < 0) {
            throw new ValidationException("The setting for \"" + SETTING_STATE_REPORTING_INTERVAL
                    + "\" must be larger than [" + MIN_STATE_REPORTING_INTERVAL + "].");
        }
    }

    @ValidatorMethod
    public void validateHeartbeatInterval() throws ValidationException {
        if (heartbeatInterval.compareTo(MIN_HEARTBEAT_INTERVAL) < 0) {
            throw new ValidationException("The setting for \"" + SETTING_HEARTBEAT_INTERVAL
                    + "\" must be larger than [" + MIN_HEARTBEAT_INTERVAL + "].");
        }
    }

    public boolean requireExplicitBindings() {
        return requireExplicitBindings;
    }

    public static class CustomHostAndPortConverter extends HostAndPortConverter {
        @Override
        public HostAndPort convertFrom(final String value) {
            return super.convertFrom(value).requireBracketsForIPv6().withDefaultPort(DEFAULT_REST_API_PORT);
        }
    }

    /**
     * Converts both ways between the symbolic nine-character form and a permission set; for
     * example, rw-r----- yields OWNER_READ, OWNER_WRITE and GROUP_READ.
     */
    public static class PosixFilePermissionsConverter implements Converter<Set<PosixFilePermission>> {
        @Override
        public Set<PosixFilePermission> convertFrom(final String value) {
            try {
                return PosixFilePermissions.fromString(value);
            } catch (IllegalArgumentException e) {
                throw new ParameterException("Unable to convert value \""
                        + value
                        + "\" to POSIX file permissions. Make sure to provide a valid permission string like e.g. \"rw-------\".",
                        e);
            }
        }

        @Override
        public String convertTo(final Set<PosixFilePermission> value) {
            return PosixFilePermissions.toString(value);
        }
    }

    @ValidatorMethod
    public void validateMessageBatchSize() throws ValidationException {
        // The bound is the smaller of the hard 2 MB cap and the configured max message size. With
        // the 4 MB default the limit is 2 MB and the 100 KB batch passes, while a 1 MB max message
        // size makes a 1.5 MB batch fail.
        final Size limit = ObjectUtils.min(MAX_MESSAGE_BATCH_SIZE, grpcMaxMessageSize);

        if (grpcMessageBatchSize.compareTo(limit) > 0) {
            throw new ValidationException(
                    StringUtils.f("Invalid value for \"%s\". " +
                                    "This setting must neither exceed the setting for \"%s\" (set to [%s]) nor a " +
                                    "hard upper limit of [%s].",
                            SETTING_GRPC_MESSAGE_BATCH_SIZE,
                            SETTING_GRPC_MAX_MESSAGE_SIZE,
                            grpcMaxMessageSize,
                            MAX_MESSAGE_BATCH_SIZE
                    ));
        }
    }


    @ValidatorMethod
    public void validateGrpcRetrySettings() throws ValidationException {
        // The maximum retry interval must reach at least 10 seconds before the backoff comparison
        // runs.
        if (grpcMaxRetryInterval.compareTo(MIN_GRPC_MAX_RETRY_INTERVAL) < 0) {
            throw new ValidationException(
                    StringUtils.f("The value for \"%s\" (set to [%s]) must be >= %s",
                            SETTING_GRPC_MAX_RETRY_INTERVAL,
                            grpcMaxRetryInterval,
                            MIN_GRPC_MAX_RETRY_INTERVAL));
        }
        // The backoff multiplier is also a Duration and must be strictly smaller than the maximum
        // retry interval. The defaults of 1 s and 30 s pass, while 30 s and 30 s fail.
        if (grpcRetryBackoffMultiplier.compareTo(grpcMaxRetryInterval) >= 0) {
            throw new ValidationException(
                    StringUtils.f("The value for \"%s\" (set to [%s]) must be greater than the value for \"%s\" (set to [%s]).",
                            SETTING_GRPC_MAX_RETRY_INTERVAL,
                            grpcMaxRetryInterval,
                            SETTING_GRPC_RETRY_BACKOFF_MULTIPLIER,
                            grpcRetryBackoffMultiplier));
        }
    }

    @ValidatorMethod
    public void validateGrpcKeepAliveTime() throws ValidationException {
        // Each of these three checks rejects only values strictly below its minimum: keep-alive
        // time needs 10 s, while keep-alive timeout and call timeout need 10 ms.
        if (grpcKeepAliveTime.compareTo(MIN_GRPC_KEEP_ALIVE_TIME) < 0) {
            throw new ValidationException(
                    StringUtils.f("The value for \"%s\" (set to [%s]) must be >= %s",
                            SETTING_GRPC_KEEP_ALIVE_TIME,
                            grpcKeepAliveTime,
                            MIN_GRPC_KEEP_ALIVE_TIME));
        }
    }

    @ValidatorMethod
    public void validateGrpcKeepAliveTimeout() throws ValidationException {
        if (grpcKeepAliveTimeout.compareTo(MIN_GRPC_KEEP_ALIVE_TIMEOUT) < 0) {
            throw new ValidationException(
                    StringUtils.f("The value for \"%s\" (set to [%s]) must be >= %s",
                            SETTING_GRPC_KEEP_ALIVE_TIMEOUT,
                            grpcKeepAliveTimeout,
                            MIN_GRPC_KEEP_ALIVE_TIMEOUT));
        }
    }

    @ValidatorMethod
    public void validateGrpcCallTimeout() throws ValidationException {
        if (grpcCallTimeout.compareTo(MIN_GRPC_CALL_TIMEOUT) < 0) {
            throw new ValidationException(
                    StringUtils.f("The value for \"%s\" (set to [%s]) must be >= %s",
                            SETTING_GRPC_CALL_TIMEOUT,
                            grpcCallTimeout,
                            MIN_GRPC_CALL_TIMEOUT));
        }
    }

    /**
     * Rejects sizes under 50 KB, so 49 KB fails and 50 KB passes; a null value is not checked
     * here.
     */
    public static class Minimum50KBValidator implements Validator<Size> {
        @Override
        public void validate(String name, Size value) throws ValidationException {
            if (value != null && value.toKilobytes() < 50L) {
                throw new ValidationException("Parameter " + name + " should be positive and >=50kb (found " + value + ")");
            }
        }
    }
}
