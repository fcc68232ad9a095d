package org.zennoren.plugins.cloud.users;

import com.google.inject.assistedinject.Assisted;

import java.util.Map;

import javax.inject.Inject;

import org.graylog2.users.UserImpl;

/**
 * A user of the cloud run. Okta keeps the password, so the clear-text password given when the
 * user is created is only held to pass it to Okta and is never stored.
 */
public class OktaUserImpl extends UserImpl {
    public interface Factory {
        OktaUserImpl create(Map<String, Object> fields);
    }

    private String originalPassword;

    @Inject
    public OktaUserImpl(@Assisted Map<String, Object> fields) {
        super(fields);
        this.originalPassword = (String) this.fields.remove("password");
    }

    public void setPassword(String password) {
        this.originalPassword = password;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }
}
