/*
 * Runs the directory searches that team sync needs over a caller-held UnboundID connection.
 * connect returns an open connection to the first server that accepts it; nothing here closes a
 * connection it was given. Every group search goes through searchGroups, which requests the id,
 * name and member attributes and maps each entry to an LDAPGroup. findGroupsForUser either issues
 * one in-chain search or walks memberships breadth-first, feeding each found group's DN back in as
 * the next member to look for.
 */
package org.zennoren.plugins.security.teams.sync.ldap;

import com.google.common.collect.ImmutableSet;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.Base64;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.graylog2.security.encryption.EncryptedValueService;
import org.zennoren.security.authservice.ldap.LDAPConnectorConfig;
import org.zennoren.security.authservice.ldap.LDAPUser;

/**
 * Directory searches for team sync: all groups, a user by unique id, the groups of a user
 * (members by DN in "member"/"uniqueMember", or by user name in "memberUid").
 */
public class EnterpriseUnboundLDAPConnector {
    /** Active Directory's LDAP_MATCHING_RULE_IN_CHAIN: matches nested memberships in one search. */
    static final String MATCHING_RULE_IN_CHAIN = "1.2.840.113556.1.4.1941";
    /**
     * Requested on every group search and copied into LDAPGroup.members; member and uniqueMember
     * hold DNs, while memberUid holds user names.
     */
    private static final String[] MEMBER_ATTRIBUTES = {"member", "uniqueMember", "memberUid"};

    /**
     * Decrypts the system password just before each bind.
     */
    private final EncryptedValueService encryptedValueService;

    @Inject
    public EnterpriseUnboundLDAPConnector(EncryptedValueService encryptedValueService) {
        this.encryptedValueService = encryptedValueService;
    }

    /** Connects to the first reachable server and binds as the system user (anonymous without one). */
    public LDAPConnection connect(LDAPConnectorConfig config) throws LDAPException {
        // Initial value so that an empty server list throws CONNECT_ERROR; otherwise each server's
        // failure replaces it, and the last failure is thrown.
        LDAPException last = new LDAPException(ResultCode.CONNECT_ERROR, "No LDAP server configured");
        for (LDAPConnectorConfig.Server server : config.serverList()) {
            try {
                // A connect failure lands in the outer catch, and the loop moves on to the next
                // server.
                final LDAPConnection connection = new LDAPConnection(server.hostname(), server.port());
                // With a blank system username the connection stays unbound, that is, anonymous.
                if (StringUtils.isNotBlank(config.systemUsername())) {
                    try {
                        connection.bind(config.systemUsername(), encryptedValueService.decrypt(config.systemPassword()));
                    } catch (LDAPException e) {
                        // Closes the half-open connection before rethrowing, so a failed bind
                        // leaves nothing open while the next server is tried.
                        connection.close();
                        throw e;
                    }
                }
                return connection;
            } catch (LDAPException e) {
                last = e;
            }
        }
        throw last;
    }

    public ImmutableSet<LDAPGroup> findAllGroups(LDAPConnection connection, EnterpriseUnboundLDAPConfig config) throws LDAPException {
        // The group search pattern is the whole filter; Filter.create throws LDAPException when
        // the pattern does not parse.
        return searchGroups(connection, config, Filter.create(config.groupSearchPattern())).collect(ImmutableSet.toImmutableSet());
    }

    public Optional<LDAPUser> findUserByUniqueId(LDAPConnection connection, EnterpriseUnboundLDAPConfig config, String base64UniqueId)
            throws LDAPException, ParseException {
        // The id arrives as Base64 text and is decoded to raw bytes for the equality filter;
        // Base64.decode throws ParseException on bad input.
        final Filter filter = Filter.createEqualityFilter(config.userUniqueIdAttribute(), Base64.decode(base64UniqueId));
        // Requests only the attributes that become LDAPUser fields; the list is mutable so the
        // email attributes can be appended.
        final List<String> attributes = new ArrayList<>(List.of(config.userUniqueIdAttribute(), config.userNameAttribute(), config.userFullNameAttribute()));
        attributes.addAll(config.emailAttributes());
        // Only the first entry is used when several match, and no match gives an empty Optional.
        // Blank email values are dropped.
        return connection.search(config.userSearchBase(), SearchScope.SUB, filter, attributes.toArray(String[]::new))
                .getSearchEntries().stream().findFirst()
                .map(entry -> new LDAPUser(entry.getDN(), entry.getAttributeValue(config.userUniqueIdAttribute()),
                        base64UniqueId, entry.getAttributeValue(config.userNameAttribute()),
                        entry.getAttributeValue(config.userFullNameAttribute()),
                        config.emailAttributes().stream().map(entry::getAttributeValue).filter(StringUtils::isNotBlank).toList()));
    }

    /**
     * The groups the user is a member of, and with nested groups resolved the groups those groups
     * are members of; only groups the predicate accepts.
     */
    public ImmutableSet<LDAPGroup> findGroupsForUser(LDAPConnection connection, EnterpriseUnboundLDAPConfig config,
                                                     LDAPUser user, Predicate<LDAPGroup> predicate) throws LDAPException {
        final Filter pattern = Filter.create(config.groupSearchPattern());
        // The single in-chain search is tried only when both flags are set.
        if (config.resolveNestedGroups() && config.supportsMatchingRuleInChain()) {
            // Matches groups whose member attribute reaches the user's DN at any depth of nesting,
            // so the server resolves the whole chain in one search.
            final Filter inChain = Filter.createExtensibleMatchFilter("member", MATCHING_RULE_IN_CHAIN, false, user.dn());
            try {
                return searchGroups(connection, config, Filter.createANDFilter(pattern, inChain))
                        .filter(predicate).collect(ImmutableSet.toImmutableSet());
            } catch (LDAPException e) {
                // Only INAPPROPRIATE_MATCHING, the rule being unsupported, falls through to the
                // manual walk; every other error propagates.
                if (e.getResultCode() != ResultCode.INAPPROPRIATE_MATCHING) {
                    throw e;
                }
                // a server without the matching rule: resolve the nesting group by group below
            }
        }
        // found is also the visited set: a group already seen is not queued again, which ends the
        // walk even when groups contain each other.
        final Set<LDAPGroup> found = new HashSet<>();
        // The queue starts with the user's own DN only so that the same add-if-new step fills it;
        // it then holds DNs of groups whose parents are still to be searched.
        final Deque<String> memberDns = new ArrayDeque<>(List.of(user.dn()));
        // The first level also matches memberUid against the user name, because such groups list
        // members by name, not by DN.
        searchGroups(connection, config, Filter.createANDFilter(pattern, memberOf(user.dn(), user.username())))
                .forEach(group -> { if (found.add(group)) memberDns.add(group.dn()); });
        // Drops the user's DN, which was searched just above, so the loop starts with the groups
        // found.
        memberDns.removeFirst();
        // Without resolveNestedGroups the loop never runs and only direct groups are returned.
        // Example: the user is in A, and A is in B. The first pass finds A and queues it. The loop
        // searches for A's DN, finds B and queues it. Searching for B's DN finds nothing new, and
        // the queue empties.
        while (config.resolveNestedGroups() && !memberDns.isEmpty()) {
            searchGroups(connection, config, Filter.createANDFilter(pattern, memberOf(memberDns.removeFirst(), null)))
                    .forEach(group -> { if (found.add(group)) memberDns.add(group.dn()); });
        }
        // The predicate is applied only after the walk, so a group it rejects still leads to the
        // groups that contain it.
        return found.stream().filter(predicate).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Nested levels pass a null username, because memberUid holds user names, never group DNs.
     */
    private static Filter memberOf(String dn, String username) {
        final List<Filter> filters = new ArrayList<>(List.of(Filter.createEqualityFilter("member", dn),
                Filter.createEqualityFilter("uniqueMember", dn)));
        if (username != null) {
            filters.add(Filter.createEqualityFilter("memberUid", username));
        }
        return Filter.createORFilter(filters);
    }

    private Stream<LDAPGroup> searchGroups(LDAPConnection connection, EnterpriseUnboundLDAPConfig config, Filter filter) throws LDAPException {
        final List<String> attributes = new ArrayList<>(List.of(config.groupUniqueIdAttribute(), config.groupNameAttribute()));
        attributes.addAll(List.of(MEMBER_ATTRIBUTES));
        return connection.search(config.groupSearchBase(), SearchScope.SUB, filter, attributes.toArray(String[]::new))
                .getSearchEntries().stream()
                .map(entry -> toGroup(entry, config));
    }

    private static LDAPGroup toGroup(SearchResultEntry entry, EnterpriseUnboundLDAPConfig config) {
        // When the group lacks the configured unique id attribute, its DN is Base64-encoded
        // instead, so every id has the same form.
        final Attribute uid = entry.getAttribute(config.groupUniqueIdAttribute());
        final List<String> members = new ArrayList<>();
        for (String attribute : MEMBER_ATTRIBUTES) {
            final String[] values = entry.getAttributeValues(attribute);
            // getAttributeValues gives null for an absent attribute, so each member attribute is
            // checked before its values are added.
            if (values != null) {
                members.addAll(List.of(values));
            }
        }
        // getValueByteArray takes the first value's raw bytes, so binary ids are encoded exactly.
        // The name is null if the group lacks the name attribute.
        return new LDAPGroup(uid == null ? Base64.encode(entry.getDN()) : Base64.encode(uid.getValueByteArray()),
                entry.getAttributeValue(config.groupNameAttribute()), entry.getDN(), members);
    }
}
