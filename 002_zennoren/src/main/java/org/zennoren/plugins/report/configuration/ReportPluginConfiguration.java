/*
 * Holds the report plugin's settings, each read from a configuration key that starts with
 * "report_" and checked by its named validator, with the field initialisers used as defaults when
 * a key is absent. The injected HTTP configuration and development-server flag are used only to
 * derive a render URI when none is configured; every other getter returns its field unchanged.
 */
package org.zennoren.plugins.report.configuration;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.InetPortValidator;
import com.github.joschi.jadconfig.validators.PositiveIntegerValidator;
import com.github.joschi.jadconfig.validators.StringNotEmptyValidator;
import com.github.joschi.jadconfig.validators.URIAbsoluteValidator;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.configuration.HttpConfiguration;
import org.graylog2.plugin.PluginConfigBean;

public class ReportPluginConfiguration implements PluginConfigBean {
    public static final String CACHE_DIR_NAME = "reports";
    /**
     * Keys are built by concatenation, so the render URI is read from "report_render_uri".
     */
    private static final String PREFIX = "report_";

    @Inject
    private HttpConfiguration httpConfiguration;
    /**
     * getRenderUri unboxes this flag, so it must be bound whenever report_render_uri is unset.
     */
    @Inject
    @Named("isDevelopmentServer")
    private Boolean isDevelopmentServer;

    @Parameter(value = PREFIX + "render_uri", validator = URIAbsoluteValidator.class)
    private URI renderUri;

    /**
     * Has no default, so the getter returns null when the key is absent.
     */
    @Parameter(value = PREFIX + "render_engine_port", validator = InetPortValidator.class)
    private Integer renderEnginePort;

    @Parameter(value = PREFIX + "user", validator = StringNotEmptyValidator.class)
    private String user = "graylog-report";

    @Parameter(PREFIX + "disable_sandbox")
    private boolean disableSandbox = false;

    /**
     * In seconds. The validator rejects zero and negative values, and the default is 180.
     */
    @Parameter(value = PREFIX + "generation_timeout_seconds", validator = PositiveIntegerValidator.class)
    private int generationTimeout = 180;

    @Parameter(PREFIX + "accept_insecure_certs")
    private boolean acceptInsecureCerts = false;

    @Parameter(PREFIX + "widget_chunk_size")
    private int widgetChunkSize = 5;

    public int getWidgetChunkSize() {
        return widgetChunkSize;
    }

    public URI getRenderUri() {
        if (this.renderUri == null) {
            return isDevelopmentServer ? URI.create("http://localhost:8080/") : httpConfiguration.getHttpPublishUri();
        }
        return renderUri;
    }

    public Integer getRenderEnginePort() {
        return renderEnginePort;
    }

    public String getUser() {
        return user;
    }

    public boolean getDisableSandbox() {
        return disableSandbox;
    }

    public int getGenerationTimeout() {
        return generationTimeout;
    }

    public boolean acceptInsecureCerts() {
        return acceptInsecureCerts;
    }
}
