// Stand-in for the host server's MongoDB settings bean. An empty URI makes the host start run an
// in-memory MongoDB on 127.0.0.1.
package org.graylog2.configuration;

import com.github.joschi.jadconfig.Parameter;

public class MongoDbConfiguration {
    @Parameter(value = "mongodb_uri")
    private String uri = "";

    public String getUri() {
        return uri;
    }
}
