// Stand-in for the host server's user REST resource: only the creation of a user's API access token.
package org.graylog2.rest.resources.users;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.graylog2.security.AccessToken;
import org.graylog2.security.AccessTokenService;
import org.graylog2.shared.rest.resources.RestResource;
import org.graylog2.shared.users.UserService;

@Path("/users")
@Produces(MediaType.APPLICATION_JSON)
public class UsersResource extends RestResource {
    private final UserService userService;
    private final AccessTokenService accessTokenService;

    @Inject
    public UsersResource(UserService userService, AccessTokenService accessTokenService) {
        this.userService = userService;
        this.accessTokenService = accessTokenService;
    }

    /** Creates a new access token with this name for the user (permission users:tokencreate:<username>). */
    @POST
    @Path("{username}/tokens/{name}")
    public Map<String, String> generateNewToken(@PathParam("username") String username, @PathParam("name") String name) {
        checkPermission("users:tokencreate", username);
        if (userService.load(username) == null) {
            throw new NotFoundException("Couldn't find user " + username);
        }
        final AccessToken token = accessTokenService.create(username, name);
        return Map.of("id", token.id(), "name", token.name(), "token", token.getToken());
    }
}
