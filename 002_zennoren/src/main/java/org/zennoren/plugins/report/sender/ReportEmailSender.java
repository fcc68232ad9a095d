/*
 * Both public sends first check that the mail transport is enabled and that there are receivers.
 * Each then builds a mail from the host's EmailFactory, adds every recipient as a To address and
 * sends once. An EmailException is rewrapped as SendFailedException, so callers deal with a single
 * exception type. The report mail attaches the PDF at the given path. The error notice is a
 * plain-text mail without attachment.
 */
package org.zennoren.plugins.report.sender;

import java.io.File;
import java.util.Set;

import javax.inject.Inject;
import javax.mail.SendFailedException;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;
import org.graylog2.shared.email.EmailFactory;
import org.zennoren.plugins.report.api.ReportConfiguration;

/**
 * Sends a report's PDF, or the notice that it could not be generated, to its receivers through
 * the host's SMTP settings.
 */
public class ReportEmailSender {
    private final EmailFactory emailFactory;

    @Inject
    public ReportEmailSender(EmailFactory emailFactory) {
        this.emailFactory = emailFactory;
    }

    /**
     * reportPath must name the readable PDF. report.delivery() is dereferenced directly, so it
     * must be non-null here.
     */
    public void sendReport(ReportConfiguration report, Set<String> recipients, String reportPath) throws SendFailedException {
        checkTransport(recipients);
        try {
            final MultiPartEmail email = emailFactory.multiPartEmail();
            // The subject and body fall back to defaults only when the delivery's values are null.
            // For example, a report titled Weekly gets the subject "Report: Weekly".
            email.setSubject(report.delivery().emailSubject() != null ? report.delivery().emailSubject() : "Report: " + report.title());
            email.setMsg(report.delivery().emailBody() != null ? report.delivery().emailBody() : "Please find the report \"" + report.title() + "\" attached.");
            final EmailAttachment attachment = new EmailAttachment();
            attachment.setPath(new File(reportPath).getAbsolutePath());
            // Each run of characters other than word characters, dots and hyphens becomes a single
            // underscore. For example, "Q1 / Sales" becomes "Q1_Sales.pdf".
            attachment.setName(report.title().replaceAll("[^\\w.-]+", "_") + ".pdf");
            attachment.setDisposition(EmailAttachment.ATTACHMENT);
            email.attach(attachment);
            send(email, recipients);
        } catch (EmailException e) {
            throw failed(e);
        }
    }

    public void sendErrorNotification(ReportConfiguration report, Set<String> recipients) throws SendFailedException {
        checkTransport(recipients);
        try {
            final SimpleEmail email = emailFactory.simpleEmail();
            email.setSubject("Report generation failed: " + report.title());
            email.setMsg("The report \"" + report.title() + "\" could not be generated. Please check the server logs.");
            send(email, recipients);
        } catch (EmailException e) {
            throw failed(e);
        }
    }

    /**
     * Runs before any mail object is built, so a disabled transport or an empty recipient set
     * fails early with its own message. recipients must be non-null.
     */
    private void checkTransport(Set<String> recipients) throws SendFailedException {
        if (!emailFactory.isEmailTransportEnabled()) {
            throw new SendFailedException("E-mail transport is not enabled (transport_email_enabled)");
        }
        if (recipients.isEmpty()) {
            throw new SendFailedException("The report has no receivers");
        }
    }

    /**
     * All recipients go as To addresses on one message, so every receiver sees the others and a
     * single send() call delivers to all of them.
     */
    private static void send(org.apache.commons.mail.Email email, Set<String> recipients) throws EmailException {
        for (String recipient : recipients) {
            email.addTo(recipient);
        }
        email.send();
    }

    /**
     * Keeps the EmailException as the cause, so the underlying SMTP error stays in the stack
     * trace.
     */
    private static SendFailedException failed(EmailException e) {
        return new SendFailedException(e.getMessage(), e);
    }
}
