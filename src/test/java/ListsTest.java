/*
 * Checks the lists reached through Ориентири from the map. These are the category list, each
 * category's points in label order, the list of all objects with its search, and the filter that
 * hides labels of the form "kind: без име" in routes and categories. The last test swaps the
 * categories' point arrays, so that lists holding a single named object are built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/** Jobs 14 and 15, and the filter of objects with names: the lists of Ориентири. */
public class ListsTest {

    @Before
    public void startOnTheMap() {
        Host.start();
        Host.toMap();
    }

    @Test
    public void categoriesListTheNonEmptyOnesAndTheirPointsByLabel() {
        Host.command("Ориентири");
        // Only non-empty categories appear, so the first eight entries are fixed, while entries
        // after them depend on what other tests stored.
        assertEquals(Arrays.asList("Всички обекти", "големи градове", "малки градове", "села,квартали",
                "върхове,могили", "езера, язовири", "хижи,хотели", "църкви,манастири"), Host.items().subList(0, 8));
        // the trail and my points are empty here; the route may hold another test's points
        assertFalse(Host.items().contains("следа") || Host.items().contains("мои точки"));
        Host.select("върхове,могили");
        assertEquals(Arrays.asList("Ботев", "Вихрен", "Мусала", "Черни връх"), Host.items());
        Host.select("Мусала");
        assertEquals("Гео данни:", Host.screen().getTitle());
        assertTrue(Host.text().startsWith("Мусала\nN:42°10'47\"\nE:23°35'07\"\n2925m\n"));
        Host.command("Карта");
        Image map = Host.paint();
        // With Карта the map centres on Мусала, and the pixel 3 below the centre is its 0x7f0000
        // symbol.
        assertEquals(0x7f0000, Host.rgb(map, map.getWidth() / 2, map.getHeight() / 2 + 3));
    }

    @Test
    public void allObjectsAreListedInLabelOrderAndSearchSelectsTheFirstMatch() {
        List<String> objects = new ArrayList<String>();
        // The expected list is every non-null label of all 29 categories, sorted in String order,
        // and the screen must match it exactly.
        for (int i = 0; i < 29; i++)
            for (GeoUtil g : AppState.instance.locations[i].points) if (g != null) objects.add(g.label);
        Collections.sort(objects);
        Host.command("Ориентири");
        Host.select("Всички обекти");
        assertEquals(objects, Host.items());

        // Search text "Ч" selects the first matching entry without opening it; the following
        // select then opens its form.
        Host.command("Търси");
        ((TextBox) Host.screen()).setString("Ч");
        Host.command("Търси");
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Host.screen();
        assertEquals("Черни връх", list.getString(list.getSelectedIndex()));
        Host.select("Черни връх");
        assertTrue(Host.text().startsWith("Черни връх\n"));
        Host.command("Назад");
        Host.command("Ориентири");
        Host.select("Всички обекти");
        Host.command("Търси");
        ((TextBox) Host.screen()).setString("Щ");
        Host.command("Търси");
        // With no match, an alert names the text that was searched for.
        assertEquals("не е открито Щ", ((Alert) Host.screen()).getString());
    }

    @Test
    public void objectsWithNamesLeaveOutKindNameLabelsOnRoutesAndCategories() {
        Host.openObject("върхове,могили", "Мусала", "Добави в маршрут");
        Host.openObject("езера, язовири", "езеро: без име", "Добави в маршрут");
        assertEquals(Arrays.asList("Мусала", "езеро: без име"), Host.items());
        // The filter drops "езеро: без име" and keeps the rest in order; "всички обекти" brings it
        // back, so later steps see full lists.
        Host.command("oбекти с имена");
        assertEquals(Arrays.asList("Мусала"), Host.items());
        Host.command("всички обекти");
        assertEquals(Arrays.asList("Мусала", "езеро: без име"), Host.items());

        Host.command("Ориентири");
        Host.select("езера, язовири");
        assertEquals(Arrays.asList("Ледено езеро", "езеро: без име", "язовир Искър"), Host.items());
        Host.command("oбекти с имена");
        assertEquals(Arrays.asList("Ледено езеро", "язовир Искър"), Host.items());
        Host.command("всички обекти");
    }

    @Test
    public void aMapWithOneObjectAndACategoryWithOneNamedObjectAreListed() {
        // as a sparse map cell would load them: one object in all, then two, one of them unnamed
        GeoUtil pass = new GeoUtil("Превал", 11300, 9600, 2500);
        // The swap runs on the event thread, where the app also handles keys and commands: every
        // category is emptied and category 5 is given one object.
        Host.ui(() -> {
            for (int i = 0; i < 29; i++) AppState.instance.locations[i].points = new GeoUtil[0];
            AppState.instance.locations[5].points = new GeoUtil[] {pass};
        });
        Host.command("Ориентири");
        Host.select("Всички обекти");
        // With one object in all, the all-objects list holds only that object.
        assertEquals(Arrays.asList("Превал"), Host.items());

        Host.command("Назад");
        AppState.instance.locations[5].points = new GeoUtil[] {pass, new GeoUtil("превал: без име", 11400, 9700, 2600)};
        Host.command("Ориентири");
        // Category 5 appears as "седловини,превали"; the filter leaves only the named Превал.
        Host.select("седловини,превали");
        Host.command("oбекти с имена");
        assertEquals(Arrays.asList("Превал"), Host.items());
        Host.command("всички обекти");
        Host.ui(() -> GeoNavigator.getInstance().loadData("0", "", 0));
    }
}
