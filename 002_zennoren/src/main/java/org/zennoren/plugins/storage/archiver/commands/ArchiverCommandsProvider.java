/*
 * Registers an "archiver" command group whose only command, run, is also its default, so invoking
 * the group without a subcommand starts the archiver.
 */
package org.zennoren.plugins.storage.archiver.commands;

import com.github.rvesse.airline.builder.CliBuilder;
import com.google.common.collect.ImmutableSet;

import org.graylog2.bootstrap.CliCommand;
import org.graylog2.bootstrap.CliCommandsProvider;

public class ArchiverCommandsProvider implements CliCommandsProvider {
    @Override
    public void addTopLevelCommandsOrGroups(CliBuilder<CliCommand> builder) {
        builder.withGroup("archiver")
                .withDescription("Graylog Archiver")
                .withDefaultCommand(ArchiverRunCommand.class)
                .withCommands(ImmutableSet.of(ArchiverRunCommand.class));
    }
}
