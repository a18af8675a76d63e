/*
 * Logs a client into a JAAS security domain with a username and password. login sets the JVM-wide
 * JAAS configuration property, then builds and keeps a LoginContext so that logout can end that
 * session. Calling logout before any login does nothing.
 */
package fr.bridavo.utils.jboss;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.jboss.security.auth.callback.UsernamePasswordHandler;

public class JBossEJBClientAuthenticator {

	private String authConfigURL;
	private String securityDomain;
	private LoginContext loginCtx;


	public JBossEJBClientAuthenticator(String authConfigURL, String securityDomain) {
		this.authConfigURL = authConfigURL;
		this.securityDomain = securityDomain;
	}

	public void login(String username, String password) throws LoginException {

		// On spécifie le chemin vers la configuration JAAS
		System.setProperty("java.security.auth.login.config", authConfigURL);

		UsernamePasswordHandler handler = null;
		handler = new UsernamePasswordHandler(username, password);
		// Each call replaces the stored context, so logout only ends the most recent login.
		loginCtx = new LoginContext(securityDomain, handler);	
		loginCtx.login();
	}
	
	public void logout() throws LoginException {
	    if (loginCtx != null)
	        loginCtx.logout();
	}
	
}
