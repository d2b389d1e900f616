/*
 * Runs one certificate pairing described by a PairInfo and exposes its progress for polling.
 * makeRequests starts a worker whose construct() creates an ActualTask, and that constructor does
 * the whole job: it picks the directory or chip-card path, reports progress through progressDone,
 * and on failure shows a dialog and records the message. The volatile fields current, statMessage,
 * bErrorExists and bFinished are the state shared with the poller, which reads them through
 * getCurrent, getMessage, getErrorExists and done.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.crypto.CardCrypto;
import cz.i.crypto.PSCrypto;
import cz.i.crypto.PSException;
import cz.i.crypto.PSNoMatchException;
import cz.i.crypto.PSNoUnlimitedPolicyException;
import cz.i.postsignum.requesttool.util.i18n;

import java.security.GeneralSecurityException;

import javax.swing.JOptionPane;

public class PairTask
{
   /**
    * Always 100, the scale of the percent values passed to progressDone, so getCurrent over
    * getLengthOfTask gives the fraction done.
    */
   private int lengthOfTask;
   private volatile int current;
   private volatile String statMessage;
   private volatile boolean bFinished;
   private PairInfo pairInfo;
   volatile boolean bErrorExists;

   public PairTask(PairInfo info)
   {
      lengthOfTask = 100;
      current = 0;
      statMessage = null;
      bFinished = false;
      bErrorExists = false;
      pairInfo = info;
   }
   
   public void makeRequests()
   {
      current = 0;
      final SwingWorker worker = new SwingWorker() 
      {
         public Object construct() 
         {
             return new ActualTask();
         }
      };
      worker.start();
   }

   public int getLengthOfTask()
   {
      return lengthOfTask;
   }

   public int getCurrent()
   {
      return current;
   }

   /**
    * ActualTask calls this in its finally block, so done() turns true after success and after any
    * caught failure alike.
    */
   public void stop()
   {
      bFinished = true;
   }

   public boolean done()
   {
      return bFinished;
   }

   public String getMessage()
   {
      return statMessage;
   }

   public boolean getErrorExists()
   {
      return bErrorExists;
   }

   class ActualTask implements ProgressDoneIF
   {
      ActualTask()
      {
         try
         {
           // Progress steps per path: directory 1 then 100; card pairing 1 then 100; card PKCS#12
           // import 1, 1, then 100.
           progressDone(i18n.getMessages().getString("progressPairBegin"), 1);
           if (!pairInfo.useChipCard)
           {
              // The directory path rejects a PKCS#12 import: this throw lands in the last handler
              // below, which shows the crypto error dialog and sets the error flag.
              if (pairInfo.impPKCS12)
                 throw new RuntimeException(i18n.getMessages().getString("unsupportedImportPKCS12ToDir"));
              PSCrypto.pairCert(pairInfo.pairFileName, pairInfo.pswWrite, pairInfo.friendlyName, pairInfo.certFileName, pairInfo.searchDir, pairInfo.saveDir, pairInfo.deletePK, pairInfo.pswRead);
              progressDone(i18n.getMessages().getString("progressPairEnd"), 100);
           }
           else
           {
              if (pairInfo.impPKCS12)
              {
                 progressDone(i18n.getMessages().getString("progressPairPKCS12Begin"), 1);
                 CardCrypto.importKeyAndCert(pairInfo.certFileName, pairInfo.pswPKCS12);
                 progressDone(i18n.getMessages().getString("progressPairPKCS12End"), 100);
              }
              else
              {
                 CardCrypto.pairCert(pairInfo.certFileName, pairInfo.cardKeyLabel);
                 progressDone(i18n.getMessages().getString("progressPairEnd"), 100);
              }
           }
         }
         catch(PSNoUnlimitedPolicyException noUnl)
         {
            // Each handler shows a dialog on the event thread, stores the exception message as the
            // status and sets the error flag.
            GuiUtils.invokeAndWait(new Runnable() { public void run() {
            JOptionPane.showMessageDialog(null,
               i18n.getMessages().getString("needFullCryptoPolicy"),
               i18n.getMessages().getString("error"), JOptionPane.ERROR_MESSAGE);
            } });
            statMessage = noUnl.getMessage();
            bErrorExists = true;
         } 
         catch (PSNoMatchException noMatch)
         {
            GuiUtils.invokeAndWait(new Runnable() { public void run() {
            JOptionPane.showMessageDialog(null, i18n.getMessages().getString("noMatchPair"), i18n.getMessages().getString("error"), JOptionPane.ERROR_MESSAGE);
            } });
            statMessage = noMatch.getMessage();
            bErrorExists = true;
         } 
         catch (PSException ex)
         {
            GuiUtils.error(ex, i18n.getMessages().getString("cryptoError"));
            statMessage = ex.getMessage();
            bErrorExists = true;
         } 
         catch (GeneralSecurityException ex)
         {
            GuiUtils.error(ex, i18n.getMessages().getString("cryptoError"));
            statMessage = ex.getMessage();
            bErrorExists = true;
         } 
         catch (Exception ex)
         {
            GuiUtils.error(ex, i18n.getMessages().getString("cryptoError"));
            statMessage = ex.getMessage();
            bErrorExists = true;
         }
         finally
         {
            // bErrorExists and statMessage are written before this volatile write of bFinished, so
            // a poller that sees done() true also sees the final error flag and message.
            stop();
         }
      }
      
      /**
       * The two volatile writes are separate, so a poller may briefly see the new percent with the
       * previous message.
       */
      public void progressDone(String message, int percent)  throws Exception
      {
         current = percent;
         statMessage = message;
      }
      
      
      
   }
}
