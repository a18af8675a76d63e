/*
 * Tests the global application-properties holder: lazy loading of default and named resources, the
 * difference between init, which keeps an existing instance unless asked to merge, and reinit,
 * which replaces everything, and the typed readers for formatted messages, lists, numbered and
 * grouped keys.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class MISApplicationPropertiesTest {

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void getInstanceLoadsTheCallersHelper() throws Exception {
        // Clears the private static instance by reflection so that getInstance loads the default
        // resource again, whatever earlier tests have loaded.
        Field instance = MISApplicationProperties.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("Test application", MISApplicationProperties.getInstance().getProperty("app.name"));
        // Expected to answer false once the instance has already been loaded.
        assertFalse(MISApplicationProperties.initWithClass());
        assertEquals("from resource", MISApplicationProperties.getInstance("other.properties").getProperty("other.key"));
        // The same resource name is expected to give the same instance each time.
        assertSame(MISApplicationProperties.getInstance("other.properties"), MISApplicationProperties.getInstance("other.properties"));
    }

    @Test
    public void initAppendsAndReinitReplaces() throws Exception {
        File file = File.createTempFile("app", ".properties");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("a=file\nb=file\n");
        writer.close();
        // Reinit from a file path replaces all existing properties with a=file and b=file.
        MISApplicationProperties.reinit(file.getPath());
        // Init without the merge flag returns false and leaves a=file untouched, as the later
        // assertion shows.
        assertFalse(MISApplicationProperties.init(stream("a=ignored")));
        // With the flag set, entries are merged: b becomes "stream" and c is added.
        MISApplicationProperties.init(stream("b=stream\nc=stream"), true);
        Properties props = new Properties();
        props.setProperty("d", "props");
        MISApplicationProperties.init(props, true);
        MISApplicationProperties p = MISApplicationProperties.getInstance();
        assertEquals("file", p.getProperty("a"));
        assertEquals("stream", p.getProperty("b"));
        assertEquals("props", p.getProperty("d"));
        // Reinit with a Properties object replaces everything, so key a is gone.
        MISApplicationProperties.reinit(props);
        assertNull(MISApplicationProperties.getInstance().getProperty("a"));
    }

    @Test
    public void typedReaders() throws Exception {
        MISApplicationProperties.reinit(stream(
                "msg=  Hello {0} and {1}  \n"
                + "named=Dear {title} {name}\n"
                + "list= x, y ,,z\n"
                + "mail.to.1=a@b.c\nmail.to.2=d@e.f\n"
                + "printer.p1=first\nprinter.p1.name=hp\nprinter.p1.room=12\nprinter.p2.name=xerox\n"
                + "new.key=new\nold.key=old\n"));
        MISApplicationProperties p = MISApplicationProperties.getInstance();
        assertEquals("Hello you and me", p.getFormattedProperty("msg", new String[] {"you", "me"}));
        // A substituted value is not expanded again: "{1}" given as argument 0 stays literal.
        assertEquals("Hello {1} and 3", p.getFormattedProperty("msg", new String[] {"{1}", "3"}));
        assertEquals("Hello you and {1}", p.getFormattedProperty("msg", "you"));
        // A single argument fills {0} only, and a null argument becomes empty text.
        assertEquals("Hello  and {1}", p.getFormattedProperty("msg", (String) null));
        // Names and values are paired by position: "Smith" with name and "Ms" with title.
        assertEquals("Dear Ms Smith", p.getFormattedProperty("named", new String[] {"Smith", "Ms"}, new String[] {"name", "title"}));
        assertEquals("Dear Ms {title}", p.getFormattedProperty("named", new String[] {"{title}", "Ms"}, new String[] {"name", "title"}));
        // With fewer values than names, nothing is substituted at all.
        assertEquals("Dear {title} {name}", p.getFormattedProperty("named", new String[] {"Smith"}, new String[] {"name", "title"}));
        assertNull(p.getFormattedProperty("missing", "x"));
        assertEquals("Hello {0} and {1}", p.getTrimmedProperty("msg"));
        assertEquals("dflt", p.getTrimmedProperty("missing", " dflt "));
        // The split keeps inner spaces (" y ") and drops the empty item between the commas; the
        // leading space before x is already stripped when the properties are read.
        assertArrayEquals(new String[] {"x", " y ", "z"}, p.getPropertyArray("list", ","));
        assertEquals(3, p.getPropertyItems("list", ",").size());
        // Item keys are trimmed, so "y" is found.
        assertTrue(p.getPropertyItems("list", ",").containsKey("y"));
        // Returns the numbered suffixes under mail.to, and the next call returns the values under
        // the dotted prefix in that order.
        assertArrayEquals(new String[] {"1", "2"}, p.getPropertyIterator("mail.to"));
        assertArrayEquals(new String[] {"a@b.c", "d@e.f"}, p.getPropertyArrayFromIterator("mail.to."));
        // Gives one map per printer id (p1, p2) in order; printer.p1=first itself is not a
        // sub-key, so room 12 and name hp form p1's map.
        List<Map<String, String>> printers = p.getSubPropertiesMap("printer");
        assertEquals(2, printers.size());
        assertEquals("12", printers.get(0).get("room"));
        assertEquals("xerox", printers.get(1).get("name"));
        // Returns the new key when it is defined and falls back to the old key otherwise.
        assertEquals("new.key", p.checkNewProp("new.key", "old.key"));
        assertEquals("old.key", p.checkNewProp("absent.key", "old.key"));
    }
}
