/*
 * Holds the program's shared state: a table of point categories, a single region, a timestamp
 * buffer and icon images, plus static indices and flags that other screens read and change. The
 * constructor builds everything and only then publishes itself through instance, so code that
 * reads AppState.instance, such as the category list and the info form, needs the constructor to
 * have run first. The three static indices hold the last used slot of the route, trail and
 * my-points arrays, with -1 meaning empty.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AppState
{
 public static boolean namesOnly = false;
 static int cellSize = 32;
 static int routeIndex = -1;
 static int trailIndex = -1;
 static int waypointIndex = -1;

 public static Image[] images;

 public AppState()
 {
  // Category positions matter: other screens address the route, trail and my-points entries as
  // indices 29, 30 and 31. Those three start with slot arrays of 100, 100 and 50 null entries to
  // be filled later; every other category starts with an empty array.
  this.locations = new Category[]{
   new Category("големи градове", "00", 0x000000, -1, new GeoUtil[0]),
   new Category("малки градове", "01", 0x000000, 0, new GeoUtil[0]),
   new Category("села,квартали", "02", 0x000000, 1, new GeoUtil[0]),
   new Category("махали,курорти", "03", 0x000000, 2, new GeoUtil[0]),
   new Category("върхове,могили", "04", 0x7F0000, 1, new GeoUtil[0]),
   new Category("седловини,превали", "05", 0x7F0000, 2, new GeoUtil[0]),
   new Category("местности", "06", 0x7F0000, 2, new GeoUtil[0]),
   new Category("скали", "07", 0x7F0000, 2, new GeoUtil[0]),
   new Category("пещери, пропасти", "08", 0x7F0000, 2, new GeoUtil[0]),
   new Category("езера, язовири", "09", 0x0000FF, 1, new GeoUtil[0]),
   new Category("водопади, реки", "10", 0x0000FF, 2, new GeoUtil[0]),
   new Category("чешми, кладенци", "11", 0x0000FF, 2, new GeoUtil[0]),
   new Category("извори", "12", 0x0000FF, 3, new GeoUtil[0]),
   new Category("морски бряг", "13", 0x0000FF, 1, new GeoUtil[0]),
   new Category("хижи,хотели", "14", 0x007F00, 1, new GeoUtil[0]),
   new Category("заслони,навеси", "15", 0x007F00, 2, new GeoUtil[0]),
   new Category("къмпинги,места за бивак", "16", 0x0000FF, 2, new GeoUtil[0]),
   new Category("църкви,манастири", "17", 0x000000, 1, new GeoUtil[0]),
   new Category("паметници", "18", 0x000000, 3, new GeoUtil[0]),
   new Category("руини", "19", 0x000000, 2, new GeoUtil[0]),
   new Category("мостове,тунели", "20", 0xFF0000, 2, new GeoUtil[0]),
   new Category("проходи", "21", 0xFF0000, 2, new GeoUtil[0]),
   new Category("гари,спирки", "22", 0xFF0000, 2, new GeoUtil[0]),
   new Category("лифтове", "23", 0x000000, 3, new GeoUtil[0]),
   new Category("кули,високи сгради", "24", 0x000000, 3, new GeoUtil[0]),
   new Category("маркировка", "25", 0x000000, 3, new GeoUtil[0]),
   new Category("хранене", "26", 0x000000, 3, new GeoUtil[0]),
   new Category("медицинска помощ", "27", 0x000000, 3, new GeoUtil[0]),
   new Category("други", "30", 0x000000, 3, new GeoUtil[0]),
   new Category("маршрут", "28", 0x000000, 3, new GeoUtil[(100)]),
   new Category("следа", "29", 0x000000, 3, new GeoUtil[(100)]),
   new Category("мои точки", "31", 0x000000, 2, new GeoUtil[(50)])
  };

  this.regions = new Region[]{
   new Region(
    11501439,
    new Group[0]
   )
  };
  // Sized to 100, the same length as the route and trail slot arrays.
  this.timestamps = new long[(100)];

  // The first 32 names follow the category codes in the same order as locations, so image i
  // belongs to category i for i below 32; seven further names come after them.
  String[] iconNames = new String[]{
    "00", "01", "02", "03", "04",
    "05", "06", "07", "08", "09",
    "10", "11", "12", "13", "14",
    "15", "16", "17", "18", "19",
    "20", "21", "22", "23", "24",
    "25", "26", "27", "30", "28",
    "29", "31",
    "FF", "FE", "FD", "FC", "FB",
    "FA", "G0"
   };

  // images is static, so each construction replaces the array that every reader sees.
  this.images = new Image[iconNames.length];

  for(int i=0;i<iconNames.length;i++)
  {
   String path = "/" + iconNames[i] + ".png";
   try
   {
    // A missing or unreadable resource makes createImage throw IOException, which is swallowed, so
    // that slot stays null and loading continues with the next name.
    this.images[i] = Image.createImage(path);
   }
   catch(IOException iex)
   {
   }
  }

  this.instance = this;
 }

 Region regions[];
 long timestamps[];

 Category locations[];
 public static AppState instance;
}
