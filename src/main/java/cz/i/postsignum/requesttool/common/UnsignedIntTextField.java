/*
 * Formatted text field that edits integers through a NumberFormatter built on the locale's integer
 * format, with getInt reading the value back.
 */
package cz.i.postsignum.requesttool.common;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

public class UnsignedIntTextField extends JFormattedTextField implements KeyListener
{
   private NumberFormat slotFormat = NumberFormat.getIntegerInstance();

   public UnsignedIntTextField(String txt)
   {
      super();
      addKeyListener(this);
      slotFormat.setMaximumFractionDigits(0);
      setFormatter(new NumberFormatter(slotFormat));
      // Set after the formatter, whose installation replaces the text with that of the null value.
      setText(txt);
   }
   
   public UnsignedIntTextField()
   {
      super();
      addKeyListener(this);
      slotFormat.setMaximumFractionDigits(0);
      setFormatter(new NumberFormatter(slotFormat));
   }


   public void keyPressed(KeyEvent e) {}
   public void keyReleased(KeyEvent e) {}
   public void keyTyped(KeyEvent e) 
   {
   }
   
   public int getInt()
   {
      // Parses the raw text, not the formatted value, so empty text, grouping separators such as
      // 1,234 or values beyond the int range throw NumberFormatException.
      return Integer.parseInt(getText());
   }

}
