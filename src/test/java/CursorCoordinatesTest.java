import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 8: Координати on the map describes the point under the cursor. */
public class CursorCoordinatesTest {

    @Test
    public void formNamesTheNearestObjectAndEstimatesTheHeightBetweenContourLines() {
        Host.start();
        // the cursor starts in the map's corner, far from every object
        Host.command("Координати");
        assertTrue(Host.text().startsWith("без име"));
        assertFalse(Host.text().matches("(?s).*\\d+m\\n.*"));

        Host.openObject("върхове,могили", "Мусала", "Карта");
        Host.command("Приближи");
        Host.command("Приближи");
        Host.command("Приближи");
        Host.paint();
        // the cursor goes down the slope, away from every object of the cell
        Host.key('0');
        for (int i = 0; i < 9; i++) Host.key('5');
        for (int i = 0; i < 4; i++) Host.key(Host.map().getKeyCode(Canvas.LEFT));
        for (int i = 0; i < 4; i++) Host.key(Host.map().getKeyCode(Canvas.DOWN));
        Host.command("Координати");
        String form = Host.text();
        assertTrue(form, form.matches("(?s)Ледено езеро\nN:42°\\d\\d'\\d\\d\"\nE:23°\\d\\d'\\d\\d\"\n.*"));
        Matcher height = Pattern.compile("\\n(\\d+)m\\n").matcher(form);
        assertTrue(form, height.find());
        int h = Integer.parseInt(height.group(1));
        // the cursor lies between the 1600 m and the 1800 m lines
        assertTrue(form, h > 1600 && h < 1800);

        // on the peak itself its own height stands, though the route holds the peak too
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.toMap();
        Host.command("Приближи");
        Host.command("Приближи");
        Host.command("Координати");
        Host.command("Координати");
        Host.position("42", "10", "47", "23", "35", "07");
        Host.command("Ok");
        Host.command("Карта");
        Host.paint();
        Host.command("Координати");
        assertTrue(Host.text(), Host.text().startsWith("Мусала\nN:42°10'47\"\nE:23°35'07\"\n2925m\n"));
    }
}
