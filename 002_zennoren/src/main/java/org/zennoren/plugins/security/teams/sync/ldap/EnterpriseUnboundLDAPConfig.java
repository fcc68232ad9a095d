/*
 * Immutable settings for searching users and groups in a directory, assembled field by field
 * through the mutable Builder. The attribute names decide which entry values become ids, names and
 * email addresses. The two booleans decide how the connector's findGroupsForUser resolves nested
 * groups.
 */
package org.zennoren.plugins.security.teams.sync.ldap;

import java.util.List;

/**
 * Where and how users and groups are searched in a directory. Patterns may hold {0} for the
 * searched value.
 */
public record EnterpriseUnboundLDAPConfig(String userSearchBase, String userSearchPattern, String userUniqueIdAttribute,
                                          String userNameAttribute, String userFullNameAttribute, List<String> emailAttributes,
                                          String groupSearchBase, String groupSearchPattern, String groupUniqueIdAttribute,
                                          String groupNameAttribute, boolean resolveNestedGroups,
                                          boolean supportsMatchingRuleInChain) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build checks nothing, so any string left unset reaches the record as null.
         */
        private String userSearchBase, userSearchPattern, userUniqueIdAttribute, userNameAttribute, userFullNameAttribute;
        /**
         * Defaults to an empty list, so findUserByUniqueId can append and stream the email
         * attributes without a null check.
         */
        private List<String> emailAttributes = List.of();
        private String groupSearchBase, groupSearchPattern, groupUniqueIdAttribute, groupNameAttribute;
        /**
         * Both default to false, so only direct memberships are searched.
         */
        private boolean resolveNestedGroups, supportsMatchingRuleInChain;

        public Builder userSearchBase(String v) { userSearchBase = v; return this; }
        public Builder userSearchPattern(String v) { userSearchPattern = v; return this; }
        public Builder userUniqueIdAttribute(String v) { userUniqueIdAttribute = v; return this; }
        public Builder userNameAttribute(String v) { userNameAttribute = v; return this; }
        public Builder userFullNameAttribute(String v) { userFullNameAttribute = v; return this; }
        /**
         * Copies the list, so later changes to the caller's list do not reach the config;
         * List.copyOf throws on a null list or a null element.
         */
        public Builder emailAttributes(List<String> v) { emailAttributes = List.copyOf(v); return this; }
        public Builder groupSearchBase(String v) { groupSearchBase = v; return this; }
        public Builder groupSearchPattern(String v) { groupSearchPattern = v; return this; }
        public Builder groupUniqueIdAttribute(String v) { groupUniqueIdAttribute = v; return this; }
        public Builder groupNameAttribute(String v) { groupNameAttribute = v; return this; }
        public Builder resolveNestedGroups(boolean v) { resolveNestedGroups = v; return this; }
        /**
         * Counts only together with resolveNestedGroups: the connector then tries Active
         * Directory's in-chain rule before walking groups one level at a time.
         */
        public Builder supportsMatchingRuleInChain(boolean v) { supportsMatchingRuleInChain = v; return this; }

        public EnterpriseUnboundLDAPConfig build() {
            return new EnterpriseUnboundLDAPConfig(userSearchBase, userSearchPattern, userUniqueIdAttribute, userNameAttribute,
                    userFullNameAttribute, emailAttributes, groupSearchBase, groupSearchPattern, groupUniqueIdAttribute,
                    groupNameAttribute, resolveNestedGroups, supportsMatchingRuleInChain);
        }
    }
}
