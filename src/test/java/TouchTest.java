import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: taps and drags on the map and on the compass while the touch setting is on. */
public class TouchTest {

    @Test
    public void tapZoomsAtThePointDragPansAndTheCompassTurnsAndOpensItsForm() {
        Host.start();
        // the view starts in the map's corner; a tap puts the cursor there and fires
        Host.tap(50, 60);
        assertEquals(16, AppState.cellSize);
        assertEquals(100, NavigationCanvas.focusX);
        assertEquals(120, NavigationCanvas.focusY);
        Host.ui(() -> {
            Host.map().pointerPressed(100, 100);
            Host.map().pointerDragged(40, 100);
        });
        assertEquals(102, NavigationCanvas.focusX);
        assertEquals(120, NavigationCanvas.focusY);

        Host.command("Азимут");
        int before = Host.azimuth();
        Host.ui(() -> {
            Host.map().pointerPressed(100, 40);
            Host.map().pointerDragged(160, 40);
        });
        assertEquals((before + 358) % 360, Host.azimuth());
        Host.tap(Host.map().getWidth() / 2, Host.map().getHeight() / 2);
        assertEquals("Азимут", Host.screen().getTitle());

        Host.toMap();
        Host.setting("сензорен екран", false);
        Host.tap(50, 60);
        assertEquals(16, AppState.cellSize);
        assertEquals(102, NavigationCanvas.focusX);

        // the host resumes the MIDlet on the full screen, taller than wide: above the centre, though
        // lower than half the width, a drag to the right turns the dial as above
        Host.setting("сензорен екран", true);
        Host.setting("цял екран", true);
        Host.ui(() -> GeoNavigator.getInstance().startApp());
        Host.settle();
        Host.command("Азимут");
        before = Host.azimuth();
        int y = (Host.map().getWidth() + Host.map().getHeight()) / 4;
        Host.ui(() -> {
            Host.map().pointerPressed(20, y);
            Host.map().pointerDragged(80, y);
        });
        assertEquals((before + 358) % 360, Host.azimuth());
    }
}
