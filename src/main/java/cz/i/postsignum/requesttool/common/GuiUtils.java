/*
 * Shared Swing helpers: localized strings from one resource bundle, modal message, error and
 * question dialogs, window centering, recursive key-listener registration, blocking image loading
 * and localized JFileChooser labels. Error reporting depends on a window registered through
 * setFrmForErrorMessages; until one is set, errors go to standard error. Questions return YES, NO
 * or CANCEL, which match the button index JOptionPane reports. An error shown from a thread other
 * than the event thread is moved to it with invokeAndWait.
 */
package cz.i.postsignum.requesttool.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class GuiUtils
{
  /**
   * Owner for error dialogs; for the details window it must be a JFrame or JDialog, and null means
   * console output.
   */
  static Window frm = null;

  private GuiUtils()
  {
  }

  public static void setFrmForErrorMessages(Window win)
  {
    frm = win;
  }

  /**
   * Exists only so the MediaTracker can be constructed; it also serves as the lock guarding sID.
   */
  private static final Component sComponent = new Component()
  {
  };

  private static final MediaTracker sTracker = new MediaTracker(sComponent);
  private static int sID = 0;

  /**
   * Blocks until the image has finished loading. Each call takes a fresh tracker id under the
   * lock, so concurrent waits never share one. It returns false on interruption or a load error,
   * and in both cases it removes the image from the tracker.
   */
  private static boolean waitForImage(Image image)
  {
    int id;

    synchronized (sComponent)
    {
      id = sID++;
    }

    sTracker.addImage(image, id);

    try
    {
      sTracker.waitForID(id);
    }
    catch (InterruptedException e)
    {
      sTracker.removeImage(image, id);
      return false;
    }
    // The tracker lets go of the image once it has loaded or failed.
    boolean error = sTracker.isErrorID(id);
    sTracker.removeImage(image, id);
    if (error) return false;
    return true;
  }

  /**
   * Returns the fully loaded image, or null if loading failed or the wait was interrupted.
   */
  public static Image blockingLoad(String filename)
  {
    Image image = Toolkit.getDefaultToolkit().getImage(filename);

    if (!waitForImage(image)) return null;

    return image;
  }

  /**
   * Same as blockingLoad, but decodes image bytes held in memory.
   */
  public static Image blockingCreate(byte[] imageData)
  {
    Image image = Toolkit.getDefaultToolkit().createImage(imageData);

    if (!waitForImage(image)) return null;

    return image;
  }

  /**
   * Closes the dialog on ESC by attaching the listener to every component inside it.
   */
  public static final void addESCButtonEvent(JDialog dlg)
  {
    registerAllKeysListener(dlg, new ESCKeyListener(dlg));
  }

  /**
   * The listener goes onto the components of cont, while the dialog it closes is dlg.
   */
  public static final void addESCButtonEvent(Container cont, JDialog dlg)
  {
    registerAllKeysListener(cont, new ESCKeyListener(dlg));
  }

  public static final void addKeyEvent(Container cont, KeyListener lstn)
  {
    registerAllKeysListener(cont, lstn);
  }

  /**
   * Walks the component tree depth first and adds lstn to every descendant of cont, but not to
   * cont itself. Only components present at call time receive it, and any exception ends the walk
   * silently.
   */
  private static final void registerAllKeysListener(Container cont, KeyListener lstn)
  {
    try
    {
      Class contClazz = java.awt.Container.class;
      Component[] comps = cont.getComponents();
      for (int i = 0; i < comps.length; i++)
      {
        if (contClazz.isAssignableFrom(comps[i].getClass()))
        {
          registerAllKeysListener((Container)comps[i], lstn);
        }
        comps[i].addKeyListener(lstn);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Information dialog with a single OK button; the message is wrapped in HTML, so it may contain
   * markup.
   */
  public static void message(Component parent, String message)
  {
    Object options[] = { getString("BT_OK") };
    // The options array supplies the actual buttons.
    JOptionPane.showOptionDialog(parent, "<html><font face=\"sans-serif\">" + message + "</font></html>", getString("WT_NOTICE"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
  }

  /**
   * Shows the error with OK and Details buttons. Choosing Details, index 1, equals NO and opens
   * ErrorMessageDlg with the message and throwable.
   */
  public static void error(final Throwable throwable, final String message)
  {
    if (frm == null)
    {
      //ups, error within error may be
      System.err.println(message);
      throwable.printStackTrace();
      return;
    }
    // A task's worker thread shows the dialogs on the event thread and waits until they close.
    if (!EventQueue.isDispatchThread())
    {
      // The nested call runs on the event thread, so it takes the display path below.
      invokeAndWait(new Runnable() { public void run() { error(throwable, message); } });
      return;
    }
    // Closing the window makes showOptionDialog return -1, which also skips the details.
    int ans = YES;
    String htmlMessage = "<html><font face=\"sans-serif\">" + message + "</font></html>";

    Object options[] = { getString("BT_OK"), getString("BT_ERR_DETAILS") };
    ans = JOptionPane.showOptionDialog(frm, htmlMessage, getString("WT_ERROR"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    if (ans == NO)
    {
      ErrorMessageDlg dlg = null;
      // The details dialog needs a frame or dialog owner, so frm is cast to whichever of the two
      // it is.
      if (frm instanceof JFrame)
      {
        dlg = new ErrorMessageDlg((JFrame)frm, message, throwable);
      }
      else
      {
        dlg = new ErrorMessageDlg((JDialog)frm, message, throwable);
      }
      dlg.setVisible(true);
    }
  }

  /**
   * Runs r on the event thread and waits until it ends; the tasks' worker threads show their modal
   * dialogs through it.
   */
  public static void invokeAndWait(Runnable r)
  {
    try
    {
      EventQueue.invokeAndWait(r);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Return codes of the question methods. YES and NO equal JOptionPane.YES_OPTION and NO_OPTION,
   * which are the indices of the first two buttons.
   */
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  /**
   * Three-button question; choosing the third button (index 2) or closing the window (-1) both
   * give CANCEL.
   */
  public static int showQuestionWithCancel(Component parent, String message)
  {
    String options[] = { GuiUtils.getString("BT_YES"), GuiUtils.getString("BT_NO"), GuiUtils.getString("BT_CANCEL") };
    int ans = JOptionPane.showOptionDialog(parent, message, getString("WT_QUESTION"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

    if (ans == JOptionPane.YES_OPTION)
    {
      return YES;
    }
    else
      if (ans == JOptionPane.NO_OPTION)
      {
        return NO;
      }
      else
      {
        return CANCEL;
      }
  }

  /**
   * Two-button question; closing the window without a choice gives CANCEL.
   */
  public static int showQuestion(Component parent, String message)
  {
    String options[] = { GuiUtils.getString("BT_YES"), GuiUtils.getString("BT_NO") };
    int ans = JOptionPane.showOptionDialog(parent, message, getString("WT_QUESTION"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

    if (ans == JOptionPane.YES_OPTION)
    {
      return YES;
    }
    else
      if (ans == JOptionPane.NO_OPTION)
      {
        return NO;
      }
      else
      {
        return CANCEL;
      }
  }

  /**
   * Warning-style yes/no question. defYes picks which button is the initial default, and closing
   * the window gives CANCEL.
   */
  public static int showWarningQuestion(Component parent, String message, boolean defYes)
  {
    String options[] = { GuiUtils.getString("BT_YES"), GuiUtils.getString("BT_NO") };
    int ans = JOptionPane.showOptionDialog(parent, message, getString("WT_NOTICE"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[defYes ? 0 : 1]);

    if (ans == JOptionPane.YES_OPTION)
    {
      return YES;
    }
    else
      if (ans == JOptionPane.NO_OPTION)
      {
        return NO;
      }
      else
      {
        return CANCEL;
      }
  }

  /**
   * Centres using the component's current size, so the size must be set first; e.g. a 700x450
   * dialog on a 1920x1080 screen is placed at (610, 315).
   */
  public static void centerOnScreen(Component toCenter)
  {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dim = toCenter.getSize();
    toCenter.setLocation((screen.width - dim.width) / 2, (screen.height - dim.height) / 2);
  }

  /**
   * Centres over the parent's bounds and clamps negative coordinates to 0. E.g. a parent at (0,0)
   * that is 400 wide and a child 600 wide give x = -100, which is clamped to 0.
   */
  public static void centerOnParent(Component parent, Component toCenter)
  {
    Dimension parentSz = parent.getSize();

    Dimension childSz = toCenter.getSize();

    Dimension screenSz = Toolkit.getDefaultToolkit().getScreenSize();

    Point parentLoc = parent.getLocation();
    int x = parentLoc.x + (parentSz.width - childSz.width) / 2;
    int y = parentLoc.y + (parentSz.height - childSz.height) / 2;
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    toCenter.setLocation(x, y);
  }

  //------------------------------
  private static ResourceBundle labelsRes = null;
  /**
   * Loads the bundle on first use and reuses it afterwards; an unknown key makes ResourceBundle
   * throw MissingResourceException.
   */
  public static String getString(String strIds)
  {
    if (labelsRes == null)
    {
      labelsRes = ResourceBundle.getBundle("cz.i.postsignum.requesttool.common.Res");
    }
    return labelsRes.getString(strIds);
  }

  //------------------------------
  //<DEBUG INFO>
  public static void debug(String message)
  {
    System.out.println(message);
  }

  /**
   * Chooser UI reads these UIManager defaults when it is built, so the texts apply to choosers
   * created after this call.
   */
  public static final void localizeJFileChooserFiles()
  {
    UIManager.put("FileChooser.openButtonToolTipText", GuiUtils.getString("TX_GUI_OPENBUTT_TIP"));
    UIManager.put("FileChooser.cancelButtonToolTipText", GuiUtils.getString("TX_GUI_CLOSEFILEDLG_TIP"));
    UIManager.put("FileChooser.fileNameLabelText", GuiUtils.getString("TX_GUI_FILENAME"));
    UIManager.put("FileChooser.filesOfTypeLabelText", GuiUtils.getString("TX_GUI_FILESOFTYPE"));
    UIManager.put("FileChooser.acceptAllFileFilterText", GuiUtils.getString("TX_GUI_ALLFILESFILTER"));
  }

  /**
   * Switches the shared labels to directory wording; acceptAllFileFilterText keeps whatever value
   * was last set.
   */
  public static final void localizeJFileChooserDirs()
  {
    UIManager.put("FileChooser.openButtonToolTipText", GuiUtils.getString("TX_GUI_OPENBUTT_DIR_TIP"));
    UIManager.put("FileChooser.cancelButtonToolTipText", GuiUtils.getString("TX_GUI_CLOSEFILEDLG_DIR_TIP"));
    UIManager.put("FileChooser.fileNameLabelText", GuiUtils.getString("TX_GUI_DIR"));
    UIManager.put("FileChooser.filesOfTypeLabelText", GuiUtils.getString("TX_GUI_DIRSOFTYPE"));
  }

  /**
   * Applies the file-mode labels first, then every other chooser text listed here.
   */
  public static final void localizeSwingControls()
  {
    localizeJFileChooserFiles();
    UIManager.put("FileChooser.lookInLabelText", getString("TX_GUI_LOOKIN"));
    UIManager.put("FileChooser.saveInLabelText", getString("TX_GUI_SAVEIN"));
    UIManager.put("FileChooser.upFolderToolTipText", getString("TX_GUI_UPFOLDER"));
    UIManager.put("FileChooser.upFolderAccessibleName", getString("TX_GUI_UPFOLDERACCESSIBLE"));
    UIManager.put("FileChooser.homeFolderToolTipText", getString("TX_GUI_HOMEFOLDER"));
    UIManager.put("FileChooser.homeFolderAccessibleName", getString("TX_GUI_HOMEFOLDERACCESSIBLE"));
    UIManager.put("FileChooser.newFolderToolTipText", getString("TX_GUI_NEWFOLDER"));
    UIManager.put("FileChooser.newFolderAccessibleName", getString("TX_GUI_NEWFOLDERACCESSIBLE"));
    UIManager.put("FileChooser.listViewButtonToolTipText", getString("TX_GUI_LISTVIEW"));
    UIManager.put("FileChooser.listViewButtonAccessibleName", getString("TX_GUI_LISTVIEWACCESSIBLE"));
    UIManager.put("FileChooser.detailsViewButtonToolTipText", getString("TX_GUI_DETAILVIEW"));
    UIManager.put("FileChooser.detailsViewButtonAccessibleName", getString("TX_GUI_DETAILVIEWACCESSIBLE"));
    UIManager.put("FileChooser.fileDescriptionText", getString("TX_GUI_FILEDESCRIPTTEXT"));
    UIManager.put("FileChooser.directoryDescriptionText", getString("TX_GUI_DIRECTORYDESCRIPT"));
    UIManager.put("FileChooser.newFolderErrorText", getString("TX_GUI_CANTCREATENEWFOLDER"));
    UIManager.put("FileChooser.newFolderErrorSeparator", " : ");
    UIManager.put("FileChooser.cancelButtonText", getString("TX_GUI_CANCELBUTT"));
    UIManager.put("FileChooser.saveButtonText", getString("TX_GUI_SAVEBUTT"));
    UIManager.put("FileChooser.openButtonText", getString("TX_GUI_OPENBUTT"));
    UIManager.put("FileChooser.saveDialogTitleText", getString("TX_GUI_SAVETITLE"));
    UIManager.put("FileChooser.openDialogTitleText", getString("TX_GUI_OPENTITLE"));
    UIManager.put("FileChooser.updateButtonText", getString("TX_GUI_UPDATEBUTT"));
    UIManager.put("FileChooser.helpButtonText", getString("TX_GUI_HELPBUTT"));
    UIManager.put("FileChooser.win32.newFolder", getString("TX_GUI_NEWFOLDERNAME"));
    UIManager.put("FileChooser.win32.newFolder.subsequent", getString("TX_GUI_NEWFOLDERNAMESUBSEQ"));
    UIManager.put("FileChooser.other.newFolder", getString("TX_GUI_NEWFOLDEROTHER"));
    UIManager.put("FileChooser.other.newFolder.subsequent", getString("TX_GUI_NEWFOLDEROTHERSEQ"));
    UIManager.put("FileChooser.saveButtonToolTipText", getString("TX_GUI_SAVEBUTT_TIP"));
    UIManager.put("FileChooser.updateButtonToolTipText", getString("TX_GUI_UPDAT_TIP"));
    UIManager.put("FileChooser.helpButtonToolTipText", getString("TX_GUI_HELPBUTT_TIP"));
    UIManager.put("FileChooser.pathLabelText", getString("TX_GUI_PATHLABEL"));
    UIManager.put("FileChooser.filterLabelText", getString("TX_GUI_FILTERLABEL"));
    UIManager.put("FileChooser.foldersLabelText", getString("TX_GUI_FOLDERSLABEL"));
    UIManager.put("FileChooser.filesLabelText", getString("TX_GUI_FILESLABEL"));
    UIManager.put("FileChooser.enterFileNameLabelText", getString("TX_GUI_ENTERFILENAME"));
  }

  /**
   * Manual check that shows the warning question twice, with Yes and then No as the default, and
   * prints each returned code.
   */
  public static void main(String[] args)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
          e.printStackTrace();
          System.exit(1);
        }
        
        System.out.println(GuiUtils.showWarningQuestion(null, "Prepsat soubor?", true));
        System.out.println(GuiUtils.showWarningQuestion(null, "Prepsat soubor?", false));
      }
    });
  }
}
