import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 2: the map canvas paints points, lines, flags and the cursor as the settings say. */
public class MapViewTest {

    /** Pixels of that colour inside the box around (x, y). */
    static int near(Image img, int color, int x, int y, int r) {
        int n = 0;
        for (int i = Math.max(0, x - r); i < Math.min(img.getWidth(), x + r); i++)
            for (int j = Math.max(0, y - r); j < Math.min(img.getHeight(), y + r); j++)
                if (Host.rgb(img, i, j) == color) n++;
        return n;
    }

    @Test
    public void paintDrawsSymbolsHeightsLabelsGridCompassPinAndCursor() {
        Host.start();
        Host.openObject("върхове,могили", "Мусала", "Карта");
        Image map = Host.paint();
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        // the peak's triangle sits on the centre and its height is written above it
        assertEquals(0x7f0000, Host.rgb(map, x, y + 3));
        assertTrue(near(map, 0x7f0000, x, y - 10, 10) > 15);
        assertTrue(Host.count(map, 0x7fff7f) > 0);
        assertTrue(Host.count(map, 0x8f00) + Host.count(map, 0x70ff00) > 0);
        assertEquals(0, Host.count(map, 0x008000));
        assertEquals(0, Host.count(map, 0xff00ff));
        int labelled = Host.count(map, 0);

        Host.setting("без надписи", true);
        assertTrue(Host.count(Host.paint(), 0) < labelled);
        Host.setting("коорд. мрежа", false);
        assertEquals(0, Host.count(Host.paint(), 0x7fff7f));
        Host.setting("скала компас", true);
        assertTrue(Host.count(Host.paint(), 0x008000) > 0);
        Host.key('#');
        Host.command("Карта");
        assertTrue(near(Host.paint(), 0xff00ff, x, y - 4, 6) > 0);
    }
}
