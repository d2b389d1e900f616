/*
 * Lets the user pick the file format for a certificate export, as one step of the export dialog.
 * The constructor builds one radio button per entry in the model's exportFormats array, puts them
 * in a single group and preselects the first. Clicking a radio button stores its format key in the
 * model's actualExportFormat. Next stores the group's current selection again and shows
 * saveChooserPanel. Back shows exportAllChooserPanel, and End hides the dialog before resetting it
 * to that panel.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Volba formatu pri exportu certifikatu.
 * 
 */
public class FormatChooserPanel extends DPanel {
  /**
   * Owning dialog, whose showPanel switches steps and whose toolFrame.model holds the shared
   * export choices.
   */
  ExportDialog dialog;
  /**
   * Keeps exactly one format selected; nextButt_actionPerformed reads the choice from here.
   */
  ButtonGroup exportFormatsGroup;

  public FormatChooserPanel(ExportDialog dialog, ToolFrame toolFrame) {
    try {
      this.dialog = dialog;
      title = i18n.getMessages().getString("exportFormatTitle");

      setLayout(new BorderLayout());
      setMinimumSize(new Dimension(520, 350));
      setPreferredSize(new Dimension(520, 350));

      // With Model's two export formats, DER and PEM, two radio buttons are built.
      int radioCount = dialog.toolFrame.model.exportFormats.length;
      exportFormatsGroup = new ButtonGroup();
      ExportListener listener = new ExportListener();

      // Zero rows and one column stack the buttons vertically, one per row, for any number of
      // formats.
      JPanel radioPanel = new JPanel(new GridLayout(0, 1));
      radioPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
      for (int i = 0; i < radioCount; i++) {
        JRadioButton rb = new JRadioButton(i18n.getMessages().getString(
            dialog.toolFrame.model.exportFormats[i]));
        // The action command carries the untranslated key rather than the label, so the stored
        // format does not depend on the language.
        rb.setActionCommand(dialog.toolFrame.model.exportFormats[i]);
        rb.addActionListener(listener);
        // Preselecting a button keeps getSelection non-null whenever at least one format exists.
        if (i == 0) {// vychozi je umistena nahore
          rb.setSelected(true);
        }
        exportFormatsGroup.add(rb);
        radioPanel.add(rb);
      }

      // TLACITKA
      JPanel buttonPanel = new JPanel(new FlowLayout());
      buttonPanel.setBorder(BorderFactory.createEtchedBorder());
      buttonPanel.setPreferredSize(new Dimension(10, 40));
      JButton nextButt = new JButton(i18n.getMessages().getString("next"));// Další
      nextButt.setMinimumSize(new Dimension(90, 25));
      nextButt.setPreferredSize(new Dimension(105, 25));
      nextButt.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          nextButt_actionPerformed(e);
        }
      });

      JButton backButt = new JButton(i18n.getMessages().getString("back"));// Zpět
      backButt.setMinimumSize(new Dimension(90, 25));
      backButt.setPreferredSize(new Dimension(105, 25));
      backButt.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          prevButt_actionPerformed(e);
        }
      });

      JButton endButt = new JButton(i18n.getMessages().getString("irq"));// Konec
      endButt.setMinimumSize(new Dimension(90, 25));
      endButt.setPreferredSize(new Dimension(105, 25));
      endButt.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          endButt_actionPerformed(e);
        }
      });

      buttonPanel.add(endButt, null);
      // Gap that sets End apart from the Back and Next navigation pair.
      buttonPanel.add(Box.createHorizontalStrut(20));
      buttonPanel.add(backButt, null);
      buttonPanel.add(nextButt, null);

      // PANEL S RADIOBUTTONY
      JPanel radioCenterPanel = new JPanel(new FlowLayout());
      // The FlowLayout wrapper keeps the radio column at its preferred height instead of
      // stretching it.
      radioCenterPanel.add(radioPanel);

      add(radioCenterPanel, "West");
      add(buttonPanel, "South");
    } catch (Exception ex) {
      // A failure is only printed, so the panel may be left partly built.
      ex.printStackTrace();
    }
  }

  /**
   * Nothing to do here; the constructor builds the whole panel.
   */
  @Override
  void init() {
  }

  void prevButt_actionPerformed(ActionEvent e) {
    dialog.showPanel(dialog.exportAllChooserPanel);
  }

  void nextButt_actionPerformed(ActionEvent e) {
    // The preselected first button fires no action event, so the model is set here too in case the
    // user never clicks a radio button.
    dialog.toolFrame.model.actualExportFormat = exportFormatsGroup.getSelection()
        .getActionCommand();
    dialog.showPanel(dialog.saveChooserPanel);
  }

  void endButt_actionPerformed(ActionEvent e) {
    dialog.setVisible(false);
    // Resetting to the first step makes the dialog reopen at the start next time.
    dialog.showPanel(dialog.exportAllChooserPanel);
  }

  /**
   * Pro testovani layoutu panelu bez spusteni celeho programu.
   */
  private static void _test() {
    // Throwaway frame and dialog exist only to host the panel.
    ToolFrame toolFrame = new ToolFrame("abc");
    ExportDialog dialog = new ExportDialog(toolFrame, "");
    JPanel cp = new JPanel(new BorderLayout());
    FormatChooserPanel ecp = new FormatChooserPanel(dialog, toolFrame);
    cp.add(ecp, BorderLayout.CENTER);
    JFrame f = new JFrame("Test");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.setContentPane(cp);
    f.pack();
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }

  public static void main(String[] args) {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          // The look and feel is set before any component is created so that the new components
          // use it; on failure the program exits with status 1.
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
          ex.printStackTrace();
          System.exit(1);
        }
        _test();
      }
    });
  }

  /**
   * Shared by all radio buttons; stores the clicked button's trimmed format key in the model.
   */
  class ExportListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      try {
        dialog.toolFrame.model.actualExportFormat = e.getActionCommand().trim();
      } catch (NumberFormatException ex) {
        GuiUtils.error(ex, i18n.getMessages().getString("Error"));
      }
    }
  }
}
