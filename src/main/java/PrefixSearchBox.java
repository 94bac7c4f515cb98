/*
 * A text box that finds an entry in a given list by prefix and then returns to that list.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class PrefixSearchBox extends TextBox implements CommandListener
{
 private List list;

 PrefixSearchBox(List mlist)
 {
  // Input is capped at 8 characters of any kind.
  super("Въведете префикс", "", 8, TextField.ANY);

  this.list = mlist;

  this.setCommandListener(this);

  this.addCommand(GeoNavigator.searchCommand);
  this.addCommand(GeoNavigator.backCommand);

  Display.getDisplay(GeoNavigator.getInstance()).setCurrent(this);
 }

 public final void commandAction(Command c, Displayable d)
 {
  GeoNavigator m = GeoNavigator.getInstance();

  if(c == GeoNavigator.searchCommand)
  {
   String f = this.getString();
   int i, count = this.list.size();

   // A linear scan selects and shows the first item whose text starts with the input, compared
   // case-sensitively. An empty input matches the first item of a non-empty list.
   for(i=0;i<count;i++)
   {
    if(this.list.getString(i).startsWith(f))
    {
     this.list.setSelectedIndex(i, true);
     Display.getDisplay(m).setCurrent(this.list);
     return;
    }
   }

   Alert progressNote;
   (progressNote = new Alert("търсене", "не е открито "+ f, null, AlertType.INFO)).setTimeout(3000);
   // With no match, a 3-second info alert appears; when it ends, the display goes back to this
   // text box, which was current before it.
   Display.getDisplay(m).setCurrent(progressNote);
  }
  else
  {
   // Any other command, such as back, returns to the list unchanged.
   Display.getDisplay(m).setCurrent(this.list);
  }
 }
}
