// Stand-in for the host server's codec aggregator type (joins chunked payloads before decoding).
package org.graylog2.plugin.inputs.codecs;

public interface CodecAggregator {
}
