/*
 * Immutable value for one forwarded message: its text, source, timestamp, sequence number and
 * extra fields, each exposed to Jackson under a fixed JSON key. The nested Builder collects the
 * five values and rejects nulls in every reference setter. build() creates an instance only when
 * all five are present, and otherwise throws an error that names each missing property. Equality
 * and hashing cover all five fields and accept any ForwardedMessage, so the reference fields can
 * never be null here.
 */
package org.zennoren.forwarder.grpc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.joda.time.DateTime;

final class AutoValue_ForwardedMessage extends ForwardedMessage {

    private final String message;

    private final String source;

    private final DateTime timestamp;

    private final int sequenceNr;

    private final Map<String, Object> additionalFields;

    /**
     * Only Builder.build() calls this, and it checks first that no reference argument is null;
     * equals and hashCode dereference these fields without null checks.
     */
    private AutoValue_ForwardedMessage(
            String message,
            String source,
            DateTime timestamp,
            int sequenceNr,
            Map<String, Object> additionalFields) {
        this.message = message;
        this.source = source;
        this.timestamp = timestamp;
        this.sequenceNr = sequenceNr;
        this.additionalFields = additionalFields;
    }

    @JsonProperty(value = "message")
    @Override
    public String message() {
        return message;
    }

    @JsonProperty(value = "source")
    @Override
    public String source() {
        return source;
    }

    @JsonProperty(value = "timestamp")
    @Override
    public DateTime timestamp() {
        return timestamp;
    }

    /**
     * The JSON key is snake_case, while the accessor is camelCase.
     */
    @JsonProperty(value = "sequence_nr")
    @Override
    public int sequenceNr() {
        return sequenceNr;
    }

    @JsonProperty(value = "additional_fields")
    @Override
    public Map<String, Object> additionalFields() {
        return additionalFields;
    }

    @Override
    public String toString() {
        return "ForwardedMessage{"
                + "message=" + message + ", "
                + "source=" + source + ", "
                + "timestamp=" + timestamp + ", "
                + "sequenceNr=" + sequenceNr + ", "
                + "additionalFields=" + additionalFields
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The check is against the abstract type and reads the other side through its accessors,
        // so an instance can equal any ForwardedMessage implementation whose five values match.
        if (o instanceof ForwardedMessage) {
            ForwardedMessage that = (ForwardedMessage) o;
            return (this.message.equals(that.message()))
                    && (this.source.equals(that.source()))
                    && (this.timestamp.equals(that.timestamp()))
                    && (this.sequenceNr == that.sequenceNr())
                    && (this.additionalFields.equals(that.additionalFields()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in the next field's hash, so field order
        // matters; the int sequenceNr is XORed in directly, e.g. a value of 7 flips the three
        // lowest bits.
        int h = 1;
        h *= 1000003;
        h ^= this.message.hashCode();
        h *= 1000003;
        h ^= this.source.hashCode();
        h *= 1000003;
        h ^= this.timestamp.hashCode();
        h *= 1000003;
        h ^= this.sequenceNr;
        h *= 1000003;
        h ^= this.additionalFields.hashCode();
        return h;
    }

    static final class Builder extends ForwardedMessage.Builder {
        private String message;
        private String source;
        private DateTime timestamp;
        private int sequenceNr;
        private Map<String, Object> additionalFields;
        /**
         * Bit 0 records that sequenceNr was set, because a primitive int cannot be null and 0 is a
         * legal value.
         */
        private byte set$0;

        Builder() {
        }

        @Override
        public ForwardedMessage.Builder message(String message) {
            if (message == null) {
                throw new NullPointerException("Null message");
            }
            this.message = message;
            return this;
        }

        @Override
        public ForwardedMessage.Builder source(String source) {
            if (source == null) {
                throw new NullPointerException("Null source");
            }
            this.source = source;
            return this;
        }

        @Override
        public ForwardedMessage.Builder timestamp(DateTime timestamp) {
            if (timestamp == null) {
                throw new NullPointerException("Null timestamp");
            }
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public ForwardedMessage.Builder sequenceNr(int sequenceNr) {
            this.sequenceNr = sequenceNr;
            set$0 |= (byte) 1;
            return this;
        }

        @Override
        public ForwardedMessage.Builder additionalFields(Map<String, Object> additionalFields) {
            if (additionalFields == null) {
                throw new NullPointerException("Null additionalFields");
            }
            this.additionalFields = additionalFields;
            return this;
        }

        @Override
        public ForwardedMessage build() {
            // The exact comparison with 1 works because bit 0 is the only flag stored in set$0.
            if (set$0 == 1
                    && this.message != null
                    && this.source != null
                    && this.timestamp != null
                    && this.additionalFields != null) {
                return new AutoValue_ForwardedMessage(
                        this.message,
                        this.source,
                        this.timestamp,
                        this.sequenceNr,
                        this.additionalFields);
            }
            // Lists the missing names separated by spaces, e.g. a builder with only message and
            // sequenceNr set throws "Missing required properties: source timestamp
            // additionalFields".
            StringBuilder missing = new StringBuilder();
            if (this.message == null) {
                missing.append(" message");
            }
            if (this.source == null) {
                missing.append(" source");
            }
            if (this.timestamp == null) {
                missing.append(" timestamp");
            }
            if ((set$0 & 1) == 0) {
                missing.append(" sequenceNr");
            }
            if (this.additionalFields == null) {
                missing.append(" additionalFields");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }

}
