/*
 * Declares an entity scope named GRAYLOG_SECURITY_EVENT whose entities may be modified but not
 * deleted.
 */
package org.zennoren.plugins.securityapp;

import org.graylog2.database.entities.EntityScope;

public class SecurityEventScope extends EntityScope {
    public static final String NAME = "GRAYLOG_SECURITY_EVENT";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }
}
