/**
 * Stores two integers, first and second, exactly as passed in.
 */
public final class Pair
{
 Pair(int aLat, int aLng)
 {
  this.first = aLat;
  this.second = aLng;
 }

 int first;

 int second;
}
