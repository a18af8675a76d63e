/*
 * Checks that JBossEJBClientAuthenticator logs in through a JAAS configuration file and domain
 * name: the ClientLoginModule stores the user name and password in SecurityContextAssociation on
 * login and clears them on logout, while a domain missing from the file makes login throw
 * LoginException.
 */
package fr.bridavo.utils.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import javax.security.auth.login.LoginException;

import org.jboss.security.SecurityContextAssociation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JBossEJBClientAuthenticatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logsInAndOutThroughTheClientLoginModule() throws Exception {
        // The JAAS file is written to a temporary folder and holds the single domain "mis".
        File config = tmp.newFile("auth.conf");
        FileWriter writer = new FileWriter(config);
        // restore-login-identity makes the module clear the association on logout.
        writer.write("mis {\n  org.jboss.security.ClientLoginModule required restore-login-identity=true;\n};\n");
        writer.close();

        JBossEJBClientAuthenticator authenticator = new JBossEJBClientAuthenticator(config.getPath(), "mis");
        authenticator.login("ann", "secret");
        assertEquals("ann", SecurityContextAssociation.getPrincipal().getName());
        // The password is stored as a char array, hence the cast.
        assertEquals("secret", new String((char[]) SecurityContextAssociation.getCredential()));
        authenticator.logout();
        assertNull(SecurityContextAssociation.getPrincipal());

        try {
            new JBossEJBClientAuthenticator(config.getPath(), "unknown").login("ann", "secret");
            fail();
        } catch (LoginException e) {
            // expected: the configuration has no such domain
        }
    }
}
