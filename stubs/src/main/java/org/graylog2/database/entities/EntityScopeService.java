// Stand-in for the host server's entity scope service: looks up the registered scopes (and the default one) by name.
package org.graylog2.database.entities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EntityScopeService {
    private final Map<String, EntityScope> scopes = new HashMap<>();

    @Inject
    public EntityScopeService(Set<EntityScope> entityScopes) {
        final EntityScope defaultScope = new DefaultEntityScope();
        scopes.put(defaultScope.getName(), defaultScope);
        entityScopes.forEach(scope -> scopes.put(scope.getName(), scope));
    }

    public boolean hasValidScope(ScopedEntity entity) {
        return scopes.containsKey(entity.scope());
    }

    /** An entity in an unknown scope may be neither edited nor deleted. */
    public boolean isMutable(ScopedEntity entity) {
        final EntityScope scope = scopes.get(entity.scope());
        return scope != null && scope.isMutable();
    }

    public boolean isDeletable(ScopedEntity entity) {
        final EntityScope scope = scopes.get(entity.scope());
        return scope != null && scope.isDeletable();
    }
}
