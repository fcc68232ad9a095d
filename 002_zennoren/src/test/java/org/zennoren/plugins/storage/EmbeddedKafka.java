/*
 * Starts a one-node Kafka in KRaft mode, acting as both broker and controller, for tests to
 * connect to over 127.0.0.1. The constructor picks free ports and writes the settings to a
 * properties file in a temporary directory. When asked for TLS, it makes a keystore with the JDK's
 * keytool. It then formats the storage with a random cluster id and starts the server. Callers
 * read the addresses from bootstrapServers() or tlsBootstrapServers(), and close() blocks until
 * the server has stopped.
 */
package org.zennoren.plugins.storage;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;

/** A single-node Kafka broker and controller (KRaft, plaintext, optionally TLS too) on 127.0.0.1 for tests. */
public final class EmbeddedKafka implements AutoCloseable {
    private final KafkaRaftServer server;
    private final String bootstrapServers;
    /**
     * This field initializer runs before the constructor body, so the tlsBootstrapServers() call
     * in the constructor already sees the port. A TLS port is picked even when tls is false.
     */
    private final int tlsPort = freePort();
    private final Path keystore;

    public EmbeddedKafka() throws Exception {
        this(false);
    }

    /** With tls, a second listener (tlsBootstrapServers) serves a self-signed certificate for 127.0.0.1 from keystore(), password "changeit". */
    public EmbeddedKafka(boolean tls) throws Exception {
        final int port = freePort();
        final int controllerPort = freePort();
        final Path dir = Files.createTempDirectory("kafka");
        keystore = dir.resolve("broker.p12");
        final Properties properties = new Properties();
        properties.put("process.roles", "broker,controller");
        properties.put("node.id", "1");
        properties.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
        // Without tls this is empty, so listeners has only the PLAINTEXT and CONTROLLER entries
        // and advertised.listeners only PLAINTEXT.
        final String tlsListener = tls ? ",SSL://" + tlsBootstrapServers() : "";
        properties.put("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controllerPort + tlsListener);
        // The controller listener is left out of the advertised listeners, so clients get only the
        // addresses they may use.
        properties.put("advertised.listeners", "PLAINTEXT://127.0.0.1:" + port + tlsListener);
        properties.put("controller.listener.names", "CONTROLLER");
        // The SSL mapping is present even when no SSL listener is configured; an unused entry in
        // the map is harmless.
        properties.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT,SSL:SSL");
        if (tls) {
            // The keytool of the running JDK makes the key pair. The IP subject alternative name
            // lets clients that verify the host name accept the certificate for 127.0.0.1.
            // inheritIO sends keytool's output to the test log.
            final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                    "-storepass", "changeit").inheritIO().start();
            // A non-zero exit means no keystore exists, so the broker could not start its SSL
            // listener.
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make the broker's certificate");
            }
            properties.put("ssl.keystore.location", keystore.toString());
            properties.put("ssl.keystore.password", "changeit");
        }
        properties.put("log.dirs", dir.resolve("logs").toString());
        // With a single node, internal topics cannot have more than one replica, so their
        // replication factors and minimum in-sync replicas are set to 1.
        properties.put("offsets.topic.replication.factor", "1");
        properties.put("offsets.topic.num.partitions", "1");
        properties.put("transaction.state.log.replication.factor", "1");
        properties.put("transaction.state.log.min.isr", "1");
        // A delay of zero lets consumer groups get partitions as soon as they join, without the
        // broker's initial rebalance wait.
        properties.put("group.initial.rebalance.delay.ms", "0");
        final Path config = dir.resolve("server.properties");
        // StorageTool reads its settings from a file, so the same properties are also written to
        // server.properties.
        try (OutputStream out = Files.newOutputStream(config)) {
            properties.store(out, null);
        }
        // A KRaft log directory must be formatted with a cluster id before the server starts; each
        // instance gets a fresh random id, and the tool's output is discarded.
        StorageTool.execute(new String[]{"format", "-t", Uuid.randomUuid().toString(), "-c", config.toString()}, new PrintStream(OutputStream.nullOutputStream()));
        server = new KafkaRaftServer(KafkaConfig.fromProps(properties), Time.SYSTEM);
        server.startup();
        bootstrapServers = "127.0.0.1:" + port;
    }

    public String bootstrapServers() {
        return bootstrapServers;
    }

    public String tlsBootstrapServers() {
        return "127.0.0.1:" + tlsPort;
    }

    public Path keystore() {
        return keystore;
    }

    /**
     * Binding port 0 makes the operating system choose a free port. The socket is closed at once,
     * so the number is only a port that was free a moment ago.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        // shutdown() starts the stop and awaitShutdown() blocks until it completes, so the ports
        // are released when close() returns.
        server.shutdown();
        server.awaitShutdown();
    }
}
