/*
 * Checks that a started RemoteStarter, given one trigger file and one shell command, deletes the
 * trigger file and runs the command, here a touch that creates the "done" file.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteStarterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void triggerFileIsDeletedAndItsCommandRun() throws Exception {
        File flag = tmp.newFile("flag");
        File done = new File(tmp.getRoot(), "done");
        RemoteStarter starter = new RemoteStarter(50, new String[] {flag.getPath()},
                new String[] {"touch " + done.getPath()});
        starter.start();
        try {
            // Waits at most 100 times 50 ms, five seconds, for the command to create the file.
            for (int i = 0; i < 100 && !done.exists(); i++) {
                Thread.sleep(50);
            }
            assertTrue(done.exists());
            assertFalse(flag.exists());
        } finally {
            // Interrupting in finally stops the thread even when an assertion fails.
            starter.interrupt();
        }
    }
}
