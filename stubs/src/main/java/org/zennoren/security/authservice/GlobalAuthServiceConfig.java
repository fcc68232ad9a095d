// Stand-in for the host server's record of the active authentication backend (a cluster config entry).
package org.zennoren.security.authservice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GlobalAuthServiceConfig {
    public record Data(@JsonProperty("active_backend") String activeBackend) {
        @JsonCreator
        public static Data create(@JsonProperty("active_backend") String activeBackend) {
            return new Data(activeBackend);
        }
    }
}
