// Stand-in for the host server's extension point that adds command-line commands (found by ServiceLoader).
package org.graylog2.bootstrap;

import com.github.rvesse.airline.builder.CliBuilder;

public interface CliCommandsProvider {
    void addTopLevelCommandsOrGroups(CliBuilder<CliCommand> builder);
}
