// Stand-in for the host server's message input: a raw-text TCP input (one line, one message) on a bind address,
// or an input made of a transport and a codec (the plugin inputs), whose transport hands raw messages in.
package org.graylog2.plugin.inputs;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.net.HostAndPort;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.UUID;

import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.ServerStatus;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.inputs.transports.Transport;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MessageInput {
    /** The input type of the raw-text TCP input, and its one setting (host:port). */
    public static final String RAW_TCP_TYPE = "raw-tcp";
    public static final String CK_BIND_ADDRESS = "bind_address";

    private String id;
    private final String title;
    private final HostAndPort bindAddress;
    private final Meter incomingMessages;
    private final Meter rawSize;
    private ServerSocket serverSocket;
    private ExecutorService executor;
    private Transport transport;
    private Codec codec;
    private Configuration configuration;
    private final InputFailureRecorder inputFailureRecorder = new InputFailureRecorder();
    private InputBuffer inputBuffer;

    public MessageInput(String id, String title, HostAndPort bindAddress, MetricRegistry metricRegistry) {
        this.id = id;
        this.title = title;
        this.bindAddress = bindAddress;
        this.incomingMessages = metricRegistry.meter(MetricRegistry.name(getUniqueReadableId(), "incomingMessages"));
        this.rawSize = metricRegistry.meter(MetricRegistry.name(getUniqueReadableId(), "rawSize"));
        // each line is the message text, sent from the remote address
        this.codec = raw -> new Message(new String(raw.getPayload(), StandardCharsets.UTF_8), raw.getRemoteAddress(), raw.getTimestamp());
    }

    public MessageInput(MetricRegistry metricRegistry, Configuration configuration, Transport transport,
                        LocalMetricRegistry localRegistry, Codec codec, Config config, Descriptor descriptor,
                        ServerStatus serverStatus) {
        // The host server's input has no id until setPersistId is called; this stub starts every
        // transport-based input with a random UUID. Its metric names are built from that UUID, and
        // they keep it even after setPersistId replaces the id.
        this(UUID.randomUUID().toString(), descriptor.getName(), null, metricRegistry);
        this.transport = transport;
        this.codec = codec;
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Codec getCodec() {
        return codec;
    }

    public InputFailureRecorder getInputFailureRecorder() {
        return inputFailureRecorder;
    }

    /** Called by the transport for each raw message it receives; the message is marked as this input's. */
    public void processRawMessage(RawMessage rawMessage) {
        incomingMessages.mark();
        rawSize.mark(rawMessage.getPayload().length);
        inputBuffer.insert(new RawMessage(rawMessage.getPayload(), rawMessage.getRemoteAddress(), id, rawMessage.getTimestamp()));
    }

    /** Gives the input the id of its stored definition. */
    public void setPersistId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUniqueReadableId() {
        return getClass().getName() + "." + id;
    }

    /** Launches the transport, or binds the address and hands every received line to the buffer. */
    public void launch(InputBuffer buffer) throws MisfireException {
        this.inputBuffer = buffer;
        // Unlike the host server's MessageInput, which leaves all network reading to its
        // transport, this stub opens and reads a socket itself when it was built with a bind
        // address.
        if (bindAddress == null) {
            if (transport != null) {
                transport.launch(this, inputFailureRecorder);
            }
            return;
        }
        try {
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(bindAddress.getHost(), bindAddress.getPort()));
        } catch (IOException e) {
            throw new MisfireException("Unable to bind " + bindAddress, e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("input-" + id + "-%d").build());
        executor.submit(() -> {
            while (!serverSocket.isClosed()) {
                final Socket socket = serverSocket.accept();
                executor.submit(() -> readLines(socket, buffer));
            }
            return null;
        });
    }

    private void readLines(Socket socket, InputBuffer buffer) {
        final String remoteAddress = socket.getInetAddress().getHostAddress();
        try (socket; BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                final byte[] payload = line.getBytes(StandardCharsets.UTF_8);
                incomingMessages.mark();
                rawSize.mark(payload.length);
                buffer.insert(new RawMessage(payload, remoteAddress, id, DateTime.now(DateTimeZone.UTC)));
            }
        } catch (IOException e) {
            // the connection is gone
        }
    }

    public void stop() {
        if (transport != null) {
            transport.stop();
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public interface Factory<M extends MessageInput> {
        M create(Configuration configuration);

        Config getConfig();

        Descriptor getDescriptor();
    }

    public static class Descriptor {
        private final String name;

        /**
         * The exclusive flag and the documentation link are dropped in this stub, whereas the host
         * server's descriptor keeps both and reports them.
         */
        public Descriptor(String name, boolean exclusive, String linkToDocs) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isCloudCompatible() {
            return false;
        }

        public boolean isForwarderCompatible() {
            return true;
        }
    }

    public static class Config {
        private final Transport.Config transportConfig;
        private final Codec.Config codecConfig;

        public Config(Transport.Config transportConfig, Codec.Config codecConfig) {
            this.transportConfig = transportConfig;
            this.codecConfig = codecConfig;
        }

        /** The transport's and the codec's fields; an input adds its own on top. */
        public ConfigurationRequest combinedRequestedConfiguration() {
            final ConfigurationRequest request = new ConfigurationRequest();
            request.addFields(transportConfig.getRequestedConfiguration().getFields().values());
            request.addFields(codecConfig.getRequestedConfiguration().getFields().values());
            return request;
        }
    }
}
