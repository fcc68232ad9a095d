// Stand-in for the forwarder's upstream (the log server's forwarder gRPC endpoint): acks every forwarded message
// and keeps/prints the messages and state reports it receives. Decodes by the field numbers of forwarder.proto.
package standins;

import com.github.rvesse.airline.annotations.Command;
import com.github.rvesse.airline.annotations.Option;
import com.google.common.primitives.Longs;
import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCalls;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.graylog2.bootstrap.CliCommand;

@Command(name = "forwarder-upstream", description = "Run the stand-in for the forwarder's upstream server (plaintext, 127.0.0.1)")
public class ForwarderUpstream implements CliCommand {
    private static final MethodDescriptor.Marshaller<byte[]> BYTES = new MethodDescriptor.Marshaller<>() {
        @Override
        public InputStream stream(byte[] value) {
            return new ByteArrayInputStream(value);
        }

        @Override
        public byte[] parse(InputStream stream) {
            try {
                return stream.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };
    private static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

    @Option(name = {"-f", "--configfile"}, description = "The forwarder's configuration file (ports and API token)")
    private String configFile = "forwarder.conf";

    /** The data of every acknowledged message payload (the forwarded message as UTF-8 JSON). */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** Every state report as received (a serialized StateReportRequest). */
    public final List<byte[]> stateReports = new CopyOnWriteArrayList<>();
    private String apiToken;

    @Override
    public void run() {
        final Properties settings = new Properties();
        try (Reader reader = new FileReader(configFile, StandardCharsets.UTF_8)) {
            settings.load(reader);
            start(settings.getProperty("forwarder_grpc_api_token", "").trim(),
                    Integer.parseInt(settings.getProperty("forwarder_message_transmission_port", "13301").trim()),
                    Integer.parseInt(settings.getProperty("forwarder_configuration_port", "13302").trim()))
                    .awaitTermination();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Serves both services on 127.0.0.1 at both ports; calls must carry "authorization: Bearer <apiToken>". */
    public Server start(String apiToken, int messagePort, int controlPort) throws IOException {
        this.apiToken = apiToken;
        final ServerInterceptor tokenCheck = new ServerInterceptor() {
            @Override
            public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers, ServerCallHandler<Q, R> next) {
                if (!("Bearer " + ForwarderUpstream.this.apiToken).equals(headers.get(AUTHORIZATION))) {
                    call.close(Status.UNAUTHENTICATED.withDescription("Invalid API token"), new Metadata());
                    return new ServerCall.Listener<>() {
                    };
                }
                return next.startCall(call, headers);
            }
        };
        final Server server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", messagePort))
                .addListenAddress(new InetSocketAddress("127.0.0.1", controlPort))
                .addService(ServerInterceptors.intercept(service("ForwarderMessageForwardingService", "ForwardMessages", this::forwardMessages), tokenCheck))
                .addService(ServerInterceptors.intercept(service("ControlService", "ReportState", this::reportState), tokenCheck))
                .build()
                .start();
        System.out.println("Forwarder upstream stand-in listening on 127.0.0.1:" + messagePort + " and 127.0.0.1:" + controlPort);
        return server;
    }

    private static ServerServiceDefinition service(String name, String method, ServerCalls.UnaryMethod<byte[], byte[]> handler) {
        final String serviceName = "org.zennoren.forwarder." + name;
        return ServerServiceDefinition.builder(serviceName)
                .addMethod(MethodDescriptor.<byte[], byte[]>newBuilder().setType(MethodDescriptor.MethodType.UNARY)
                        .setFullMethodName(MethodDescriptor.generateFullMethodName(serviceName, method))
                        .setRequestMarshaller(BYTES).setResponseMarshaller(BYTES).build(), ServerCalls.asyncUnaryCall(handler))
                .build();
    }

    /** ForwarderMessageRequest: 3 = payloads (1 = data, 2 = ack_id), 4 = sender_id. Answers ack_ids (field 1). */
    private void forwardMessages(byte[] request, io.grpc.stub.StreamObserver<byte[]> response) {
        try {
            final UnknownFieldSet fields = UnknownFieldSet.parseFrom(request);
            final UnknownFieldSet.Field.Builder ackIds = UnknownFieldSet.Field.newBuilder();
            for (ByteString payloadBytes : fields.getField(3).getLengthDelimitedList()) {
                final UnknownFieldSet payload = UnknownFieldSet.parseFrom(payloadBytes);
                final String data = first(payload.getField(1)).toStringUtf8();
                final ByteString ackId = first(payload.getField(2));
                messages.add(data);
                ackIds.addLengthDelimited(ackId);
                System.out.println("upstream: message " + (ackId.size() == 8 ? Longs.fromByteArray(ackId.toByteArray()) : "?")
                        + " from " + first(fields.getField(4)).toStringUtf8() + ": " + data);
            }
            response.onNext(UnknownFieldSet.newBuilder().addField(1, ackIds.build()).build().toByteArray());
            response.onCompleted();
        } catch (IOException e) {
            response.onError(Status.INVALID_ARGUMENT.withCause(e).asRuntimeException());
        }
    }

    /** StateReportRequest: 1 = sender_id, 2 = input_state_reports, 3 = metrics. Answers an empty StateReportResponse. */
    private void reportState(byte[] request, io.grpc.stub.StreamObserver<byte[]> response) {
        try {
            stateReports.add(request);
            System.out.println("upstream: state report " + TextFormat.printer().shortDebugString(UnknownFieldSet.parseFrom(request)));
            response.onNext(new byte[0]);
            response.onCompleted();
        } catch (IOException e) {
            response.onError(Status.INVALID_ARGUMENT.withCause(e).asRuntimeException());
        }
    }

    private static ByteString first(UnknownFieldSet.Field field) {
        return field.getLengthDelimitedList().isEmpty() ? ByteString.EMPTY : field.getLengthDelimitedList().get(0);
    }
}
