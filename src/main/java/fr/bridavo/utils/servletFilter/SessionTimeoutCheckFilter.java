/*
 * Sends the user back to a start page when the session lacks a login flag attribute. init reads
 * the flag name and the start page URL, both required, plus an optional attribute name for a
 * timeout message. doFilter lets requests for the start page itself through and redirects any
 * other request whose session has no flag; all other requests continue down the chain.
 */
package fr.bridavo.utils.servletFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SessionTimeoutCheckFilter implements Filter {

    private static final Logger LOG = Logger.getLogger(SessionTimeoutCheckFilter.class);

    private String loginFlagName = null;
    private String startPageURL = null;
    /**
     * Optional; when it is null, no timeout message is stored.
     */
    private String startPageMsgAttr = null;


    @Override
    public void init(FilterConfig config) throws ServletException {
        loginFlagName = config.getInitParameter("loginFlag");
        startPageURL = config.getInitParameter("startPageURL");
        if (loginFlagName == null || startPageURL == null) {
            LOG.error("init: missing configuration for session timeout filter with" +
                    " loginFlag=" + loginFlagName +
                    ", startPageURL=" + startPageURL);
            throw new ServletException("Missing configuration for session timeout filter");
        }
        startPageMsgAttr = config.getInitParameter("startPageMsgAttr");
        if (LOG.isDebugEnabled()) {
            LOG.debug("init: initialized session timeout filter with" +
                    " startPageURL=" + startPageURL +
                    ", loginFlag=" + loginFlagName +
                    ", startPageMsgAttr=" + startPageMsgAttr);
        }
    }

    @Override
    public void destroy() {
        //nothing to do
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) request;
        HttpServletResponse hres = (HttpServletResponse) response;
        // getSession creates a session when none exists, so a first visit looks like an expired
        // session and is redirected unless it targets the start page.
        HttpSession session = hreq.getSession();
        StringBuffer tmpURL = hreq.getRequestURL();
        if (hreq.getQueryString() != null) {
            tmpURL.append("?");
            tmpURL.append(hreq.getQueryString());
        }
        String url = tmpURL.toString();
        // The compared path is the servlet path plus path info, without the context path or query
        // string, which matches the form isStartPage builds.
        String path = hreq.getServletPath() + (hreq.getPathInfo() != null ? hreq.getPathInfo() : "");
        boolean notLoginPage = !isStartPage(path);
        if (LOG.isDebugEnabled()) {
            LOG.debug("doFilter: filtering" +
                    " path=" + url +
                    " with startPageURL=" + startPageURL +
                    ", loginFlag=" + loginFlagName +
                    ", startPageMsgAttr=" + startPageMsgAttr +
                    ", notLoginPage=" + notLoginPage);
        }

        if (notLoginPage && (session.getAttribute(loginFlagName) == null)) {
            LOG.info("Session expired, redirecting to login page");
            if (startPageMsgAttr != null) {
                // The message is stored in the session rather than the request so that it survives
                // the redirect and the start page can display it.
                session.setAttribute(startPageMsgAttr, "Your session has timed out, please login again");
            }
            // The chain does not continue after the redirect. Example: context "/app" and
            // startPageURL "login.jsp" or "/login.jsp" give "/app/login.jsp".
            hres.sendRedirect(hreq.getContextPath() + (startPageURL.startsWith("/") ? "" : "/") + startPageURL);
        } else {
            chain.doFilter(request, response);
        }
    }

    /**
     * Normalises startPageURL by dropping any query and adding a leading slash, then compares
     * exactly. Example: "login.jsp?lang=fr" becomes "/login.jsp", which matches a request with
     * servlet path "/login.jsp" and no path info.
     */
    private boolean isStartPage(String path) {
        String startPath = startPageURL;
        int query = startPath.indexOf('?');
        if (query != -1) {
            startPath = startPath.substring(0, query);
        }
        if (!startPath.startsWith("/")) {
            startPath = "/" + startPath;
        }
        return path.equals(startPath);
    }

}
