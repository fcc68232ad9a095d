/*
 * Starts one host with the licence and enterprise integration modules for the whole class. Each
 * test writes a shell script into a fresh temp directory and builds the config by parsing
 * stored-form JSON through the host's ObjectMapper, resolved by type name. The script is run
 * either through the notification made by the registered factory or directly through
 * ScriptInvoker. Without a licence the notification does not run the script. The invoker passes
 * the arguments and writes a JSON context with the backlog to stdin. Large output still finishes.
 * A non-zero exit, a timeout, a missing script and an unparsable timeout each raise an exception.
 */
package org.zennoren.enterprise.integrations.notifications.script;

import com.google.common.collect.ImmutableList;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.MessageSummary;
import org.graylog2.plugin.configuration.ConfigurationException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zennoren.enterprise.integrations.EnterpriseIntegrationsModule;
import org.zennoren.events.notifications.EventNotification;
import org.zennoren.events.notifications.EventNotificationConfig;
import org.zennoren.events.notifications.EventNotificationContext;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptEventNotificationTest {
    private static TestHost host;
    /**
     * JUnit makes a new directory for each test, so notify.sh and out.txt never carry over between
     * tests.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(), new LicenseModule(), new EnterpriseIntegrationsModule());
    }

    private Path script(String body) throws Exception {
        final Path script = dir.resolve("notify.sh");
        // The shebang makes the file run under /bin/sh when executed directly.
        Files.writeString(script, "#!/bin/sh\n" + body + "\n");
        // Owner read, write and execute, so the invoker can run the file.
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
        return script;
    }

    private ScriptEventNotificationConfig config(Path script, String args, String timeout) throws Exception {
        // as stored: the host reads the config by its registered type name
        return (ScriptEventNotificationConfig) host.get(com.fasterxml.jackson.databind.ObjectMapper.class).readValue(
                "{\"type\":\"script-notification-v1\",\"script_path\":\"" + script + "\",\"script_args\":\"" + args
                        + "\",\"script_send_stdin\":true,\"script_timeout\":\"" + timeout + "\"}", EventNotificationConfig.class);
    }

    private static EventNotificationContext context(ScriptEventNotificationConfig config) {
        final Message message = new Message("login failed", "host-a", new DateTime(2024, 5, 1, 10, 0, DateTimeZone.UTC));
        // One message summary from index graylog_0; this becomes the backlog entry expected on the
        // script's stdin.
        return new EventNotificationContext("n-1", config, List.of(new MessageSummary("graylog_0", message)));
    }

    @Test
    void notificationRefusesWithoutLicenseAndScriptGetsArgsAndStdin() throws Exception {
        final Path out = dir.resolve("out.txt");
        // The script writes its arguments as one line and then appends all of stdin, so out.txt
        // holds the arguments first and the JSON context after them.
        final ScriptEventNotificationConfig config = config(script("echo \"$@\" > " + out + "; cat >> " + out), "--level high", "5000");
        // Notification factories bound in a Guice map under their type names.
        final Map<String, EventNotification.Factory> types = host.injector.getInstance(
                Key.get(new TypeLiteral<Map<String, EventNotification.Factory>>() {}));
        final EventNotification notification = types.get(ScriptEventNotificationConfig.TYPE_NAME).create();
        assertInstanceOf(ScriptEventNotification.class, notification);

        // No licence is present, so execute returns without running the script and out.txt is
        // never created.
        notification.execute(context(config));
        assertFalse(Files.exists(out), "no licence: the script does not run");

        // the code behind the licence check: backlog, then the script
        final EventNotificationContext ctx = context(config);
        // Calls the invoker directly, with the backlog taken from EventNotificationService, to
        // check what the script receives.
        host.get(ScriptInvoker.class).invokeScript(config, ctx, host.get(org.zennoren.events.notifications.EventNotificationService.class).getBacklogForEvent(ctx));
        final String written = Files.readString(out);
        // "--level high" arrives as two arguments that echo joins with a space; stdin starts with
        // the notification id and then the backlog.
        assertTrue(written.startsWith("--level high\n{\"notification_id\":\"n-1\",\"backlog\":[{\"index\":\"graylog_0\""), written);
        assertTrue(written.contains("\"message\":\"login failed\""), written);
    }

    @Test
    void scriptWritingMoreThanAPipeBufferFinishes() throws Exception {
        // The script writes 200000 bytes, more than a pipe usually buffers, so this call finishes
        // only if the output is read while the script runs; a script blocked on a full pipe would
        // reach the 5000 timeout and throw.
        final ScriptEventNotificationConfig chatty = config(script("head -c 200000 /dev/zero"), "", "5000");
        host.get(ScriptInvoker.class).invokeScript(chatty, context(chatty), ImmutableList.of());
    }

    @Test
    void failuresOfTheScriptAreReported() throws Exception {
        final ScriptInvoker invoker = host.get(ScriptInvoker.class);
        final ScriptEventNotificationConfig failing = config(script("echo broken; exit 3"), "", "5000");
        final ScriptInvoker.ScriptInvocationException exit = assertThrows(ScriptInvoker.ScriptInvocationException.class,
                () -> invoker.invokeScript(failing, context(failing), ImmutableList.of()));
        // The message holds both the exit status and what the script printed.
        assertTrue(exit.getMessage().contains("status 3: broken"), exit.getMessage());
        // A timeout of 200 is shorter than the script's five-second sleep, so the invocation
        // fails.
        final ScriptEventNotificationConfig slow = config(script("sleep 5"), "", "200");
        assertThrows(ScriptInvoker.ScriptInvocationException.class, () -> invoker.invokeScript(slow, context(slow), ImmutableList.of()));
        final ScriptEventNotificationConfig missing = config(dir.resolve("missing.sh"), "", "5000");
        // A missing script file is a configuration error, a different exception from a failed run.
        assertThrows(ConfigurationException.class, () -> invoker.invokeScript(missing, context(missing), ImmutableList.of()));
        final ScriptEventNotificationConfig badTimeout = config(script("true"), "", "soon");
        // A timeout that is not a number is also a configuration error.
        assertThrows(ConfigurationException.class, () -> invoker.invokeScript(badTimeout, context(badTimeout), ImmutableList.of()));
    }
}
