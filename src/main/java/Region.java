public final class Region
{
 /**
  * The area argument is not stored; only the groups are kept.
  */
 Region(int aArea, Group[] aCategories)
 {
  this.groups = aCategories;
 }

 Group groups[];
}
