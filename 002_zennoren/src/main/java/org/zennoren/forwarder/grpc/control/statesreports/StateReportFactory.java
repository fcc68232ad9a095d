/*
 * Builds a snapshot request that reports each forwarder input's run state and meter rates, plus
 * forwarder-wide incoming message rates, tagged with this node's id. create() reads the metric
 * registry once, then for each input from ForwarderInputService looks up its IOState in
 * InputRegistry. Inputs with no registered state are reported as STOPPED with no metrics. Every
 * metric lookup goes through getMetered, which turns a Metered registry entry into a METER metric
 * carrying 1-, 5- and 15-minute rates and skips entries that are missing or are not meters.
 */
package org.zennoren.forwarder.grpc.control.statesreports;

import com.codahale.metrics.Metered;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.zennoren.forwarder.InputState;
import org.zennoren.forwarder.StateReportRequest;
import org.zennoren.forwarder.input.ForwarderInputService;
import org.zennoren.forwarder.input.JournalWritingInputBuffer;
import org.graylog2.plugin.IOState;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.inputs.InputRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateReportFactory {
    private static final Logger log = LoggerFactory.getLogger(StateReportFactory.class);

    private final String nodeId;
    private final MetricRegistry metricRegistry;
    private final InputRegistry inputRegistry;
    private final ForwarderInputService forwarderInputService;

    @Inject
    public StateReportFactory(NodeId nodeId,
                              MetricRegistry metricRegistry,
                              InputRegistry inputRegistry,
                              ForwarderInputService forwarderInputService) {
        // Converted to a string once and used as the sender id of every request this factory
        // builds.
        this.nodeId = nodeId.toString();
        this.metricRegistry = metricRegistry;
        this.inputRegistry = inputRegistry;
        this.forwarderInputService = forwarderInputService;
    }

    public StateReportRequest create() {
        // One registry snapshot is shared by the per-input and forwarder-wide lookups, so every
        // metric in a single report comes from the same map.
        final Map<String, Metric> allMetrics = metricRegistry.getMetrics();

        final StateReportRequest.Builder requestBuilder = StateReportRequest.newBuilder()
                .setSenderId(nodeId);

        forwarderInputService.allForwarderInputs().forEach(forwarderInput -> {
            final StateReportRequest.InputStateReport.Builder stateReportBuilder = StateReportRequest.InputStateReport.newBuilder()
                    .setInputId(forwarderInput.getId());
            //noinspection unchecked
            final IOState<MessageInput> ioState = inputRegistry.getInputState(forwarderInput.getId());
            if (ioState != null) {
                // Maps the state by enum constant name, so InputState needs a constant with the
                // same name as each IOState state; valueOf throws IllegalArgumentException
                // otherwise.
                stateReportBuilder.setState(InputState.valueOf(ioState.getState().name()));
                stateReportBuilder.addAllMetrics(getMetrics(ioState, allMetrics));
            } else {
                // An input that is known to the forwarder but has no registered state counts as
                // stopped, and its metrics are omitted.
                stateReportBuilder.setState(InputState.STOPPED);
            }
            requestBuilder.addInputStateReports(stateReportBuilder.build());
        });

        requestBuilder.addAllMetrics(getForwarderMetrics(allMetrics));

        return requestBuilder.build();
    }

    private Iterable<? extends org.zennoren.forwarder.Metric> getForwarderMetrics(Map<String, com.codahale.metrics.Metric> metrics) {
        final org.zennoren.forwarder.Metric incomingMessages = getMetered("incomingMessages",
                JournalWritingInputBuffer.INCOMING_MESSAGES_METRIC_NAME,
                metrics);
        // There is only one forwarder-wide metric, and the list is empty when that meter is absent
        // or is not a Metered.
        return incomingMessages != null ? Collections.singletonList(incomingMessages) : Collections.emptyList();
    }

    private List<org.zennoren.forwarder.Metric> getMetrics(IOState<MessageInput> state, Map<String, com.codahale.metrics.Metric> metrics) {
        // Each short name is resolved under the input's prefix and absent meters are dropped, so
        // the list holds zero, one or two entries; for a unique readable id "abc" it looks up
        // "abc.incomingMessages" and "abc.rawSize".
        return Stream.of("incomingMessages", "rawSize")
                .map(name -> getMetered(name, getFullMetricName(name, state), metrics))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns null when the full name is not in the map (logged at debug) or when the entry is not
     * a Metered (logged as a warning). The reported name is the short name, so per-input metrics
     * carry no input prefix; the input id in the surrounding report identifies them instead.
     */
    @Nullable
    private org.zennoren.forwarder.Metric getMetered(String shortName, String fullName, Map<String, com.codahale.metrics.Metric> metrics) {
        final com.codahale.metrics.Metric metric = metrics.get(fullName);
        if (metric == null) {
            log.debug("Could not find metric {} in metric registry.", fullName);
            return null;
        }
        if (!(metric instanceof Metered)) {
            log.warn("Metric {} is not of type meter. This is a bug.", metric);
            return null;
        }
        final Metered meter = (Metered) metric;

        final org.zennoren.forwarder.Metric.Rate rate = org.zennoren.forwarder.Metric.Rate.newBuilder()
                .setOneMinute(meter.getOneMinuteRate())
                .setFiveMinute(meter.getFiveMinuteRate())
                .setFifteenMinute(meter.getFifteenMinuteRate())
                .build();
        return org.zennoren.forwarder.Metric.newBuilder()
                .setName(shortName)
                .setType(org.zennoren.forwarder.Metric.Type.METER)
                .setRate(rate)
                .build();
    }

    private String getFullMetricName(String name, IOState<MessageInput> state) {
        // Joins the input's unique readable id and the short name with a dot, which must match how
        // the input registers its meters.
        return state.getStoppable().getUniqueReadableId() + "." + name;
    }
}
