package fr.bridavo.utils.struts;

import fr.bridavo.utils.MISCheckUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class with utils to handle the struts actions
 * 
 *
 */
public final class ActionUtils {
	
	/** Encoding used for URLs */
	private static final String URL_ENCODING = "UTF-8";
	
	/**
	 * Add the given parameter to a path (as a GET parameter)
	 * @param path Path
	 * @param paramName Name of the added parameter
	 * @param paramValue Value of the added parameter
	 * @return Path as String with the added parameter
	 */
	public static final String addParamToPath(String path, String paramName, String paramValue) {
		// Only path and paramName are checked here; paramValue goes straight to URLEncoder.
		MISCheckUtils.assertStringParam(path, "path");
		MISCheckUtils.assertStringParam(paramName, "paramName");
		
		try {
			// Both parts are encoded so reserved characters cannot split the query. For example, a
			// value of "a b&c" is written as "a+b%26c".
			paramName = URLEncoder.encode(paramName, URL_ENCODING);
			paramValue = URLEncoder.encode(paramValue, URL_ENCODING);
		}
		catch (UnsupportedEncodingException ex) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException("URL encoder not configured correctly: " + ex.getMessage(), ex);
		}
		
		// Trim first, so trailing whitespace cannot hide a trailing '?' or '&' from the checks
		// below.
		path = path.trim();
		
		// Add '?' first, then add '&' only when the path does not already end in a separator.
		// Examples: "/a.do" gives "/a.do?x=1", "/a.do?" gives "/a.do?x=1", and "/a.do?y=2" gives
		// "/a.do?y=2&x=1".
		if (!path.contains("?")) {
			path += "?";
		}
		
		if (!path.endsWith("?") && !path.endsWith("&")) {
			path += "&";
		}
			
		return path + paramName + "=" + paramValue;
	}
	
	/**
	 * Add the given parameters to a path (as a GET parameter)
	 * @param path Path
	 * @param paramNames Names of the added parameters
	 * @param paramValues Values of the added parameters
	 * @return Path as String with the added parameters
	 */
	public static final String addParamsToPath(String path, String[] paramNames, String[] paramValues) {
		// paramValues is checked against paramNames.length so that index i always pairs a name
		// with its value. The path itself is checked by each addParamToPath call.
		MISCheckUtils.assertArrayParam(paramNames, "paramNames");
		MISCheckUtils.assertArrayParam(paramValues, paramNames.length, "paramValues");
		
		for (int i = 0 ; i < paramNames.length ; i++) {
			// Pairs are appended in array order, and only the new pair is encoded on each pass.
			path = addParamToPath(path, paramNames[i], paramValues[i]);
		}
			
		return path;
	}

	/**
	 * Add a parameter to a forward
	 * @param forward Forward to which the parameter will be added
	 * @param paramName Name of the parameter
	 * @param paramValue Value of the parameter
	 * @return Forward with the added parameter
	 */
	public static final ActionForward addParamToForward(ActionForward forward, String paramName, String paramValue) {
		// The given forward is changed in place and returned. The find methods below pass a copy,
		// so the configured forward stays as it is.
		MISCheckUtils.assertParam(forward, "forward");
		
		// Set the new path
		forward.setPath(addParamToPath(forward.getPath(), paramName, paramValue));
		
		return forward;
	}

	/**
	 * Add multiple parameters to a forward
	 * @param forward Forward to which the parameters will be added
	 * @param paramNames Names of the parameters
	 * @param paramValues Values of the parameters
	 * @return Forward with the parameters added
	 */
	public static final ActionForward addParamsToForward(ActionForward forward, String[] paramNames, String[] paramValues) {
		MISCheckUtils.assertParam(forward, "forward");

		// Set the new path
		forward.setPath(addParamsToPath(forward.getPath(), paramNames, paramValues));

		return forward;
	}

	/**
	 * Add a parameter to a copy of the named forward and return it
	 * @param mapping Instance of the ActionMapping class
	 * @param name Name of the forward
	 * @param paramName Name of the parameter
	 * @param paramValue Value of the parameter
	 * @return New forward
	 */
	public static final ActionForward findForwardWithParam(ActionMapping mapping, String name, String paramName, String paramValue) {
		MISCheckUtils.assertParam(mapping, "mapping");
		MISCheckUtils.assertStringParam(name, "name");
		
		ActionForward forward = mapping.findForward(name);
		// findForward gives null for an unknown name, so this is checked before copying.
		MISCheckUtils.assertParam(forward, "forward");
		
		// Work on a copy, so the mapping's forward is not modified and repeated calls do not pile
		// up parameters.
		return addParamToForward(new ActionForward(forward), paramName, paramValue);
	}

	/**
	 * Return a forward with given parameters added
	 * @param mapping Instance of the ActionMapping class
	 * @param name Name of the forward
	 * @param paramNames Names of the parameters
	 * @param paramValues Values of the parameters
	 * @return New forward
	 */
	public static final ActionForward findForwardWithParams(ActionMapping mapping, String name, String[] paramNames, String[] paramValues) {
		MISCheckUtils.assertParam(mapping, "mapping");
		MISCheckUtils.assertStringParam(name, "name");
		
		ActionForward forward = mapping.findForward(name);
		MISCheckUtils.assertParam(forward, "forward");
		
		return addParamsToForward(new ActionForward(forward), paramNames, paramValues);
	}

	/**
	 * Add a parameter to a given path and return it as a forward
	 * @param path Path
	 * @param paramName Name of the parameter
	 * @param paramValue Value of the parameter
	 * @param redirect Redirect forward?
	 * @return Newly create ActionForward
	 */
	public static final ActionForward createForwardWithParam(String path, String paramName, String paramValue, boolean redirect) {
		MISCheckUtils.assertStringParam(path, "path");
		
		path = addParamToPath(path, paramName, paramValue);
		
		// The redirect flag is passed through unchanged; the path already holds the encoded
		// parameter.
		return new ActionForward(path, redirect);
	}

	
	/**
	 * Create a forward with multiple parameters
	 * @param path Path
	 * @param paramNames Names of the parameters
	 * @param paramValues Values of the parameters
	 * @param redirect Redirect forward?
	 * @return Newly create ActionForward
	 */
	public static final ActionForward createForwardWithParams(String path, String[] paramNames, String[] paramValues, boolean redirect) {
		MISCheckUtils.assertStringParam(path, "path");
		
		path = addParamsToPath(path, paramNames, paramValues);
		
		return new ActionForward(path, redirect);
	}
}
