/*
 * Attaches a StringWriter appender to the log4j root logger at INFO, then calls MISLogUtils warn,
 * error and debug and MISProfilingUtils.logDelayInfo. The pattern prints the level, the last
 * segment of the logger name and the message. The checks therefore show that each helper logs
 * under its own class name and that debug output below INFO is dropped. The appender and the old
 * level are restored in finally so that other tests see neither.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class MISLogUtilsTest {

    @Test
    public void messagesAndDelaysAreLogged() throws Exception {
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%p %c{1} %m%n"), out);
        Logger root = Logger.getRootLogger();
        Level level = root.getLevel();
        root.addAppender(appender);
        root.setLevel(Level.INFO);
        try {
            MISLogUtils.warn("Load", "done");
            // The exception's message must appear in the logged text along with the label.
            MISLogUtils.error("Save", new Exception("disk full"));
            MISLogUtils.debug("hidden");
            // The start is set 5 ms in the past. The returned end must not be before it, and the
            // logged line reads "Query in <n>ms.".
            Date start = new Date(System.currentTimeMillis() - 5);
            Date end = MISProfilingUtils.logDelayInfo(start, "Query");
            assertFalse(end.before(start));
        } finally {
            root.removeAppender(appender);
            root.setLevel(level);
        }
        String log = out.toString();
        assertTrue(log, log.contains("WARN MISLogUtils Load: done"));
        assertTrue(log, log.contains("ERROR MISLogUtils Save"));
        assertTrue(log, log.contains("disk full"));
        assertFalse(log, log.contains("hidden"));
        assertTrue(log, log.matches("(?s).*INFO MISProfilingUtils Query in \\d+ms\\..*"));
    }
}
