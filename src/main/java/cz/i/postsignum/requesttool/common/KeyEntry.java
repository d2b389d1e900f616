/*
 * Describes one item of a key list: a name, an optional date, a type code and the tooltip for that
 * type. The type constants index two static lists filled once at class load, one of icons and one
 * of localized tooltips, so codes 0 to 6 are the valid ones.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.postsignum.requesttool.util.i18n;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class KeyEntry
{
  private String name;
  private String date;
  private String toolTipText;
  private int type;
  public static final int TYPE_REQUEST = 0;
  public static final int TYPE_PAIR = 1;
  public static final int TYPE_HOURGLASS = 2;
  public static final int TYPE_INVISIBLE = 3;
  public static final int TYPE_CERT = 4;
  
  public static final int TYPE_PAIR_PUBLIC = 5;
  public static final int TYPE_PAIR_PRIVATE = 6;
  
  /**
   * Icons indexed by type code; the public and private key types reuse the request and pair
   * images.
   */
  public static final List iconTable = new ArrayList();
  /**
   * Tooltips indexed by type code; the hourglass and invisible types have empty text.
   */
  public static final List tooltipTable = new ArrayList();
  
  static
  {
    iconTable.add(TYPE_REQUEST, new ImageIcon(KeyEntry.class.getResource("key1.gif"))); 
    iconTable.add(TYPE_PAIR, new ImageIcon(KeyEntry.class.getResource("key2.gif")));    
    iconTable.add(TYPE_HOURGLASS, new ImageIcon(KeyEntry.class.getResource("keyWait.gif")));  
    iconTable.add(TYPE_INVISIBLE, new ImageIcon(KeyEntry.class.getResource("keyClear.gif")));  
    iconTable.add(TYPE_CERT, new ImageIcon(KeyEntry.class.getResource("keyCert.gif")));  
    
    iconTable.add(TYPE_PAIR_PUBLIC, new ImageIcon(KeyEntry.class.getResource("key1.gif")));
    iconTable.add(TYPE_PAIR_PRIVATE, new ImageIcon(KeyEntry.class.getResource("key2.gif")));
    
    tooltipTable.add(TYPE_REQUEST, i18n.getMessages().getString("tooltipRequest"));
    tooltipTable.add(TYPE_PAIR, i18n.getMessages().getString("tooltipPair"));
    tooltipTable.add(TYPE_HOURGLASS, "");
    tooltipTable.add(TYPE_INVISIBLE, "");
    tooltipTable.add(TYPE_CERT, i18n.getMessages().getString("tooltipCert"));
    
    tooltipTable.add(TYPE_PAIR_PUBLIC, i18n.getMessages().getString("tooltipPublicKey"));
    tooltipTable.add(TYPE_PAIR_PRIVATE, i18n.getMessages().getString("tooltipPrivateKey"));
  }

  public KeyEntry()
  {
  }
  
  /**
   * Takes the tooltip from tooltipTable for the given type; a type outside 0 to 6 makes the list
   * throw IndexOutOfBoundsException.
   */
  public KeyEntry(String name, String date, int type)
  {
    this.setName(name);
    this.setDate(date);
    this.setType(type);
    this.setToolTipText((String)KeyEntry.tooltipTable.get(type));
  }
  
  /**
   * Adds the date in parentheses with a trailing full stop when it is set and non-empty; e.g. name
   * 'A' and date 'd' give 'A (d).', and otherwise the result is just the name.
   */
  public String toString()
  {
    if (!"".equals(this.getDate()) && this.getDate() != null)
    {
      return this.getName() + " (" + this.getDate() + ").";
    }
    else
    {
      return this.getName();
    }
  }

  public String getName()
  {
    return name;
  }

  public int getType()
  {
    return type;
  }

  public void setName(String newName)
  {
    this.name = newName;
  }
  public String getDate()
  {
    return date;
  }
  
  public void setDate(String newDate)
  {
    this.date = newDate;
  }
  /**
   * Changing the type leaves the tooltip as the constructor set it.
   */
  public void setType(int type)
  {
    this.type = type;
  }
  
  public String getToolTipText()
  {
    return new String(toolTipText);
  }
  
  public void setToolTipText(String newToolTipText)
  {
    this.toolTipText = newToolTipText;
  }  
}
