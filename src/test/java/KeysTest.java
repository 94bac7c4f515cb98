import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4: the keys pan the view, switch the mode and move the cursor. */
public class KeysTest {

    @Test
    public void digitsPanGameKeysMoveTheCursorAndZeroSwitchesTheCentreKey() {
        Host.start();
        Host.key('9');
        int x = NavigationCanvas.focusX, y = NavigationCanvas.focusY;
        // a pan moves the view 30 px and puts the cursor back in the middle
        Host.key('9');
        assertEquals(x + 30, NavigationCanvas.focusX);
        assertEquals(y + 30, NavigationCanvas.focusY);
        Host.key('4');
        assertEquals(x, NavigationCanvas.focusX);
        assertEquals(y + 30, NavigationCanvas.focusY);

        Host.key('0');
        Host.key(Host.map().getKeyCode(Canvas.RIGHT));
        assertEquals(x + 1, NavigationCanvas.focusX);
        // in cursor mode 5 speeds the cursor up
        Host.key('5');
        Host.key(Host.map().getKeyCode(Canvas.DOWN));
        assertEquals(y + 32, NavigationCanvas.focusY);
        Host.key(Host.map().getKeyCode(Canvas.FIRE));
        assertEquals("Координати", Host.screen().getTitle());
        assertEquals(NavigationCanvas.focusX * 32, NavigationCanvas.pinX);
        assertEquals(NavigationCanvas.focusY * 32, NavigationCanvas.pinY);

        Host.toMap();
        Host.key('0');
        Host.key('0');
        Host.key('5');
        assertSame(Host.map(), Host.screen());
        assertEquals(16, AppState.cellSize);
    }
}
