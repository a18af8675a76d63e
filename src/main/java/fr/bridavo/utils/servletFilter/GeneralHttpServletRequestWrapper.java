package fr.bridavo.utils.servletFilter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A wrapper class for the HTTP request object
 * which allow to change the value of a parameter got from the submission
 */
public class GeneralHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private HashMap newParams = null;

    public GeneralHttpServletRequestWrapper(HttpServletRequest req) {
        super(req);
        // Copies the submitted parameters so that setParameter never writes to the original
        // request map. Submitted values start out as String[].
        newParams = new HashMap(super.getParameterMap());
    }

    public String getParameter(String paramName) {
        Object value = newParams.get(paramName);
        // parameters are stored as String[], as the servlet API gives them
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            // An empty array yields null, the same as an absent parameter.
            return values.length > 0 ? values[0] : null;
        }
        return (String) value;
    }

    /**
     * This is the live map that setParameter writes to; its values are String[].
     */
    @Override
    public Map getParameterMap(){
        return newParams;
    }

    public Enumeration getParameterNames(){
        return Collections.enumeration(newParams.keySet());
    }

    public String[] getParameterValues(String paramName){
        Object value = newParams.get(paramName);
        if (value instanceof String) {
            return new String[] {(String) value};
        }
        // Returns null when the name is absent.
        return (String[]) value;
    }

    /**
     * Replaces any submitted values for this name with a single value.
     */
    public void setParameter(String paramName, String paramValue){
        newParams.put(paramName, new String[] {paramValue});
    }

}
