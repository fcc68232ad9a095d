// Stand-in for the page of the host's web interface that renders a report: the report's title and
// its widgets' names, then the "render-complete" marker; for a logged-in session (cookie "authentication").
package org.graylog2.web;

import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.SessionsSecurityManager;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.graylog2.database.MongoConnection;

public class ReportRenderPage extends HttpServlet {
    private static final Pattern PATH = Pattern.compile("/([0-9a-f]{24})/render");
    private final MongoDatabase database;

    public ReportRenderPage(MongoConnection mongoConnection) {
        this.database = mongoConnection.getMongoDatabase();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        final Matcher path = PATH.matcher(String.valueOf(request.getPathInfo()));
        if (!path.matches()) {
            response.sendError(404);
            return;
        }
        if (!loggedIn(request)) {
            response.sendError(401);
            return;
        }
        final Document report = database.getCollection("reports").find(Filters.eq("_id", new ObjectId(path.group(1)))).first();
        final Escaper html = HtmlEscapers.htmlEscaper();
        final StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body>");
        if (report == null) {
            page.append("<div id=\"render-error\">Report not found</div>");
        } else {
            // Each widget appears only as its title taken from the dashboard view, or as its id
            // when no title is found; unlike the host's page, no widget data or chart is rendered.
            page.append("<h1>").append(html.escape(report.getString("title"))).append("</h1><ul>");
            for (Document widget : report.getList("widgets", Document.class, List.of())) {
                page.append("<li>").append(html.escape(widgetTitle(widget.getString("dashboardId"), widget.getString("dashboardWidgetId")))).append("</li>");
            }
            page.append("</ul><div id=\"render-complete\"></div>");
        }
        response.setContentType("text/html;charset=utf-8");
        response.getWriter().write(page.append("</body></html>").toString());
    }

    private static boolean loggedIn(HttpServletRequest request) {
        final Optional<String> sessionId = Optional.ofNullable(request.getCookies()).stream().flatMap(java.util.Arrays::stream)
                .filter(c -> c.getName().equals("authentication")).map(Cookie::getValue).findFirst();
        try {
            final Session session = ((SessionsSecurityManager) SecurityUtils.getSecurityManager()).getSession(new DefaultSessionKey(sessionId.orElseThrow()));
            return Boolean.TRUE.equals(session.getAttribute(DefaultSubjectContext.AUTHENTICATED_SESSION_KEY));
        } catch (RuntimeException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private String widgetTitle(String dashboardId, String widgetId) {
        final Document view = ObjectId.isValid(dashboardId) ? database.getCollection("views").find(Filters.eq("_id", new ObjectId(dashboardId))).first() : null;
        if (view != null && view.get("state") instanceof Document state) {
            for (Object tab : state.values()) {
                final Object titles = ((Document) tab).get("titles");
                if (titles instanceof Document t && t.get("widget") instanceof Map<?, ?> widgets && widgets.get(widgetId) != null) {
                    return String.valueOf(widgets.get(widgetId));
                }
            }
        }
        return widgetId;
    }
}
