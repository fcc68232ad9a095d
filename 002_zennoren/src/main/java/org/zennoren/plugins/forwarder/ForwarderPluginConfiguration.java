package org.zennoren.plugins.forwarder;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.StringNotBlankValidator;

import org.graylog2.plugin.PluginConfigBean;

/**
 * Server settings of the forwarder plug-in: the name of the forwarder system user (forwarder_user).
 */
public class ForwarderPluginConfiguration implements PluginConfigBean {
    @Parameter(value = "forwarder_user", validators = StringNotBlankValidator.class)
    private String forwarderUser = "forwarder";

    public String getForwarderUser() {
        return forwarderUser;
    }
}
