/*
 * Checks that the record stores outlive a restart by running a save phase and a read phase in two
 * separate JVMs that share one temporary home directory, under which the host keeps file-backed
 * record stores. The JUnit test starts a child java process per phase through main. Save changes
 * five settings, builds a route with one renamed, over-long point and then reverses it, records a
 * two-point trail with a pause between the points, adds a personal point and exits. Read, in a
 * fresh process, checks the settings, the full-screen layout, each list's contents and a nonzero
 * trail time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The record stores: what one run of the MIDlet saves, a fresh start on the same store reads. */
public class StoreTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** Runs one phase in its own JVM, with the host's file record stores under the given home. */
    static void run(String phase, File home) throws Exception {
        // The child uses surefire's test class path when it is set and the current class path
        // otherwise, runs headless, and has user.home pointed at the temporary folder.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "StoreTest", phase).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] b = new byte[4096];
        // Output is drained before waitFor so that a child printing a lot cannot block on a full
        // pipe; the loop ends when read returns -1 at end of stream.
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        // A nonzero exit code fails the test, with the child's whole output as the message.
        assertEquals(out.toString("UTF-8"), 0, p.waitFor());
    }

    @Test
    public void settingsRouteTrailTimesAndMyPointsAreReadBackByAFreshStart() throws Exception {
        // The order matters: read only passes against the store that save left in the same folder.
        run("save", home.getRoot());
        run("read", home.getRoot());
    }

    /** A name of more than a hundred bytes. */
    static final String LONG = "Черни връх, най-високата точка на планината Витоша, над София";

    static void save() {
        Host.setting("коорд. мрежа", false);
        Host.setting("маршрут и следа", true);
        Host.setting("цял екран", true);
        Host.setting("сензорен екран", false);
        Host.setting("без надписи", true);
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.openObject("върхове,могили", "Черни връх");
        // Renames Черни връх to the long name before adding it, so the store has to keep a name of
        // more than a hundred bytes.
        Host.field("", 0, LONG);
        Host.command("Добави в маршрут");
        Host.openObject("върхове,могили", "Ботев", "Добави в маршрут");
        // Reversing turns Мусала, LONG, Ботев into the order that read expects: Ботев, LONG,
        // Мусала.
        Host.command("Обърни посока");
        Host.openObject("върхове,могили", "Мусала", "Добави в следа");
        // The pause between the two trail points is what keeps the stored trail time from being
        // zero.
        Host.pause();
        Host.openObject("хижи,хотели", "хижа Мусала", "Добави в следа");
        Host.openObject("големи градове", "София", "Добави в мои точки");
        Host.toMap();
        Host.command("Изход");
    }

    static void read() {
        // These flags are in the same order as GeoNavigator's flags, and they match what save set,
        // with the other options left at their defaults.
        assertArrayEquals(new boolean[] {false, false, true, false, true, false, false, true}, Host.settings());
        // full screen: the canvas takes the whole display
        assertTrue(Host.map().getHeight() > Host.map().getWidth());

        Host.command("Ориентири");
        Host.command("маршрут");
        assertEquals(Arrays.asList("Ботев", LONG, "Мусала"), Host.items());
        Host.command("Ориентири");
        Host.command("мои точки");
        assertEquals(Arrays.asList("София"), Host.items());
        Host.command("Ориентири");
        Host.command("следа");
        List<String> trail = Host.items();
        assertEquals(2, trail.size());
        assertTrue(trail.get(0).startsWith("Мусала :: ") && trail.get(1).startsWith("хижа Мусала :: "));
        Host.command("Преходи");
        List<String> summary = Host.items();
        // In the Преходи summary, the time line is the fourth entry after the trail's first point.
        String time = summary.get(summary.indexOf(trail.get(0)) + 4);
        assertTrue(time, time.startsWith("време: ") && !time.equals("време: 00:00:00"));
    }

    public static void main(String[] args) {
        try {
            // Starts the host with file record stores, so the data lands under user.home.
            Host.start("--rms", "file");
            if (args[0].equals("save")) save();
            else read();
            // The exit code is the only result that run reads, so any throwable is printed and
            // turned into 1.
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }
}
