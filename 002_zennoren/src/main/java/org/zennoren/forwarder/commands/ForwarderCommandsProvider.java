/*
 * Registers the "forwarder" command group with the Airline CLI builder, with ForwarderRunCommand
 * as its only command and its default, so the group name alone starts the forwarder.
 */
package org.zennoren.forwarder.commands;

import com.github.rvesse.airline.builder.CliBuilder;
import com.google.common.collect.ImmutableSet;

import org.graylog2.bootstrap.CliCommand;
import org.graylog2.bootstrap.CliCommandsProvider;

/**
 * Adds the top-level "forwarder" group. Invoking it without a subcommand runs ForwarderRunCommand.
 */
public class ForwarderCommandsProvider implements CliCommandsProvider {
    @Override
    public void addTopLevelCommandsOrGroups(CliBuilder<CliCommand> builder) {
        builder.withGroup("forwarder")
                .withDescription("Forwarder")
                .withDefaultCommand(ForwarderRunCommand.class)
                .withCommands(ImmutableSet.of(ForwarderRunCommand.class));
    }
}
