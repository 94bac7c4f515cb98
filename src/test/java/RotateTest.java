import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 5: Завърти екран turns the picture a quarter and remaps keys and touch. */
public class RotateTest {

    /** Mean position of the pixels of that colour. */
    static int[] centre(Image img, int color) {
        int n = 0, x = 0, y = 0;
        for (int i = 0; i < img.getWidth(); i++)
            for (int j = 0; j < img.getHeight(); j++)
                if (Host.rgb(img, i, j) == color) {
                    n++;
                    x += i;
                    y += j;
                }
        assertTrue(n > 0);
        return new int[] {x / n, y / n};
    }

    @Test
    public void rotatedMapIsDrawnTurnedAndKeysAndTapsFollowIt() {
        Host.start();
        Host.openObject("големи градове", "София", "Карта");
        int[] upright = centre(Host.paint(), 0xff0000);
        Host.command("Завърти екран");
        Image turned = Host.paint();
        int[] city = centre(turned, 0xff0000);
        assertEquals(turned.getWidth() - 1 - upright[1], city[0], 1);
        assertEquals(upright[0], city[1], 1);

        // the top of the turned screen shows the map's left side, so 2 pans left
        int x = NavigationCanvas.focusX, y = NavigationCanvas.focusY;
        Host.key('2');
        assertEquals(x - 30, NavigationCanvas.focusX);
        assertEquals(y, NavigationCanvas.focusY);

        // a tap lands where the turned picture shows it: its y is the map's x, and its x counts
        // the map's y up from the bottom
        Host.key('0');
        int left = NavigationCanvas.focusX - Host.map().getWidth() / 2;
        int top = NavigationCanvas.focusY - Host.map().getHeight() / 2;
        Host.tap(20, 60);
        assertEquals((left + 60) * 32, NavigationCanvas.pinX);
        assertEquals((top + Host.map().getWidth() - 1 - 20) * 32, NavigationCanvas.pinY);
    }
}
