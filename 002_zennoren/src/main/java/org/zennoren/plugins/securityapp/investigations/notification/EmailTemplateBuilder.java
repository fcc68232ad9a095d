/*
 * Turns an investigation into the plain-text body of an assignment email by filling a fixed
 * template. buildEmail gathers one display string per placeholder and hands the template and map
 * to TextTemplateMerger.substitute. The assignee is resolved through the user service and then the
 * teams service, and the priority number through the priority service. The link is built from a
 * fixed local address or the configured external URI. A missing assignee, priority or status all
 * show the same placeholder text.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.zennoren.plugins.security.teams.TeamDTO;
import org.zennoren.plugins.security.teams.TeamsService;
import org.zennoren.plugins.securityapp.common.model.Priority;
import org.zennoren.plugins.securityapp.investigations.model.DBPriorityService;
import org.zennoren.plugins.securityapp.investigations.model.Investigation;
import org.zennoren.plugins.securityapp.investigations.model.Note;
import org.graylog2.configuration.HttpConfiguration;
import org.graylog2.plugin.database.users.User;
import org.graylog2.shared.users.UserService;
import org.graylog2.shared.utilities.StringUtils;

public class EmailTemplateBuilder {
	
	private static final String NONE = "<none>";
	
	private final HttpConfiguration httpConfiguration;
	private final DBPriorityService dbPriorityService;
	private final UserService userService;
	private final TeamsService teamsService;
	private final Boolean isDevelopmentServer;

	@Inject
	public EmailTemplateBuilder(HttpConfiguration httpConfiguration, DBPriorityService dbPriorityService,
			UserService userService, TeamsService teamsService, @Named("isDevelopmentServer") Boolean isDevelopmentServer) {
		this.httpConfiguration = httpConfiguration;
		this.dbPriorityService = dbPriorityService;
		this.userService = userService;
		this.teamsService = teamsService;
		this.isDevelopmentServer = isDevelopmentServer;
	}
	
	public String buildEmail(Investigation investigation) {
		final String templateString = "The following investigation has been assigned to you in Graylog. \n" +
			"\n" +
			"Investigation Details\n" +
			"\n" +
			"Name: ${name}\n" + 
			"Assigned To: ${assignedTo}\n" + 
			"Priority: ${priority}\n" +
			"Status: ${status}\n" +
			"Created: ${created}\n" +
			"${notesSection}\n" +
			"\n" +
			"Click here to view the investigation:\n" +
			"${investigationLink}\n";
		
		// Stays empty when there are no notes, so the notes line of the email comes out blank
		// rather than labelled.
		String notesSection = "";
		final List<Note> notes  = investigation.notes();
		if (notes.size() > 0) {
			// The last element is treated as the latest, so with three notes the one at index 2 is
			// shown.
			final Note latestNote = notes.get(notes.size() - 1);
			notesSection = StringUtils.f("Latest note: %s", latestNote.content());
		}
		
		final Map<String, String> valuesMap = new HashMap<>();
		valuesMap.put("name", investigation.name());
		valuesMap.put("assignedTo", getAssignmentLabel(investigation));
		valuesMap.put("priority", getPriorityLabel(investigation));
		valuesMap.put("status", investigation.status() != null ? investigation.status() : NONE);
		valuesMap.put("created", investigation.createdAt().toString());
		valuesMap.put("notesSection", notesSection);
		valuesMap.put("investigationLink", buildInvestigationLink(investigation));

		// Each key's ${key} form is replaced wherever it appears in the template.
		return TextTemplateMerger.substitute(templateString, valuesMap);
	}
	
	protected String buildInvestigationLink(Investigation investigation) {
		// In development, links point at the local dev server instead of the external HTTP address.
		final URI baseUri = isDevelopmentServer ? URI.create("http://localhost:8080/") : httpConfiguration.getHttpExternalUri();
		return StringUtils.f("%ssecurity/investigations/%s", baseUri, investigation.id());
	}
	
	/**
	 * The id is tried as a user first and only then as a team, so a user match wins and gets '
	 * (user)' after the full name, while a team gets ' (team)' after its name.
	 */
	private String getAssignmentLabel(Investigation investigation) {
		final User user = userService.loadById(investigation.assignedTo());
		
		if (user != null) {
			return StringUtils.f("%s (user)", user.getFullName());
		}
		
		final Optional<TeamDTO> team = teamsService.get(investigation.assignedTo());
		
		if (team.isPresent()) {
			return StringUtils.f("%s (team)", team.get().name());
		}
		
		return NONE;
	}
	
	/**
	 * A null priority returns before any lookup; otherwise the number is matched by value against
	 * stored priorities, and the placeholder is used when none has that value.
	 */
	private String getPriorityLabel(Investigation investigation) {
		final Integer priority = investigation.priority();
		
		if (priority == null) {
			return NONE;
		}
		
		final Optional<Priority> optionalPriority = dbPriorityService.getByValue(priority);
		
		if (optionalPriority.isPresent()) {
			return optionalPriority.get().text();
		}
		
		return NONE;
	}

}
