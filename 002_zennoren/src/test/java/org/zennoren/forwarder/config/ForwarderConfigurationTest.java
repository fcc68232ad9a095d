/*
 * Checks that the forwarder configuration rejects a gRPC message batch size above the maximum
 * message size or above two megabytes, by running JadConfig validation on in-memory settings.
 */
package org.zennoren.forwarder.config;

import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.ValidationException;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ForwarderConfigurationTest {
    /**
     * Builds a JadConfig over a mutable copy of the settings; nothing is validated until the
     * caller invokes process().
     */
    private static JadConfig config(String batchSize, String maxMessageSize) {
        final Map<String, String> settings = new HashMap<>(Map.of("forwarder_grpc_api_token", "t", "forwarder_api_enabled", "false",
                "forwarder_api_socket_permissions", "rw-------", "forwarder_grpc_message_batch_size", batchSize));
        settings.put("forwarder_grpc_max_message_size", maxMessageSize);
        return new JadConfig(new InMemoryRepository(settings), new ForwarderConfiguration());
    }

    @Test
    void batchSizeMayExceedNeitherTheMaxMessageSizeNorTwoMegabytes() {
        assertDoesNotThrow(() -> config("1mb", "1mb").process());
        // A 2mb batch over a 1mb maximum fails. The 3mb case below fails although its maximum is
        // 4mb, so the two-megabyte bound applies on its own.
        assertThrows(ValidationException.class, () -> config("2mb", "1mb").process());
        assertThrows(ValidationException.class, () -> config("3mb", "4mb").process());
    }
}
