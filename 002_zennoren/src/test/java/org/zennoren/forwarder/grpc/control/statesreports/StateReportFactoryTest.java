/*
 * Builds a state report from an input registry where nothing was launched and an empty metric
 * registry, over an input service given one address. It expects the sender id taken from NodeId, a
 * first input reported as STOPPED without metrics, and no report-level metrics.
 */
package org.zennoren.forwarder.grpc.control.statesreports;

import com.codahale.metrics.MetricRegistry;

import org.graylog2.inputs.InputService;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.inputs.InputRegistry;
import org.junit.jupiter.api.Test;
import org.zennoren.forwarder.InputState;
import org.zennoren.forwarder.StateReportRequest;
import org.zennoren.forwarder.input.ForwarderInputService;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StateReportFactoryTest {
    @Test
    void inputThatWasNeverLaunchedIsReportedStoppedWithoutMetrics() {
        final StateReportRequest report = new StateReportFactory(new NodeId("node-1"), new MetricRegistry(), new InputRegistry(),
                new ForwarderInputService(new InputService("127.0.0.1:1"))).create();

        assertEquals("node-1", report.getSenderId());
        assertEquals(InputState.STOPPED, report.getInputStateReports(0).getState());
        assertEquals(0, report.getInputStateReports(0).getMetricsCount());
        assertEquals(0, report.getMetricsCount());
    }
}
