/*
 * Runs one script notification in a fixed order: check that the script file is executable, parse
 * the timeout, build the command, start the process, drain its output on a second thread, write
 * and close standard input, wait, then judge the exit status. Configuration errors surface before
 * anything is started; runtime problems surface as ScriptInvocationException.
 */
package org.zennoren.enterprise.integrations.notifications.script;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.zennoren.events.notifications.EventNotificationContext;
import org.graylog2.plugin.MessageSummary;
import org.graylog2.plugin.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the configured script as a local process: arguments split on whitespace, optionally the
 * notification and its backlog as JSON on standard input, killed after the timeout. A non-zero
 * exit status or the timeout is a failed invocation.
 */
public class ScriptInvoker {
    private static final Logger LOG = LoggerFactory.getLogger(ScriptInvoker.class);

    private final ObjectMapper objectMapper;

    @Inject
    public ScriptInvoker(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void invokeScript(ScriptEventNotificationConfig config,
                             EventNotificationContext ctx,
                             ImmutableList<MessageSummary> backlog) throws ConfigurationException, ScriptInvocationException, IOException, InterruptedException {
        // Checked before the process starts, so a missing or non-executable file is reported as a
        // configuration error rather than as an IOException from start().
        final File script = new File(config.scriptPath());
        if (!script.isFile() || !script.canExecute()) {
            throw new ConfigurationException("Script [" + config.scriptPath() + "] does not exist or is not executable");
        }
        final long timeoutMs;
        try {
            // Trimming lets " 5000 " parse as 5000 ms; zero or a negative value gives no wait at
            // all, so unless the script has already exited it is killed at once.
            timeoutMs = Long.parseLong(config.scriptTimeout().trim());
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Script timeout [" + config.scriptTimeout() + "] is not a number of milliseconds");
        }

        final List<String> command = new ArrayList<>();
        command.add(script.getAbsolutePath());
        // Example: "  -v   --mode x " trims to "-v   --mode x" and splits into "-v", "--mode",
        // "x"; empty arguments split to one empty string that the filter drops; quotes are not
        // honoured, so "'a b'" becomes two arguments.
        Arrays.stream(config.scriptArgs().trim().split("\\s+")).filter(a -> !a.isEmpty()).forEach(command::add);

        // Standard error is merged into standard output, so one reader captures both and the
        // failure message includes error text.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        // Output is drained while the script runs; without this a script that filled its pipe
        // could block and hit the timeout. The thread is a daemon, so it does not keep the JVM
        // alive.
        final Thread outputReader = new Thread(() -> {
            try {
                process.getInputStream().transferTo(outputBuffer);
            } catch (IOException e) {
                LOG.debug("Could not read output of script [{}]", config.scriptPath());
            }
        });
        outputReader.setDaemon(true);
        outputReader.start();
        // The stream is always closed, even when nothing is written, so a script that reads
        // standard input reaches end of input instead of waiting.
        try (OutputStream stdin = process.getOutputStream()) {
            if (config.scriptSendStdin()) {
                // The JSON object holds "notification_id" then "backlog", in that order, because
                // LinkedHashMap keeps insertion order.
                final Map<String, Object> input = new LinkedHashMap<>();
                input.put("notification_id", ctx.notificationId());
                input.put("backlog", backlog);
                stdin.write(objectMapper.writeValueAsString(input).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // A script that exits or closes its input before reading makes the write fail; this is
            // only logged, and the exit status still decides the result.
            LOG.debug("Script [{}] closed its standard input early", config.scriptPath());
        }
        // waitFor returns false only when the time ran out, so the process is killed and the
        // output collected so far is discarded.
        if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
            process.destroyForcibly();
            throw new ScriptInvocationException("Script [" + config.scriptPath() + "] timed out after " + timeoutMs + " ms");
        }
        // Waiting for the reader after exit makes sure the buffer holds all output before it is
        // decoded.
        outputReader.join();
        final String output = new String(outputBuffer.toByteArray(), StandardCharsets.UTF_8);
        if (process.exitValue() != 0) {
            throw new ScriptInvocationException("Script [" + config.scriptPath() + "] exited with status " + process.exitValue() + ": " + output.trim());
        }
        LOG.debug("Script [{}] output: {}", config.scriptPath(), output);
    }

    /**
     * Checked, so callers must handle a failed run separately from configuration errors.
     */
    public static class ScriptInvocationException extends Exception {
        public ScriptInvocationException(String message) {
            super(message);
        }
    }
}
