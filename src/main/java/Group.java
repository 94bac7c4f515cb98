/**
 * Pairs an integer code with an array of coordinate pairs.
 */
public final class Group
{
 Group(int aReferenceIndex, Pair[] aCoordinates)
 {
  this.code = aReferenceIndex;
  this.points = aCoordinates;
 }

 int code;
 Pair[] points;
}
