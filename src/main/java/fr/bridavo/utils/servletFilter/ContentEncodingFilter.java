/*
 * Makes every request be decoded with the charset named by the "charset" init parameter. init
 * checks the name against the charsets the JVM supports and fails filter startup if the name is
 * missing, illegal or unsupported. doFilter then sets the request character encoding and continues
 * the chain.
 */
package fr.bridavo.utils.servletFilter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ContentEncodingFilter implements Filter {

    private static final Logger LOG = Logger.getLogger(ContentEncodingFilter.class);

    /**
     * Holds the validated charset name; it is null only after init has failed.
     */
    private String charset = null;


    @Override
    public void init(FilterConfig config) throws ServletException {
        charset = config.getInitParameter("charset");
        if (charset == null) {
            LOG.error("init: missing configuration for content encoding filter with charset=" + charset);
            throw new ServletException("Missing configuration for content encoding filter");
        }
        // isSupported throws IllegalCharsetNameException for a syntactically invalid name instead
        // of returning false, which is why the separate catch branch is needed.
        try {
            if (!Charset.isSupported(charset)) {
                LOG.error("init: the configured charset=" + charset +
                        " is not supported; the following charsets are supported: " +
                        getSupportedCharsets());
                charset = null;
                throw new ServletException("Wrong configuration for content encoding filter: the charset is not supported");
            }
        } catch (IllegalCharsetNameException e) {
            LOG.error("init: the configured charset=" + charset +
                    " has an illegal name; the following charsets are supported: " +
                    getSupportedCharsets(), e);
            charset = null;
            throw new ServletException("Wrong configuration for content encoding filter: the charset name is incorrect");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("init: initialized content encoding filter with charset=" + charset);
        }
    }

    @Override
    public void destroy() {
        //nothing to do
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (charset != null) {
            // This must run before anything reads request parameters or the body, because the
            // container ignores a later setCharacterEncoding for data it has already parsed.
            request.setCharacterEncoding(charset);

            // The full URL with its query string is used only in the debug message below.
            StringBuffer tmpURL = ((HttpServletRequest) request).getRequestURL();
            if (((HttpServletRequest) request).getQueryString() != null) {
                tmpURL.append("?");
                tmpURL.append(((HttpServletRequest) request).getQueryString());
            }
            String url = tmpURL.toString();
            if (LOG.isDebugEnabled()) {
                LOG.debug("doFilter: set charset=" + charset + " for path=" + url +
                        " sent to server=" + request.getServerName() +
                        " from client=" + request.getRemoteAddr());
            }
        }
        chain.doFilter(request, response);
    }

    /**
     * Builds a bracketed, comma-separated list of available charset names in the sorted order of
     * Charset.availableCharsets, for example "[UTF-16,UTF-8]", for the error messages in init.
     */
    private static final String getSupportedCharsets() {
        StringBuffer s = new StringBuffer("[");
        Iterator it = Charset.availableCharsets().keySet().iterator();
        while (it.hasNext()) {
            s.append(it.next().toString());
            if (it.hasNext()) {
                s.append(",");
            }
        }
        s.append("]");
        return s.toString();
    }

}
