/*
 * Walks the map through its zoom levels around Мусала and checks which data is loaded at each
 * step. At cellSize 4 the cell's objects and contours appear and София is gone. At cellSize 1
 * finer contours replace them, and zooming back out to cellSize 8 restores the base map's objects.
 * lines reads the contour heights from the first region's groups, and allObjects lists every
 * landmark and then returns to the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: zooming in loads the cell's points and lines, then the node's, and zooming out the base map. */
public class ZoomTest {

    static List<Integer> lines() {
        List<Integer> heights = new ArrayList<Integer>();
        for (Group g : AppState.instance.regions[0].groups) heights.add(g.code);
        return heights;
    }

    static List<String> allObjects() {
        Host.command("Ориентири");
        Host.select("Всички обекти");
        List<String> objects = Host.items();
        Host.command("Назад");
        return objects;
    }

    @Test
    public void zoomLoadsTheCellTheNodeAndTheBaseMapAgain() {
        Host.start();
        Host.openObject("върхове,могили", "Мусала", "Карта");
        Host.setting("хоризонтали", true);
        Host.command("Приближи");
        Host.command("Приближи");
        // Key code -13 zooms in one more step after the two commands, reaching cellSize 4.
        Host.key(-13);
        assertEquals(4, AppState.cellSize);
        // Counts white pixels with contours on; turning contours off must show more white, so the
        // contour lines cover part of the background.
        int drawn = Host.count(Host.paint(), 0xffffff);
        assertTrue(allObjects().containsAll(java.util.Arrays.asList("Боровец", "Ястребец", "Мусала")));
        assertFalse(allObjects().contains("София"));
        assertTrue(lines().contains(1400));
        assertFalse(lines().contains(2700));
        Host.setting("хоризонтали", false);
        assertTrue(Host.count(Host.paint(), 0xffffff) > drawn);
        Host.setting("хоризонтали", true);

        // '5' followed by FIRE zooms in at the cursor, down to cellSize 1.
        Host.key('5');
        Host.key(Host.map().getKeyCode(Canvas.FIRE));
        assertEquals(1, AppState.cellSize);
        Host.key('8');
        Host.paint();
        assertTrue(lines().contains(2700));
        assertFalse(lines().contains(1400));
        Host.command("Приближи");
        // At cellSize 1, a further zoom in raises zoomLevel instead of shrinking the cell.
        assertEquals(2, NavigationCanvas.zoomLevel);

        Host.command("Отдалечи");
        Host.command("Отдалечи");
        // Two commands and the key codes -14 and -37 zoom back out until cellSize is 8 and the
        // base map is loaded again.
        Host.key(-14);
        Host.key(-37);
        assertEquals(8, AppState.cellSize);
        assertTrue(allObjects().contains("София"));
        assertFalse(allObjects().contains("Боровец"));
    }
}
