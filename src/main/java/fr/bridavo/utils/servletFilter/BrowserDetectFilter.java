/*
 * Detects the client browser from the User-Agent header once per HTTP session and stores the
 * result as session attributes for later requests and pages to read. doFilter first checks for an
 * existing browser attribute. When there is none, it tries a fixed sequence of regular
 * expressions, takes the first match, and derives the full and major version through getVersion
 * and getMajorVersion. It then writes one Boolean flag per browser plus the name and version
 * strings, logs the request headers, and passes the request down the chain.
 */
package fr.bridavo.utils.servletFilter;

import fr.bridavo.utils.MISStringUtils;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class BrowserDetectFilter implements Filter {

    private static final Logger LOG = Logger.getLogger(BrowserDetectFilter.class);

    private FilterConfig filterConfig = null;


    /**
     * Session attribute keys for the detected name, full version and major version; the
     * per-browser Boolean flags use the enum constant names instead.
     */
    public static String BROWSER = "browser";
    public static String BROWSER_VERSION = "browser-version";
    public static String BROWSER_MAJOR_VERSION = "browser-major-version";

    public static String USER_AGENT = "user-agent";

    /**
     * Constant names serve both as the tokens searched for in the User-Agent and as the value
     * stored under BROWSER.
     */
    public enum browsers {Firefox, MSIE, Opera, Safari, Chrome}

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    /**
     * Destroy method for this filter
     */
    public void destroy() {
        filterConfig = null;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = null;
        try {
            httpRequest = (HttpServletRequest) request;
            // Any non-null value, including "?" left by an earlier failed detection, means this
            // session was already handled, so detection and header logging are skipped.
            String detectedBrowser = (String) httpRequest.getSession().getAttribute(BrowserDetectFilter.BROWSER);
            if (detectedBrowser == null) {
                // per-request flags, the filter instance is shared between all requests
                boolean Firefox = false;
                boolean MSIE = false;
                boolean Opera = false;
                boolean Safari = false;
                boolean Chrome = false;

                final Principal userPrincipal = httpRequest.getUserPrincipal();
                if (userPrincipal != null && !MISStringUtils.isEmpty(userPrincipal.getName()))
                    LOG.info("Browser Detection for user pk : " + userPrincipal.getName());

                final String userAgent = httpRequest.getHeader(BrowserDetectFilter.USER_AGENT);
                // "?" remains in any field no pattern fills, for example when the User-Agent
                // matches none of the five browsers.
                String browser = "?";
                String browserVersion = "?";
                String browserMajorVersion = "?";


                // Patterns are tried in this order and the first match wins, so a User-Agent
                // carrying several tokens is reported under the earliest one. Example:
                // "Opera/9.80" is matched here, giving version "9.80" and major "9". A null header
                // makes matcher throw, which lands in the catch block below.
                Pattern p1 = Pattern.compile(browsers.Opera + "[\\/\\s](\\d+\\.\\d+)");
                Matcher browserMatcher = p1.matcher(userAgent);
                if (browserMatcher.find()) {
                    Opera = true;
                    browser = browsers.Opera.toString();
                    final String browserAndVersion = browserMatcher.group();
                    browserVersion = getVersion(browserAndVersion);
                    browserMajorVersion = getMajorVersion(browserVersion);
                } else {
                    // The trailing semicolon is part of the required match, so "MSIE 8.0;" matches
                    // while "MSIE 8.0" alone does not; getVersion then extracts "8.0" from the
                    // matched text.
                    p1 = Pattern.compile(browsers.MSIE + "\\s(\\d+\\.\\d+(\\.\\d+)?;)");
                    browserMatcher = p1.matcher(userAgent);
                    if (browserMatcher.find()) {
                        MSIE = true;
                        browser = browsers.MSIE.toString();
                        final String browserAndVersion = browserMatcher.group();
                        browserVersion = getVersion(browserAndVersion);
                        browserMajorVersion = getMajorVersion(browserVersion);
                    } else {
                        p1 = Pattern.compile(browsers.Firefox + "[/\\s](\\d+\\.\\d+(\\.\\d+)?)");
                        browserMatcher = p1.matcher(userAgent);
                        if (browserMatcher.find()) {
                            Firefox = true;
                            browser = browsers.Firefox.toString();
                            final String browserAndVersion = browserMatcher.group();
                            browserVersion = getVersion(browserAndVersion);
                            browserMajorVersion = getMajorVersion(browserVersion);
                        } else {
                            // Testing Chrome before Safari means a User-Agent such as
                            // "Chrome/91.0.4472.124 Safari/537.36" is reported as Chrome. The
                            // optional group takes only one more number, so the match is
                            // "Chrome/91.0.4472", with version "91.0.4472" and major "91".
                            p1 = Pattern.compile(browsers.Chrome + "[/\\s](\\d+\\.\\d+(\\.\\d+)?)");
                            browserMatcher = p1.matcher(userAgent);
                            if (browserMatcher.find()) {
                                Chrome = true;
                                browser = browsers.Chrome.toString();
                                final String browserAndVersion = browserMatcher.group();
                                browserVersion = getVersion(browserAndVersion);
                                browserMajorVersion = getMajorVersion(browserVersion);
                            } else {
                                // The Safari token only identifies the browser; the version comes
                                // from a separate "Version/x.y" token, and if that token is
                                // missing both version fields stay "?".
                                p1 = Pattern.compile(browsers.Safari.toString());
                                browserMatcher = p1.matcher(userAgent);
                                if (browserMatcher.find()) {
                                    Safari = true;
                                    browser = browsers.Safari.toString();
                                    p1 = Pattern.compile("Version[/\\s](\\d+\\.\\d+(\\.\\d+)?)");
                                    browserMatcher = p1.matcher(userAgent);
                                    if (browserMatcher.find()) {
                                        final String version = browserMatcher.group();
                                        browserVersion = getVersion(version);
                                        browserMajorVersion = getMajorVersion(browserVersion);
                                    }
                                }
                            }
                        }
                    }
                }

                // At most one flag is true, and none is true when no browser was recognised;
                // autoboxing stores them as Boolean objects.
                httpRequest.getSession().setAttribute("Opera", Opera);
                httpRequest.getSession().setAttribute("MSIE", MSIE);
                httpRequest.getSession().setAttribute("Firefox", Firefox);
                httpRequest.getSession().setAttribute("Chrome", Chrome);
                httpRequest.getSession().setAttribute("Safari", Safari);

                httpRequest.getSession().setAttribute(BROWSER, browser);
                httpRequest.getSession().setAttribute(BROWSER_VERSION, browserVersion);
                httpRequest.getSession().setAttribute(BROWSER_MAJOR_VERSION, browserMajorVersion);
                LOG.info("Detected browser : " + browser + " . Detected Version : " + browserVersion);

                LOG.info(".......Full HTTP Header..... ");
                for (Enumeration headerNames = httpRequest.getHeaderNames(); headerNames.hasMoreElements(); ) {
                    String headerName = (String) headerNames.nextElement();
                    String headerValue = httpRequest.getHeader(headerName);
                    // credentials and session cookies are not written to the log
                    if ("cookie".equalsIgnoreCase(headerName) || "authorization".equalsIgnoreCase(headerName)) {
                        headerValue = "***";
                    }
                    LOG.info(headerName + " : " + headerValue + " . ");
                }
            }
        } catch (Exception e) {
            // A failure such as a missing User-Agent records "?" as browser and version, so the
            // null check above skips detection on later requests in the same session.
            LOG.info(e);
            httpRequest.getSession().setAttribute(BROWSER, "?");
            httpRequest.getSession().setAttribute(BROWSER_VERSION, "?");
        }
        chain.doFilter(request, response);
    }

    /**
     * Returns the first "major.minor" or "major.minor.patch" number in the input, or "?" when
     * there is none; "MSIE 10.0;" gives "10.0".
     */
    private String getVersion(String input) {
        String result = "?";
        final Pattern p = Pattern.compile("\\d+\\.\\d+(\\.\\d+)?");
        final Matcher versionMatcher = p.matcher(input);
        if (versionMatcher.find()) {
            result = versionMatcher.group();
        }
        return result;
    }

    /**
     * Returns the first run of digits, so "9.80" gives "9" and "12.0.1" gives "12"; the "?"
     * placeholder gives "?".
     */
    private String getMajorVersion(String input) {
        String result = "?";
        final Pattern p = Pattern.compile("\\d+");
        final Matcher versionMatcher = p.matcher(input);
        if (versionMatcher.find()) {
            result = versionMatcher.group();
        }
        return result;
    }


}
