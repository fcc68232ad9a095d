/*
 * Sends one assignment email for one investigation on the notification worker thread. run builds
 * the message from the email factory and EmailTemplateBuilder, resolves the recipients with
 * getEmailAddresses and then sends. Each failed step is logged, not thrown. Instances are made per
 * investigation through the assisted-inject Factory: the caller supplies the investigation and
 * Guice supplies the services.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import com.google.common.collect.Iterables;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.graylog2.plugin.database.users.User;
import org.graylog2.shared.email.EmailFactory;
import org.graylog2.shared.users.UserService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvestigationsEmailSenderTask implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(InvestigationsEmailSenderTask.class);
    
    /**
     * Added to each warning and error so that every failure logged in run ends with the same
     * sentence.
     */
    private static final String CANNOT_SEND_MESSAGE = "Cannot send investigation assignment notification.";
    
    private final EmailFactory emailFactory;
    private final Investigation investigation;
    private final UserService userService;
    private final TeamsService teamsService;
	private final EmailTemplateBuilder templateBuilder;

    public interface Factory {
        InvestigationsEmailSenderTask create(Investigation investigation);
    }

    @AssistedInject
    public InvestigationsEmailSenderTask(@Assisted Investigation investigation, EmailFactory emailFactory,
										 UserService userService, TeamsService teamsService, EmailTemplateBuilder templateBuilder) {
        this.emailFactory = emailFactory;
		this.investigation = investigation;
		this.userService = userService;
		this.teamsService = teamsService;
		this.templateBuilder = templateBuilder;
    }

    @Override
    public void run() {
        // Without configured transport no email object is built at all, and the task ends after a
        // warning.
        if (!emailFactory.isEmailTransportEnabled()) {
            LOG.warn("Email transport settings have not been configured. " + CANNOT_SEND_MESSAGE);
            return;
        }

        final SimpleEmail email;
        
        try {
            email = emailFactory.simpleEmail();
        } catch (EmailException e) {
            LOG.error("Email transport could not be initialized. " + CANNOT_SEND_MESSAGE, e);
            return;
        }
        
        try {
            email.setMsg(templateBuilder.buildEmail(investigation));
        } catch (EmailException e) {
            LOG.error("Email body could not be initialized. " + CANNOT_SEND_MESSAGE, e);
        }

        // Only the factory has set up the sender at this point, so a null from address means none
        // is configured and the send is dropped.
        if (email.getFromAddress() == null) {
            LOG.error("The email send from address cannot be blank. " + CANNOT_SEND_MESSAGE);
            return;
        }
        
        email.setSubject("Graylog investigation assigned: " + investigation.name());
        
        try {
        	final Set<String> emailAddresses = getEmailAddresses(investigation);
			// Turned into an array because addTo and addBcc take varargs.
			@Nullable final String[] emailArray = Iterables.toArray(emailAddresses, String.class);
			
			// the email must be sent to an address, so if there's just one
			// address, use that as the to: address, otherwise send it to bcc:
			if (emailAddresses.size() == 1) {
				email.addTo(emailArray);
			} else {
				// When three team members have addresses, all three go to Bcc, so no recipient
				// sees the others.
				email.addBcc(emailArray);
			}
		} catch (EmailException e) {
			LOG.error("Email to addresses could not be initialized. " + CANNOT_SEND_MESSAGE, e);
			return;
		}
        
        try {
            // A failed send is logged and the task ends; it is not retried.
            email.send();
        } catch (EmailException e) {
            LOG.error("Failed to send Investigation assignment email.", e);
        }
    }
    
    /**
     * An id that matches a user is never looked up as a team, so a user without an email address
     * yields an empty set. For a team, each member id is loaded, unknown users and empty addresses
     * are dropped, and the set removes duplicates. With members a, b and c, where c is unknown and
     * b has no email, only a's address is returned, and it then goes to To.
     */
    private Set<String> getEmailAddresses(Investigation investigation) {
    	if (StringUtils.isEmpty(investigation.assignedTo())) {
    		LOG.debug("The specified investigation is not assigned. Email will not be sent.");
    		return Collections.emptySet();
		}
    	
    	final User user = userService.loadById(investigation.assignedTo());
    	if (user != null) {
    		if (StringUtils.isNotEmpty(user.getEmail())) {
    			return Collections.singleton(user.getEmail());
			}
		} else {
    		final Optional<TeamDTO> team = teamsService.get(investigation.assignedTo());
    		
    		if (team.isPresent()) {
    			return team.get().users().stream()
							.map(userService::loadById)
							.filter(Objects::nonNull)
							.map(User::getEmail)
							.filter(StringUtils::isNotEmpty)
										.collect(Collectors.toSet());
			}
		}
    	
    	return Collections.emptySet();
	}
}
