/*
 * Fills the route and trail through object forms, then checks the screens their lists lead to.
 * These are the Преходи summary of legs, heights, road times and totals, and the Навигация view of
 * the rest of the route at the trail's speed. The move, delete and reverse commands are checked as
 * well. A @Before step empties route and trail, so exact list contents can be asserted. The
 * helpers pick numbers out of summary lines found by their offset from a known entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Before;
import org.junit.Test;

/** Job 16: the route and trail lists, their summaries, navigation and edits. */
public class RouteListTest {

    @Before
    public void emptyRouteAndTrail() {
        Host.start();
        Host.toMap();
        Host.command("Настройки/Инфо");
        Host.command("Изтрий");
        ChoiceGroup g = Host.options();
        // Ticks the first two options of the Изтрий dialog before confirming with Ok.
        g.setSelectedIndex(0, true);
        g.setSelectedIndex(1, true);
        Host.command("Ok");
        Host.command("Назад");
    }

    /** The number in a line such as "разст.: 1.810 km" or "скорост: 6.500 km/h". */
    static double km(String line) {
        // Takes the first number with exactly three decimals before " km": "разст.: 1.810 km"
        // gives 1.81.
        Matcher m = Pattern.compile("(\\d+\\.\\d{3}) km").matcher(line);
        if (!m.find()) throw new AssertionError(line);
        return Double.parseDouble(m.group(1));
    }

    static long seconds(String line) {
        // Skips the first ':' and the space after it, then reads h:m:s: "престой: 0:01:05" gives
        // 65.
        String[] t = line.substring(line.indexOf(':') + 2).split(":");
        return Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Long.parseLong(t[2]);
    }

    static String after(List<String> items, String entry, int n) {
        // Returns the line n places after the first occurrence of the entry; a negative n counts
        // back.
        return items.get(items.indexOf(entry) + n);
    }

    @Test
    public void routeSummaryGivesLegsHeightsRoadDistancesAndTotal() {
        // an empty route has no summary
        Host.command("Ориентири");
        Host.command("маршрут");
        Host.command("Преходи");
        // An empty route's summary has no lines.
        assertEquals(0, Host.items().size());
        Host.openObject("хижи,хотели", "хижа Мусала", "Добави в маршрут");
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.openObject("върхове,могили", "Черни връх", "Добави в маршрут");
        Host.command("Преходи");
        List<String> s = Host.items();
        // From the hut to Мусала the route climbs 536 m, Мусала (2925) to Черни връх (2290) drops
        // 635, and the total is 536 - 635 = -99.
        assertEquals("денив. +536 m", after(s, "хижа Мусала", 2));
        assertEquals("(по път:  1 h 40 min, 2 km  500 m)", after(s, "хижа Мусала", 3));
        assertEquals("денив. -635 m", after(s, "Мусала", 2));
        assertEquals("денив. -99 m", after(s, " *** ОБЩО *** ", 3));
        double total = km(after(s, " *** ОБЩО *** ", 2));
        // The total and both legs are each rounded to three decimals, so the sum may differ by up
        // to one and a half thousandths.
        assertEquals(km(after(s, "хижа Мусала", 1)) + km(after(s, "Мусала", 1)), total, 0.0015);
        assertEquals("Черни връх", s.get(s.size() - 1));
    }

    @Test
    public void trailSummaryCountsStopsApartFromDriving() {
        Host.openObject("върхове,могили", "Мусала", "Добави в следа");
        // Host.pause makes the next point's time at least a second later, so the first leg, Мусала
        // to Мусала, is a stop and the second leg is driving.
        Host.pause();
        Host.openObject("върхове,могили", "Мусала", "Добави в следа");
        Host.pause();
        Host.openObject("хижи,хотели", "хижа Мусала", "Добави в следа");
        List<String> trail = Host.items();
        Host.command("Преходи");
        List<String> s = Host.items();
        String stop = after(s, trail.get(0), 1);
        String driving = after(s, trail.get(1), 4);
        assertTrue(stop, seconds(stop) > 0);
        assertTrue(driving, seconds(driving) > 0);
        assertTrue(after(s, " *** ОБЩО *** ", 7).startsWith("престой: "));
        // In the totals block, +4 is the whole time, +6 the driving time and +7 the stop time.
        assertEquals(seconds(stop), seconds(after(s, " *** ОБЩО *** ", 7)));
        assertEquals(seconds(driving), seconds(after(s, " *** ОБЩО *** ", 6)));
        assertEquals(seconds(stop) + seconds(driving), seconds(after(s, " *** ОБЩО *** ", 4)));
        // stops do not lower the mean speed: it is the speed of the one moving leg
        assertEquals(km(after(s, trail.get(1), 5)), km(after(s, " *** ОБЩО *** ", 5)), 0);
    }

    @Test
    public void navigationGivesTheRestOfTheRouteAtTheTrailsSpeed() {
        Host.openObject("хижи,хотели", "хижа Мусала", "Добави в маршрут");
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.openObject("върхове,могили", "Черни връх", "Добави в маршрут");
        Host.openObject("езера, язовири", "Ледено езеро", "Добави в следа");
        // one trail point gives no speed: the legs are measured from it, with no times
        Host.command("Навигация");
        List<String> one = Host.items();
        assertTrue(one.toString(), km(one.get(1)) > 1 && km(one.get(1)) < 3 && !one.toString().contains("време"));
        Host.pause();
        Host.openObject("хижи,хотели", "хижа Мусала", "Добави в следа");
        Host.command("Ориентири");
        Host.command("маршрут");
        Host.command("Навигация");
        List<String> s = Host.items();
        double speed = km(s.get(4));
        assertTrue(s.get(4), s.get(4).startsWith("скорост: ") && speed > 0);
        // the trail ends on the route's first point, so the rest is Мусала and Черни връх
        assertEquals("Мусала", after(s, "* пристигане след: *", -6));
        assertEquals("Черни връх", after(s, "* пристигане след: *", -2));
        double left = km(after(s, "* пристигане след: *", 1));
        // The remaining distance is the leg before Мусала plus the leg after it.
        assertEquals(km(after(s, "Мусала", -4)) + km(after(s, "Мусала", 1)), left, 0.0015);
        assertEquals("денив. -99 m", after(s, "* пристигане след: *", 2));
        // Arrival time is distance over speed in hours, times 3600: 3 km at 6 km/h gives 1800 s,
        // within 3 s.
        assertEquals(left / speed * 3600, seconds(after(s, "* пристигане след: *", 3)), 3);
    }

    /**
     * Selects the entry without firing the select command, so the next command acts on it.
     */
    static void mark(String entry) {
        ((javax.microedition.lcdui.List) Host.screen()).setSelectedIndex(Host.items().indexOf(entry), true);
    }

    @Test
    public void editsMoveDeleteAndReverseThePoints() {
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.openObject("върхове,могили", "Ботев", "Добави в маршрут");
        Host.openObject("върхове,могили", "Вихрен", "Добави в маршрут");
        mark("Вихрен");
        Host.command("Обект нагоре");
        assertEquals(Arrays.asList("Мусала", "Вихрен", "Ботев"), Host.items());
        mark("Мусала");
        Host.command("Обект надолу");
        assertEquals(Arrays.asList("Вихрен", "Мусала", "Ботев"), Host.items());
        mark("Мусала");
        Host.command("Изтрий");
        assertEquals(Arrays.asList("Вихрен", "Ботев"), Host.items());
        Host.command("Обърни посока");
        assertEquals(Arrays.asList("Ботев", "Вихрен"), Host.items());
        mark("Вихрен");
        Host.command("Обект надолу");
        // Moving the last entry down leaves the order unchanged.
        assertEquals(Arrays.asList("Ботев", "Вихрен"), Host.items());

        Host.openObject("големи градове", "София", "Добави в мои точки");
        Host.openObject("върхове,могили", "Мусала", "Добави в мои точки");
        // Обърни посока reverses my points too.
        Host.command("Обърни посока");
        assertEquals(Arrays.asList("Мусала", "София"), Host.items());
    }
}
