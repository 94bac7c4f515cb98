/*
 * Holds a named group of map points with the icon drawn for them, and turns the
 * one-byte-per-character labels of the bundled data files into Java strings.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Category   {
	
	String name;

    GeoUtil[] points; 
    
    Image icon;
    
    String resourceName;

    int priority;		
	
    public Category() {
    }
	
	Category(String name, String resourceName, int color, int priority, GeoUtil[] points) {
		this.name=name;		
		
		try { 
		    icon = Image.createImage ("/"+resourceName+".png"); 
		} catch (IOException e) {
	        Image back=Image.createImage(9,9);
			Graphics g=back.getGraphics();
			g.setColor(0x00ff00);
			g.fillArc(0,0,9,9,0,360);
			icon = Image.createImage(back);
		}
		
		this.points=points;
		
		this.resourceName=resourceName;
		
		this.priority=priority;
	}

   /**
    * Bytes 0..127 map to the same char, and 168 and 184 map to 1025 and 1105. Any other negative
    * byte b becomes 1024 | ((b & 127) - 48), so 0xC0 gives 64-48=16 and char 1040.
    */
   static String decodeText (byte[] s) {
        int n=s.length;
        char[] chars=new char[n];
        for (int i=0; i<s.length; i++) {
            byte b=s[i];
            if (b>=0) 
                chars[i]=(char)b;
            else {
                if (b==(byte)(168)) { // Ё
                    chars[i]=(char)1025;
                } else if (b==(byte)(184)) { // ё
                    chars[i]=(char)1105;
                } else {
                    b=(byte)((b & 127)-48);
                    chars[i]=(char)(1024 | (int)b);
                }
            }

        }
        return (new String(chars));
    }

}
