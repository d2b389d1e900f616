/*
 * Builds the panel that lists the key entries of the current working directory and holds the
 * buttons that act on them. The path field and the list both observe the model's actualDirectory.
 * When it changes, the field shows the new path, and the list clears its selection, disables View
 * and Export, and starts a DirViewTask that refills the shared dirListModel. Selecting an entry
 * stores it in the static Model.actualDirKeyEntry and enables View and Export. Those buttons, like
 * New and Import, clear useChipCard and then open one of the frame's dialogs.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.DirKeyEntry;
import cz.i.postsignum.requesttool.common.DirViewTask;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.common.KeyEntryListModel;
import cz.i.postsignum.requesttool.common.KeyListCellRenderer;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DirectoryPanel extends JPanel
{
  /**
   * Owning frame, used to reach the shared model and the dialogs each button opens.
   */
  ToolFrame toolFrame;
  /**
   * One constraints object reused for every add in jbInit; GridBagLayout copies it on each add, so
   * only the fields changed between calls differ.
   */
  GridBagConstraints constr;
  DirTextField dirPathField;
  JButton dirPathButton;
  DirList dirList;
  JButton newButton, importButton, exportButton, viewButton;

  /**
   * Any exception from jbInit is only printed, so the panel can be left partly built.
   */
  public DirectoryPanel(ToolFrame toolFrame)
  {
    try
    {
      this.toolFrame = toolFrame;
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    setLayout(new GridBagLayout());
    constr = new GridBagConstraints();
    this.setMinimumSize(new Dimension(490, 400));
    this.setPreferredSize(new Dimension(490, 400));

    // Starts at the user's home directory until actualDirectory first notifies; disabled so the
    // path is changed only through the directory dialog opened by dirPathButton.
    dirPathField = new DirTextField(System.getProperty("user.home"));
    dirPathField.setEnabled(false);
    toolFrame.model.actualDirectory.addObserver(dirPathField);
    dirPathField.addActionListener(new DirFieldListener());
    dirPathField.addFocusListener(new DirFieldListener());
    dirPathButton = new JButton(i18n.getMessages().getString("dir"));
    dirPathButton.addActionListener(new DirListener());

    newButton = new JButton(i18n.getMessages().getString("new"));
    newButton.addActionListener(new NewListener());

    importButton = new JButton(i18n.getMessages().getString("import"));
    importButton.addActionListener(new ImportListener());

    viewButton = new JButton(i18n.getMessages().getString("view"));
    viewButton.setEnabled(false);

    viewButton.addActionListener(new ViewListener());

    exportButton = new JButton(i18n.getMessages().getString("export"));
    exportButton.setEnabled(false);

    exportButton.addActionListener(new ExportListener());

    // The list shares the model's dirListModel, so entries written by DirViewTask appear here
    // directly.
    dirList = new DirList(toolFrame.model.dirListModel,toolFrame);
    dirList.setCellRenderer(new KeyListCellRenderer());
    dirList.addListSelectionListener(new ListListener());
    toolFrame.model.actualDirectory.addObserver(dirList);
    JScrollPane sp = new JScrollPane(dirList);
    constr.insets = new Insets(1,3,1,3);

    constr.gridx = 0;
    constr.gridy = 0;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.anchor = GridBagConstraints.FIRST_LINE_START;
    constr.weightx = 1.0;
    add(dirPathField, constr);

    constr.gridx = 1;
    constr.gridy = 0;
    constr.weightx = 0.0;
    add(dirPathButton, constr);

    constr.gridx = 0;
    constr.gridy = 1;
    // The list spans rows 1–4, beside the four action buttons in column 1; gridheight must go back
    // to 1 before those buttons are added.
    constr.gridheight = 4;
    constr.weightx = 1.0;
    constr.fill = GridBagConstraints.BOTH;
    add(sp, constr);

    constr.gridheight = 1;
    constr.fill = GridBagConstraints.HORIZONTAL;

    constr.gridx = 1;
    constr.gridy = 1;
    constr.weightx = 0.0;
    add(newButton, constr);

    constr.gridx = 1;
    constr.gridy = 2;
    constr.weightx = 0.0;
    add(importButton, constr);

    constr.gridx = 1;
    constr.gridy = 3;
    constr.weightx = 0.0;
    constr.weighty = 0.0;
    add(exportButton, constr);

    constr.gridx = 1;
    constr.gridy = 4;
    constr.weightx = 0.0;
    // Only row 4 has a vertical weight, so all extra height goes to that row; the list, which
    // spans it with fill BOTH, grows, while View keeps its anchored position.
    constr.weighty = 1.0;
    add(viewButton, constr);
  }


  // Debug helper: outlines every cell of the GridBagLayout.
  public void paintComponentNOT(Graphics g) {
    super.paintComponent(g);


    LayoutManager mgr = this.getLayout();
    if (mgr == null || !(mgr instanceof GridBagLayout)) { return; }

    GridBagLayout gbmgr = (GridBagLayout)mgr;
    g.setColor(getForeground());

    // Walks columns left to right from the layout origin, adding each width to xx, and rows top to
    // bottom, adding each height to yy; two nested rectangles give every cell a two-pixel outline.
    Point origin = gbmgr.getLayoutOrigin();
    int[][] dims = gbmgr.getLayoutDimensions();
    int[] xs = dims[0];
    int[] ys = dims[1];

    int xx = origin.x;
    for(int x = 0; x < xs.length; x++) {
      int yy = origin.y;
      int w = xs[x];
      for(int y = 0; y < ys.length; y++) {
        int h = ys[y];
        g.drawRect(xx, yy, w - 1, h - 1);
        g.drawRect(xx + 1, yy + 1, w - 3, h - 3);
        yy += h;
      }
      xx += w;
    }


  }


  class NewListener implements ActionListener
  {


    public void actionPerformed(ActionEvent e)
    {
      // Clears the model's useChipCard flag before showing the dialog; Import, View and Export do
      // the same.
      toolFrame.model.useChipCard = false;
      toolFrame.newDialog.setVisible(true);
    }
  }



  class ImportListener implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      toolFrame.model.useChipCard = false;
      // Resets the pair dialog to its welcome page before showing it, so each opening starts
      // there.
      toolFrame.pairDialog.showPanel(toolFrame.pairDialog.welcomePanel);
       toolFrame.pairDialog.setVisible(true);
    }
  }

  class DeleteListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
    }
  }

  class ViewListener implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      toolFrame.model.useChipCard = false;
      // init() runs on every click, before the dialog becomes visible.
      toolFrame.viewDialog.init();
      toolFrame.viewDialog.setVisible(true);
    }
  }

  class ExportListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      toolFrame.model.useChipCard = false;
      toolFrame.exportDialog.init();
      toolFrame.exportDialog.setVisible(true);
    }
  }

  class ListListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent e)
    {
      // Ignores intermediate events while the selection is still changing, for example during a
      // mouse drag.
      if (e.getValueIsAdjusting() == false)
      {
        // -1 means nothing is selected, as after clearSelection in DirList.update; View and Export
        // are then disabled.
        if (dirList.getSelectedIndex() == -1)
        {
          exportButton.setEnabled(false);
          viewButton.setEnabled(false);
        }
        else
        {
          DirKeyEntry selectedEntry = (DirKeyEntry)dirList.getSelectedValue();
          // Static field, so the chosen entry is visible through Model without an instance; either
          // entry type enables both View and Export.
          Model.actualDirKeyEntry = selectedEntry;
          if(selectedEntry.getType() == KeyEntry.TYPE_PAIR)
          {
            viewButton.setEnabled(true);
            exportButton.setEnabled(true);
          }
          else
          {
            viewButton.setEnabled(true);
            exportButton.setEnabled(true);
          }
        }
      }
    }
  } 


  class DirListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      toolFrame.dirDialog.setVisible(true);
    }
  }



  class DirList extends JList implements Observer
  {
    private KeyEntryListModel dirListModel;
    private ToolFrame toolFrame;
    public DirList(KeyEntryListModel dirListModel, ToolFrame toolFrame)
    {
      super(dirListModel);
      this.dirListModel = dirListModel;
      this.toolFrame = toolFrame;
      // Single selection, so getSelectedValue is the only chosen entry.
      this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Expects the observable to be an ActualDirectory; clearing the selection also makes
     * ListListener disable the buttons before the new listing is requested.
     */
    public void update(Observable o, Object obj)
    {
      String path = ((ActualDirectory)o).getDir();
      dirList.clearSelection();
      exportButton.setEnabled(false);
      viewButton.setEnabled(false);
      // Fills dirListModel for the new path, using the directory's phrase from actualDirectory.
      new DirViewTask(path, dirListModel, toolFrame.model.actualDirectory.getPhrase()).makeRequests();
    }
  }




  class DirTextField extends JTextField implements Observer
  {
    public DirTextField(String text)
    {
      super(text);
    }

    public void update(Observable o, Object obj)
    {
      // Mirrors the observed directory path into the field.
      this.setText(((ActualDirectory)o).getDir());
    }
  }



  class DirFieldListener implements ActionListener, FocusListener
  {
    public void actionPerformed(ActionEvent e)
    {
      JOptionPane.showMessageDialog(null, "There's a bug on you!", "Hey!", JOptionPane.ERROR_MESSAGE);
    }

    public void focusLost(FocusEvent e)
    {
    }

    public void focusGained(FocusEvent e)
    {
    }

  }
}
