/*
 * Serves GET /auth/config as JSON. The Okta base URL, org URL and OAuth client id come from the
 * injected AuthConfiguration. The external IdP id is read from the first stored auth-service
 * backend whose config type is "okta", and is left empty when no such backend exists or the
 * backend has no id.
 */
package org.zennoren.plugins.cloud.auth.rest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.zennoren.plugins.cloud.auth.AuthConfiguration;
import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.zennoren.security.authservice.AuthServiceBackendDTO;
import org.zennoren.security.authservice.DBAuthServiceBackendService;
import org.graylog2.plugin.rest.PluginRestResource;
import org.graylog2.shared.rest.resources.RestResource;

@Path("/auth/config")
@Api(value = "Cloud/Authentication")
@Produces(MediaType.APPLICATION_JSON)
public class AuthConfigResource extends RestResource implements PluginRestResource {

    private final AuthConfiguration authConfiguration;
    private final DBAuthServiceBackendService backendDbService;

    @Inject
    public AuthConfigResource(AuthConfiguration authConfiguration, DBAuthServiceBackendService backendDbService) {
        this.authConfiguration = authConfiguration;
        this.backendDbService = backendDbService;
    }

    @ApiOperation("Get configuration")
    @GET
    public ConfigResponse getConfig() {
        // If several backends have type "okta", the first one in stream order wins. If there are
        // none, the Optional is empty and externalIdP stays null.
        Optional<AuthServiceBackendDTO> oktaBackend = backendDbService.streamAll().filter(
                backend -> backend.config().type().equals("okta")).findFirst();
        String externalIdP = null;
        // A matching type string is not enough on its own: the id can only be read through
        // OktaAuthServiceBackendConfig, so any other config class leaves externalIdP null.
        if (oktaBackend.isPresent() && oktaBackend.get().config() instanceof  OktaAuthServiceBackendConfig) {
            externalIdP = ((OktaAuthServiceBackendConfig) oktaBackend.get().config()).oktaExternalIdpId().orElse(null);
        }
        // A null externalIdP becomes Optional.empty in the builder. A null base URL, org URL or
        // client id throws NullPointerException at its setter.
        return ConfigResponse.builder()
                .oktaBaseUrl(authConfiguration.getOktaBaseUrl())
                .oktaOrgUrl(authConfiguration.getOktaOrgUrl())
                .oauthClientId(authConfiguration.getClientId())
                .oktaExternalIdpId(externalIdP)
                .build();
    }

}
