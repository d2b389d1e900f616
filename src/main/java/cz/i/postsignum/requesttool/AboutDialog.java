/*
 * Modal about box for the tool window. The constructor builds a single AboutPanel, wires ESC, then
 * packs the dialog to that panel's size. showPanel swaps the one child of the content pane,
 * carrying over its size, and runs the panel's init each time. The panel has three tabs: a splash
 * image with the version drawn over it, a table of system properties, and a text area. Closing the
 * window or pressing the back button only hides the dialog, so the same instance can be shown
 * again.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.SysPropTableModel;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog {
    ToolFrame toolFrame;
    AboutPanel aboutPanel;
    DPanel previousPanel;

    public AboutDialog(ToolFrame owner) {
        // Passing true makes the dialog modal, so setVisible(true) blocks its caller until the
        // dialog is hidden.
        super(owner, i18n.getMessages().getString("aboutDialogTitle"), true);
        this.toolFrame = owner;
        this.setResizable(false);
        try {
            jbInit(this, owner);
            GuiUtils.addESCButtonEvent(this);
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    public void showWaitCursor() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endWaitCursor() {
        this.setCursor(Cursor.getDefaultCursor());
    }

    private void jbInit(JDialog about, ToolFrame owner) throws Exception {
        aboutPanel = new AboutPanel(this, owner);
        // A GridLayout with no arguments has one cell, so the single panel fills the whole content
        // pane.
        getContentPane().setLayout(new GridLayout());
        showPanel(aboutPanel);

        // Hiding instead of disposing keeps the panels alive for the next time the dialog is
        // shown.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    /**
     * Replaces the shown panel with dPanel. If a panel is already present, the new one takes its
     * current size as its preferred size, so the dialog does not jump on a swap. On the first call
     * from jbInit the pane is empty, and the panel keeps its own preferred size.
     */
    void showPanel(DPanel dPanel) {
        if (getContentPane().getComponentCount() > 0) {
            dPanel.setPreferredSize(getContentPane().getComponent(0).getSize());
            getContentPane().removeAll();
        }
        // init runs on every show, after the size carry-over and before the panel is added.
        dPanel.init();
        getContentPane().add(dPanel);
        // Enter triggers the panel's default button; if that is null, no default button is set.
        getRootPane().setDefaultButton(dPanel.defaultButton);

        if (dPanel.defaultComponent != null)
            dPanel.defaultComponent.requestFocus();

        setTitle(dPanel.title);
        dPanel.repaint();
        // validate lays out the newly added child; without it the swapped panel may not appear
        // until a later resize.
        validate();
    }

    void init() {
    }

    /**
     * Content panel with a back button along the bottom and three tabs in the centre.
     */
    class AboutPanel extends DPanel {
        AboutDialog dialog;

        JTextArea jTextArea1 = new JTextArea();


        public AboutPanel(AboutDialog about, ToolFrame owner) {
            try {
                dialog = about;
                title = i18n.getMessages().getString("aboutDialogTitle");

                /* GUI */
                this.setLayout(new BorderLayout());
                // Minimum and preferred sizes are both 520x350, so the pack in the dialog
                // constructor sizes the window to this panel.
                this.setMinimumSize(new Dimension(520, 350));
                this.setPreferredSize(new Dimension(520, 350));

                JPanel buttPanel = new JPanel(new FlowLayout());
                buttPanel.setBorder(BorderFactory.createEtchedBorder());
                // Under BorderLayout.SOUTH the width is stretched, so only the height of 40 takes
                // effect.
                buttPanel.setPreferredSize(new Dimension(10, 40));

                JButton endButt = new JButton(i18n.getMessages().getString("back"));
                endButt.setMinimumSize(new Dimension(90, 25));
                endButt.setPreferredSize(new Dimension(105,25));
                endButt.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        endButt_actionPerformed(e);
                    }
                });

                jTextArea1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 13));
                jTextArea1.setDisabledTextColor(SystemColor.control);
                jTextArea1.setEditable(false);
                // This text does not last, because showPanel calls init right after construction
                // and init replaces it.
                jTextArea1.setText(i18n.getMessages().getString("invitationStandard"));
                jTextArea1.setLineWrap(true);
                jTextArea1.setWrapStyleWord(true);
                jTextArea1.setTabSize(8);
                jTextArea1.setBorder(new EmptyBorder(10, 10, 10, 20));

                JScrollPane jScrollPanel1 = new JScrollPane(jTextArea1);
                buttPanel.add(endButt, null);
                this.add(buttPanel, BorderLayout.SOUTH);

                JTabbedPane jTabbedPane1 = new JTabbedPane();

                JScrollPane jScrollPanel2 = new JScrollPane();
                JTable jTable1 = new JTable();

                SysPropTableModel sysTableModel = new SysPropTableModel();
                ClassLoader cl = this.getClass ().getClassLoader ();
                
                // The image is loaded by its path from the classpath root through this class's
                // loader.
                ImageIcon icon = new ImageIcon (cl.getResource ("cz/i/postsignum/requesttool/splash_plus.png"));
                final Font aboutFont = new Font ("Arial", Font.PLAIN, 11);				
		final Font versionFont = new Font("Arial", Font.BOLD, 16);
		// After the icon is painted, the localized version label followed by Model.VERSION is
		// drawn at (330, 256) in label coordinates. The Graphics font is restored afterwards, but
		// the colour is not.
		JLabel aboutImage = new JLabel (icon) {
			@Override
			public void paintComponent (Graphics g) {
				super.paintComponent (g);
				Font currentFont = g.getFont ();
				g.setFont (aboutFont);
				g.setColor(new Color(1, 58, 161));
				g.setFont (versionFont);
				g.setColor(new Color(190, 132, 84));
				g.drawString(i18n.getMessages().getString("version") + Model.VERSION, 330, 256);
				g.setFont (currentFont);
			}
		};
		this.setSize (icon.getIconWidth () + 6, icon.getIconHeight () + 90);
		aboutImage.setIcon (icon);
                jTabbedPane1.setBackground(Color.white);
                jTable1.setBackground(Color.white);	
		// Tabs appear in insertion order: about, system, then the text area.
		jTabbedPane1.add(aboutImage, i18n.getMessages().getString("aboutDialog_about"));
                
                jTabbedPane1.add(jScrollPanel2, i18n.getMessages().getString("aboutDialog_system"));
                jTabbedPane1.add(jScrollPanel1, i18n.getMessages().getString("aboutDialog_license"));
                jScrollPanel2.getViewport().add(jTable1, null);
                jTable1.getTableHeader().setReorderingAllowed(false);
                jTable1.setModel(sysTableModel);
                jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                sysTableModel.setupTable(jTable1);
                this.add(jTabbedPane1, BorderLayout.CENTER);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        void init() {
            jTextArea1.setText(i18n.getMessages().getString("copyright"));
            jTextArea1.setCaretPosition(0);

        }

        void endButt_actionPerformed(ActionEvent e) {
            // Only hides the dialog, the same as closing the window.
            dialog.setVisible(false);
        }

    }
}
