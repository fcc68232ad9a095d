package org.zennoren.plugins.cloud.config;

import com.github.joschi.jadconfig.Parameter;

import java.io.File;

import org.graylog2.plugin.PluginConfigBean;

/**
 * The cloud run's own settings: the cluster id, the licence to install (inline or as a file) and
 * the web interface's product analytics.
 */
public class CloudPluginConfig implements PluginConfigBean {
    @Parameter(value = "cloud_cluster_id")
    private String clusterId;

    @Parameter(value = "cloud_license")
    private String license;

    @Parameter(value = "cloud_license_file")
    private File licenseFile;

    @Parameter(value = "cloud_posthog_api_key")
    private String posthogApiKey = "";

    @Parameter(value = "cloud_posthog_host")
    private String posthogHost = "";

    public String getClusterId() {
        return clusterId;
    }

    public String getLicense() {
        return license;
    }

    public File getLicenseFile() {
        return licenseFile;
    }

    public String getPosthogApiKey() {
        return posthogApiKey;
    }

    public String getPosthogHost() {
        return posthogHost;
    }
}
