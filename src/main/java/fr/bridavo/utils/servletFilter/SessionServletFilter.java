/*
 * Runs a configured request handler before each request continues down the chain. There is one
 * handler instance per HTTP session or, when applicationScope is set, one for the whole
 * application. init loads the class named by beanClass. doFilter looks the instance up under
 * beanName, creates it on first use, calls handleRequest with the servlet context, and continues
 * the chain only if the handler left the response uncommitted.
 */
package fr.bridavo.utils.servletFilter;

import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SessionServletFilter implements Filter {

    private static final Logger LOG = Logger.getLogger(SessionServletFilter.class);

    /**
     * The attribute name under which the handler is stored in the session or in the servlet
     * context.
     */
    private String beanName = null;
    private String beanClass = null;
    /**
     * Makes getHandler and setHandler use servlet-context storage instead of session storage.
     */
    private boolean appScope = false;
    /**
     * Loaded once in init so that doFilter only has to instantiate it.
     */
    private Class clazz = null;
    private ServletContext context = null;


    @Override
    public void init(FilterConfig config) throws ServletException {
        context = config.getServletContext();
        beanName = config.getInitParameter("beanName");
        beanClass = config.getInitParameter("beanClass");
        appScope = MISStringUtils.toBoolean(config.getInitParameter("applicationScope"));

        MISCheckUtils.assertParam(beanName, "beanName");
        MISCheckUtils.assertParam(beanClass, "beanClass");

        if (beanName == null || beanClass == null) {
            LOG.error("init: missing configuration for session servlet filter with" +
                    " beanName=" + beanName +
                    ", beanClass=" + beanClass);
            throw new ServletException("Missing configuration for session servlet filter");
        }
        try {
            // Loading the class here makes a wrong class name fail at filter startup rather than
            // on the first request.
            clazz = Class.forName(beanClass);
        } catch (ClassNotFoundException e) {
            LOG.error("init: could not load bean class=" + beanClass, e);
            throw new ServletException("Could not load bean class " + beanClass);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("init: initialized session servlet filter with beanName=" + beanName +
                    ", beanClass=" + beanClass +
                    ", applicationScope=" + appScope);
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
        ServletFilterRequestHandler handler = getHandler(hreq);
        if (handler == null) {
            // Requests that find no handler create it one at a time, so only one is stored.
            synchronized (this) {
                // Checked again inside the lock because another request may have stored a handler
                // while this one waited; the lock is the filter instance, so handler creation is
                // serialised across all sessions.
                handler = getHandler(hreq);
                if (handler == null) {
                    try {
                        // The class needs a public no-argument constructor and must implement
                        // ServletFilterRequestHandler; a failed construction or cast surfaces as a
                        // ServletException.
                        handler = (ServletFilterRequestHandler) clazz.newInstance();
                    } catch (Exception e) {
                        LOG.error("doFilter: could not instantiate bean" +
                                " with beanName=" + beanName + ", beanClass=" + beanClass, e);
                        throw new ServletException("Could not instantiate bean " + beanClass);
                    }
                    setHandler(hreq, handler);
                    LOG.debug("doFilter: set new instance in session with" +
                            " beanName=" + beanName + ", beanClass=" + beanClass);
                }
            }
        }

        handler.handleRequest(hreq, hres, context);

        if (LOG.isDebugEnabled()) {
            StringBuffer tmpURL = hreq.getRequestURL();
            if (hreq.getQueryString() != null) {
                tmpURL.append("?");
                tmpURL.append(hreq.getQueryString());
            }
            String url = tmpURL.toString();
            LOG.debug("doFilter: filtering" +
                    " path=" + url +
                    " with beanName=" + beanName +
                    ", beanClass=" + beanClass);
        }

        // The request handler may already have committed the response
        // (e.g. by forwarding to a page); the chain is not continued then.
        if (response.isCommitted()) {
            return;
        }

        chain.doFilter(request, response);
    }

    /**
     * In session scope, getSession creates a session if the request has none, so each request
     * passing through here ends up with a session.
     */
    private ServletFilterRequestHandler getHandler(HttpServletRequest hreq) {
        if (appScope) {
            return (ServletFilterRequestHandler) context.getAttribute(beanName);
        } else {
            return (ServletFilterRequestHandler) hreq.getSession().getAttribute(beanName);
        }
    }

    private void setHandler(HttpServletRequest hreq,
                            ServletFilterRequestHandler handler) {
        if (appScope) {
            context.setAttribute(beanName, handler);
        } else {
            hreq.getSession().setAttribute(beanName, handler);
        }
    }

}
