/*
 * Drives the app through Host to add base-map objects to the route, the trail and my points from
 * each object's form, then reads the list screen that each command leaves. The route keeps points
 * in the order they were added. A trail entry's label joins the name with the time and today's
 * date. My points take entries until it holds 50; past that, the form reports it and the list
 * stays at 50.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

/** Job 13: the form adds its point to the route, the trail and my points. */
public class AddPointsTest {

    @Test
    public void pointsGoToTheirListsTheTrailLabelCarriesTodayAndAFullListSaysSo() {
        Host.start();
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.openObject("върхове,могили", "Черни връх", "Добави в маршрут");
        assertEquals("маршрут", Host.screen().getTitle());
        assertEquals(Arrays.asList("Мусала", "Черни връх"), Host.items());

        Host.openObject("върхове,могили", "Черни връх", "Добави в следа");
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1, and no part is zero-padded, so the ninth
        // day of the third month gives year-3-9.
        String date = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
                + today.get(Calendar.DATE);
        assertEquals("следа", Host.screen().getTitle());
        assertEquals(1, Host.items().size());
        String label = Host.items().get(0);
        assertTrue(label, label.matches("Черни връх :: \\d\\d:\\d\\d:\\d\\d/" + date));
        // the point's form shows the time and date apart from the name
        Host.select(label);
        // substring(14) drops "Черни връх :: " (10 letters and 4 separators), leaving the time and
        // date.
        assertTrue(Host.text(), Host.text().startsWith("Черни връх\n\n" + label.substring(14) + "\nN:"));

        Host.openObject("върхове,могили", "Черни връх", "Добави в мои точки");
        assertEquals("мои точки", Host.screen().getTitle());
        assertEquals(Arrays.asList("Черни връх"), Host.items());

        // my points hold 50: one more is left out
        while (Host.items().size() < 50) {
            Host.select("Черни връх");
            Host.command("Добави в мои точки");
        }
        Host.select("Черни връх");
        Host.command("Добави в мои точки");
        assertTrue(Host.text().endsWith("няма памет\n"));
        Host.command("Назад");
        Host.command("Ориентири");
        Host.command("мои точки");
        assertEquals(50, Host.items().size());
    }
}
