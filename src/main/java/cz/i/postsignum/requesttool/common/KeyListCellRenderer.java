/*
 * Renders list cells as the default label plus, for KeyEntry values, the icon mapped to the
 * entry's type in KeyEntry.iconTable and the entry's tooltip.
 */
package cz.i.postsignum.requesttool.common;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class KeyListCellRenderer extends DefaultListCellRenderer
{
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
   {
      JLabel lab = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof KeyEntry)
      {
        KeyEntry entry = (KeyEntry)value;
        lab.setIcon((ImageIcon)KeyEntry.iconTable.get(entry.getType()));
        lab.setToolTipText(entry.getToolTipText());
      }
      else
        lab.setIcon(null);
      return lab;
   }
      
}
