package fr.bridavo.utils.servletFilter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An interface for request handler to be used in conjonction with SessionServletFilter servlet filter
 */
public interface ServletFilterRequestHandler {
    /**
     * Called by SessionServletFilter before the chain continues. Committing the response stops the
     * chain.
     */
    public abstract void handleRequest(HttpServletRequest req, HttpServletResponse res, ServletContext context) throws ServletException;
}
