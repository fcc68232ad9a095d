// Stand-in for the host server's main settings bean: only the members this project and the host
// start call.
package org.graylog2;

import com.github.joschi.jadconfig.Parameter;

import org.graylog2.configuration.PathConfiguration;

public class Configuration extends PathConfiguration {
    @Parameter(value = "http_bind_address")
    private String httpBindAddress = "127.0.0.1:9000";

    @Parameter(value = "root_username")
    private String rootUsername = "admin";

    @Parameter(value = "root_password_sha2", required = true)
    private String rootPasswordSha2;

    @Parameter(value = "node_id")
    private String nodeId = "node-1";

    @Parameter(value = "message_journal_mode")
    private String messageJournalMode = "disk";

    @Parameter(value = "is_cloud")
    private boolean isCloud = false;

    @Parameter(value = "default_message_output_class")
    private String defaultMessageOutputClass = "";

    @Parameter(value = "instant_archiving_enabled")
    private boolean instantArchivingEnabled = false;

    public String getDefaultMessageOutputClass() {
        return defaultMessageOutputClass;
    }

    public boolean isInstantArchivingEnabled() {
        return instantArchivingEnabled;
    }

    public String getHttpBindAddress() {
        return httpBindAddress;
    }

    public String getRootUsername() {
        return rootUsername;
    }

    public String getRootPasswordSha2() {
        return rootPasswordSha2;
    }

    public String getNodeId() {
        return nodeId;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public String getMessageJournalMode() {
        return messageJournalMode;
    }
}
