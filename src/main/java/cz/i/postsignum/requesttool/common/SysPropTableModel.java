/*
 * Read-only two-column table of Java runtime facts: each row of props gives a system property key
 * and its localized label, column 0 shows the label and column 1 the property's current value. The
 * rows are fixed at the thirteen entries of props, and setupTable sets the preferred column widths
 * of a table using this model.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.postsignum.requesttool.util.i18n;

import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class SysPropTableModel extends AbstractTableModel
{
   /**
    * Resolved from the message bundle once at class load, like the labels in props, so later
    * locale changes don't reach them.
    */
   public static String[] COL_NAMES = {
      i18n.getMessages().getString("TX_SYSPROP_TMOD_PROP"),  // Vlastnost
      i18n.getMessages().getString("TX_SYSPROP_TMOD_VALUE") // Hodnota
   };
   
   /**
    * Each row is {property key, label}; getValueAt returns index 1 for column 0 and looks up index
    * 0 for column 1.
    */
   private final static String[][] props = new String[][]{
         {"java.version", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVERSION")}, // Java version
         {"java.vendor", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVENDOR")}, // Java vendor
         {"java.vendor.url", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAURL")}, // Java vendor URL
         {"java.home", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAHOME")}, // Java installation directory
         {"java.vm.specification.version", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVMSPEC")}, // Java Virtual Machine specification version
         {"java.vm.specification.vendor", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVMSPECVENDOR")}, //Java Virtual Machine specification vendor
         {"java.vm.specification.name", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVMSPECNAME")}, //Java Virtual Machine specification name
         {"java.vm.version", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVMVERSION")}, //Java Virtual Machine implementation version
         {"java.vm.vendor", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVMVENDOR")}, //Java Virtual Machine implementation vendor
         {"java.vm.name", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVAVMNAME")}, // Java Virtual Machine implementation name
         {"java.specification.version", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVASPECVERSION")}, // Java Runtime Environment specification version
         {"java.specification.vendor", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVASPECVENDOR")}, // Java Runtime Environment specification vendor
         {"java.specification.name", i18n.getMessages().getString("TX_SYSPROP_TMOD_JAVASPECNAME")} // Java Runtime Environment specification name
   };
   
   Properties sysProperties = null;
     
   public SysPropTableModel()
   {
      super();
      sysProperties = System.getProperties();
   }
      
   public String getColumnName(int col)
   {
      return COL_NAMES[col];
   }
    
   public int getRowCount()
   {
      return props.length;
   }
    
   public int getColumnCount()
   {
      return COL_NAMES.length;
   }
    
   /**
    * Column 1 is read from System.getProperty at each call with an empty-string default, so row 0
    * shows the running java.version and an absent property shows an empty cell; any column other
    * than 0 takes this branch.
    */
   public java.lang.Object getValueAt(int row, int col)
   {
      final String[] prop = props[row];
      if (col == 0)
         return prop[1];
      else
         return System.getProperty(prop[0], "");
   }
   
     public boolean isCellEditable(int arg0, int arg1)
     {
         return false;
     }

   public void setValueAt(java.lang.Object value, int row, int col)
   {
   }
   
    /**
     * Widths 100 and 80 go to columns 0 and 1; the table's column model needs at least two columns
     * or getColumn throws.
     */
    public void setupTable(JTable table)
    {
        int widths[] = new int[] {
            100, 80
        };
        for(int i = 0; i < widths.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

    }
}
