/*
 * Tests the coordinates form of base-map objects and of the cursor, each test starting on the map.
 * Typed coordinates move the pin, references A and B give distances and height differences, two
 * bearings set through the compass locate a point, and Преходи lists transitions. The bearing
 * helper leaves the compass with '*', so each later step starts back on the plain map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Jobs 9 to 12: the coordinates form. */
public class CoordinatesTest {

    @Before
    public void startOnTheMap() {
        Host.start();
        Host.toMap();
    }

    /**
     * Finds the object of that label in one category of AppState, failing with the label when it
     * is absent.
     */
    static GeoUtil object(int category, String label) {
        for (GeoUtil g : AppState.instance.locations[category].points)
            if (g.label.equals(label)) return g;
        throw new AssertionError(label);
    }

    /** Turns the compass to the bearing, then gives it to the reference point from the azimuth form. */
    static void bearing(String reference, int bearing) {
        Host.toMap();
        Host.command("Азимут");
        for (int tries = 0; tries < 3; tries++) {
            // This is the clockwise turn still needed, in 0..359: from 100 to 270 it is 170,
            // pressed as eleven 15s and one 5. Later passes re-read the dial and press nothing
            // once it matches.
            int turn = (bearing - Host.azimuth() + 360) % 360;
            for (; turn >= 15; turn -= 15) Host.key('7');
            for (; turn >= 5; turn -= 5) Host.key('4');
            for (; turn >= 1; turn -= 1) Host.key('1');
        }
        Host.paint();
        Host.command("Данни");
        assertTrue(Host.text().contains("азимут: " + bearing + "\n"));
        Host.command(reference);
        Host.command("Карта");
        Host.key('*');
    }

    @Test
    public void enteredCoordinatesMoveThePinAndTheCursor() {
        // The first Координати opens the map point's form, and the second opens its editor of
        // degree, minute and second fields.
        Host.command("Координати");
        Host.command("Координати");
        Host.position("42", "33", "50", "23", "16", "41");
        Host.field("височина, m:", 0, "2290");
        Host.command("Ok");
        assertTrue(Host.text().contains("N:42°33'50\"\nE:23°16'41\"\n2290m\n"));
        GeoUtil peak = object(4, "Черни връх");
        assertEquals(peak.x, NavigationCanvas.pinX);
        assertEquals(peak.y, NavigationCanvas.pinY);
        // The cursor focus is the pin divided by 32, by integer division.
        assertEquals(peak.x / 32, NavigationCanvas.focusX);
        assertEquals(peak.y / 32, NavigationCanvas.focusY);
    }

    @Test
    public void referencesAAndBGiveDistancesAndHeightDifferences() {
        Host.openObject("върхове,могили", "Мусала", "=Репер A");
        Host.openObject("върхове,могили", "Черни връх", "=Репер B");
        String form = Host.text();
        assertTrue(form, form.contains("Репер A:\nМусала:\nN:42°10'47\"\nE:23°35'07\"\nвисочина: 2925 m"));
        assertTrue(form, form.contains("Репер B:\nЧерни връх:\nN:42°33'50\"\nE:23°16'41\"\nвисочина: 2290 m"));
        Host.command("Разстояния");
        Matcher a = Pattern.compile("разстояние до A:(\\d+\\.\\d{3}) km , денив.  635 m").matcher(Host.text());
        Matcher ab = Pattern.compile("разстояние от А до B :(\\d+\\.\\d{3}) km; , денив.  -635 m").matcher(Host.text());
        assertTrue(Host.text(), a.find() && ab.find());
        // The form belongs to Черни връх, which is B itself, so its distance to A equals A to B,
        // and 2925 - 2290 gives the 635 m drop.
        assertEquals(a.group(1), ab.group(1));
        assertFalse(Host.text().contains("разстояние до B"));
        Host.command("Изчисти");
        assertFalse(Host.text().contains("Репер"));
        // A is the form's own point and B is unset: there is no distance to show
        Host.command("=Репер A");
        Host.command("Разстояния");
        assertFalse(Host.text(), Host.text().contains("разстояние"));
    }

    @Test
    public void triangulationFindsThePointWhereBothBearingsMeetOrSaysItCannot() {
        Host.openObject("върхове,могили", "Мусала", "=Репер A");
        Host.openObject("хижи,хотели", "хижа Мусала", "=Репер B");
        GeoUtil a = object(4, "Мусала");
        GeoUtil b = object(14, "хижа Мусала");
        // A due south and B due west: the point is north of A and east of B
        bearing("=Репер A", 180);
        bearing("=Репер B", 270);
        Host.openObject("върхове,могили", "Мусала", "Привързване");
        assertEquals(a.x, NavigationCanvas.pinX);
        assertEquals(b.y, NavigationCanvas.pinY);
        assertTrue(Host.text().startsWith("Мусала\nКоординати:\nN:42°11'45\"\nE:23°35'07\""));

        // A due north and B due east: the two rays part and never meet
        bearing("=Репер A", 0);
        bearing("=Репер B", 90);
        Host.openObject("върхове,могили", "Мусала", "Привързване");
        // A pinX of -1 marks that no point was found.
        assertEquals(-1, NavigationCanvas.pinX);
        assertTrue(Host.text().contains("не е възможно да се изчисли местоположението"));

        // a bearing to B alone is not enough
        Host.command("Изчисти");
        // After Изчисти, A is set again, but only B gets a bearing.
        Host.command("=Репер A");
        Host.openObject("хижи,хотели", "хижа Мусала", "=Репер B");
        bearing("=Репер B", 270);
        Host.openObject("върхове,могили", "Мусала", "Привързване");
        assertTrue(Host.text(), Host.text().contains("трябва да зададете два репера"));
    }

    @Test
    public void transitionsListThoseThatStartOrEndAtThePoint() {
        Host.openObject("хижи,хотели", "хижа Мусала", "Преходи");
        String form = Host.text();
        assertTrue(form, form.contains("\nпреходи до:\nМусала: 1 h 40 min, 2 km  500 m\nБоровец: 3 h , 10 km \n"));
        Host.openObject("големи градове", "София", "Преходи");
        // София starts and ends no transition, so its form has no such section.
        assertFalse(Host.text().contains("преходи до"));
    }
}
