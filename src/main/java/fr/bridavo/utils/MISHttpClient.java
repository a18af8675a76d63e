package fr.bridavo.utils;

import java.io.IOException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Http client supporting login
 */
public class MISHttpClient extends org.apache.commons.httpclient.HttpClient {

  private String server = null;
  private String securityCheckURL = null;
  private String login = null;
  private String password = null;

  /**
   * Constructor
   * @param login User name for the form login
   * @param password Password for the form login
   * @param host Server host, reached over HTTPS so that the login's credentials travel encrypted
   * @param port Server port of HTTPS
   * @param securityCheckURL Path of the login form target on the server
   */
  public MISHttpClient(String login, String password, String host, String port, String securityCheckURL) {
    super();
    this.login = login;
    this.password = password;
    this.server = "https://" + host + ":" + port;
    this.securityCheckURL = server + securityCheckURL;
  }

  public int executeMethod(HttpMethod method) throws HttpException, IOException {
    boolean found = false;
    // test if logged in
    Cookie[] cookies = this.getState().getCookies();
    for (int i = 0; i < cookies.length; i++) {
      if ("JSESSIONID".equals(cookies[i].getName())) {
        found = true;
      }
    }
    if (!found) {
      login(this.login, this.password, server + method.getPath(), this.securityCheckURL);
    }

    return super.executeMethod(method);
  }

  public HttpMethod executeMethodFollowsRedirect(HttpMethod method) throws HttpException, IOException {
      //execute the method
      int statusCode = executeMethod(method);

      //check for a forward
      if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY ||
              statusCode == HttpStatus.SC_SEE_OTHER) {
          // read the location header
          Header locationHeader = method.getResponseHeader("Location");
          String location = locationHeader.getValue();

          //release the connection and perform a get on the new URL
          method.releaseConnection();
          method = new GetMethod(location);
          statusCode = super.executeMethod(method);
      }
      return method;
  }

  private void login(String userName, String userPassword, String anyProtectedUrl, String securityCheckURL) throws HttpException, IOException {
    // Access a protected page first to get a session
    GetMethod method = new GetMethod(anyProtectedUrl);
    super.executeMethod(method);
    method.releaseConnection();
    // Perform the login
    PostMethod postMethod = new PostMethod(securityCheckURL);

    NameValuePair[] data = {new NameValuePair("j_username", userName), new NameValuePair("j_password", userPassword)};
    postMethod.setRequestBody(data);

    int statusCode = super.executeMethod(postMethod);
    Header locationHeader = postMethod.getResponseHeader("Location");
    postMethod.releaseConnection();
    // The login is answered by a redirect to the page saved by the first request: following it
    // here lets the caller's own request reach its page as given.
    if ((statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_SEE_OTHER) && locationHeader != null) {
      method = new GetMethod(locationHeader.getValue());
      super.executeMethod(method);
      method.releaseConnection();
    }

  }
}
