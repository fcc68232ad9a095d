/*
 * Serves rules from the development config directory by delegating to
 * DevelopmentConfigDirectoryManager. Writes and deletes pass straight through. All reads fetch the
 * full list from getRules() and filter it in memory, so a lookup by id or title returns the first
 * match in that list's order.
 */
package org.zennoren.plugins.illuminate.development;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.pipelineprocessor.db.RuleDao;
import org.zennoren.plugins.pipelineprocessor.db.RuleService;
import org.graylog2.database.NotFoundException;

public class OnDiskRuleService implements RuleService {
    private final DevelopmentConfigDirectoryManager devConfigManager;

    @Inject
    public OnDiskRuleService(DevelopmentConfigDirectoryManager devConfigManager) {
        this.devConfigManager = devConfigManager;
    }

    @Override
    public RuleDao save(RuleDao rule) {
        return devConfigManager.saveRule(rule);
    }

    @Override
    public RuleDao load(String id) throws NotFoundException {
        return loadAll().stream()
                .filter(r -> Objects.equals(r.id(), id))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Rule with ID <" + id + "> does not exist."));
    }

    @Override
    public RuleDao loadByName(String name) throws NotFoundException {
        // The comparison is exact and case-sensitive, so "Drop" does not find a rule titled
        // "drop".
        return loadAll().stream()
                .filter(r -> Objects.equals(r.title(), name))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Rule with Name <" + name + "> does not exist."));
    }

    @Override
    public Collection<RuleDao> loadAll() {
        return devConfigManager.getRules();
    }

    @Override
    public void delete(String id) {
        devConfigManager.deleteRule(id);
    }

    /**
     * The result keeps the order of loadAll(), not of ruleNames. Names with no matching rule are
     * silently skipped. Every rule sharing a listed title is included, so asking for ["a"] when
     * two rules are titled "a" returns both.
     */
    @Override
    public Collection<RuleDao> loadNamed(Collection<String> ruleNames) {
        return loadAll().stream()
                .filter(r -> ruleNames.contains(r.title()))
                .collect(Collectors.toList());
    }
}
