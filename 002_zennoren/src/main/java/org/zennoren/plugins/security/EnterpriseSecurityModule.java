/*
 * Registers the authentication backends and team features with Guice. configure always adds the
 * OIDC backend, the singleton TeamsService and the ldap, active-directory and AuthN team-sync
 * backends. The cloud flag decides whether the Okta auth backend, with its token and session
 * response factories, is bound here, and which backend answers to the Okta team-sync type name.
 * Every team-sync backend goes through addTeamSyncBackend. That method puts the backend's
 * assisted-inject factory into a String-keyed map and registers its config class as a Jackson
 * subtype under the same name, so one stored type string selects both.
 */
package org.zennoren.plugins.security;

import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.OptionalBinder;

import org.graylog2.plugin.PluginModule;
import org.graylog2.rest.models.system.sessions.responses.SessionResponseFactory;
import org.graylog2.shared.security.ActorAwareAuthenticationTokenFactory;
import org.zennoren.plugins.security.authservice.DelegatingAuthTokenFactory;
import org.zennoren.plugins.security.authservice.backend.OidcAuthServiceBackend;
import org.zennoren.plugins.security.authservice.backend.OidcAuthServiceBackendConfig;
import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackend;
import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.zennoren.plugins.security.authservice.migrations.V20210903085449_FixOktaBaseUrl;
import org.zennoren.plugins.security.authservice.rest.OauthSessionResponseFactory;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.security.teams.sync.AuthNTeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.TeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.TeamSyncProvisionerAction;
import org.zennoren.plugins.security.teams.sync.backend.ADTeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.backend.ADTeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.backend.AuthNTeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.backend.LDAPTeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.backend.LDAPTeamSyncBackendConfig;
import org.zennoren.plugins.security.teams.sync.backend.OktaTeamSyncBackend;
import org.zennoren.plugins.security.teams.sync.backend.OktaTeamSyncBackendConfig;
import org.zennoren.security.authservice.ProvisionerAction;

/**
 * Authentication backends (OIDC, Okta), their login token and session response, and teams with
 * team sync (LDAP, Active Directory, Okta groups, login claims).
 */
public class EnterpriseSecurityModule extends PluginModule {
    /**
     * Fixed at construction and read only by configure, to choose between cloud and non-cloud
     * bindings.
     */
    private final boolean cloud;

    /**
     * The no-argument form gives the non-cloud setup.
     */
    public EnterpriseSecurityModule() {
        this(false);
    }

    /**
     * In the cloud run the cloud module brings its own Okta backend, token and session response
     * factories, and the team-sync type "okta" is the login-claims one (AuthNTeamSyncBackend.CLOUD_TYPE_NAME).
     */
    public EnterpriseSecurityModule(boolean cloud) {
        this.cloud = cloud;
    }

    @Override
    protected void configure() {
        addAuthServiceBackend(OidcAuthServiceBackend.TYPE_NAME, OidcAuthServiceBackend.class,
                OidcAuthServiceBackend.Factory.class, OidcAuthServiceBackendConfig.class);
        // Outside the cloud, these bindings are made here. OptionalBinder.setBinding replaces any
        // default binding for the token factory and the session response factory, so logins use
        // the delegating token factory and session responses carry the ID token.
        if (!cloud) {
            addAuthServiceBackend(OktaAuthServiceBackend.TYPE_NAME, OktaAuthServiceBackend.class,
                    OktaAuthServiceBackend.Factory.class, OktaAuthServiceBackendConfig.class);
            OptionalBinder.newOptionalBinder(binder(), ActorAwareAuthenticationTokenFactory.class)
                    .setBinding().to(DelegatingAuthTokenFactory.class);
            OptionalBinder.newOptionalBinder(binder(), SessionResponseFactory.class)
                    .setBinding().to(OauthSessionResponseFactory.class);
        }
        // The migration is registered in both setups, whatever the flag.
        addMigration(V20210903085449_FixOktaBaseUrl.class);

        // A single TeamsService instance is shared by every class that injects it.
        bind(TeamsService.class).in(Scopes.SINGLETON);
        addTeamSyncBackend("ldap", LDAPTeamSyncBackend.Factory.class, LDAPTeamSyncBackendConfig.class);
        addTeamSyncBackend("active-directory", ADTeamSyncBackend.Factory.class, ADTeamSyncBackendConfig.class);
        // Both branches register a team-sync type. Only the name and the factory behind it depend
        // on the flag.
        if (cloud) {
            addTeamSyncBackend(AuthNTeamSyncBackend.CLOUD_TYPE_NAME, AuthNTeamSyncBackend.Factory.class, AuthNTeamSyncBackendConfig.class);
        } else {
            addTeamSyncBackend(OktaTeamSyncBackendConfig.TYPE_NAME, OktaTeamSyncBackend.Factory.class, OktaTeamSyncBackendConfig.class);
        }
        // AuthNTeamSyncBackend is registered under TYPE_NAME in both setups. In the cloud it is
        // registered again under CLOUD_TYPE_NAME, so the two names must differ: MapBinder rejects
        // a duplicate key unless duplicates are permitted.
        addTeamSyncBackend(AuthNTeamSyncBackend.TYPE_NAME, AuthNTeamSyncBackend.Factory.class, AuthNTeamSyncBackendConfig.class);
        // Multibinder adds the team-sync provisioner to the set of ProvisionerAction bindings
        // without replacing the other members of that set.
        Multibinder.newSetBinder(binder(), ProvisionerAction.class).addBinding().to(TeamSyncProvisionerAction.class);
    }

    /**
     * Installing FactoryModuleBuilder lets Guice supply the factory interface with assisted
     * injection. The map entry lets callers look the factory up by its type string, and the
     * Jackson subtype ties the config class to the same string. Calling this twice with one type
     * would put a duplicate key into the map.
     */
    private void addTeamSyncBackend(String type, Class<? extends TeamSyncBackend.Factory<? extends TeamSyncBackend>> factoryClass,
                                    Class<? extends TeamSyncBackendConfig> configClass) {
        install(new FactoryModuleBuilder().build(factoryClass));
        MapBinder.newMapBinder(binder(), new TypeLiteral<String>() {}, new TypeLiteral<TeamSyncBackend.Factory<? extends TeamSyncBackend>>() {})
                .addBinding(type).to(factoryClass);
        registerJacksonSubtype(configClass, type);
    }
}
