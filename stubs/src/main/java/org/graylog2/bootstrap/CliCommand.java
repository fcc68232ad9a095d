// Stand-in for the host server's command-line command type.
package org.graylog2.bootstrap;

public interface CliCommand extends Runnable {
}
