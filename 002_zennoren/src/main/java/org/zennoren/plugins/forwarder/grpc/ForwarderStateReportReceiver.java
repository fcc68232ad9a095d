/*
 * Answers a forwarder's gRPC state report in a fixed order. It resolves the forwarder from the
 * sender id, because that forwarder's id keys every stored input state. It then converts each
 * input report and its metrics into records, swaps them in for the forwarder's stored states, and
 * saves the forwarder with fresh status and metrics. The per-input metric lists and the
 * request-level metric list both go through the same conversion helper. A failed lookup ends the
 * call before anything is written.
 */
package org.zennoren.plugins.forwarder.grpc;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import org.graylog2.plugin.IOState;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.zennoren.forwarder.ControlServiceGrpc;
import org.zennoren.forwarder.Metric;
import org.zennoren.forwarder.StateReportRequest;
import org.zennoren.forwarder.StateReportResponse;
import org.zennoren.plugins.forwarder.db.model.ForwarderDto;
import org.zennoren.plugins.forwarder.db.model.ForwarderInputStateDto;
import org.zennoren.plugins.forwarder.db.model.metrics.MetricDto;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputStatesService;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderServiceImpl;

/**
 * Receives the forwarders' state reports: the reported input states replace the forwarder's earlier ones, and the
 * forwarder registered with the sender's node id is marked CONNECTED, seen now, with the reported metrics. A report
 * from a node id no forwarder is registered with is refused with NOT_FOUND.
 */
public class ForwarderStateReportReceiver extends ControlServiceGrpc.ControlServiceImplBase {
    private final ForwarderServiceImpl forwarderService;
    private final ForwarderInputStatesService inputStatesService;

    @Inject
    public ForwarderStateReportReceiver(ForwarderServiceImpl forwarderService, ForwarderInputStatesService inputStatesService) {
        this.forwarderService = forwarderService;
        this.inputStatesService = inputStatesService;
    }

    @Override
    public void reportState(StateReportRequest request, StreamObserver<StateReportResponse> responseObserver) {
        final ForwarderDto forwarder;
        try {
            // Only NotFoundException is translated into a gRPC status here; any other exception
            // from the lookup leaves the handler unhandled.
            forwarder = forwarderService.getByNodeId(request.getSenderId()).forwarder();
        } catch (NotFoundException e) {
            responseObserver.onError(Status.NOT_FOUND.withDescription(e.getMessage()).asRuntimeException());
            return;
        }
        // Each protocol state is mapped into IOState.Type by constant name. If a name has no
        // IOState.Type counterpart, valueOf throws IllegalArgumentException and the call aborts
        // before any state is replaced.
        final List<ForwarderInputStateDto> states = request.getInputStateReportsList().stream()
                .map(report -> ForwarderInputStateDto.builder()
                        .forwarderId(forwarder.id())
                        .inputId(report.getInputId())
                        .state(IOState.Type.valueOf(report.getState().name()))
                        .metrics(metrics(report.getMetricsList()))
                        .build())
                .toList();
        // States are replaced before the forwarder is saved, so a failing save still leaves the
        // new states stored. An empty report list only removes the old ones.
        inputStatesService.replaceStates(forwarder.id(), states);
        // toBuilder keeps every other stored field of the forwarder; only state, lastSeenAt (taken
        // in UTC) and metrics are overwritten.
        forwarderService.save(forwarder.toBuilder()
                .state(ForwarderDto.State.CONNECTED)
                .lastSeenAt(DateTime.now(DateTimeZone.UTC))
                .metrics(metrics(request.getMetricsList()))
                .build());
        // The reply carries no data; the empty default instance only acknowledges the report.
        responseObserver.onNext(StateReportResponse.getDefaultInstance());
        responseObserver.onCompleted();
    }

    /**
     * Each metric becomes a MetricDto of its name, its type's constant name and a three-entry map
     * of its one, five and fifteen minute rates. Collecting into a Set merges metrics that are
     * equal as MetricDto values.
     */
    private static Set<MetricDto> metrics(List<Metric> metrics) {
        return metrics.stream().map(metric -> new MetricDto(metric.getName(), metric.getType().name(), Map.of(
                        "one_minute", metric.getRate().getOneMinute(),
                        "five_minute", metric.getRate().getFiveMinute(),
                        "fifteen_minute", metric.getRate().getFifteenMinute())))
                .collect(Collectors.toSet());
    }
}
