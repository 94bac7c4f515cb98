/*
 * Shows every point of each category except the last three as an implicit list of labels with
 * their category icons, sorted by label. The points array is sorted together with the labels and
 * icons, so a list index maps straight to its point. Select hands that point to
 * GeoNavigator.showWaypoint, Search opens a PrefixSearchBox on this list, and Back returns to the
 * map canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ObjectListScreen extends List implements CommandListener {

   /**
    * Its first entries follow the sorted list order, and any entries after them stay null.
    */
   private GeoUtil[] points;
                                                       
   public ObjectListScreen() {
      //Конструктор      
      super("Всички обекти", List.IMPLICIT);

      Category[] categories = AppState.instance.locations;
      int maxPoints=0;
      int maxPointIndex = -1;
      int lines = 0;
      String[] labels;
      Image[] images;
      
      // The arrays are sized by slot count, null slots included; lines skips null slots, so the
      // points fill the front of the arrays with no gap.
      for (int x=0; x<categories.length-3; x++) {
        maxPoints =  maxPoints+categories[x].points.length;
      } 
        
      labels =  new String[maxPoints];
      images =  new Image[maxPoints];
      
      points =  new GeoUtil[ maxPoints];
      
      for (int x=0; x<categories.length-3; x++) {
        for (int y=0; y<categories[x].points.length; y++) {
          if (categories[x].points[y]!=null) {
            points[lines] = categories[x].points[y];
            labels[lines] = points[lines].label;  
            images[lines] = categories[x].icon;                      
            maxPointIndex = lines;
            lines++;
          }
        } 
      }        
        
      // maxPointIndex is the index of the last non-null point, or -1 when there is none.
      sortItems(points, labels, images, maxPointIndex);
      
      for (int x=0; x<=maxPointIndex; x++) {
        append(labels[x],images[x]);
      }
      
      setCommandListener (this);   
      addCommand(GeoNavigator.backCommand);                
      addCommand(GeoNavigator.searchCommand);
      addCommand(GeoNavigator.selectCommand);                 
      // The screen makes itself current as the last step of construction.
      Display.getDisplay(GeoNavigator.getInstance()).setCurrent(this);    
   }

   public final void commandAction ( Command command, Displayable displayable ) {               
      GeoNavigator MainMIDlet = GeoNavigator.getInstance();       
      if (command==GeoNavigator.searchCommand) {
         new PrefixSearchBox(this);
         return;
      }   
   	  if (command==GeoNavigator.backCommand) {
         Display.getDisplay(MainMIDlet).setCurrent(MainMIDlet.mapCanvas);
         return;
      }   	  
      // Any command other than Search and Back, including an implicit list selection, shows the
      // selected point.
      MainMIDlet.showWaypoint(points[getSelectedIndex()]);
   }     
   
   //подрежда points по Names
   private static void sortItems(GeoUtil[] points, String[] Names, Image[] imgs, int count) {
      // count is the last index, not the size. The first pass moves the smallest label to index 0,
      // where it stops the inner loop of the insertion sort that follows, so j never drops below
      // 0. For example, b, c, a with count 2 becomes a, c, b and then a, b, c.
      int i; int j; int max;
      // With fewer than two points there is nothing to sort.
      if (count < 1) return;
      max=1;
      for(i=1;i<count;) {
         i++;
         // A null label is replaced with a fixed string so compareTo never receives null.
         if (Names[i]==null) Names[i]="яяя";
         // String.compareTo orders by UTF-16 char values, not by locale.
         if(Names[max].compareTo(Names[i])>0) max=i;
      }
      if(Names[0].compareTo(Names[max])>0) { //сменя points с max
         GeoUtil p; String s; Image img;
         p = points[0]; points[0] = points[max]; points[max] = p;
         s = Names[0]; Names[0] = Names[max]; Names[max] = s;
         img = imgs[0]; imgs[0] = imgs[max]; imgs[max] = img;
      }
      for(i=1;i<count;) {
         GeoUtil p; String s; Image img;
         max = i++;
         if(Names[max].compareTo(Names[i])>0) {
            j = i;
            p = points[j];
            s = Names[j];
            img = imgs[j];
            do {
              points[j] = points[max]; Names[j] = Names[max]; imgs[j] = imgs[max];
              j--; max--;
            } while(Names[max].compareTo(s)>0);
            points[j] = p; Names[j] = s;imgs[j] = img;
         }
      }
   }   

}
