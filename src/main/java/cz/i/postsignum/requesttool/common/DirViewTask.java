/*
 * Scans a directory and replaces the contents of a KeyEntryListModel with one DirKeyEntry per
 * recognized file. Request files are picked by PEM or DER suffix and confirmed with
 * PSCrypto.isPKCS10; key pair files are picked by their suffix and confirmed with
 * PSCrypto.isPKCS12 and the password. makeRequests runs the scan inside the ActualTask constructor
 * through the package's SwingWorker. Pollers read done() and getErrorExists, since the scan itself
 * posts no progress steps. setMessageCollection is called on the model first, and setCollection
 * only after the whole scan succeeds.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.crypto.PSCrypto;
import cz.i.postsignum.requesttool.util.KeyFileName;
import cz.i.postsignum.requesttool.util.i18n;

import java.io.File;
import java.util.ArrayList;

public class DirViewTask {
       private int    lengthOfTask;
       private int    current;
       private String statMessage;
       private boolean bFinished;
       boolean  bErrorExists;

       private KeyEntryListModel dirListModel;
       private String dirName;
       /**
        * Own copy of the password, passed to PSCrypto.isPKCS12 for each candidate file.
        */
       private char[] psw;

       public DirViewTask(String dirName, KeyEntryListModel dirListModel, char[] psw){
           lengthOfTask = 100;
           current      = 0;
           statMessage = null;
           bFinished    = false;
           bErrorExists = false;
           this.dirName       = dirName;
           this.dirListModel = dirListModel;
           // Cloned, so a null psw throws here, and later changes to the caller's array do not
           // reach the scan.
           this.psw = psw.clone();
     }

      public void makeRequests() {
         current = 0;
         final SwingWorker worker = new SwingWorker() {
          public Object construct() {
            return new ActualTask();
         }
      };
      worker.start();
   }

   /**
    * Returns how much work needs to be done.
    */
    public int getLengthOfTask() {
        return lengthOfTask;
    }

  /**
   * Returns how much has been done.
   */
    public int getCurrent() {
        return current;
    }

    public void stop() {
	bFinished = true;
    }

  /**
   * Returns whether the task has completed.
   */
    public boolean done() {
        return bFinished;
    }

  /**
   * Returns the most recent status message, or null
   * if there is no current status message.
   */
    public String getMessage() {
        return statMessage;
    }

    public boolean getErrorExists() {
       return bErrorExists;
   }

   class ActualTask implements ProgressDoneIF
   {
      ActualTask()
      {
                try
                {
                    dirListModel.setMessageCollection();
                    File dir				= new File(dirName);
                    KeyEntry[] collection 	= null;
                    ArrayList list  		= new ArrayList();
                    if (!dir.isDirectory()) {
                    }
                    // listFiles returns null when dir is not a readable directory; the loop then
                    // throws, and the catch below turns that into the error flag and message.
                    File[] dirList = dir.listFiles();
                    String sufPair = i18n.getMessages().getString("suffixPairFile");
                    String derSuffix = i18n.getMessages().getString("derSuffix");
                    String pemSuffix = i18n.getMessages().getString("pemSuffix");
                    for (int i=0; i< dirList.length; i++)
                    {
                     //PKCS10:
                     String fileName = dirList[i]. getName();
                     // Suffix tests come first, so the parsing checks run only on candidates; a
                     // file that fails the request check still gets the key pair check.
                     if ( (fileName.endsWith(pemSuffix) || fileName.endsWith(derSuffix) )
                          && PSCrypto.isPKCS10(dirList[i].getAbsolutePath()))
                     {
                         KeyFileName fileNameDate = new KeyFileName(fileName);
                         // Display name, date and stored file name all come from KeyFileName's
                         // parsing of the bare file name.
                         list.add(new DirKeyEntry(fileNameDate.getName(), fileNameDate.getDate(), KeyEntry.TYPE_REQUEST, fileNameDate.getFileName() ));
                     }
                     //PKCS12:
                     else if ( fileName.endsWith(sufPair)
                               && PSCrypto.isPKCS12(dirList[i].getAbsolutePath(), psw))
                     {
                         KeyFileName fileNameDate = new KeyFileName(fileName);
                         list.add(new DirKeyEntry(fileNameDate.getName(), fileNameDate.getDate(), KeyEntry.TYPE_PAIR, fileNameDate.getFileName() ));

                     }

                    }
                    // Entries keep the order listFiles returned, which Java does not guarantee to
                    // be sorted.
                    collection = (KeyEntry[])list.toArray(new KeyEntry[list.size()]);
                    dirListModel.setCollection(new KeyEntryCollection(collection));
                }
                catch (Exception e)
                {
                    // Any exception, including one from the crypto checks, abandons the scan and
                    // leaves the model without the new collection.
                    bErrorExists = true;
                    GuiUtils.error(e, i18n.getMessages().getString("cryptoError") );
                }
                finally{
                    stop();
                }
      }
          /**
           * Implements ProgressDoneIF by publishing the step and message to the outer task's
           * fields.
           */
          public void progressDone(String message, int current) throws Exception{
            DirViewTask.this.current = current;

            statMessage = message;
        }
   }
}
