// Stand-in for the host server's HTTP settings: only the publish URI, which defaults to the bind address.
package org.graylog2.configuration;

import com.github.joschi.jadconfig.Parameter;

import java.net.URI;

import javax.inject.Inject;

import org.graylog2.Configuration;

public class HttpConfiguration {
    @Parameter("http_publish_uri")
    private URI httpPublishUri;

    @Inject
    private Configuration configuration;

    @Parameter("http_external_uri")
    private URI httpExternalUri;

    /** The URI users reach the web interface at; the publish URI where none is set. */
    public URI getHttpExternalUri() {
        return httpExternalUri != null ? httpExternalUri : getHttpPublishUri();
    }

    public URI getHttpPublishUri() {
        return httpPublishUri != null ? httpPublishUri : URI.create("http://" + configuration.getHttpBindAddress() + "/");
    }
}
