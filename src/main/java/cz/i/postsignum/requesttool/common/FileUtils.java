/*
 * Static file helpers: choosing unused temp-file names in the user's home directory, deleting with
 * a fallback to deletion at exit, byte copying, reading a text file and taking a lowercase
 * extension.
 */
package cz.i.postsignum.requesttool.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils
{
  private static File tmpDir = null;
  private static long counter = 0;
  private static File dbDir = null;
  private static long counterDB = 0;

  private FileUtils()
  {
  }

  /**
   * Returns a name that did not exist when checked, without creating the file. The counter is
   * seeded once from the clock and then increments; e.g. from 5000 the first free name may be
   * 5001.tmp. Synchronized so concurrent callers get distinct counter values.
   */
  public static final synchronized File createTempFile()
  {
    // tmp adresar hodime do $HOME
    if (tmpDir == null)
    {
      tmpDir = new File(System.getProperty("user.home"));
      counter = System.currentTimeMillis();
    }
    
    File f = null;
    
    do
    {
      counter++;
      f = new File(tmpDir, Long.toString(counter).concat(".tmp"));
    } 
    while (f == null || f.exists());

    return f;
  }

  public static final void deleteFile(File uselessFile)
  {
    if (uselessFile == null)
    {
      return;
    }
    
    // If the immediate delete fails, the file is scheduled for removal when the JVM exits.
    uselessFile.delete();
    if (uselessFile.exists())
    {
      uselessFile.deleteOnExit();
    }
  }

  public static final void copy(File fromFile, File toFile) throws IOException
  {
    try (FileInputStream fis = new FileInputStream(fromFile);
         FileOutputStream fos = new FileOutputStream(toFile))
    {
      byte[] buffer = new byte[1024];
      int count = 0;
      while ((count = fis.read(buffer)) != -1)
      {
        fos.write(buffer, 0, count);
      }
    }
    catch (Exception e)
    {
      // Errors are printed to standard output and passed on, as the target may be missing or
      // partly written.
      System.out.println(e.toString());
      throw e;
    }
  }

  /**
   * Lines are concatenated with their line breaks dropped; any failure is printed and yields null.
   */
  public static final String getFileContent(File toReadContentOf)
  {
    try (BufferedReader brd = new BufferedReader(new FileReader(toReadContentOf)))
    {
      StringBuffer strb = new StringBuffer();
      String s = null;
      while ((s = brd.readLine()) != null)
      {
        strb.append(s);
      }
      return strb.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * A dot at index 0 or at the end gives null, so '.profile' and 'a.' have no extension; 'Req.PEM'
   * gives 'pem'.
   */
  public static String getExtension(File selectedFile)
  {
    String ext = null;
    String s = selectedFile.getName();
    int i = s.lastIndexOf('.');
    
    if (i > 0 && i < s.length() - 1)
    {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }
}
