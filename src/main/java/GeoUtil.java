/*
 * Static helpers for coordinates, distances, speeds and text formatting, plus a small point record
 * with a label, x, y and height. Grid coordinates become degree-minute-second text by adding them
 * as seconds to fixed bases. Distances come from absolute grid offsets through fixed-point
 * arithmetic in computeDistance, with gridDistance as the entry point for two points.
 */
import app.text.FixedPoint;

public class GeoUtil
{
 String label;

 int x;
 int y;
 int height;

 GeoUtil(String label, int x, int y, int height)
 {
  this.label = label;

  this.x = x;
  this.y = y;
  this.height = height;
 }

 public GeoUtil()
 {
 }

 public static String formatPosition(int y, int x)
 {
  return "N:" + formatLatitude(y) + "\nE:" + formatLongitude(x);
 }

 /**
  * y is counted downward from a 40°36' base. Example: y = 15239 gives 0 seconds, so 40°36'00".
  */
 public static String formatLatitude(int y)
 {
  return formatDms(40, 36, 15240 - y - 1);
 }

 public static String formatLongitude(int x)
 {
  // x is counted as seconds added to 20°28'.
  return formatDms(20, 28, x);
 }

 public static String formatDms(int dd, int mm, int ss)
 {
  int[] gg = convertDms(dd, mm, ss);

  return "" + padTwoDigits(gg[0]) + "°" + padTwoDigits(gg[1]) + "'" + padTwoDigits(gg[2]) + "\"";
 }

 /**
  * Carries overflowing seconds into minutes and minutes into degrees. Example: (20, 28, 3725)
  * gives 62 whole minutes and 5 seconds; minutes become 90, which carries 1 degree, so the result
  * is {21, 30, 5}.
  */
 public static int[] convertDms(int gg, int mm, int ss)
 {
  int mc = ss / 60;
  ss -= mc * 60;

  mm += mc;

  gg += mm / 60;
  mm -= (mm / 60) * 60;

  int[] result = new int[3];

  result[0] = gg;
  result[1] = mm;
  result[2] = ss;

  return result;
 }

 /**
  * Splits a minute count into hours and minutes and leaves out zero parts. Example: 135 gives "2 h
  * 15 min", 120 gives "2 h " and 0 gives an empty string.
  */
 public static String formatMinutes(int x)
 {
  int h = x / 60;
  x -= h * 60;

  String result = "";

  if(h > 0)
  {
   result += h;
   result += " h ";
  }

  if(x > 0)
  {
   result += x + " min";
  }

  return result;
 }

 /**
  * Adjusts by one turn at most: 370 becomes 10 and -30 becomes 330, while 360 itself is kept.
  */
 public static int normalizeAngle(int a)
 {
  if(a > 360)
  {
   a -= 360;
  }

  if(a < 0)
  {
   a += 360;
  }

  return a;
 }

 /**
  * Scales the two offsets by different factors and takes absolute values; when one offset is zero
  * the other is converted directly and no root is taken. Any exception from FixedPoint yields 0,
  * and the result is divided by 1000 before it is returned.
  */
 public static long computeDistance(long x, long y)
 {
  long res = -1;
  x *= 229;
  y *= 309;
  if(x < 0)
  {
   x = -x;
  }
  if(y < 0)
  {
   y = -y;
  }

  try
  {
   if(x == 0)
   {
    res = FixedPoint.fromLong(y);
   }
   else
   {
    if(y == 0)
    {
     res = FixedPoint.fromLong(x);
    }
    else
    {
     if(x != 0)
     {
      if(y != 0)
      {
       // The sum is taken at 1/256, a sixteenth of each offset, so that it stays within
       // fromLong's range across the whole map; the root is scaled back by 16.
       res = FixedPoint.sqrt(x =
        FixedPoint.fromLong((x*x + y*y) / 256)
       ) * 16;
      }
     }
    }
   }
  }
  catch(Exception mex)
  {
   res = 0;
  }

  return (res / 1000);
 }

 /**
  * Identical points return 0 without the call.
  */
 public static long gridDistance(int x1, int y1, int x2, int y2)
 {
  // Only absolute offsets reach computeDistance, so swapping the two points gives the same
  // distance.
  int dx, dy;

  dy = y1 - y2;
  if(dy < 0)
  {
   dy = -dy;
  }

  dx = x1 - x2;
  if(dx < 0)
  {
   dx = -dx;
  }

  long d = (dx == 0 && dy == 0? 0 :
      GeoUtil.computeDistance(dx, dy)
   );

  return d;
 }

 /**
  * Returns the given number unless the text holds a listed marker: for 9, " бент" gives 30; for
  * 10, " вдп." gives 38; for 20, " т." gives 37; for 22, " сп." or " г." gives 34, " прист." 35
  * and " лет." 36. Because the test is indexOf > 0, a match at the very start of the text is
  * ignored.
  */
 public static int iconIndex(String dimension, int avgDirection)
 {
  int mult;

  switch(avgDirection)
  {
   case 9:
    if(dimension.indexOf(" бент") > 0)
    {
     mult = 30;
    }
    else
    {
     mult = avgDirection;
    }
    break;

   case 10:
    if(dimension.indexOf(" вдп.") > 0)
    {
     mult = 38;
    }
    else
    {
     mult = avgDirection;
    }
    break;

   case 20:
    if(dimension.indexOf(" т.") > 0)
    {
     mult = 37;
    }
    else
    {
     mult = avgDirection;
    }
    break;

   case 22:
    if(dimension.indexOf(" сп.") > 0)
    {
     mult = 34;
    }
    else
    if(dimension.indexOf(" г.") > 0)
    {
     mult = 34;
    }
    else
    if(dimension.indexOf(" прист.") > 0)
    {
     mult = 35;
    }
    else
    if(dimension.indexOf(" лет.") > 0)
    {
     mult = 36;
    }
    else
    {
     mult = 22;
    }
    break;

   default:
    mult = avgDirection;
    break;
  }

  return mult;
 }

 /**
  * Returns -1 when t is zero or negative. Example: d = 50 and t = 60 give 50 × 3600 = 180000, then
  * 18000, then 300.
  */
 public static long computeSpeed(long d, long t)
 {
  long speed = -1;
  if(t > 0)
  {
   speed = d * 3600 / 10 / t;
  }

  return ( speed);
 }

 /**
  * Hours are not wrapped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
  */
 public static String formatTime(long time)
 {
  int s = (int) (time % 60);
  time = time / 60;
  int m = (int) ((time) % 60);
  int h = (int) (time / 60);

  return padTwoDigits(h) + ":" + padTwoDigits(m) + ":" + padTwoDigits(s);
 }

 /**
  * 7 becomes "07"; values of 10 or more are returned as plain digits, so 123 stays "123".
  */
 public static String padTwoDigits(int x)
 {
  return (x < 10? "0" : "") + x;
 }
}
