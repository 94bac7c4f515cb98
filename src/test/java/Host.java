import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Starts GeoNavigator in MicroEmulator, in-process and headless, and drives its screens the way
 * the user does: soft-key commands found on the current screen by their labels, keys, taps and
 * the canvas' own paint.
 */
final class Host {

    private static boolean started;

    static GeoNavigator start(String... hostArgs) {
        if (!started) {
            started = true;
            String[] args = new String[hostArgs.length + 3];
            System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
            args[hostArgs.length] = "--appclassloader";
            args[hostArgs.length + 1] = "system";
            args[hostArgs.length + 2] = "GeoNavigator";
            org.microemu.app.Headless.main(args);
            try {
                for (int i = 0; i < 200 && (GeoNavigator.getInstance() == null || map() == null); i++) {
                    Thread.sleep(25);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // the display paints the map once before the user acts
            settle();
            paint();
        }
        return GeoNavigator.getInstance();
    }

    /** Waits until the display has handled what the MIDlet asked of it, a new screen included. */
    static void settle() {
        if (GeoNavigator.getInstance() != null) ui(() -> { });
    }

    /** Runs the action on the display's event thread, where the host delivers keys and commands. */
    static void ui(Runnable action) {
        Throwable[] failed = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GeoNavigator.getInstance()).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failed[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("the display did not answer");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failed[0] instanceof Error) throw (Error) failed[0];
        if (failed[0] != null) throw new AssertionError(failed[0]);
    }

    static Displayable screen() {
        return Display.getDisplay(GeoNavigator.getInstance()).getCurrent();
    }

    static NavigationCanvas map() {
        return GeoNavigator.getInstance().mapCanvas;
    }

    /** Picks the command of that label on the current screen, as the soft-key menu does. */
    static void command(String label) {
        Displayable d = screen();
        Vector all = (Vector) call(d, "getCommands");
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getLabel().equals(label)) {
                fire(c);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    private static void fire(Command c) {
        Displayable d = screen();
        ui(() -> ((CommandListener) call(d, "getCommandListener")).commandAction(c, d));
        settle();
    }

    private static Object call(Displayable d, String name) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects an entry of the current list and fires the select key. */
    static void select(String entry) {
        List l = (List) screen();
        int i = items(l).indexOf(entry);
        if (i < 0) throw new AssertionError(entry + " not in " + items(l));
        l.setSelectedIndex(i, true);
        fire(List.SELECT_COMMAND);
    }

    static void key(int code) {
        ui(() -> {
            map().keyPressed(code);
            map().keyReleased(code);
        });
        settle();
    }

    static void tap(int x, int y) {
        ui(() -> {
            map().pointerPressed(x, y);
            map().pointerReleased(x, y);
        });
        settle();
    }

    static Image paint() {
        NavigationCanvas c = map();
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        ui(() -> c.paint(img.getGraphics()));
        return img;
    }

    static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    /** Counts the pixels of that colour in the picture. */
    static int count(Image img, int color) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if (rgb(img, x, y) == color) n++;
        return n;
    }

    static java.util.List<String> items(List l) {
        java.util.List<String> s = new java.util.ArrayList<String>();
        for (int i = 0; i < l.size(); i++) s.add(l.getString(i));
        return s;
    }

    static java.util.List<String> items() {
        return items((List) screen());
    }

    /** Everything the current form shows: its texts and its fields, one per line. */
    static String text() {
        Form f = (Form) screen();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < f.size(); i++) {
            Item it = f.get(i);
            if (it instanceof StringItem) sb.append(((StringItem) it).getText());
            if (it instanceof TextField) sb.append(it.getLabel()).append(((TextField) it).getString());
            sb.append('\n');
        }
        return sb.toString();
    }

    static void field(String label, int nth, String value) {
        Form f = (Form) screen();
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof TextField && label.equals(f.get(i).getLabel()) && nth-- == 0) {
                ((TextField) f.get(i)).setString(value);
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Fills the coordinates editor: degrees, minutes and seconds north, then east. */
    static void position(String... dms) {
        for (int i = 0; i < 6; i++) field(new String[] {"d:", "m:", "s:"}[i % 3], i / 3, dms[i]);
    }

    static ChoiceGroup options() {
        Form f = (Form) screen();
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof ChoiceGroup) return (ChoiceGroup) f.get(i);
        }
        throw new AssertionError("no options");
    }

    /** The ticks of the settings dialog, opened from the map and closed again with Ok. */
    static boolean[] settings() {
        command("Настройки/Инфо");
        command("Настройки");
        boolean[] on = new boolean[options().size()];
        options().getSelectedFlags(on);
        command("Ok");
        command("Назад");
        return on;
    }

    /** Turns one option of the settings dialog on or off, and comes back to the map. */
    static void setting(String option, boolean on) {
        command("Настройки/Инфо");
        command("Настройки");
        ChoiceGroup g = options();
        for (int i = 0; i < g.size(); i++) {
            if (g.getString(i).equals(option)) g.setSelectedIndex(i, on);
        }
        command("Ok");
        command("Назад");
    }

    /** The azimuth that the compass shows, read from its azimuth form. */
    static int azimuth() {
        paint();
        command("Данни");
        Matcher m = Pattern.compile("азимут: (\\d+)").matcher(text());
        if (!m.find()) throw new AssertionError(text());
        command("Карта");
        return Integer.parseInt(m.group(1));
    }

    /**
     * Opens the form of a base-map object through Ориентири, its category and its entry, then
     * picks the given commands on it. The map is painted first, as the display keeps doing, so
     * that the time the form stamps is now.
     */
    static void openObject(String category, String label, String... commands) {
        toMap();
        paint();
        command("Ориентири");
        select(category);
        select(label);
        for (String c : commands) command(c);
    }

    /** Lets the clock move on by more than a second, so that the next point gets a later time. */
    static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void toMap() {
        if (screen() instanceof Alert) fire(Alert.DISMISS_COMMAND);
        for (int i = 0; i < 3 && screen() != map(); i++) command("Назад");
        if (NavigationCanvas.viewState == 1) key('*');
    }
}
