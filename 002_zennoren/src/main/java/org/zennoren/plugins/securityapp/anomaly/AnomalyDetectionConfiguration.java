/*
 * Plugin configuration bean holding the base URI of the OpenSearch cluster that the anomaly
 * detection client calls.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.github.joschi.jadconfig.Parameter;

import org.graylog2.plugin.PluginConfigBean;

/**
 * Where the OpenSearch cluster with the anomaly detection plugin answers.
 */
public class AnomalyDetectionConfiguration implements PluginConfigBean {
    /**
     * Configuration key; the client's constructor is injected with the value bound under this same
     * name.
     */
    public static final String OPENSEARCH_URI = "anomaly_detection_opensearch_uri";

    @Parameter(value = OPENSEARCH_URI, required = true)
    private String openSearchUri = "http://127.0.0.1:9200";

    public String getOpenSearchUri() {
        return openSearchUri;
    }
}
