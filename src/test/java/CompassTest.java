/*
 * Opens the compass from the map, where it paints pixels of 0xcfffcf, and checks its azimuth. The
 * azimuth is set by the time of day, turned by keys 4, 9 and 8, and shown on the # form. The
 * pixels are gone once '*', Назад or Карта closes the compass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Job 7: the compass view, its keys and its azimuth form. */
public class CompassTest {

    @Test
    public void compassFollowsTheTimeOfDayTurnsWithKeysAndGoesBackToTheMap() {
        Host.start();
        Host.command("Азимут");
        assertTrue(Host.count(Host.paint(), 0xcfffcf) > 0);
        Calendar now = Calendar.getInstance();
        // the dial turns a quarter degree a minute
        int shown = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 25 / 100 % 360;
        assertEquals(shown, Host.azimuth());
        Host.key('4');
        assertEquals((shown + 5) % 360, Host.azimuth());
        Host.key('9');
        assertEquals((shown + 350) % 360, Host.azimuth());
        // 8 turns by 180: shown + 350 becomes shown + 170.
        Host.key('8');
        assertEquals((shown + 170) % 360, Host.azimuth());

        Host.key('#');
        assertEquals("Азимут", Host.screen().getTitle());
        assertTrue(Host.text().contains("азимут: " + (shown + 170) % 360 + "\n"));
        Host.command("Назад");
        Host.key('*');
        assertEquals(0, Host.count(Host.paint(), 0xcfffcf));
        Host.command("Азимут");
        Host.command("Назад");
        assertEquals(0, Host.count(Host.paint(), 0xcfffcf));
        Host.command("Азимут");
        Host.command("Карта");
        assertEquals(0, Host.count(Host.paint(), 0xcfffcf));
    }
}
