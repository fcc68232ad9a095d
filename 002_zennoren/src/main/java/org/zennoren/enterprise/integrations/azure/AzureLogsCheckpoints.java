/*
 * Input state record that stores one checkpoint time for the Azure input, registered under the
 * JSON type name "azure_log_checkpoint". builder() and the Jackson factory both preset the type to
 * NAME, so instances built through them carry that type. The time maps to "azure_checkpoint" and
 * may be null.
 */
package org.zennoren.enterprise.integrations.azure;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

import org.graylog2.inputs.persistence.InputStateData;
import org.joda.time.DateTime;

@Deprecated
@JsonAutoDetect
@JsonTypeName(AzureLogsCheckpoints.NAME)
@JsonDeserialize(builder = AzureLogsCheckpoints.Builder.class)
public abstract class AzureLogsCheckpoints implements InputStateData {
    public static final String NAME = "azure_log_checkpoint";
    private static final String FIELD_AZURE_CHECKPOINT_TIME = "azure_checkpoint";

    /**
     * The getter and the builder setter both use this key, so a saved time is read back into the
     * same property.
     */
    @JsonProperty(FIELD_AZURE_CHECKPOINT_TIME)
    @Nullable
    public abstract DateTime azureTime();

    public static AzureLogsCheckpoints.Builder builder() {
        // The type setter comes from InputStateData.Builder. Presetting it here means callers only
        // supply the time, and build() cannot fail for a missing type.
        return new AutoValue_AzureLogsCheckpoints.Builder().type(NAME);
    }

    public abstract static class Builder implements InputStateData.Builder<AzureLogsCheckpoints.Builder> {
        @JsonCreator
        public static AzureLogsCheckpoints.Builder create() {
            return AzureLogsCheckpoints.builder();
        }

        @JsonProperty(FIELD_AZURE_CHECKPOINT_TIME)
        public abstract AzureLogsCheckpoints.Builder azureTime(@Nullable DateTime azureCheckpointTime);

        public abstract AzureLogsCheckpoints build();
    }
}
