/*
 * Drives the Настройки/Инфо dialogs through Host and reads the results back from GeoNavigator's
 * static flags and from the point lists. One test turns on a single option at a time and checks
 * that exactly that flag is set, both after Ok and after leaving the dialog. The other fills the
 * route and "мои точки" lists, reads the memory report, deletes the route and checks that the
 * report, the painted map and the landmark list all show it empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 17: Настройки/Инфо shows the memory, applies the settings and deletes the lists. */
public class SettingsTest {

    /**
     * The flags are in the same order as the options in the dialog, so element i must match option
     * i.
     */
    static boolean[] flags() {
        return new boolean[] {GeoNavigator.showGrid, GeoNavigator.showContours, GeoNavigator.showRouteAndTrail,
            GeoNavigator.routeInfo, GeoNavigator.fullScreen, GeoNavigator.touchScreen,
            GeoNavigator.showCompass, GeoNavigator.hideLabels};
    }

    @Test
    public void eachOptionSetsItsOwnFlagAndTheDialogShowsItBack() {
        Host.start();
        Host.toMap();
        // Ok closes the dialog, so each pass opens it again from the map.
        for (int option = 0; option < 8; option++) {
            Host.command("Настройки/Инфо");
            Host.command("Настройки");
            boolean[] on = new boolean[8];
            on[option] = true;
            Host.options().setSelectedFlags(on);
            // The option's name serves as the failure message, so a mismatch names the option.
            String name = Host.options().getString(option);
            Host.command("Ok");
            assertArrayEquals(name, on, flags());
            Host.command("Назад");
            assertArrayEquals(on, Host.settings());
        }
    }

    @Test
    public void infoCountsThePointsAndDeleteEmptiesTheChosenList() {
        Host.start();
        Host.toMap();
        Host.setting("маршрут и следа", true);
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.openObject("големи градове", "София", "Добави в маршрут");
        Host.openObject("големи градове", "София", "Добави в мои точки");
        Host.toMap();
        // the route is drawn as a line from Мусала to София
        assertTrue(Host.count(Host.paint(), 0xff00ff) > 20);

        Host.command("Настройки/Инфо");
        Host.command("Инфо");
        // Used plus free gives each list's capacity: 100 for the route, 100 for the trail and 50
        // for "мои точки".
        assertTrue(Host.text(), Host.text().startsWith("памет точки:\nмаршрут:\n2 заети / 98 свободни\n"
                + "следа:\n0 заети / 100 свободни\nмои точки:\n1 заети / 49 свободни\n"));
        Host.command("Изтрий");
        // The delete dialog lists each list with its current count, in the same order as the
        // report.
        assertEquals(Arrays.asList("маршрут: 2", "следа: 0", "мои точки: 1"),
                Arrays.asList(Host.options().getString(0), Host.options().getString(1), Host.options().getString(2)));
        Host.options().setSelectedIndex(0, true);
        Host.command("Ok");
        Host.command("Инфо");
        assertTrue(Host.text().contains("маршрут:\n0 заети / 100 свободни\n"));
        assertTrue(Host.text().contains("мои точки:\n1 заети / 49 свободни\n"));
        Host.command("Назад");
        // With the route gone, no magenta route pixels are left on the map.
        assertEquals(0, Host.count(Host.paint(), 0xff00ff));
        Host.command("Ориентири");
        Host.command("маршрут");
        assertEquals(0, Host.items().size());
    }
}
