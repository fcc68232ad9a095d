package org.zennoren.plugins.securityapp.asset;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.BadRequestException;

import one.util.streamex.EntryStream;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * Translates message field names to the asset detail field they feed, and back. Each field name
 * may appear in only one of the sets below, because a duplicate key makes the map build throw and
 * the class fail to initialize.
 */
public class AssetFieldResolver {
    // Fields that represent an IP address
    public static final Set<String> IP_FIELDS =
            Set.of("source_ip", "source_ipv6", "source_nat_ip", "destination_ip", "destination_nat_ip",
                    "host_ip", "vendor_private_ip", "vendor_private_ipv6", "vendor_public_ip", "vendor_public_ipv6",
                    "event_observer_ip");

    // Fields that represent a hostname
    public static final Set<String> HOSTNAME_FIELDS = Set.of("source_hostname", "destination_hostname", "host_hostname");

    // Fields that represent a MAC address
    public static final Set<String> MAC_ADDRESS_FIELDS = Set.of("source_mac", "destination_mac");

    // Fields that represent a username
    public static final Set<String> USERNAME_FIELDS = Set.of("user_name", "target_user_name", "user_name_mapped");

    // Fields that represent a user ID
    public static final Set<String> USER_ID_FIELDS = Set.of("user_id", "target_user_id");

    // Fields that represent a user's email address
    public static final Set<String> USER_EMAIL_FIELDS = Set.of("user_email", "target_user_email");

    // Mapping from GIM Field to Asset field
    public static final Map<String, String> FIELD_TYPE_MAP = EntryStream.of(IP_FIELDS.stream().collect(Collectors.toMap(f -> f, f -> "ip_addresses")))
            .append(HOSTNAME_FIELDS.stream().collect(Collectors.toMap(f -> f, f -> "hostnames")))
            .append(MAC_ADDRESS_FIELDS.stream().collect(Collectors.toMap(f -> f, f -> "mac_addresses")))
            .append(USERNAME_FIELDS.stream().collect(Collectors.toMap(f -> f, f -> "usernames")))
            .append(USER_ID_FIELDS.stream().collect(Collectors.toMap(f -> f, f -> "user_ids")))
            .append(USER_EMAIL_FIELDS.stream().collect(Collectors.toMap(f -> f, f -> "email_addresses")))
            .toMap();

    /**
     * Gets the Asset field corresponding to the given GIM field.
     *
     * @param gimField The GIM field to get the Asset field for.
     * @return The Asset field corresponding to the given GIM field.
     */
    public static Optional<String> getAssetField(String gimField) {
        // Any name not in FIELD_TYPE_MAP gives an empty Optional rather than an error.
        return Optional.ofNullable(FIELD_TYPE_MAP.get(gimField));
    }

    /**
     * Get the GIM fields supported for the given asset field name.
     *
     * @param assetField The name of the Asset field to get GIM fields for.
     * @return The supported GIM fields.
     */
    public static Set<String> getGimFields(String assetField) {
        // This is the inverse of FIELD_TYPE_MAP, so each case label must match one of its value
        // strings exactly. A null name throws NullPointerException from the switch, not the 400
        // below.
        return switch (assetField) {
            case "ip_addresses" -> IP_FIELDS;
            case "hostnames" -> HOSTNAME_FIELDS;
            case "mac_addresses" -> MAC_ADDRESS_FIELDS;
            case "usernames" -> USERNAME_FIELDS;
            case "user_ids" -> USER_ID_FIELDS;
            case "email_addresses" -> USER_EMAIL_FIELDS;
            // In JAX-RS this becomes an HTTP 400 response naming the rejected field.
            default -> throw new BadRequestException(f("Unsupported field name '%s'", assetField));
        };
    }
}
