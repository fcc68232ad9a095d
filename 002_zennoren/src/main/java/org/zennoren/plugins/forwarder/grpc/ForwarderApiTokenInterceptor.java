/*
 * Checks every incoming gRPC call before its handler starts. It reads the authorization header,
 * strips the Bearer prefix, looks the token up and compares the token's user name with the
 * configured forwarder user. Only on a match does the call reach the next handler, with its
 * headers unchanged.
 */
package org.zennoren.plugins.forwarder.grpc;

import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.security.AccessTokenService;

/**
 * Lets a call through only when it carries an API token of the forwarder system user, as the forwarder sends it
 * ("authorization: Bearer <token>"); any other call is closed with UNAUTHENTICATED.
 */
public class ForwarderApiTokenInterceptor implements ServerInterceptor {
    /**
     * gRPC header names are lower case, and the ASCII marshaller gives the header value as a plain
     * string.
     */
    private static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
    private static final String BEARER = "Bearer ";

    private final AccessTokenService accessTokenService;
    private final String forwarderUser;

    @Inject
    public ForwarderApiTokenInterceptor(AccessTokenService accessTokenService, @Named("forwarder_user") String forwarderUser) {
        this.accessTokenService = accessTokenService;
        this.forwarderUser = forwarderUser;
    }

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
                                                                 ServerCallHandler<ReqT, RespT> next) {
        final String authorization = headers.get(AUTHORIZATION);
        // The checks run in order and stop at the first failure. The prefix test is
        // case-sensitive, so "bearer abc" is rejected without a token lookup.
        final boolean valid = authorization != null && authorization.startsWith(BEARER)
                && accessTokenService.load(authorization.substring(BEARER.length()))
                .filter(token -> forwarderUser.equals(token.getUserName())).isPresent();
        if (!valid) {
            call.close(Status.UNAUTHENTICATED.withDescription("Invalid API token"), new Metadata());
            // The call is already closed and its handler never started, so this empty listener
            // drops any request messages that still arrive.
            return new ServerCall.Listener<>() {
            };
        }
        return next.startCall(call, headers);
    }
}
