/*
 * Checks that the Изход command ends the MIDlet, leaving GeoNavigator.getInstance() null.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 18: Изход ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Host.start();
        Host.command("Изход");
        assertNull(GeoNavigator.getInstance());
    }
}
