// Stand-in for the host server's message input: a raw-text TCP input (one line, one message) on a bind address.
package org.graylog2.plugin.inputs;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.net.HostAndPort;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MessageInput {
    private final String id;
    private final String title;
    private final HostAndPort bindAddress;
    private final Meter incomingMessages;
    private final Meter rawSize;
    private ServerSocket serverSocket;
    private ExecutorService executor;

    public MessageInput(String id, String title, HostAndPort bindAddress, MetricRegistry metricRegistry) {
        this.id = id;
        this.title = title;
        this.bindAddress = bindAddress;
        this.incomingMessages = metricRegistry.meter(MetricRegistry.name(getUniqueReadableId(), "incomingMessages"));
        this.rawSize = metricRegistry.meter(MetricRegistry.name(getUniqueReadableId(), "rawSize"));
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

    /** Binds the address and hands every received line to the buffer. */
    public void launch(InputBuffer buffer) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(bindAddress.getHost(), bindAddress.getPort()));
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

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            executor.shutdownNow();
        }
    }
}
