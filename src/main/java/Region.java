/**
 * Holds a group array; the constructor's first argument is not stored.
 */
public final class Region
{
 Region(int area, Group[] groups)
 {
  this.groups = groups;
 }

 Group groups[];
}
