import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 1: the host starts GeoNavigator. */
public class StartTest {

    @Test
    public void startReadsTheSettingsAndTheBaseMapAndShowsTheMap() {
        Host.start();
        assertSame(Host.map(), Host.screen());
        // a first start keeps the defaults: the grid is on, so the map draws it
        assertTrue(Host.count(Host.paint(), 0x7fff7f) > 0);
        assertArrayEquals(new boolean[] {true, false, false, false, false, true, false, false}, Host.settings());
        Host.command("Ориентири");
        Host.select("Всички обекти");
        assertTrue(Host.items().containsAll(Arrays.asList("София", "Мусала", "Рилски манастир")));
    }
}
