/*
 * Runs the application as a MIDlet that owns the menu commands and display flags, keeps settings
 * and the user's route, trail and point lists in record stores, fills AppState from bundled
 * resource files, and answers travel-time queries from a bundled table. The constructor creates
 * AppState and then reads the settings, the three user lists, the timestamps and the coarse point
 * file into it, all before startApp builds the map canvas. Every load and save method goes through
 * the single recordStore field, opening and closing it in turn, so these calls must not overlap.
 * Each I/O error is swallowed, which leaves defaults or partly filled arrays in place.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GeoNavigator extends MIDlet  {
   
   /**
    * Set by the constructor and cleared by quit, so getInstance returns null before construction
    * and after exit.
    */
   private static GeoNavigator instance = null;

   // Constant options
   static final Command backCommand        = new Command("Назад",Command.BACK,1);
   /**
    * The third argument is the priority, and lower values are placed first.
    */
   static final Command orientCommand      = new Command("Ориентири",Command.ITEM,2);
   static final Command zoomInCommand      = new Command("Приближи",Command.ITEM,3);
   static final Command zoomOutCommand     = new Command("Отдалечи",Command.ITEM,4);
   static final Command dataCommand        = new Command("Данни",Command.ITEM,5);
   /**
    * Shares priority 5 with dataCommand; several commands below likewise share 8, 16, 20 or 38.
    */
   static final Command referenceACommand  = new Command("=Репер A",Command.ITEM,5);
   static final Command referenceBCommand  = new Command("=Репер B",Command.ITEM,6);
   static final Command coordinatesCommand = new Command("Координати",Command.ITEM,7);
   static final Command intersectionCommand= new Command("Привързване",Command.ITEM,8);
   static final Command distancesCommand   = new Command("Разстояния",Command.ITEM,8);
   static final Command transitionsCommand = new Command("Преходи",Command.ITEM,8);
   static final Command clearCommand       = new Command("Изчисти",Command.ITEM,9);
   static final Command mapCommand         = new Command("Карта",Command.ITEM,11);
   static final Command azimuthCommand     = new Command("Азимут",Command.ITEM,12);
   static final Command settingsInfoCommand= new Command("Настройки/Инфо",Command.ITEM,16);
   static final Command rotateScreenCommand= new Command("Завърти екран",Command.ITEM,13);
   static final Command exitCommand        = new Command("Изход",Command.ITEM,20);

   static final Command selectCommand = new Command("Избери",Command.ITEM,1);
   static final Command searchCommand = new Command("Търси",Command.ITEM,2);
   static final Command okCommand     = new Command("Ok",Command.ITEM,1);

   static final Command settingsCommand = new Command("Настройки",Command.ITEM,18);
   static final Command routeCommand    = new Command("маршрут",Command.ITEM,19);
   static final Command trailCommand    = new Command("следа",Command.ITEM,20);
   static final Command myPointsCommand = new Command("мои точки",Command.ITEM,21);
   static final Command navigationCommand = new Command("Навигация",Command.ITEM,22);

   static final Command  objectUpCommand = new Command("Обект нагоре",Command.ITEM,23);
   static final Command  objectDownCommand = new Command("Обект надолу",Command.ITEM,24);
   static final Command  deleteCommand = new Command("Изтрий",Command.ITEM,25);
   static final Command  reverseCommand = new Command("Обърни посока",Command.ITEM,26);
   
   static final Command  addToRouteCommand = new Command("Добави в маршрут",Command.ITEM,28);
   static final Command  addToTrailCommand = new Command("Добави в следа",Command.ITEM,29);

   static final Command  removeRouteCommand = new Command("Изтрий маршрут",Command.ITEM,30);
   static final Command  removeTrailCommand = new Command("Изтрий следа",Command.ITEM,31);
   static final Command showRouteHelpCommand = new Command("справка  маршрут",Command.ITEM,32);
   static final Command showTrailHelpCommand = new Command("справка  следа",Command.ITEM,33);
   static final Command addToMyPointsCommand = new Command("Добави в мои точки",Command.ITEM,34);
   static final Command removeMyPointsCommand = new Command("Изтрий мои точки",Command.ITEM,35);

   static final Command infoCommand = new Command("Инфо",Command.ITEM,16);

   static final Command addCommand = new Command("Добави ...",Command.ITEM,36);
   static final Command recordCommand = new Command("Запиши ...",Command.ITEM,37);
   
   static final Command objectsByNameCommand = new Command("oбекти с имена", Command.ITEM, 38);
   
   static final Command allObjectsCommand = new Command("всички обекти", Command.ITEM, 38);
   
   
   /**
    * Created in startApp, so it is still null while the constructor runs; showWaypoint and the
    * list screen switch the display to it.
    */
   NavigationCanvas mapCanvas;

   
   /**
    * These nine flags are written by saveSettings and read back by loadSettings in one fixed
    * order; the initializers here remain in force when no settings record can be read.
    */
   static boolean showGrid=true;
   static boolean showContours=false;
   static boolean showCompass=false;
   static boolean showRouteAndTrail=false;
   static boolean routeInfo=false;
   static boolean fullScreen=false;
   static boolean touchScreen=true;
   static boolean flagR=false;
   static boolean hideLabels=false;   
   
   /**
    * Shared by every load and save method; each one reopens it under its own store name and closes
    * it afterwards.
    */
   private RecordStore recordStore = null;
   
  
	/**
	 * Only orientCommand makes showWaypoint act; any other value leaves that method doing nothing.
	 */
	Command activeCommand;
   
	/**
	 * Reset to true by loadData and cleared by loadSegments when its file cannot be read, which
	 * drives the fallback to the coarse segments.
	 */
	private static boolean dataOk = true;
   
   public GeoNavigator() {                    
      // AppState is created before the loaders below, since they write into AppState.instance and
      // its static indexes.
      new AppState();
	  instance=this;
      loadSettings(); 
      // Resolution 0 loads only the points of resource /0/0, because neither segment branch in
      // loadData runs for it.
      loadData("0","",0);                       
   }

   static GeoNavigator getInstance() {
	  return instance;
   }
   
   
   public final void showWaypoint(GeoUtil geo){          
      if (activeCommand==orientCommand) {       
         // The canvas goes on screen first, then the form is built from label, height, -1, y and x
         // in that order, and finally the map moves to the chosen point.
         Display.getDisplay(this).setCurrent(mapCanvas);
         new CoordinateForm("Гео данни:", 
            						geo.label, 
            						geo.height, 
					                -1, 
					                geo.y,
					                geo.x,           								           									  
            						this);         
         mapCanvas.loadLocation(geo);                   
      }                     
   }
     
   // Destroy resources used by the MIDlet.       
   protected void destroyApp(boolean unconditional) {
   }

   // Pause the MIDlet.
   protected void pauseApp() {
   }

   // Start/restart the MIDlet.
   protected void startApp() {
      // A new canvas is built on every start, including a resume after pauseApp, and it replaces
      // the previous one.
      mapCanvas = new NavigationCanvas(this);
   }
   
   final public void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
      instance=null;
   }
     
   public final void saveSettings() {
      // The store is deleted first so the single settings record is again record 1, the id
      // loadSettings reads.
      try { RecordStore.deleteRecordStore("mGeoNavigator.set"); } catch (Exception e) {}
      try { recordStore = RecordStore.openRecordStore("mGeoNavigator.set", true); } 
      catch (Exception e) {} 
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         // Nine one-byte booleans, in the same order loadSettings reads them.
         dos.writeBoolean(showGrid);
         dos.writeBoolean(showContours);
         dos.writeBoolean(showCompass);
         dos.writeBoolean(touchScreen);
         dos.writeBoolean(showRouteAndTrail);
         dos.writeBoolean(fullScreen);
         dos.writeBoolean(routeInfo);
         dos.writeBoolean(flagR);
         dos.writeBoolean(hideLabels);                     
         dos.flush();
         byte[] buffer = baos.toByteArray();
         recordStore.addRecord(buffer, 0, buffer.length);
      } catch (Exception e) {} 
      try { recordStore.closeRecordStore(); } catch (Exception e) {}
   }

   public final void saveStores() {
      // Slots 29, 30 and 31 of AppState.instance.locations hold the route, trail and user points;
      // each index is the last used position, or -1 when the list is empty.
      saveStore("mGeoNavigator.rou", 29, AppState.routeIndex);
      saveStore("mGeoNavigator.tra", 30, AppState.trailIndex);
      saveStore("mGeoNavigator.wpt", 31, AppState.waypointIndex);
   }

   /**
    * Rewrites the store from scratch with one record per point, from index 0 up to maxN or the
    * first null slot, whichever comes first; a maxN of -1 leaves the store empty. It then also
    * rewrites the shared timestamp store, so one saveStores call writes that store three times.
    */
   public final void saveStore(String fileName, int sID, int maxN) {
      try { RecordStore.deleteRecordStore(fileName); } catch (Exception e) {}
      try {
          recordStore = RecordStore.openRecordStore(fileName, true);
          if (maxN>=0) {   
             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream dos = new DataOutputStream(baos);
             for (int i=0; i<=maxN; i++) {
   	           // A null slot ends the list even when maxN is larger.
   	           if (AppState.instance.locations[sID].points[i]==null) break;           		
               String label=AppState.instance.locations[sID].points[i].label;
               int x=AppState.instance.locations[sID].points[i].x;
               int y=AppState.instance.locations[sID].points[i].y;
               int height=AppState.instance.locations[sID].points[i].height;
               dos.writeUTF(label);
               dos.writeInt(x);
               dos.writeInt(y);
               dos.writeInt(height);
               dos.flush();
               byte[] buffer = baos.toByteArray();
               recordStore.addRecord(buffer, 0, buffer.length);
               // Clears the buffer so the next record holds only the next point; without it each
               // record would repeat all earlier points.
               baos.reset();
            }
            baos.close();
            dos.close();
         }
      } catch (Exception e) {} 
      try { recordStore.closeRecordStore(); } catch (Exception e) {}
      try { RecordStore.deleteRecordStore("mGeoNavigator.tim"); } catch (Exception e) {}
      try {
        recordStore = RecordStore.openRecordStore("mGeoNavigator.tim", true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // Writes 101 records of one 8-byte long each, for timestamps[0] through timestamps[100],
        // and loadSettings reads them back into the same positions.
        for (int i=0; i<=100; i++) {          
           dos.writeLong(AppState.instance.timestamps[i]);
           dos.flush();
           byte[] buffer = baos.toByteArray();
           recordStore.addRecord(buffer, 0, buffer.length);
           baos.reset();
        }
        baos.close();
        dos.close();
      } catch (Exception e) {}
      try { recordStore.closeRecordStore(); } catch (Exception e) {}
   }
   /**
    * Reads the settings first, then the three user lists through loadCategory, then the
    * timestamps; each step runs even if an earlier one failed.
    */
   private void loadSettings() {
      try { recordStore = RecordStore.openRecordStore("mGeoNavigator.set", true); } 
      catch (Exception e) {System.out.println("Error!");} 
      try {
         // Nine booleans take nine bytes, so 100 bytes holds the record; an empty store makes
         // getRecord throw, and all flags then keep their defaults.
         byte[] buffer = new byte[100];
         ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
         DataInputStream dis = new DataInputStream(bais);
         recordStore.getRecord(1, buffer, 0);
         showGrid = dis.readBoolean();
         showContours = dis.readBoolean();
         showCompass = dis.readBoolean();
         touchScreen = dis.readBoolean();
         showRouteAndTrail = dis.readBoolean();
         fullScreen = dis.readBoolean();
         routeInfo = dis.readBoolean();
         flagR = dis.readBoolean();
         hideLabels = dis.readBoolean();
         bais.reset();
         bais.close();
         dis.close();
      } catch (Exception e) {}
      try { recordStore.closeRecordStore(); } catch (Exception e) {}
      AppState.routeIndex = loadCategory("mGeoNavigator.rou", 29);
      AppState.trailIndex = loadCategory("mGeoNavigator.tra", 30);      
      AppState.waypointIndex = loadCategory("mGeoNavigator.wpt", 31);      
      try {
         recordStore = RecordStore.openRecordStore("mGeoNavigator.tim", true);
      } catch (Exception e) {}
      try {
         byte[] buffer = new byte[100];
         ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
         DataInputStream dis = new DataInputStream(bais);
         // Record ids start at 1, so record i goes to timestamps[i-1].
         for (int i=1; i<recordStore.getNumRecords()+1; i++) {
            recordStore.getRecord(i, buffer, 0);
            long timestamp = dis.readLong();
            AppState.instance.timestamps[i-1]=timestamp;
            // Rewinds the stream to offset 0, where getRecord places the next record.
            bais.reset();
         }
         bais.close();
         dis.close();
      } catch (Exception e) {}
      try { recordStore.closeRecordStore(); } catch (Exception e) {}
   }
   
   /**
    * Returns the index of the last loaded point: 0 records give -1 and 3 records give 2. The
    * buffer takes the size of the whole store, so it holds a record of any length.
    */
   private int loadCategory(String fileName, int sID) {
      try { recordStore = RecordStore.openRecordStore(fileName, true); } 
      catch (Exception e) {} 
      int maxPointIndex=-1;      
      try {
          byte[] buffer = new byte[recordStore.getSize()];
          ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
          DataInputStream dis = new DataInputStream(bais);
          // Record i fills points[i-1]. An exception stops the loop, and because maxPointIndex is
          // raised only after a point is stored, it still counts just the points that loaded.
          for (int i=1; i<recordStore.getNumRecords()+1 ; i++) {
             recordStore.getRecord(i, buffer, 0);
             String label = dis.readUTF();
             int x = dis.readInt();
             int y = dis.readInt();
             int height = dis.readInt();
             AppState.instance.locations[sID].points[i-1]=new GeoUtil(label, x, y, height);
             bais.reset();
             maxPointIndex++;
          }
          dis.close();
          bais.close();
      } catch (Exception e) {} 
      try { recordStore.closeRecordStore(); } catch (Exception e) {}
      return maxPointIndex;
   }

   //////////////////////////////////////// DATA LOADING ////////////////////////////////////////////////

   public final void loadData(String coarseParam, String fineParam, int resolution) {
      // Reads /0/<coarseParam> in this layout: a short total count, then 29 shorts giving the slot
      // size of categories 0 to 28, then that many records of an id byte, a length byte, the label
      // bytes, x, y and height. Slots 29 to 31 are left untouched, and i holds the next free
      // position for each category.
      int[] i=new int[30];
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/0/"+coarseParam));
      try {
         short m = dis.readShort();
         for (int id=0; id<29; id++) {
            int size = dis.readShort();
            // Each category's array is replaced here, so its earlier points are dropped even if
            // the rest of the file fails to read.
            AppState.instance.locations[id].points=new GeoUtil[size];	
           	i[id]=0;
         }
         for (int j=0; j<m; j++) {
            int id=dis.readByte();
            // Masking gives 0..255, so a length byte of 0xC8 means 200 characters, not -56.
            int h=(dis.readByte()& 0xff);
            byte[] buffer = new byte[h];            									
            for (int k=0; k<h; k++) {
               buffer[k]=dis.readByte();
            }
            String label = Category.decodeText (buffer);
            int x=dis.readInt();
            int y=dis.readInt();
            // height is a 2-byte signed short in this file, limited to -32768..32767, unlike the
            // 4-byte ints in the record stores.
            int height=dis.readShort();
            // A record whose id lies outside 0..28 is still read in full, which keeps the stream
            // aligned, but the record is dropped.
            if ((id >=0) && (id<29)) {
               // If the file holds more points for an id than its size said, the array index
               // throws and loading stops with what was read so far.
               AppState.instance.locations[id].points[i[id]]=new GeoUtil(label, x, y, height);
               i[id]++;
            }                	                	
         }
         dis.close(); 
    } catch (Exception e) { }
 
    dataOk=true;
    // Resolution 2 tries the fine file first. If that fails, dataOk is false and the coarse file
    // is loaded at resolution 1 instead; resolution 0 loads no segments.
    if (resolution==2) {
       loadSegments(fineParam, 2);   
	} 
    if (resolution==1 || !dataOk) {
       loadSegments(coarseParam, 1);   
    }  
   }

   /**
    * Reads <resolution>/<name>.<resolution>, for example 1/0.1 for name 0 at resolution 1: an int
    * group count, then for each group a short id, a count byte and that many pairs of x and y
    * ints. The result replaces regions[0].groups, and after a read error the groups not yet read
    * stay null.
    */
   private void loadSegments(String name, int resolution) {
      DataInputStream dis = null;
      try {
         dis = new DataInputStream(getClass().getResourceAsStream(resolution+"/"+name+
                                                                                       "."+resolution));
         int groupSize = dis.readInt();
         AppState.instance.regions[0].groups=new Group[groupSize];
         for (int i=0; i<groupSize; i++) {
            short id = dis.readShort();
            // The byte holds the count minus one, so 0 gives one pair and 127 gives 128; a byte
            // below -1 makes the array size negative, which throws and sets dataOk false.
            int pairSize = dis.readByte()+1; 
            AppState.instance.regions[0].groups[i]=new Group(id, new Pair[pairSize]);
            for (int j=0; j<pairSize; j++) {
               int x = dis.readInt();
               int y = dis.readInt();
               AppState.instance.regions[0].groups[i].points[j]=new Pair(x,y);   			
            }
         }
      } catch (Exception e) {
         dataOk=false;
      }
      // The stream is closed here, also when the file breaks off.
      try { dis.close(); } catch (Exception e) {}
   }
   /////////////////////////////////// RP & SL ///////////////////////////////////////////////////////

   public final String getTransitionsText(int x, int y) {      
      // Scans every record of /0.9. For each record with an end that matches (x, y) after integer
      // division by 10, it adds a line naming the other end with its time and distance. For
      // example, x 12345 and x1 12349 both give 1234 and match, while 12350 does not. Negative
      // minutes and zero km or m are left out.
      String s="";
      // A read error ends the scan but keeps the lines already built.
      try {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/0.9"));        
        int totalCount = dis.readInt();        
        for (int i=0; i<totalCount; i++) {
              int h=(dis.readByte()& 0xff);
              byte[] buffer = new byte[h];            
              for (int j=0; j<h; j++) {
                 buffer[j]=dis.readByte();
              }
              String label = Category.decodeText (buffer);
              int x1 = dis.readInt(); int y1 = dis.readInt();
              h=(dis.readByte()& 0xff);
              buffer = new byte[h];            
              for (int j=0; j<h; j++) {
                 buffer[j]=dis.readByte();
              }
              String label2 = Category.decodeText (buffer);
              int x2 = dis.readInt(); int y2 = dis.readInt();
              int minutes = dis.readInt();
              int km = dis.readInt();
              int m = dis.readInt();              
              if (((x/10==x1/10) && (y/10==y1/10)) || ((x/10==x2/10) && (y/10==y2/10))) {
                 // When both ends match, this first test wins and label2 is shown.
                 if (((x/10==x1/10) && (y/10==y1/10))) {
                    s=s+"\n"+label2+":";
                 } else {
                    s=s+"\n"+label+":";
                 }
                 if (minutes>=0) {
                    s=s+" "+GeoUtil.formatMinutes(minutes) + ",";
                 } 
                 if (km>0) {
                    s=s+" "+km+ " km ";
                 }
                 if (m>0) {
                    s=s+" "+m+ " m";
                 }
              }
        }
        dis.close();
      } catch (Exception e) {} 
      // The header is added only when at least one line was built.
      if (s!="") {
          s="\nпреходи до:"+s;
      } 
      return (s);
   }

   /**
    * Returns the time and distance of every /0.9 record that joins the two points in either
    * direction, joined into one string, or an empty string when no record matches.
    */
   public final String getDistanceText(int x1, int y1, int x2, int y2) {      
      String s="";
      // The arguments and each record's coordinates are both divided by 10, so points within the
      // same ten units compare equal; integer division truncates toward zero, so -5 and 5 both
      // give 0.
      x1=x1/10; y1=y1/10; x2=x2/10; y2=y2/10;
      try {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/0.9"));        
        int pointCount = dis.readInt();        
        for (int i=0; i<pointCount; i++) {
              // The labels are read only to move past them, and their text is not used.
              int h=(dis.readByte()& 0xff);
              byte[] buffer = new byte[h];            
              for (int j=0; j<h; j++) {
                 buffer[j]=dis.readByte();
              }
              int sx1 = dis.readInt()/10; int sy1 = dis.readInt()/10;; 
              h=(dis.readByte()& 0xff);
              buffer = new byte[h];            
              for (int j=0; j<h; j++) {
                 buffer[j]=dis.readByte();
              }              
              int sx2 = dis.readInt()/10; int sy2 = dis.readInt()/10;
              int minutes = dis.readInt();
              int km = dis.readInt();
              int m = dis.readInt();                      
              // Matches A-to-B and B-to-A alike.
              if (((x1==sx1) && (y1==sy1) && (x2==sx2) && (y2==sy2)) || ((x2==sx1) && (y2==sy1) && (x1==sx2) && (y1==sy2))) {
                    if (minutes>=0) {
                       s=s+" "+GeoUtil.formatMinutes(minutes) + ",";
                    } 
                    if (km>0) {
                       s=s+" "+km+ " km ";
                    }
                    if (m>0) {
                       s=s+" "+m+ " m";
                    }
              }
        }
        dis.close();
      } catch (Exception e) {} 
      return s;
   }

   
}
