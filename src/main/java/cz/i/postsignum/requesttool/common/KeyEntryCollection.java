/*
 * Wraps an array of KeyEntry objects, holding and returning the given array itself.
 */
package cz.i.postsignum.requesttool.common;

public class KeyEntryCollection
{
  private KeyEntry[] entries;
  
  private static KeyEntry[] testCollection = {new KeyEntry("Ptica test1","24.1.1979",KeyEntry.TYPE_REQUEST),
                                              new KeyEntry("Ptica pair1","28.3.1979",KeyEntry.TYPE_PAIR),
                                             };
  
  public KeyEntryCollection(KeyEntry[] newKeyEntries)
  {
    this.entries = newKeyEntries;  
  }

  /**
   * With no arguments it uses a built-in two-entry sample array, which every such instance shares.
   */
  public KeyEntryCollection()
  {
    this(KeyEntryCollection.testCollection);
  }

  public KeyEntry[] getEntries()
  {
    return entries;
  }
}
