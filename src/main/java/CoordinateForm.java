/*
 * Shows one point (name, optional note, position, height, azimuth) together with the two reference
 * points A and B that live in static fields of NavigationCanvas, and acts on that point through
 * menu commands. The constructor stores the point in static fields, looks up a missing height with
 * elevationAt, splits a note off the name and builds the normal view through refresh.
 * commandAction dispatches each command: it can switch to a coordinate-entry layout and parse it
 * back on OK, copy the point into reference A or B, report distances, intersect the two reference
 * bearings, or append the point to a stored list and save it. The editing flag tells the back
 * command whether to leave the form or restore the normal view.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import app.text.FixedPoint;

/**
 * Acts as its own CommandListener, so every command from the normal view and from the entry layout
 * arrives in commandAction.
 */
public final class CoordinateForm extends Form implements CommandListener {
  /**
   * Sine and cosine lookups used only by computeIntersection, whose results are divided by 2000.
   */
  private CircleTable trig;
  
  /**
   * The point's fields are static, so every instance shares them and each constructor call
   * overwrites them; a negative easting or northing means no position.
   */
  private static int easting;

  private static int northing;

  /**
   * -1 means no known height; refresh and the height differences treat any negative value as
   * unknown.
   */
  private static int height;

  private static int azimuth;

  private static String pointName;

  /**
   * statusItem holds the note, position, height and azimuth; coordsItem holds the A/B reference
   * summary; resultItem shows command results.
   */
  private StringItem statusItem;
  private StringItem coordsItem;
  private StringItem resultItem;
  private TextField  nameField;
  /**
   * These six fields appear only in the entry layout built for coordinatesCommand and accept at
   * most two digits each.
   */
  private TextField  latDegField;
  private TextField  latMinField;
  private TextField  latSecField;
  private TextField  lonDegField;
  private TextField  lonMinField;
  private TextField  lonSecField;
  private TextField  heightField;
  
  private GeoNavigator navigator;
  /**
   * True while the coordinate-entry layout is shown; refresh sets it back to false.
   */
  private boolean editing  = false;
  /**
   * Rebuilt from noteText on every refresh.
   */
  private String infoText = "";
  private String noteText = "";

  /**
   * owner is used only to get the Display; the navigator field comes from GeoNavigator.getInstance
   * instead.
   */
  CoordinateForm(String name, String fixedName, int initHeight, 
		 int initAzimuth, int initNorthing, int initEasting, 
		 GeoNavigator owner) {
    super(name);
    navigator = GeoNavigator.getInstance();
    trig = CircleTable.create();
    statusItem = new StringItem(null, "");
    coordsItem = new StringItem(null, "");
    resultItem = new StringItem(null, "");
    nameField = new TextField("", "", 255, TextField.ANY);
    latDegField = new TextField("d:", "", 2, TextField.NUMERIC);
    latMinField = new TextField("m:", "", 2, TextField.NUMERIC);
    latSecField = new TextField("s:", "", 2, TextField.NUMERIC);
    lonDegField = new TextField("d:", "", 2, TextField.NUMERIC);
    lonMinField = new TextField("m:", "", 2, TextField.NUMERIC);
    lonSecField = new TextField("s:", "", 2, TextField.NUMERIC);
    heightField = new TextField("височина, m:", "", 4, TextField.NUMERIC);
    
    height = initHeight;
    easting = initEasting;
    northing = initNorthing;
    pointName = fixedName;
    azimuth = initAzimuth;
    // A height is looked up only when none was given and both position values are known.
    if ((initHeight < 0) && (initNorthing >= 0) && (initEasting >= 0)) {
      height = elevationAt(initEasting, initNorthing);
    }

    if (fixedName != ("")) {
      int index = fixedName.indexOf(" :: ");
      int indexB = fixedName.indexOf(" ;; ");
      // The text after " :: " becomes a note shown above the position, up to " ;; " or to the
      // end, and the name keeps only the part before it. The marker must have at least two
      // characters in front of it.
      if (index > 1) {
	// The end marker counts only if it starts at or after the end of " :: ". For "Peak :: summit
	// ;; x", index is 4 and indexB is 14, so the note is substring(8, 14), "summit", and the name
	// becomes "Peak\n".
	if (indexB >= index + 4) {
	  noteText = noteText + fixedName.substring(index + 4, indexB) + "\n";
	}else{
	  noteText = noteText + fixedName.substring(index + 4, fixedName.length()) + "\n";
	}
	fixedName = fixedName.substring(0, index) + "\n";
      }

      nameField.setString(fixedName);
    }  else {
      nameField.setString("позиция");
    }

    refresh();
    setCommandListener(this);
    Display.getDisplay(owner).setCurrent(this);
  }

  /**
   * Rebuilds the normal view from nothing: deleteAll, then the name, status, reference and result
   * items in that order, then the full command set with OK removed. It is called by the
   * constructor, by back while editing (which drops the entered values) and after OK.
   */
  private void refresh() {
    deleteAll();
    append(nameField);
    infoText = noteText;
    // The position line appears only when both values are non-negative.
    if ((northing >= 0) && (easting >= 0)) {
      infoText = infoText + GeoUtil.formatPosition(northing, easting) + "\n";
    }
    if (height != -1) {
      infoText += height + "m" + "\n";
    }
    if (azimuth != -1) {
      infoText += "азимут: " + azimuth + "\n";
    }

    append(statusItem);
    statusItem.setText(infoText + "\n");
    coordsItem.setText(buildInfoText());
    append(coordsItem);
    setCommandListener(this);

    append(resultItem); // Used to display distance etc

    addCommand(GeoNavigator.backCommand);
    addCommand(GeoNavigator.mapCommand);
    addCommand(GeoNavigator.referenceACommand);
    addCommand(GeoNavigator.referenceBCommand);
    addCommand(GeoNavigator.clearCommand);
    addCommand(GeoNavigator.intersectionCommand);
    addCommand(GeoNavigator.distancesCommand);
    addCommand(GeoNavigator.transitionsCommand);
    addCommand(GeoNavigator.addToRouteCommand);
    addCommand(GeoNavigator.addToTrailCommand);
    addCommand(GeoNavigator.addToMyPointsCommand);
    addCommand(GeoNavigator.coordinatesCommand);
    removeCommand(GeoNavigator.okCommand);
    editing = false;
  }

  public final void commandAction(Command command, Displayable displayable) {
    // The name is read on every command, so a changed name reaches the reference and list commands
    // without pressing OK.
    pointName = nameField.getString();
    if (command == GeoNavigator.transitionsCommand) {
      resultItem.setText("изчакайте...");
      String display = navigator.getTransitionsText(easting, northing);
      resultItem.setText(display);
    }

    if (command == GeoNavigator.backCommand ||
	command == GeoNavigator.mapCommand) {
      // Outside editing, back and map return to the map canvas; while editing they only restore
      // the normal view.
      if (!editing) {
	Display.getDisplay(navigator).setCurrent(navigator.mapCanvas);
      }
      else {
	refresh();
      }
    }else if (command == GeoNavigator.okCommand) {
      // User entered coordinates
      try {
	// Prefixing 0 makes an empty field parse as 0 and leaves a number unchanged, so "" gives "0"
	// and "7" gives "07", which is 7.
	String tmpStr = 0 + latDegField.getString();
	// 146160 is 40*3600 + 36*60, the degrees and minutes passed to convertDms below. For 41°0'0":
	// 147600 + 1 - 146160 = 1441, so northing is 15240 - 1441 = 13799.
	int newNorthing = 15240 - 
	(Integer.parseInt(tmpStr) * 3600 +
	 Integer.parseInt(0 + latMinField.getString()) * 60 +
	 Integer.parseInt(0 + latSecField.getString()) + 1 - 146160);
	
	tmpStr = 0 + lonDegField.getString();
	// 73680 is 20*3600 + 28*60, so 20°28'0" gives easting 0 and each further second adds 1.
	int newEasting = 
	  (Integer.parseInt(tmpStr) * 3600 +
	   Integer.parseInt(0 + lonMinField.getString()) * 60 +
	   Integer.parseInt(0 + lonSecField.getString()) - 73680);
	
	// A parse failure stops here, before any of the three values is set.
	int newHeight = Integer.parseInt(0 + heightField.getString());
	northing = newNorthing;
	easting = newEasting;
	height = newHeight;
      }catch (Exception besn) {
      }
      // The map pin and the focus move only to a non-negative position; the focus is scaled by
      // scaleDistance.
      if ((easting >= 0) && (northing >= 0)) {
	NavigationCanvas.pinX = easting;
	NavigationCanvas.pinY = northing;
	NavigationCanvas.focusX = scaleDistance(easting);
	NavigationCanvas.focusY = scaleDistance(northing);
      }

      refresh();
    }else if (command == GeoNavigator.coordinatesCommand) {
      // Switches to the entry layout: the name, the height and degree/minute/second fields for
      // both axes, with only back and OK left as commands.
      deleteAll();
      append(nameField);
      // With no known height the field keeps whatever text it had before.
      if (height >= 0) {
	heightField.setString("" + height);
      }
      append(heightField);
      append("\nгео.ширина N:\n");
      // 15240 - northing - 1 mirrors the OK formula, which subtracts 15240 from the parsed seconds
      // and adds 1.
      int latVal[] = GeoUtil.convertDms(40, 36, 15240 - northing  - 1);
      
      latDegField.setString("" + latVal[0]);
      append(latDegField);
      latMinField.setString("" + latVal[1]);
      append(latMinField);
      latSecField.setString("" + latVal[2]);
      append(latSecField);
      append("\nгео.дължина E:\n");

      int lonVal[] = GeoUtil.convertDms(20, 28, easting);
      lonDegField.setString("" + lonVal[0]);
      append(lonDegField);
      lonMinField.setString("" + lonVal[1]);
      append(lonMinField);
      lonSecField.setString("" + lonVal[2]);
      append(lonSecField);
      addCommand(GeoNavigator.backCommand);
      addCommand(GeoNavigator.okCommand);

      removeCommand(GeoNavigator.mapCommand);
      removeCommand(GeoNavigator.referenceACommand);
      removeCommand(GeoNavigator.referenceBCommand);
      removeCommand(GeoNavigator.clearCommand);
      removeCommand(GeoNavigator.intersectionCommand);
      removeCommand(GeoNavigator.distancesCommand);
      removeCommand(GeoNavigator.transitionsCommand);
      removeCommand(GeoNavigator.addToRouteCommand);
      removeCommand(GeoNavigator.addToTrailCommand);
      removeCommand(GeoNavigator.addToMyPointsCommand);
      removeCommand(GeoNavigator.coordinatesCommand);
      editing = true;

    }else if (command == GeoNavigator.orientCommand) {
      new CategoryList();
    }else if (command == GeoNavigator.referenceACommand) {
      // The point is copied into A only when its easting is known; the azimuth is copied
      // separately when it is non-negative.
      if (easting >= 0) {
	NavigationCanvas.nameA = pointName;
	NavigationCanvas.pointAX = easting;
	NavigationCanvas.pointAY = northing;
	NavigationCanvas.heightA = height;
      }
      if (azimuth >= 0) {
	NavigationCanvas.bearingA = azimuth;
      }
      // Earlier results are cleared because they may depend on the old reference.
      resultItem.setText("");
      coordsItem.setText(buildInfoText());
    }else if (command == GeoNavigator.referenceBCommand) {
      if (easting >= 0) {
	NavigationCanvas.nameB = pointName;
	NavigationCanvas.pointBX = easting;
	NavigationCanvas.pointBY = northing;
	NavigationCanvas.heightB = height;
      }
      if (azimuth >= 0) {
	NavigationCanvas.bearingB = azimuth;
      }
      resultItem.setText("");
      coordsItem.setText(buildInfoText());
    }else if (command == GeoNavigator.clearCommand) {
      // Resets both references to the "" and -1 values that buildInfoText, distanceText and
      // computeIntersection read as unset.
      NavigationCanvas.nameA = "";
      NavigationCanvas.pointAX = -1;
      NavigationCanvas.pointAY = -1;
      NavigationCanvas.bearingA = -1;

      NavigationCanvas.nameB = "";
      NavigationCanvas.pointBX = -1;
      NavigationCanvas.pointBY = -1;
      NavigationCanvas.bearingB = -1;

      NavigationCanvas.heightA = -1;
      NavigationCanvas.heightB = -1;
      coordsItem.setText(null);
    }else if (command == GeoNavigator.distancesCommand) {
      // Each of the three texts is empty when one of its points is unset or both points are the
      // same.
      String distA = distanceText(NavigationCanvas.pointAX, NavigationCanvas.pointAY, 
				  easting, northing);
      String distB = distanceText(NavigationCanvas.pointBX, NavigationCanvas.pointBY, 
				  easting, northing);
      String distAB = distanceText(NavigationCanvas.pointAX, NavigationCanvas.pointAY, 
				   NavigationCanvas.pointBX, NavigationCanvas.pointBY);
      int alDistA, alDistB, alDistAB;
      // 9999 stands for an unknown height difference; each one is computed only when both heights
      // are non-negative. With heightA 500 and height 320, alDistA is 500 - 320 = 180.
      alDistA = alDistB = alDistAB = 9999;
      if ((NavigationCanvas.heightA >= 0) && (NavigationCanvas.heightB >= 0)) {
	alDistAB = NavigationCanvas.heightB - NavigationCanvas.heightA;
      }
      if ((height >= 0) && (NavigationCanvas.heightB >= 0)) {
	alDistB = NavigationCanvas.heightB - height;
      }
      if ((NavigationCanvas.heightA >= 0) && (height >= 0)) {
	alDistA = NavigationCanvas.heightA - height;
      }

      String distText = "";
      if (distA != "") {
	distText = "\nразстояние до A:" + distA + " km ";
	if (alDistA < 9999) {
	  distText += ", денив.  " + alDistA + " m ";
	}
      }
      if (distB != "") {
	distText += "\nразстояние до B:" + distB + " km ";
	if (alDistB < 9999) {
	  distText += ", денив.  " + alDistB + " m ";
	}
      }
      if (distAB != "") {
	distText += "\nразстояние от А до B :" + distAB + " km; ";
	if (alDistAB < 9999) {
	  distText += ", денив.  " + alDistAB + " m ";
	}
      }
      resultItem.setText(distText);
    }else if (command == GeoNavigator.intersectionCommand) {
      computeIntersection();
    }else if (command == GeoNavigator.addToMyPointsCommand) {
      // The index is raised before storing, so it always points at the last stored slot; 49 is the
      // highest slot used in list 31, after which only the message is shown.
      if (AppState.waypointIndex < 49) {
	AppState.waypointIndex += 1;
	AppState.instance.locations[31].points[AppState.waypointIndex] = 
	new GeoUtil(pointName, easting, northing, height);
	navigator.saveStore("mGeoNavigator.wpt", 31, AppState.waypointIndex);
	new RouteListScreen(31);
      }else {
	showOutOfMemory();
      }
    }else if (command == GeoNavigator.addToRouteCommand) {
      if (AppState.routeIndex < 99) {
	AppState.routeIndex += 1;
	String label = pointName;
	// A distance from the previous route point is added only when one exists and routeInfo is on.
	if (AppState.routeIndex > 0) {
	  if (GeoNavigator.routeInfo) {
	    // The previous point's x and y are passed where easting and northing go. If
	    // the navigator returns no text, the straight-line distance is shown, marked with "?".
	    String tempDist = navigator.getDistanceText(
            AppState.instance.locations[29].points[AppState.routeIndex - 1].x,
            AppState.instance.locations[29].points[AppState.routeIndex - 1].y,
            easting, northing);
	    if (tempDist == "") {
	      tempDist = "? " + distanceText(
                    AppState.instance.locations[29].points[AppState.routeIndex - 1].x,
                    AppState.instance.locations[29].points[AppState.routeIndex - 1].y,
            easting, northing) + " km";
	    }
	    label += " " + tempDist;
	  }
	}

	// The distance appears only in this message; the stored point keeps pointName alone.
	resultItem.setText(AppState.routeIndex + " : " + label);
	AppState.instance.locations[29].points[AppState.routeIndex] = 
	new GeoUtil(pointName, easting, northing, height);
	navigator.saveStore("mGeoNavigator.rou", 29, AppState.routeIndex);
	new RouteListScreen(29);
      }	else {
	showOutOfMemory();
      }
    }else if (command == GeoNavigator.addToTrailCommand) {
      // Unlike the route, the stored trail label holds the time, padded to two digits (9:05:07
      // becomes 09:05:07), the unpadded date, and the distance from the previous trail point.
      if (AppState.trailIndex < 99) {
	AppState.trailIndex += 1;
	String label = pointName + " :: " + 
	  (NavigationCanvas.hourNow < 10 ? "0" : "") + NavigationCanvas.hourNow + ":" +
	  (NavigationCanvas.minuteNow < 10 ? "0" : "") + NavigationCanvas.minuteNow + ":" +
	  (NavigationCanvas.secondNow < 10 ? "0" : "") + NavigationCanvas.secondNow +
	  "/" +
	  NavigationCanvas.yearNow + "-" +
	  NavigationCanvas.monthNow + "-" +
	  NavigationCanvas.dayNow;

	if (AppState.trailIndex > 0) {
	  label += ", " + distanceText(
              AppState.instance.locations[30].points[AppState.trailIndex - 1].x,
              AppState.instance.locations[30].points[AppState.trailIndex - 1].y,
              easting, northing) + " km";
	}
	AppState.instance.locations[30].points[AppState.trailIndex] = 
	new GeoUtil(label, easting, northing, height);
	// timestamps is indexed in step with trail slots, so each entry belongs to the point stored at
	// the same index.
	AppState.instance.timestamps[AppState.trailIndex] = NavigationCanvas.epochSeconds;
	navigator.saveStore("mGeoNavigator.tra", 30, AppState.trailIndex);
	new RouteListScreen(30);
      }else {
	showOutOfMemory();
      }
    }
  }

  private void showOutOfMemory() {
    resultItem.setText("няма памет");
  }

  /**
   * Builds the A block, then a newline, then the B block; each block gets its heading only when
   * any of its name, position, height or bearing was appended.
   */
  private String buildInfoText() {
    String result = "";
    String grid = "";

    if (!NavigationCanvas.nameA.equals("")) {
      grid += "\n" + NavigationCanvas.nameA;
    }
    // formatPosition takes northing first, as in refresh.
    if (NavigationCanvas.pointAY >= 0) {
      grid += ":\n" + GeoUtil.formatPosition(NavigationCanvas.pointAY, NavigationCanvas.pointAX);
    }
    if (NavigationCanvas.heightA >= 0) {
      grid += "\nвисочина: " + NavigationCanvas.heightA + " m";
    }
    if (NavigationCanvas.bearingA >= 0) {
      grid += "\nдир.ъгъл: " + NavigationCanvas.bearingA;
    }
    if (grid != "") {
      result = "Репер A:" + grid;
    }
    grid = "";
    if (!NavigationCanvas.nameB.equals("")) {
      grid += "\n" + NavigationCanvas.nameB;
    }
    if (NavigationCanvas.pointBY >= 0) {
      grid += ":\n" + GeoUtil.formatPosition(NavigationCanvas.pointBY, NavigationCanvas.pointBX);
    }
    if (NavigationCanvas.heightB >= 0) {
      grid += "\nвисочина: " + NavigationCanvas.heightB + " m";
    }
    if (NavigationCanvas.bearingB >= 0) {
      grid += "\nдир.ъгъл: " + NavigationCanvas.bearingB;
    }
    if (grid != "") {
      grid = "Репер B:" + grid;
    }
    return result + "\n" + grid;
  }
  /**
   * Integer math truncates: zoom 2, cellSize 4 and coordinate 101 give 202 / 4 = 50.
   */
  private int scaleDistance(int coordinate) {
    return ((NavigationCanvas.zoomLevel * coordinate) / AppState.cellSize);
  }
  /**
   * Returns an empty string when both points are equal or either is unset (-1), and the distance
   * callers rely on this.
   */
  private static String distanceText(int startX, int startY, int endX, int endY) {
    // && binds tighter than ||, so the test is "same point, or either X is -1"; the Y values are
    // never checked for -1.
    if ((startX == endX) && (startY == endY) || (startX == -1) || (endX == -1)) {
      return "";
    }
    // Absolute differences go to computeDistance and the result is divided by 10 with truncation,
    // e.g. 12345 becomes 1234, before formatting with 3 as the second argument.
    long distance, dX, dY, km ;
    dY = startY - endY;
    if (dY < 0) {
      dY = -dY;
    }
    dX = startX - endX;
    if (dX < 0) {
      dX = -dX;
    }
    distance = GeoUtil.computeDistance(dX, dY);
    km = distance / 10;

    return (FixedPoint.format(km, 3));
  }
    /**
     * Finds where the rays from A and B along their bearings cross by brute force: for each of up
     * to 600 steps along A's ray it tries up to 600 steps along B's ray and takes the first step
     * pair whose truncated integer positions match exactly.
     */
    private void computeIntersection() {
    // Equal bearings give parallel rays, so there is nothing to intersect. Of the points only the X
    // coordinates are tested for the -1 "unset" value, and both bearings are.
    if ((NavigationCanvas.pointAX == -1) ||
		    (NavigationCanvas.pointBX == -1) ||
		    (NavigationCanvas.bearingA == -1) || (NavigationCanvas.bearingB == -1) ||
		    (NavigationCanvas.bearingA == NavigationCanvas.bearingB)) {
      statusItem.setText("за триангулачно привързване трябва да зададете два репера и дирекционните ъгли до тях");
    }else {
      statusItem.setText("Zzz...");
      int pointC, pointD, pointE, pointF;
      // -1 stays in pointC and pointD when no pair of steps matches.
      pointC = pointD = pointE = pointF = -1;
      
      int cX_a, cY_a, cX_b, cY_b, distStep, distH, distG;
      cX_a = cY_a = cX_b =  cY_b =  distStep = distH = distG = 0;

      int a_Y = NavigationCanvas.pointAY;
      int a_X = NavigationCanvas.pointAX;
      int b_Y = NavigationCanvas.pointBY;
      int b_X = NavigationCanvas.pointBX;
      int dB = (a_X - b_X) / 2;
      if (dB < 0) {
	dB = -dB;
      }
      int dA = (a_Y - b_Y) / 2;
      if (dA < 0) {
	dA = -dA;
      }
      int zz = dB ^ dA + 2 ^ 2 ^ 0xfffffffe;
      // Each bearing plus 90 is the angle passed to the sine and cosine lookups.
      int m = NavigationCanvas.bearingA + 90;
      int n = NavigationCanvas.bearingB + 90;

      // Step along both bearing rays until they meet
      for (int i = 1; i <= 600; i++) {
	// Every step distance is the loop counter plus zz; the position is the start plus the scaled
	// sine or cosine, truncated toward zero.
	distG = (i + zz);
	cY_a = a_Y + (trig.sin(m) * distG) / 2000;
	cX_a = a_X + (trig.cos(m) * distG) / 2000;
	for (int j = 1; j <= 600; j++) {
	  distH = (j + zz);
	  cY_b = b_Y + (trig.sin(n) * distH) / 2000;
	  cX_b = b_X + (trig.cos(n) * distH) / 2000;
	  if ((cX_a == cX_b) && (cY_a == cY_b)) {
	    pointC = cX_a;
	    pointD = cY_a;
	    break;
	  }
	}
	// The inner break leaves only the j loop, so the same test is repeated to leave the i loop.
	if ((cX_a == cX_b) && (cY_a == cY_b)) {
	  break;
	}
      }

      // Pin and focus are set even when no match was found, in which case they come from -1.
      NavigationCanvas.pinX = pointC;
      NavigationCanvas.pinY = pointD;
      NavigationCanvas.focusX = scaleDistance(pointC);
      NavigationCanvas.focusY = scaleDistance(pointD);

      if ((pointC >= 0) && (pointD >= 0)) {
	statusItem.setText("Координати:\n" + GeoUtil.formatPosition(pointD, pointC));
      }	else {
	statusItem.setText("не е възможно да се изчисли местоположението по зададените точки.");
      }
      NavigationCanvas.viewState = 0;
    }
  }

  // Averages known heights in a growing square around the point
  private static int elevationAt(int X, int Y) {
    int hiddenX1 = 0;
    int hiddenX2 = 0;
    int deltaX1 = 0;
    int deltaX2 = 0;
    int deltaX3 = 0;

    for (int test = 0; test < 90; test++) {
      deltaX1 = 0;
      hiddenX2 = 0;

      for (int m = 0; m < AppState.instance.regions[0].groups.length; m++) {
	for (int n = 0; n < AppState.instance.regions[0].groups[m].points.length; n++) {
	  deltaX2 = AppState.instance.regions[0].groups[m].points[n].first;
	  deltaX3 = AppState.instance.regions[0].groups[m].points[n].second;
	  if ((deltaX2 >= (X - test)) && (deltaX3 >= (Y - test)) && (deltaX2 <= (X + test)) && (deltaX3 <= (Y + test))) {
	    if ((hiddenX1 = AppState.instance.regions[0].groups[m].code) >= 0) {
	      hiddenX2 += 1;
	      deltaX1 += hiddenX1;
	    }
	  }
	}
      }

      // The last two location lists are left out of the search, and empty slots are skipped.
      for (int p = 0; p < AppState.instance.locations.length - 2; p++) {
	for (int m = 0; m < AppState.instance.locations[p].points.length; m++) {
	  if (AppState.instance.locations[p].points[m] != null) {
	    deltaX2 = AppState.instance.locations[p].points[m].x;
	    deltaX3 = AppState.instance.locations[p].points[m].y;
	    if ((deltaX2 >= (X - test)) && (deltaX3 >= (Y - test)) && (deltaX2 <= (X + test)) && (deltaX3 <= (Y + test))) {
	      if ((hiddenX1 = AppState.instance.locations[p].points[m].height) >= 0) {
		hiddenX2 += 1;
		deltaX1 += hiddenX1;
		// At test 0 a point with a height replaces the running total; the break leaves only this
		// list's loop, so later lists can still add to it.
		if (test == 0) {
		  hiddenX2 = 1;
		  deltaX1 = hiddenX1;
		  break;
		}
	      }
	    }
	  }
	}
      }

      if ((hiddenX2 > (test / 6)) || (hiddenX2 == 1) && (test == 0)) {
	break;
      }

    }

    // The average is truncated, e.g. heights 100 and 103 give 101; with nothing found after all 90
    // sizes the result is -1.
    if (hiddenX2 > 0) {
      deltaX1 /= hiddenX2;
    }else {
      deltaX1 = -1;
    }
    return deltaX1;
  }
}
