/*
 * Declares the server, transport security and system user settings a directory source needs, and
 * opens a connection from them. Based on transportSecurity(), connect() chooses one of three
 * paths: TLS on the socket from the start, a plain socket upgraded by StartTLS, or a plain socket.
 * A failure at any step closes the socket before the error is passed on.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.security.GeneralSecurityException;

/**
 * Connection settings shared by the LDAP and Active Directory sources: server, TLS and the system
 * user the source binds as.
 */
public interface DirectoryConnectionConfig extends AssetSourceBackendConfig {
    String TRANSPORT_SECURITY_NONE = "none";
    String TRANSPORT_SECURITY_TLS = "tls";
    String TRANSPORT_SECURITY_START_TLS = "start_tls";

    String hostname();

    int port();

    String transportSecurity();

    boolean verifyCertificates();

    String systemUserDn();

    String systemUserPassword();

    /** Connects and binds as the system user; the caller closes the connection. */
    default LDAPConnection connect() throws LDAPException, GeneralSecurityException {
        // Built before the mode is checked, and used only on the tls and start_tls paths. With
        // verification off, a trust-all manager accepts any server certificate.
        final SSLUtil sslUtil = verifyCertificates() ? new SSLUtil() : new SSLUtil(new TrustAllTrustManager());
        final LDAPConnectionOptions options = new LDAPConnectionOptions();
        // Caps the connection attempt at 5000 ms, that is 5 seconds.
        options.setConnectTimeoutMillis(5000);
        // Only "tls" wraps the socket in TLS from the start. "start_tls", "none" and any other
        // value open a plain connection first.
        final LDAPConnection connection = TRANSPORT_SECURITY_TLS.equals(transportSecurity())
                ? new LDAPConnection(sslUtil.createSSLSocketFactory(), options, hostname(), port())
                : new LDAPConnection(options, hostname(), port());
        try {
            if (TRANSPORT_SECURITY_START_TLS.equals(transportSecurity())) {
                connection.processExtendedOperation(new com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest(sslUtil.createSSLContext()));
            }
            // With a null or blank DN no bind is done, and the connection stays anonymous.
            if (systemUserDn() != null && !systemUserDn().isBlank()) {
                connection.bind(systemUserDn(), systemUserPassword());
            }
            return connection;
        } catch (LDAPException | GeneralSecurityException | RuntimeException e) {
            connection.close();
            throw e;
        }
    }
}
