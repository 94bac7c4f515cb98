/*
 * Shows the point categories as an implicit list: a fixed all-objects entry first, then only the
 * categories that currently hold points. Choosing an entry or one of the shortcut commands opens a
 * detail screen, and back returns to the map canvas. Construction reads AppState.instance, fills
 * indexMap while appending, and makes itself the current screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class CategoryList extends List implements CommandListener
{
 static Image icon;
 static{
  try
  {
   icon = Image.createImage("/ico.png");
  }
  catch(IOException iex){}
 }

 public CategoryList()
 {
  super("Категории", Choice.IMPLICIT);

  this.append("Всички обекти", icon);

  int i, mCount = 1;
  // Position 0 is taken by the all-objects entry, so mapped positions run from 1 up to at most the
  // category count, which fits in this array. Example: if only categories 4 and 9 hold points,
  // indexMap[1] is 4 and indexMap[2] is 9.
  this.indexMap = new int [(AppState.instance.locations.length) + 2];

  // only non-empty categories are listed; map list positions to category indices. The route, the
  // trail and my points keep their slots when empty, so their first slot is looked at too.
  for(i=0;i<(AppState.instance.locations.length);i++)
  {
   if(AppState.instance.locations[i].points.length > 0 && AppState.instance.locations[i].points[0] != null)
   {
    this.append(AppState.instance.locations[i].name, AppState.instance.locations[i].icon);
    this.indexMap[mCount] = i;
    mCount++;
   }
  }

  this.setCommandListener(this);

  this.addCommand(GeoNavigator.backCommand);
  this.addCommand(GeoNavigator.routeCommand);
  this.addCommand(GeoNavigator.trailCommand);
  this.addCommand(GeoNavigator.myPointsCommand);

  Display.getDisplay(GeoNavigator.getInstance()).setCurrent(this);
 }

 public final void commandAction(Command c, Displayable d)
 {
  GeoNavigator m = GeoNavigator.getInstance();

  if(c == GeoNavigator.backCommand)
  {
   Display.getDisplay(m).setCurrent(m.mapCanvas);

   return;
  }
  else if(c == GeoNavigator.routeCommand)
  {
   // 29, 30 and 31 are the locations indices of the route, trail and my-points categories, so
   // these commands open them even when they are empty and absent from the list.
   new RouteListScreen((29));
   return;
  }
  else if(c == GeoNavigator.trailCommand)
  {
   new RouteListScreen((30));
   return;
  }
  else if(c == GeoNavigator.myPointsCommand)
  {
   new RouteListScreen((31));
   return;
  }

  // Also reached through the list's own select action, since an implicit list reports a selection
  // through its select command, which matches none of the commands above.
  int mIndex = this.getSelectedIndex();

  switch(mIndex)
  {
   case -1:
    break;

   case 0:
    new ObjectListScreen();
    break;

   default:
    new RouteListScreen(this.indexMap[mIndex]);
    break;
  }
 }

 /**
  * Static, so a newly built list overwrites the mapping that any older instance relied on.
  */
 private static int indexMap[];
}
