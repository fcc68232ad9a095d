// Stand-in for the host pipeline processor's rule store: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor.db;

import org.graylog2.database.NotFoundException;
import java.util.Collection;

public interface RuleService {
    RuleDao save(RuleDao rule);

    RuleDao load(String id) throws NotFoundException;

    RuleDao loadByName(String name) throws NotFoundException;

    Collection<RuleDao> loadAll();

    void delete(String id);

    Collection<RuleDao> loadNamed(Collection<String> ruleNames);
}
