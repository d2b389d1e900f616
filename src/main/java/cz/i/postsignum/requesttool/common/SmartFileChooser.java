/*
 * Save dialog for files that keeps the chosen file name when the user moves to another directory.
 * The constructor records the start file's name, selects it and writes it into the name field,
 * through BasicFileChooserUI or, when the UI isn't one, through a reflective setFileName call on
 * the Mac chooser UI class. A property listener then reapplies the remembered name on each
 * directory change, restores it in the name field when a property is cleared, and adopts the name
 * of an existing file the user selects.
 */
package cz.i.postsignum.requesttool.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

public  class SmartFileChooser extends JFileChooser
{
   String fileName = null;
   BasicFileChooserUI fui = null;
   Class mfcuiClass = null;
   boolean listen;
   public SmartFileChooser(String start)
   {
      // new File throws NullPointerException for a null string; a null start is only accepted
      // through the File constructor.
      this(new File(start));
      
   }
   public SmartFileChooser(File start)
   {
      super();
      fileName = (start==null ? null : start.getName());
      listen = true;
      
      setFileSelectionMode(JFileChooser.FILES_ONLY);
      setDialogType(JFileChooser.SAVE_DIALOG);

      try
      {
         fui = (BasicFileChooserUI)getUI();
      }
      catch(ClassCastException e)
      {
         // jsme na Macu
         try
         {
            fui = null;
            // If this lookup fails, mfcuiClass stays null, the reflective calls below throw inside
            // their empty catch blocks, and the name field is left unset.
            mfcuiClass = Class.forName("com.apple.mrj.swing.MacFileChooserUI");
         }
         catch(Exception ex)
         {
         }
      }      
      
      if (start!=null)
      {
         setSelectedFile(start);
         if (fui!=null)
            fui.setFileName(fileName);
         else
         {
            // Zkus to na Macu
            try
            {
               Method setFileName = mfcuiClass.getDeclaredMethod("setFileName", new Class[]{String.class});
               setFileName.invoke(getUI(), new Object[]{fileName});
            }
            catch(Exception e)
            {
            }
         }
      }
      
      addPropertyChangeListener(new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            if (!listen)
               return;
            
            if (evt.getPropertyName().equals("directoryChanged"))
            {
               if (fileName!=null)
               {
                  // With remembered name a.req, moving to directory out selects out + separator +
                  // a.req.
                  File selected = new File(evt.getNewValue() + File.separator + fileName);
                  setSelectedFile(selected);
               }
            }
            else
            {
               if (evt.getNewValue()==null)
               {
                  if (fileName!=null)
                  {
                     if (fui!=null)
                        fui.setFileName(fileName);
                     else
                     {
                        // Zkus to na Macu
                        try
                        {
                           Method setFileName = mfcuiClass.getDeclaredMethod("setFileName", new Class[]{String.class});
                           setFileName.invoke(getUI(), new Object[]{fileName});
                        }
                        catch(Exception e)
                        {
                        }
                     }
                  }
               }
               else
               {
                  try
                  {
                     File newFile = new File(evt.getNewValue().toString());
                     // Only existing regular files replace the remembered name; directories and
                     // paths not on disk leave it as it is.
                     if (newFile.isFile())
                     {
                        fileName = newFile.getName();
                        // setSelectedFile fires its own property change; with listen off this
                        // listener ignores it instead of handling it again.
                        listen = false;
                        setSelectedFile(newFile);
                        listen = true;
                     }
                  }
                  catch(Exception e)
                  {
                  }
               }
               
            }
         
         }
      });
      
   }
 
}
