// Stand-in for the host server's e-mail factory: commons-email messages set up from the SMTP settings.
package org.graylog2.shared.email;

import javax.inject.Inject;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;
import org.graylog2.configuration.EmailConfiguration;

public class EmailFactory {
    private final EmailConfiguration configuration;

    @Inject
    public EmailFactory(EmailConfiguration configuration) {
        this.configuration = configuration;
    }

    public boolean isEmailTransportEnabled() {
        return configuration.isEnabled();
    }

    public SimpleEmail simpleEmail() throws EmailException {
        return setup(new SimpleEmail());
    }

    public MultiPartEmail multiPartEmail() throws EmailException {
        return setup(new MultiPartEmail());
    }

    /**
     * Only host, port and sender are set here; the host server's factory also applies the
     * configured TLS, SSL and login settings.
     */
    private <T extends Email> T setup(T email) throws EmailException {
        email.setHostName(configuration.getHostname());
        email.setSmtpPort(configuration.getPort());
        email.setFrom(configuration.getFromEmail());
        return email;
    }
}
