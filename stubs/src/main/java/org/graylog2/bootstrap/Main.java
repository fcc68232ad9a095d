// Stand-in for the host server's command-line main: "server -f <file>" plus the commands of every
// CliCommandsProvider found by ServiceLoader.
package org.graylog2.bootstrap;

import com.github.rvesse.airline.Cli;
import com.github.rvesse.airline.builder.CliBuilder;
import com.github.rvesse.airline.help.Help;

import java.util.ServiceLoader;

import org.graylog2.commands.Server;

public final class Main {
    private Main() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void main(String[] args) {
        final CliBuilder<CliCommand> builder = Cli.<CliCommand>builder("graylog")
                .withDescription("Security host start")
                .withDefaultCommand((Class) Help.class)
                .withCommands((Class) Help.class, Server.class);
        for (CliCommandsProvider provider : ServiceLoader.load(CliCommandsProvider.class)) {
            provider.addTopLevelCommandsOrGroups(builder);
        }
        // The default command, airline's Help, is a Runnable but no CliCommand.
        final Object command = builder.build().parse(args);
        ((Runnable) command).run();
    }
}
