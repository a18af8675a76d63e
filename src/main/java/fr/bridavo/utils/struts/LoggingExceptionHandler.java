package fr.bridavo.utils.struts;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;

/**
 * Custom exception handler that logs exceptions and put them in the
 * request using attribute "javax.servlet.error.exception"
 * 
 */
public class LoggingExceptionHandler extends ExceptionHandler {
	
	/** Log4J logger */
	private static final Logger LOG = Logger.getLogger(LoggingExceptionHandler.class);

	/**
	 * Struts builds this handler from the exception configuration. Each handled exception is
	 * logged at error level and stored under "javax.servlet.error.exception" for error pages. The
	 * default forward is then returned.
	 */
	public LoggingExceptionHandler() {}
	
	
	/**
	 * Handle/catch exceptions
	 */
	@Override
	public ActionForward execute(Exception e, ExceptionConfig conf, ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws ServletException {
		// Log the exception
		LOG.error("execute: exception handler caught the following exception from an action", e);
		
		// Put it in the request
		req.setAttribute("javax.servlet.error.exception", e);
		
		// Default behavior
		return super.execute(e, conf, mapping, form, req, resp);
	}

}
