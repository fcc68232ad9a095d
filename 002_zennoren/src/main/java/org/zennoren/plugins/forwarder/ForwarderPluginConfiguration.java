package org.zennoren.plugins.forwarder;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.FileReadableValidator;
import com.github.joschi.jadconfig.validators.InetPortValidator;
import com.github.joschi.jadconfig.validators.StringNotBlankValidator;

import java.io.File;

import org.graylog2.plugin.PluginConfigBean;

/**
 * Server settings of the forwarder plug-in: the name of the forwarder system user (forwarder_user), and the ports of
 * the gRPC endpoints the forwarders call, under the names of the forwarder's settings. The endpoints use TLS when a
 * certificate and its private key are given, plaintext otherwise.
 */
public class ForwarderPluginConfiguration implements PluginConfigBean {
    @Parameter(value = "forwarder_user", validators = StringNotBlankValidator.class)
    private String forwarderUser = "forwarder";

    @Parameter(value = "forwarder_message_transmission_port", validators = InetPortValidator.class)
    private int messageTransmissionPort = 13301;

    @Parameter(value = "forwarder_configuration_port", validators = InetPortValidator.class)
    private int configurationPort = 13302;

    @Parameter(value = "forwarder_grpc_tls_cert_file", validators = FileReadableValidator.class)
    private File grpcTlsCertFile = null;

    @Parameter(value = "forwarder_grpc_tls_private_key_file", validators = FileReadableValidator.class)
    private File grpcTlsPrivateKeyFile = null;

    public String getForwarderUser() {
        return forwarderUser;
    }

    public int getMessageTransmissionPort() {
        return messageTransmissionPort;
    }

    public int getConfigurationPort() {
        return configurationPort;
    }

    public File getGrpcTlsCertFile() {
        return grpcTlsCertFile;
    }

    public File getGrpcTlsPrivateKeyFile() {
        return grpcTlsPrivateKeyFile;
    }
}
