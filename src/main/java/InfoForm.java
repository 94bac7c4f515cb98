/*
 * Runs the info screen: a text item plus a multiple-choice group that is filled on demand. The
 * form switches between a menu state with settings, info, delete and back commands and a pending
 * state with only OK. Settings sets mode and delete sets pending, so the OK handler knows whether
 * to copy the ticked boxes into the navigator's display flags and save them, or to empty the
 * chosen point sets and save their stores. After OK the menu commands, an empty choice group and
 * the about text come back.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class InfoForm extends Form implements CommandListener
{
 private ChoiceGroup options;

 private StringItem textItem;

 /**
  * Set by a field initializer before the constructor body runs, so GeoNavigator.getInstance must
  * already return the running navigator when this form is created.
  */
 private GeoNavigator navigator = GeoNavigator.getInstance();

 InfoForm(GeoNavigator m)
 {
  super("Инфо");
  this.textItem = new StringItem(null, "");

  append(this.textItem);
  // The about text is shown first; the choice group stays empty until settings or delete fills it.
  this.showAbout();

  this.options = new ChoiceGroup(null, Choice.MULTIPLE);
  this.append(this.options);

  this.setCommandListener(this);

  this.addMenuCommands();

  Display.getDisplay(m).setCurrent(this);
 }

 private int mode = 0;
 private int pending = 0;
 private String text;
 private int selectionCount = 0;
 private boolean selectedFlags[];

 public final void commandAction(Command c, Displayable d)
 {
  if(c == GeoNavigator.backCommand)
  {
   Display.getDisplay(this.navigator).setCurrent(this.navigator.mapCanvas);

   return;
  }

  if(c == GeoNavigator.infoCommand)
  {
   this.text = "памет точки:\n";

   // Used counts are the last index plus one, and free counts are the array length minus that.
   // Example: routeIndex 4 with 100 route slots reads 5 used and 95 free.
   this.text += "маршрут:\n"+ (AppState.routeIndex+1) +" заети / "+ (AppState.instance.locations[(29)].points.length-AppState.routeIndex-1) +" свободни\n";
   this.text += "следа:\n"+ (AppState.trailIndex+1) +" заети / "+ (AppState.instance.locations[(30)].points.length-AppState.trailIndex-1) +" свободни\n";
   this.text += "мои точки:\n"+ (AppState.waypointIndex+1) +" заети / "+ (AppState.instance.locations[(31)].points.length-AppState.waypointIndex-1) +" свободни\n";

   this.textItem.setText(this.text);

   return;
  }

  if(c == GeoNavigator.okCommand)
  {
   // Sized from the group's current contents, so it holds 8 flags after settings and 3 after
   // delete.
   this.selectedFlags = new boolean [this.options.size()];
   this.options.getSelectedFlags(this.selectedFlags);

   this.textItem.setText("изчакайте ...");

   // mode is checked before pending. The indices 0 to 7 read here must stay in step with the order
   // in which the settings options are appended below.
   if(this.mode == 1)
   {
    GeoNavigator.showGrid = this.selectedFlags[0];
    GeoNavigator.showContours = this.selectedFlags[1];
    GeoNavigator.showRouteAndTrail = this.selectedFlags[2];
    GeoNavigator.routeInfo = this.selectedFlags[3];
    GeoNavigator.fullScreen = this.selectedFlags[4];
    GeoNavigator.touchScreen = this.selectedFlags[5];
    GeoNavigator.showCompass = this.selectedFlags[6];
    GeoNavigator.hideLabels = this.selectedFlags[7];

    this.navigator.saveSettings();

    this.mode = 0;
   }
   else if(this.pending == 1)
   {
    // Each ticked set is emptied, its last-used index reset to -1, and saveStore is called with
    // the store name, the category index and that reset index.
    if(this.selectedFlags[0])
    {
     AppState.routeIndex = clearPoints((29));
     this.navigator.saveStore("mGeoNavigator.rou", (29), AppState.routeIndex);
    }

    if(this.selectedFlags[1])
    {
     AppState.trailIndex = clearPoints((30));
     this.navigator.saveStore("mGeoNavigator.tra", (30), AppState.trailIndex);
    }

    if(this.selectedFlags[2])
    {
     AppState.waypointIndex = clearPoints((31));
     this.navigator.saveStore("mGeoNavigator.wpt", (31), AppState.waypointIndex);
    }

    this.pending = 0;
   }

   this.addMenuCommands();

   // Must run after the flags have been read, since it empties the group they came from.
   this.deleteOptions();

   this.showAbout();

   return;
  }

  if(c == GeoNavigator.settingsCommand)
  {
   this.textItem.setText("настройки");
   this.switchToBackCommands();

   this.options.append("коорд. мрежа", null);
   this.options.append("хоризонтали", null);
   this.options.append("маршрут и следа", null);

   this.options.append("справка в маршрут", null);
   this.options.append("цял екран", null);
   this.options.append("сензорен екран", null);

   this.options.append("скала компас", null);
   this.options.append("без надписи", null);

   // The ticks start from the current navigator flags, so OK without changes writes back the same
   // values.
   this.options.setSelectedIndex(0, GeoNavigator.showGrid);
   this.options.setSelectedIndex(1, GeoNavigator.showContours);
   this.options.setSelectedIndex(2, GeoNavigator.showRouteAndTrail);
   this.options.setSelectedIndex(3, GeoNavigator.routeInfo);
   this.options.setSelectedIndex(4, GeoNavigator.fullScreen);
   this.options.setSelectedIndex(5, GeoNavigator.touchScreen);
   this.options.setSelectedIndex(6, GeoNavigator.showCompass);
   this.options.setSelectedIndex(7, GeoNavigator.hideLabels);

   // selectionCount tells deleteOptions how many entries to remove once OK is pressed.
   this.selectionCount = 8;
   this.mode = 1;

   return;
  }

  if(c == GeoNavigator.deleteCommand)
  {
   this.textItem.setText("Изтрий");
   this.switchToBackCommands();

   // Each label shows the used slot count, which is the index plus one.
   this.options.append("маршрут: "+ (AppState.routeIndex+1), null);
   this.options.append("следа: "+ (AppState.trailIndex+1), null);
   this.options.append("мои точки: "+ (AppState.waypointIndex+1), null);

   this.selectionCount = 3;
   this.pending = 1;
  }
 }

 private void addMenuCommands()
 {
  this.addCommand(GeoNavigator.settingsCommand);
  this.addCommand(GeoNavigator.infoCommand);
  this.addCommand(GeoNavigator.deleteCommand);
  this.addCommand(GeoNavigator.backCommand);

  this.removeCommand(GeoNavigator.okCommand);
 }

 private void switchToBackCommands()
 {
  this.removeCommand(GeoNavigator.settingsCommand);
  this.removeCommand(GeoNavigator.infoCommand);
  this.removeCommand(GeoNavigator.deleteCommand);
  this.removeCommand(GeoNavigator.backCommand);

  this.addCommand(GeoNavigator.okCommand);
 }

 private void deleteOptions()
 {
  if(this.selectionCount > 0)
  {
   int i;
   // Deletes from the last entry down, so removing one entry never shifts an index still waiting
   // to be deleted.
   for(i=this.selectionCount-1;i>=0;i--)
   {
    System.out.println(i);
    this.options.delete(i);
   }
  }
 }

 /**
  * Nulls every slot of the given category's point array and returns -1, which callers store as the
  * new last-used index.
  */
 private static int clearPoints(int i)
 {
  int j;
  for(j=0;j<AppState.instance.locations[i].points.length;j++)
   AppState.instance.locations[i].points[j] = null; // free memory
  return -1;
 }

 /**
  * Restores the fixed text that the form opens with and returns to after OK.
  */
 private void showAbout()
 {
  this.textItem.setText("mGeoNavigator-BG\n2011-02 (3.2)\n\nРазпространява се безплатно.\nМоля, ако харесвате тази програма, изпратете 2 лв като SMS с текст \"mgn\" на номер 1000. \nВижте инструкцията за ползване от:\nmaps.example\n© Ivan Petrov\nauthor@mail.example");
 }
}
