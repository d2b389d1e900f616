/*
 * Backs a Swing list with the entries of a KeyEntryCollection, or with a fixed message collection
 * (an hourglass entry with the directory-reading text plus an invisible entry) while a directory
 * is read. Reads and collection swaps synchronize on the model, and each swap notifies listeners
 * through fireLater.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.postsignum.requesttool.util.i18n;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

public class KeyEntryListModel extends AbstractListModel
{
   private KeyEntryCollection collection;
   /**
    * Static, so it is built once at class load and shared by every model; the reading text is
    * taken from the bundle at that moment.
    */
   private static KeyEntry[] messageEntries = new KeyEntry[]{
         new KeyEntry(i18n.getMessages().getString("dirListReading"), "", KeyEntry.TYPE_HOURGLASS),
         new KeyEntry("", "", KeyEntry.TYPE_INVISIBLE)
   };
   private static KeyEntryCollection messageCollection = new KeyEntryCollection(messageEntries);

   public KeyEntryListModel(KeyEntryCollection coll)
   {
      collection = coll;
   }
   
   public Object getElementAt(int arg0)
   {
      synchronized (this)
      {
         // An index at or past the end yields the message collection object itself, not an entry.
         if (arg0 < collection.getEntries().length)
            return collection.getEntries()[arg0];
         return messageCollection;
      }
   }

   public int getSize()
   {
      synchronized (this)
      {
         return collection.getEntries().length;
      }
   }
   
   public void setCollection(KeyEntryCollection coll)
   {
      synchronized (this)
      {
         collection = coll;
         // Reports the range 0 to size-1 of the new collection; with 5 entries that is 0 to 4.
         fireLater(getSize()-1);
      }
   }
   
   public void setMessageCollection()
   {
      synchronized (this)
      {
         collection = messageCollection; 
         // Range 0 to 1 covers both entries of the message collection.
         fireLater(1);
      }
   }
   
   // The tasks swap the collection on their worker thread; the list must hear of it on the event
   // thread, or it may keep the layout of the collection before.
   private void fireLater(final int index1)
   {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() { fireContentsChanged(KeyEntryListModel.this, 0, index1); }
      });
   }
}
