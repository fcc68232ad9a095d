// Stand-in for the host server's REST API: Jersey on Jetty under /api, plugin resources under
// /api/plugins/<plugin package>/, HTTP basic authentication as the configured root user.
package org.graylog2.shared.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.hash.Hashing;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

import javax.annotation.Priority;
import javax.ws.rs.Path;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.InjectionManagerProvider;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;
import org.glassfish.jersey.servlet.ServletContainer;
import org.graylog2.Configuration;
import org.graylog2.plugin.inject.Graylog2Module;
import org.graylog2.plugin.rest.PluginRestResource;
import org.jvnet.hk2.guice.bridge.api.GuiceBridge;
import org.jvnet.hk2.guice.bridge.api.GuiceIntoHK2Bridge;

public class HostRestServer {
    private final Injector injector;
    private final Configuration configuration;

    public HostRestServer(Injector injector, Configuration configuration) {
        this.injector = injector;
        this.configuration = configuration;
    }

    public ResourceConfig resourceConfig() {
        final ResourceConfig config = new ResourceConfig();
        final Map<String, Set<Class<? extends PluginRestResource>>> resources = injector.getInstance(
                Key.get(new TypeLiteral<Map<String, Set<Class<? extends PluginRestResource>>>>() {}));
        resources.forEach((pluginPackage, classes) -> classes.forEach(resourceClass -> {
            final Path path = resourceClass.getAnnotation(Path.class);
            final String prefix = "/plugins/" + pluginPackage;
            final Resource.Builder builder = Resource.builder(resourceClass);
            builder.path(path == null ? prefix : prefix + (path.value().startsWith("/") ? "" : "/") + path.value());
            config.registerResources(builder.build());
        }));
        injector.getInstance(Key.get(new TypeLiteral<Set<Class<?>>>() {}, Graylog2Module.JerseyComponent.class))
                .forEach(config::register);
        config.register(new JacksonJsonProvider(injector.getInstance(ObjectMapper.class)));
        // Keeps Jersey's auto-discovered Jackson feature (its own mapper, without the plugins' subtypes) out.
        config.property("jersey.config.jsonFeature", "HostJacksonJsonProvider");
        config.register(MultiPartFeature.class);
        config.register(org.graylog2.rest.resources.system.inputs.InputsResource.class);
        config.register(org.graylog2.rest.resources.users.UsersResource.class);
        // Bean Validation of resource parameters (400 with the violations), and errors answered in the JSON error body.
        config.register(org.glassfish.jersey.server.validation.ValidationFeature.class);
        config.property(org.glassfish.jersey.server.ServerProperties.BV_SEND_ERROR_IN_RESPONSE, true);
        config.register(org.graylog2.shared.rest.exceptionmappers.JsonProcessingExceptionMapper.class);
        config.register(org.graylog2.shared.rest.exceptionmappers.WebApplicationExceptionMapper.class);
        config.register(org.graylog2.shared.rest.exceptionmappers.AnyExceptionClassMapper.class);
        config.register(new GuiceBridgeFeature(injector));
        config.register(new BasicAuthFilter(configuration, new org.graylog2.security.AccessTokenRealm(injector.getInstance(org.graylog2.security.AccessTokenService.class))));
        config.register(new UserContextBinder());
        return config;
    }

    public Server start() throws Exception {
        final String[] hostPort = configuration.getHttpBindAddress().split(":");
        final Server server = new Server(new java.net.InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(resourceConfig())), "/api/*");
        context.addServlet(new ServletHolder(new org.graylog2.web.ReportRenderPage(injector.getInstance(org.graylog2.database.MongoConnection.class))), "/reports/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    @javax.inject.Singleton
    public static class VisibleGuiceScopeContext extends org.jvnet.hk2.guice.bridge.internal.GuiceScopeContext {
    }

    /** Lets Jersey build resources and components with the Guice injector's bindings. */
    public static class GuiceBridgeFeature implements Feature {
        private final Injector injector;

        public GuiceBridgeFeature(Injector injector) {
            this.injector = injector;
        }

        @Override
        public boolean configure(FeatureContext context) {
            final ServiceLocator locator = InjectionManagerProvider.getInjectionManager(context).getInstance(ServiceLocator.class);
            // As GuiceBridge.initializeGuiceBridge, but with the scope context visible to child locators too: Jersey
            // makes one for the filters a DynamicFeature registers (e.g. the @RequiresLicense filter).
            org.glassfish.hk2.utilities.ServiceLocatorUtilities.addClasses(locator, VisibleGuiceScopeContext.class,
                    org.jvnet.hk2.guice.bridge.internal.GuiceIntoHK2BridgeImpl.class);
            locator.getService(GuiceIntoHK2Bridge.class).bridgeGuiceInjector(injector);
            return true;
        }
    }

    /** Gives resources the requesting user as @Context UserContext (the root user holds "*"). */
    public static class UserContextBinder extends org.glassfish.jersey.internal.inject.AbstractBinder {
        @Override
        protected void configure() {
            bindFactory(new UserContextSupplier()).to(org.zennoren.security.UserContext.class);
        }
    }

    public static class UserContextSupplier implements java.util.function.Supplier<org.zennoren.security.UserContext> {
        @Override
        public org.zennoren.security.UserContext get() {
            final Subject subject = SecurityUtils.getSubject();
            // Permissions are all or nothing here: a subject permitted "*" gets {"*"}, any other
            // gets no permission, whereas the host server grants each user its own permissions.
            return new org.zennoren.security.UserContext(String.valueOf(subject.getPrincipal()),
                    subject.isPermitted("*") ? Set.of("*") : Set.of());
        }
    }

    /** The root user holds every permission. */
    public static class RootRealm extends AuthorizingRealm {
        @Override
        protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
            final SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
            info.addStringPermission("*");
            return info;
        }

        @Override
        protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
            return null;
        }
    }

    @PreMatching
    @Priority(Priorities.AUTHENTICATION)
    public static class BasicAuthFilter implements ContainerRequestFilter, ContainerResponseFilter {
        private final Configuration configuration;
        private final DefaultSecurityManager securityManager = new DefaultSecurityManager(new RootRealm());

        public BasicAuthFilter(Configuration configuration) {
            this.configuration = configuration;
            SecurityUtils.setSecurityManager(securityManager);
        }

        /** As above, with the access token login beside the root user's. */
        public BasicAuthFilter(Configuration configuration, org.apache.shiro.realm.Realm tokenRealm) {
            this(configuration);
            securityManager.setRealms(java.util.List.of(new RootRealm(), tokenRealm));
        }

        @Override
        public void filter(ContainerRequestContext request) {
            final String header = request.getHeaderString(HttpHeaders.AUTHORIZATION);
            if (header != null && header.startsWith("Basic ")) {
                final String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                final String sha2 = Hashing.sha256().hashString(credentials.length > 1 ? credentials[1] : "", StandardCharsets.UTF_8).toString();
                // Only the configured root user's name and password pass here; the host server
                // also accepts stored users, and access tokens or session ids sent as the user
                // name with the password "token" or "session".
                if (credentials[0].equals(configuration.getRootUsername()) && sha2.equalsIgnoreCase(configuration.getRootPasswordSha2())) {
                    final Subject subject = new Subject.Builder(securityManager)
                            .principals(new SimplePrincipalCollection(credentials[0], "root"))
                            .authenticated(true)
                            .buildSubject();
                    ThreadContext.bind(subject);
                    return;
                }
            }
            request.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                    .header(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"host\"").build());
        }

        @Override
        public void filter(ContainerRequestContext request, ContainerResponseContext response) {
            ThreadContext.unbindSubject();
        }
    }
}
