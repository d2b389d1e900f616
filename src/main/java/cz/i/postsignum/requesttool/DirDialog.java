/*
 * Runs a modal dialog that takes the user from picking a working directory to entering that
 * directory's password, optionally with a chip-card login first. The directory chooser panel's
 * approve action calls showApropriatePassPanel, which looks for the info file in the chosen
 * directory and shows the check panel if it exists or the create panel if not. The create panel
 * validates a new password, writes its SHA-1 digest to the info file and stores directory and
 * password in the parent frame's model. The check panel first runs the optional card login, then
 * compares the stored digest with the digest of the typed password. Both password panels rely on
 * dirInfo, set by showApropriatePassPanel; showPanel swaps which single panel fills the content
 * pane.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.CardCrypto;
import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.UnsignedIntTextField;
import cz.i.postsignum.requesttool.util.SHA1;
import cz.i.postsignum.requesttool.util.i18n;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog pro vyber adresare a zadani hesla.
 */

public class DirDialog extends JDialog {

    /**
     * The inner panels reach the shared model, configHistory and fileHistory through this
     * reference, either directly or as dialog.toolFrame.
     */
    ToolFrame toolFrame; // reference na rodièovské okno

    /**
     * The three panels are built once in jbInit and reused; showPanel decides which one is
     * currently in the content pane.
     */
    DirChooserPanel dirChooserPanel;
    DirPassCheckPanel dirPassCheckPanel;
    DirPassCreatePanel dirPassCreatePanel;

    /**
     * Info file inside the selected directory, recomputed on every approve; its existence picks
     * create or check, the create panel writes it and the check panel reads it back.
     */
    File dirInfo;

    /**
     * Null or empty means no card library is known; DirPassCheckPanel.init reloads it from
     * configHistory and chooseLibFile replaces it with the user's pick.
     */
    String cardLibPath = null;

    /**
     * One chooser instance is kept so the last selected library stays preselected between
     * openings.
     */
    JFileChooser libChooser; // chooser knihovny karty


    // ------------------------------------------------------------------------
    // konstruktor
    // ------------------------------------------------------------------------
    public DirDialog(ToolFrame parent, String dirName) {
        // The third argument makes the dialog modal, so the caller blocks until it is hidden.
        super(parent, i18n.getMessages().getString("dirDialogTitle"), true);

        toolFrame = parent;
        setResizable(false);
        // Errors while building the panels are only printed, so the dialog can end up partly built
        // rather than failing the caller.
        try {
            jbInit(this, parent, dirName);
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }


    /**
     * Preselects dirName and goes straight to the matching password panel, skipping the chooser
     * step; for example, if dirName contains the info file the check panel appears at once.
     */
    public void show(String dirName) {

        dirChooserPanel.dc.setSelectedFile(new File(dirName));
        showApropriatePassPanel();
        super.setVisible(true);
    }


    void showApropriatePassPanel() {

        // Needs a selected file in the chooser; with none, getSelectedFile returns null and this
        // line throws NullPointerException.
        dirInfo = new File(dirChooserPanel.dc.getSelectedFile().getAbsoluteFile() + File.separator + Model.FILE_INFO_NAME);

        if (dirInfo.exists()) {
            showPanel(dirPassCheckPanel);
        } else {
            showPanel(dirPassCreatePanel);
        }

    } // showApropriatePassPanel()


    /**
     * The panels must exist before showPanel runs, and libChooser must exist before the check
     * panel is first shown, because its init preselects a file in it.
     */
    private void jbInit(JDialog parent, ToolFrame parentFrame, String dirName) throws Exception {

        dirChooserPanel = new DirChooserPanel(this, parentFrame, dirName);
        dirPassCheckPanel = new DirPassCheckPanel(this, parentFrame);
        dirPassCreatePanel = new DirPassCreatePanel(this, parentFrame);

        libChooser = new LibChooser();

        // A one-cell GridLayout lets the single current panel fill the whole content pane.
        getContentPane().setLayout(new GridLayout());
        showPanel(dirChooserPanel);


        // Closing the window hides it and resets to the chooser panel, so the next opening starts
        // from directory selection; e.getComponent() is this dialog.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ((DirDialog)e.getComponent()).setVisible(false);
                ((DirDialog)e.getComponent()).showPanel(dirChooserPanel);
            }
        });

    } // jbInit()


    /**
     * Keeps exactly one panel in the content pane: the old one is measured, removed and replaced,
     * and on the first call there is nothing to measure or remove.
     */
    void showPanel(DPanel panel) {

        if (getContentPane().getComponentCount() > 0) {
            // vnutíme velikost nového panelu na velikost starého
            //  (aby se pøi nastavení velikosti v !init() nemìnila velikost dialogu)
            panel.setPreferredSize(getContentPane().getComponent(0).getSize());
            getContentPane().removeAll();
        }

        // init runs on every switch, so the password panels clear their fields each time they
        // appear.
        panel.init();

        getContentPane().add(panel);
        // With the password panels this makes Enter trigger their Done button.
        getRootPane().setDefaultButton(panel.defaultButton); // nastaví defaultní tlaèítko

        if (panel.defaultComponent != null) // pøi showError: a showInformation: je nulový
            // nastaví focus ve vhodném prvku
            panel.defaultComponent.requestFocus();

        // The dialog title follows the panel, so each step shows its own heading.
        setTitle(panel.title);

        // refresh
        panel.revalidate();
        // Validating after the swap forces a new layout; without it the removed panel's layout can
        // remain on screen.
        this.validate();
        panel.repaint();

    } // showPanel()


    // ========================================================================
    // chooser knihovny karty
    // ========================================================================
    class LibChooser extends JFileChooser {

        /**
         * Single-file open dialog used only for picking the card library.
         */
        public LibChooser() {
            super();
            setDialogType(JFileChooser.OPEN_DIALOG);
            setMultiSelectionEnabled(false);
            setApproveButtonText(i18n.getMessages().getString("choose"));
            setDialogTitle(i18n.getMessages().getString("libDialogTitle"));
        }

    } // LibChooser


    // ========================================================================
    // panel s dir adresaøem
    // ========================================================================

    class DirChooserPanel extends DPanel {

        DirDialog dialog;
        /**
         * Inner directory chooser; showApropriatePassPanel and both doneActions read its selected
         * file as the working directory.
         */
        DirChooser dc;

        public DirChooserPanel(DirDialog parent, ToolFrame parentFrame, String dirName) {

            try {
                dialog = parent;

                title = i18n.getMessages().getString("dirDialogTitle");

                // The directory localization is applied before the chooser is constructed and the
                // file localization after its filter is set.
                GuiUtils.localizeJFileChooserDirs();
                dc = new DirChooser(parent, parentFrame, dirName);
                
                FileFilter allDirsFilter = new AllDirsFileFilter();
                
                // A filter that accepts every file replaces the built-in accept-all filter, so
                // only its own description appears; DIRECTORIES_ONLY in DirChooser still restricts
                // what can be selected.
                dc.setFileFilter(allDirsFilter);
                dc.setAcceptAllFileFilterUsed(false);
                GuiUtils.localizeJFileChooserFiles();
                
                setLayout(new GridLayout());
                add(dc);
                // The chooser opens in dirName (from super(dirName)); moving to the parent and
                // then selecting dirName leaves dirName highlighted in its parent's listing.
                dc.changeToParentDirectory();
                dc.setSelectedFile(new File(dirName));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        } // DirChooserPanel()


        /**
         * Deliberately empty, so the chooser keeps its current directory and selection when Back
         * returns here.
         */
        void init() {
        }

        class AllDirsFileFilter extends FileFilter {
            public boolean accept(File f) { return true;  }
            public String getDescription() { return GuiUtils.getString("TX_GUI_ALLDIRSFILTER"); }
        }        
        
    } // class DirChooserPanel


    // ========================================================================
    // chooser adresáøe
    // ========================================================================
    class DirChooser extends JFileChooser {

        private ToolFrame toolFrame;
        private DirDialog dialog;

        public DirChooser(DirDialog parent, ToolFrame parentFrame, String dirName) {

            // dirName becomes the chooser's starting directory.
            super(dirName);
            
            dialog = parent;
            toolFrame = parentFrame;

            setDialogType(JFileChooser.OPEN_DIALOG);
            setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            setMultiSelectionEnabled(false);

            setApproveButtonText(i18n.getMessages().getString("choose"));

            // The chooser's own approve and cancel buttons fire action events that this listener
            // handles.
            addActionListener(new DirListener());

        } // DirChooser()


        public void init() {
        } // init()


        class DirListener implements java.awt.event.ActionListener {

            public void actionPerformed(ActionEvent ev) {

                // Approve moves on to the create or check panel for the chosen directory.
                if (JFileChooser.APPROVE_SELECTION.equals(ev.getActionCommand())) {

                    dialog.showApropriatePassPanel();
                }

                else if (JFileChooser.CANCEL_SELECTION.equals(ev.getActionCommand())) {

                    // Cancel only hides the dialog; the chooser panel stays current for the next
                    // opening.
                    dialog.setVisible(false);
                }

            } // actionPerformed()

        } // class DirListener

    } // class DirChooser



    // ================================================================
    // spoleèný panel pro zadání hesla k adresáøi
    // ================================================================

    abstract class DirPassPanel extends DPanel {

        DirDialog dialog;

        JButton backButton = new JButton();
        JButton doneButton = new JButton();
        JPasswordField passField = new JPasswordField();
        /**
         * The same heading text is used by both the create and the check panel.
         */
        JLabel dirPassLabel = new JLabel(i18n.getMessages().getString("dirPassCheckTitle"));
        JLabel passLabel = new JLabel(i18n.getMessages().getString("password"));
        JLabel passAgainLabel = new JLabel(i18n.getMessages().getString("passwordAgain"));
        /**
         * Confirmation field, visible only when the panel is built with twoPasswords.
         */
        JPasswordField passField2 = new JPasswordField();

        JPanel inputPanel = new JPanel();
        JPanel textPanel = new JPanel();
        JPanel navigPanel = new JPanel();


        /** pùvodní informace o používání èip karty */
        boolean oldIsChipCard = false;

        /**
         * twoPasswords decides whether the confirmation row is visible and whether textPanel is
         * attached at the top; doneButton is the Enter target and passField gets the focus.
         */
        public DirPassPanel(DirDialog parent, ToolFrame parentFrame, String title, boolean twoPasswords) {

            try {
                dialog = parent;
                this.title = title;

                defaultButton  = doneButton;
                defaultComponent = passField;

                setLayout(new BorderLayout());
                // These sizes only apply to the first showing; showPanel later forces each new
                // panel to the size of the one it replaces.
                setMinimumSize(new Dimension(700, 650));
                setPreferredSize(new Dimension(800, 800));

                backButton.setMinimumSize(new Dimension(70, 25));
                backButton.setPreferredSize(new Dimension(105, 25));
                backButton.setText(i18n.getMessages().getString("back"));
                backButton.addActionListener(new BackListener());

                doneButton.setMinimumSize(new Dimension(70, 25));
                doneButton.setPreferredSize(new Dimension(105, 25));
                doneButton.setText(i18n.getMessages().getString("next"));
                doneButton.addActionListener(new DoneListener());

                navigPanel.add(backButton, null);
                navigPanel.add(doneButton, null);
                navigPanel.setBorder(BorderFactory.createEtchedBorder());

                // ===== inputPanel =========================
                inputPanel.setLayout(new GridBagLayout());

                // GridBagLayout copies constraints when a component is added, so gb can be changed
                // and reused for the next cell without affecting earlier ones.
                GridBagConstraints gb = new GridBagConstraints();

                // nadpis
                gb.gridx = 0;
                gb.gridy = 0;
                gb.weightx = 0;
                gb.gridwidth = 2;
                gb.anchor = GridBagConstraints.WEST;
                inputPanel.add(dirPassLabel, gb);

                // heslo
                gb.gridwidth = 1;
                gb.gridx = 1;
                gb.gridy = 1;
                gb.ipadx = 10;
                gb.weightx = 0;
                gb.anchor = GridBagConstraints.EAST;
                inputPanel.add(passLabel, gb);

                gb.gridx = 2;
                gb.weightx = 1.0;
                gb.anchor = GridBagConstraints.WEST;
                gb.fill = GridBagConstraints.HORIZONTAL;
                passField.setPreferredSize(new Dimension(105, 23));
                inputPanel.add(passField, gb);

                // The spacer in column 3 takes half of the extra width (both weightx are 1.0), so
                // the field does not stretch across the whole row.
                gb.gridx = 3;
                gb.weightx = 1.0;
                gb.fill = GridBagConstraints.HORIZONTAL;
                JLabel passSpacer = new JLabel(" ");
                passSpacer.setPreferredSize(new Dimension(105, 23));
                inputPanel.add(passSpacer, gb);

                // A fresh constraints object for row 2, so the insets and fill set for row 1 do
                // not carry over.
                GridBagConstraints gb2 = new GridBagConstraints();

                // heslo znovu
                gb2.gridx = 1;
                gb2.gridy = 2;
                gb2.ipadx = 10;
                gb2.weightx = 0;
                gb2.anchor = GridBagConstraints.EAST;
                inputPanel.add(passAgainLabel, gb2);

                gb2.gridx = 2;
                gb2.weightx = 1.0;
                gb2.anchor = GridBagConstraints.WEST;
                gb2.fill = GridBagConstraints.HORIZONTAL;
                passField2.setPreferredSize(new Dimension(105, 23));
                inputPanel.add(passField2, gb2);

                gb2.gridx = 3;
                gb2.weightx = 1.0;
                gb2.fill = GridBagConstraints.HORIZONTAL;
                JLabel passAgainSpacer = new JLabel(" ");
                passAgainSpacer.setPreferredSize(new Dimension(105, 23));
                inputPanel.add(passAgainSpacer, gb2);

                // Hidden components take no space in GridBagLayout, so the single-password panel
                // closes up the gap.
                if (twoPasswords) {
                    passField2.setVisible(true);
                    passAgainLabel.setVisible(true);
                    passAgainSpacer.setVisible(true);
                }
                else {
                    // pouze jedno heslo
                    passField2.setVisible(false);
                    passAgainLabel.setVisible(false);
                    passAgainSpacer.setVisible(false);
                }

                setLayout(new BorderLayout());
                add(inputPanel, BorderLayout.CENTER);
                // textPanel is added empty here; DirPassCreatePanel fills it after this
                // constructor returns.
                if (twoPasswords)
                    add(textPanel, BorderLayout.NORTH);
                add(navigPanel, BorderLayout.SOUTH);
                add(Box.createHorizontalStrut(20), BorderLayout.WEST);
                add(Box.createHorizontalStrut(20), BorderLayout.EAST);

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        } // DirPassPanel()


        /**
         * Clears both password fields on every showing and records whether a chip card was active
         * at that moment.
         */
        void init() {

            passField.setText(null);
            passField2.setText(null);
            oldIsChipCard = toolFrame.model.isChipCard;
        }

        /**
         * Closes any active card session and switches the model, the directory/card panel and the
         * card menu to non-card mode; a failed logout is reported, but the flags are still
         * cleared.
         */
        void handleLogout() {
			
			// logout, pokud to pøedtím byla èipová karta
			if (toolFrame.model.isChipCard) {
				try {
					CardCrypto.logout();
				} catch (Exception ex) {
					GuiUtils.error(ex, i18n.getMessages().getString("cardLogoutErr"));
				}
				toolFrame.model.isChipCard = false;
				toolFrame.dirAndCardPanel.setIsChipCard(false);
				toolFrame.cardMenuEnable(false);
			}
        }


		protected abstract void doneAction();
		
    	/**
    	 * Logout runs before every doneAction, so the check panel's card login always starts from
    	 * a logged-out state and the create panel leaves the application without a card session.
    	 */
    	class DoneListener implements ActionListener {
    	    public void actionPerformed(ActionEvent e) {
				handleLogout();
    	    	doneAction();
    	    }
    	}

        /**
         * Back returns to the chooser panel, whose empty init keeps the earlier selection.
         */
        class BackListener implements ActionListener {

            public void actionPerformed(ActionEvent e) {

                dialog.showPanel(dialog.dirChooserPanel);
            }

        } // class DirPassPanel.BackListener


    } // class DirPassPanel



    // ========================================================================
    // panel - vytvoøení hesla k novému adresáøi
    // ========================================================================

    class DirPassCreatePanel extends DirPassPanel {

        /**
         * Read-only text that explains the password rules above the input fields.
         */
        JTextArea jTextArea1 = new JTextArea();


        public DirPassCreatePanel(DirDialog parent, ToolFrame parentFrame) {

            // true turns on the confirmation field and the text panel.
            super(parent, parentFrame, i18n.getMessages().getString("dirDialogPassCreateTitle"), true);

            textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));

            // The height limit keeps the explanatory text from taking space from the input rows.
            textPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));

            // The matching background and editable=false make the text area look like a multi-line
            // label.
            jTextArea1.setBackground(textPanel.getBackground());
            jTextArea1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 13));
            jTextArea1.setDisabledTextColor(java.awt.SystemColor.control);
            jTextArea1.setEditable(false);
            jTextArea1.setText(i18n.getMessages().getString("invitationPassword"));
            jTextArea1.setLineWrap(true);
            jTextArea1.setWrapStyleWord(true);
            jTextArea1.setTabSize(8);
            textPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            textPanel.add(jTextArea1);
            textPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        } // DirPassCreatePanel()


        /**
         * Checks in order: empty, shorter than 8 characters, composition rules, then confirmation
         * match; the first failure shows a message and refocuses the password field. For example,
         * "Abcdefg1" with the same confirmation passes every check and is saved.
         */
        protected void doneAction() {

            // korekce hesla
            if (passField.getPassword().length == 0) {
                JOptionPane.showMessageDialog(dialog,
                    i18n.getMessages().getString("nullPassphrase"),
                    i18n.getMessages().getString("error"),
                    JOptionPane.ERROR_MESSAGE);
                defaultComponent.requestFocus();
            }
            else if (passField.getPassword().length < 8) {
                JOptionPane.showMessageDialog(dialog,
                    i18n.getMessages().getString("shortPassphrase"),
                    i18n.getMessages().getString("error"),
                    JOptionPane.ERROR_MESSAGE);
                defaultComponent.requestFocus();
            }
            else if (isBadPhrase(passField.getPassword())) {
                defaultComponent.requestFocus();
            }
            // kontrola zadání
            else if (Arrays.equals(passField.getPassword(), passField2.getPassword())) {
                try {

                    // Creates or overwrites the info file with the SHA-1 digest of the password;
                    // finally closes the stream even when the write fails.
                    OutputStream os = new FileOutputStream(dialog.dirInfo);
                    try {
                        os.write(SHA1.sha1(new String(passField.getPassword())));
                    } finally {
                        os.close();
                    }

                    // insert do historie
                    String pathName = dialog.dirChooserPanel.dc.getSelectedFile().getAbsolutePath();
                    dialog.toolFrame.fileHistory.insertPathname(pathName);

                    // nastavím heslo a adresáø
                    dialog.toolFrame.model.actualDirectory.setPhrase(passField.getPassword());
                    // The info file's parent is the directory that was selected in the chooser.
                    dialog.toolFrame.model.actualDirectory.setDir(dialog.dirInfo.getParentFile().getAbsolutePath());

                    // pøepnu panel
                    dialog.toolFrame.model.setVisiblePanel(dialog.toolFrame.dirAndCardPanel);
                }
                catch (IOException ioe) {
                    // A failed write sends the user back to the chooser while the dialog stays
                    // open; return skips the closing steps below.
                    System.err.println("IO");
                    JOptionPane.showMessageDialog(dialog,
                        i18n.getMessages().getString("dirCannotWrite"),
                        i18n.getMessages().getString("error"),
                        JOptionPane.ERROR_MESSAGE);
                    dialog.showPanel(dialog.dirChooserPanel);
                    return;
                }

                // Hides the dialog and resets it to the chooser panel, so the next opening starts
                // with directory selection.
                dialog.setVisible(false);
                dialog.showPanel(dialog.dirChooserPanel);
                
                dialog.toolFrame.enableAdvancedMenuItem();
            }
            // chyba - hesla nesouhlasí
            else {
                JOptionPane.showMessageDialog(dialog,
                    i18n.getMessages().getString("noMatchPassphrase"),
                    i18n.getMessages().getString("error"),
                    JOptionPane.ERROR_MESSAGE);
                defaultComponent.requestFocus();
            }

        } // class DirPassCreatePanel.doneAction()


        /**
         * Returns true, after showing its own error message, unless the phrase has at least one
         * lowercase letter, one uppercase letter and one non-letter; digits, spaces and
         * punctuation all count as non-letters. For example, "Password" fails for lack of a
         * non-letter and "Passw0rd" passes; an empty array fails, though doneAction rejects that
         * case earlier.
         */
        public boolean isBadPhrase(char[] phrase) {
            boolean nonLetter = false;
            boolean upper = false;
            boolean lower = false;

            for (int i=0; i<phrase.length; i++) {
                // Letters that have no case count as letters here but as neither upper nor lower
                // case.
                if (!Character.isLetter(phrase[i]))  // zadal cislice nebo znaky
                    nonLetter = true;
                if (Character.isUpperCase(phrase[i])) // zadal velce
                    upper = true;
                if (Character.isLowerCase(phrase[i])) // zadal male
                    lower = true;
            }

            if (!lower || !upper || !nonLetter) {
                JOptionPane.showMessageDialog(dialog,
                i18n.getMessages().getString("invalidPassphrase"),
                i18n.getMessages().getString("error"),
                JOptionPane.ERROR_MESSAGE);
                return true;
            }

            return false;
        } // isBadPhrase()


    } // class DirPassCreatePanel



    // ========================================================================
    // panel - pøihlášení uživatele
    // ========================================================================

    class DirPassCheckPanel extends DirPassPanel {

        // aplikaèní komponenty
        // --------------------
        // 1. karta
        JCheckBox cardCheck = new JCheckBox(i18n.getMessages().getString("useChipCard"), false);
        JLabel pinLabel = new JLabel(i18n.getMessages().getString("pin"));
        JPasswordField pinField = new JPasswordField();
        JLabel slotLabel = new JLabel(i18n.getMessages().getString("slotNumber"));
        /**
         * Card slot or device number; init fills it from configHistory each time the panel is
         * shown.
         */
        UnsignedIntTextField slotField = new UnsignedIntTextField();
        JButton chooseLibButton = new JButton();
        JLabel  chooseButtonLabel = new JLabel(i18n.getMessages().getString("libraryDescription"));
        /**
         * Kept hidden (see jbInit) but its value is still loaded from and saved to configHistory.
         */
        JCheckBox cardWorkaround = new JCheckBox(i18n.getMessages().getString("cardWorkaround"), false);
        JTextArea choosenLibPath = new JTextArea();


        /**
         * false gives a single password field and no text panel; jbInit then adds the card rows
         * below the password row.
         */
        public DirPassCheckPanel(DirDialog parent, ToolFrame parentFrame) {

            super(parent, parentFrame, i18n.getMessages().getString("dirDialogPassCheckTitle"), false);

            jbInit();

        } // DirPassCheckPanel()


        /**
         * Adds rows below the password row: 3 spacer, 4 card checkbox across the remaining
         * columns, 5 PIN, 6 slot, 7 spacer, 8 library label and button, 9 library path plus the
         * hidden workaround checkbox.
         */
        private void jbInit() {

            GridBagConstraints gb = new GridBagConstraints();

            // odstup nadpisem
            gb.gridx = 0;
            gb.gridy = 3;
            gb.weightx = 0;
            inputPanel.add(Box.createVerticalStrut(30), gb);

            // --- 1. èip karta
            // ----------------
            GridBagConstraints gb2 = new GridBagConstraints();

            gb2.gridx = 0;
            gb2.gridy = 4;
            gb2.weightx = 1.0;
            gb2.gridwidth = GridBagConstraints.REMAINDER;
            gb2.fill = GridBagConstraints.HORIZONTAL;
            gb2.anchor = GridBagConstraints.WEST;
            inputPanel.add(cardCheck, gb2);

            // This change to gb2's insets affects only components added afterwards, since
            // constraints are copied when added.
            gb2.insets.top = 5;

            gb2.gridwidth = 1;

            // pin karty
            gb2.gridx = 1;
            gb2.gridy = 5;
            gb2.ipadx = 10;
            gb2.weightx = 0;
            gb2.anchor = GridBagConstraints.EAST;
            gb2.fill = GridBagConstraints.NONE;
            inputPanel.add(pinLabel, gb2);
            pinLabel.setLabelFor(pinField);

            gb2.gridx = 2;
            gb2.weightx = 1.0;
            gb2.anchor = GridBagConstraints.WEST;
            gb2.fill = GridBagConstraints.HORIZONTAL;
            pinField.setPreferredSize(new Dimension(105, 23));
            inputPanel.add(pinField, gb2);

            // index karty
            GridBagConstraints gb21 = new GridBagConstraints();

            // nize
            gb21.insets = new Insets(5, 0, 0, 0);

            gb21.gridx = 1;
            gb21.gridy = 6;
            gb21.ipadx = 10;
            gb21.weightx = 0;
            gb21.anchor = GridBagConstraints.EAST;
            gb21.fill = GridBagConstraints.NONE;
            inputPanel.add(slotLabel, gb21);
            slotLabel.setLabelFor(slotField);

            gb21.gridx = 2;
            gb21.weightx = 1.0;
            gb21.ipadx = 0;
            gb21.fill = GridBagConstraints.HORIZONTAL;
            // The narrow preferred width is stretched by HORIZONTAL fill and weightx 1.0.
            slotField.setPreferredSize(new Dimension(20, 23));
            gb21.anchor = GridBagConstraints.WEST;
            inputPanel.add(slotField, gb21);

            // odstup
            gb21.gridx = 0;
            gb21.gridy = 7;
            gb21.weightx = 0;
            inputPanel.add(Box.createVerticalStrut(20), gb21);

            // --- knihovna karty
            // ------------------
            // Popisek
            gb21.gridx = 1;
            gb21.gridy = 8;
            gb21.ipadx = 10;
            gb21.weightx = 0;
            gb21.anchor = GridBagConstraints.EAST;
            inputPanel.add(chooseButtonLabel, gb21);

            // Label for
            slotLabel.setLabelFor(slotField);
            slotLabel.setToolTipText(i18n.getMessages().getString("slotNumber2"));
            // init replaces this text with the configured device number each time the panel is
            // shown.
            slotField.setText("   ");
            chooseButtonLabel.setLabelFor(chooseLibButton);

            // tlacitko pro vyber knihovny
            gb21.gridy = 8;
            gb21.gridx = 2;
            gb21.weightx = 1.0;
            gb21.ipadx = 0;
            gb21.anchor = GridBagConstraints.WEST;

            chooseLibButton.setMinimumSize(new Dimension(90, 25));
            chooseLibButton.setPreferredSize(new Dimension(100, 25));
            chooseLibButton.setText(i18n.getMessages().getString("choose"));
            chooseLibButton.addActionListener(new ChooseLibListener());

            inputPanel.add(chooseLibButton, gb21);

            // Textarea s cestou ke knihovne
            gb21.gridy = 9;
            gb21.gridx = 2;
            gb21.weightx = 1.0;
            gb21.ipadx = 0;
            gb21.anchor = GridBagConstraints.WEST;
            gb21.gridwidth = 2;

            // Small, non-editable and wrapped at any character, so a long library path with no
            // spaces still breaks across lines.
            choosenLibPath.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
            choosenLibPath.setMaximumSize(new Dimension(190, 60));
            choosenLibPath.setPreferredSize(new Dimension(350, 60));
            choosenLibPath.setText("");
            choosenLibPath.setEditable(false);
            choosenLibPath.setLineWrap(true);
            choosenLibPath.setWrapStyleWord(false);
            choosenLibPath.setBackground(inputPanel.getBackground());
            inputPanel.add(choosenLibPath, gb21);


            // Checkbox s workaroundem
            GridBagConstraints gb3 = new GridBagConstraints();
            // The hidden workaround checkbox is placed in row 9 from column 1 on, the same row as
            // the path text.
            gb3.gridy = 9;
            gb3.gridx = 1;
            gb3.ipadx = 20;
            gb3.weightx = 0.0;
            gb3.anchor = GridBagConstraints.WEST;
            gb3.gridwidth = 4;

            inputPanel.add(cardWorkaround, gb3);
            cardWorkaround.setVisible(false);


            // Odøádkování
            gb3.gridy = 9;
            gb3.gridx = 0;
            gb3.weightx = 0;
            inputPanel.add(Box.createVerticalStrut(30), gb3);

            // Listener pro karty
            cardCheck.addActionListener(new CheckCardListener());

        } // jbInit()


        /**
         * Each showing starts with the card box unticked and every card control disabled, so the
         * user must tick it again; the library path, slot and workaround values are reloaded from
         * configHistory and replace any unsaved earlier pick.
         */
        void init() {

            super.init();

            // zaèneme vždy
            // - s checkboxem na false
            // - s pinem na false
            pinField.setText(null);
            cardCheck.setSelected(false);
            pinField.setEnabled(false);
            pinLabel.setEnabled(false);

            slotField.setEnabled(false);
            slotLabel.setEnabled(false);
            choosenLibPath.setEnabled(false);
            chooseLibButton.setEnabled(false);
            chooseButtonLabel.setEnabled(false);
            cardWorkaround.setEnabled(false);

            // knihovna
            cardLibPath = toolFrame.configHistory.getCardLibraryPath();
            // Null and empty both mean no library, and the placeholder text is shown instead of a
            // path.
            if ((cardLibPath == null) || ("".equals(cardLibPath))) {
                choosenLibPath.setText(i18n.getMessages().getString("none_choose"));
            } else {
                choosenLibPath.setText(cardLibPath);
            }
            // The chooser is preselected only when a path string exists, so a remembered library
            // opens already highlighted.
            if (cardLibPath != null) {
                libChooser.setSelectedFile(new File(cardLibPath));
            }
            // getCardLDeviceNum must return non-null, otherwise toString throws
            // NullPointerException.
            slotField.setText(toolFrame.configHistory.getCardLDeviceNum().toString());
            cardWorkaround.setSelected(toolFrame.configHistory.getCardWorkaround().booleanValue());

        } // init()

        // vybere pomocí file chooseru soubor s knihovnou
        // @return - jestli se podaøilo získat jméno souboru
        //
        private boolean chooseLibFile() {
            // On approve both cardLibPath and the displayed path change; on cancel or error both
            // stay as they were and false is returned.
            if (libChooser.showOpenDialog(this)
                == JFileChooser.APPROVE_OPTION) {

                cardLibPath = libChooser.getSelectedFile().getAbsolutePath();
                choosenLibPath.setText(cardLibPath);
                return true;
            }
            return false;
        }

        // Zpracuje login lokálního certifikátu do karty, uloží parametry karet a nastaví pøíslušné pøíznaky - díky tomu mìní pøihlášení dalších
        // komponent
        // @return pøíznak, jestli stav je OK (došlo k úspìšnému loginu a pod.)
        // 
        protected boolean handleCardLogin() {
			// Returns true at once when the card box is unticked. Otherwise it asks for a library
			// until one is chosen, saves library, slot and workaround to configHistory before
			// trying to log in (so they persist even if login fails), and sets the card flags only
			// after a successful login.
			boolean cardOK; // je karta OK nebo nebyla vùbec použita

			cardOK = true;
            if (cardCheck.isSelected()) {
				cardOK = false;
                
                // pokud není knihovna vybrána, nechám ji uživatele vybrat
                while (cardLibPath == null || "".equals(cardLibPath)) {
                    if (!chooseLibFile()) {
                        // pokud nemám jméno knihovny, vracím chybu, bez pøipojení k chip kartì nelze pokraèovat
                        return false;
                    }
                }
                int slot = slotField.getInt();
                // uložím parametry karet
                toolFrame.configHistory.setCardLibraryPath(cardLibPath);
                toolFrame.configHistory.setCardLDeviceNum(new Integer(slot));
                toolFrame.configHistory.setCardWorkaround(new Boolean(cardWorkaround.isSelected()));
                // The model's workaround flag is set to false whatever the checkbox says.
                dialog.toolFrame.model.cardWorkaround = false;
                
                // samotný login
                try {
                    // Known card errors each show their own message and leave cardOK false, so the
                    // method returns false and isChipCard stays false as handleLogout left it.
                    CardCrypto.login(cardLibPath, slot, pinField.getPassword());
                    dialog.toolFrame.model.isChipCard = true;
                    toolFrame.dirAndCardPanel.setIsChipCard(toolFrame.model.isChipCard);
                    toolFrame.cardMenuEnable(toolFrame.model.isChipCard);
                    cardOK = true;
                } 
                
                // nìkteré výjimky zobrazím zde
                catch (PKCS11Exception cpe) {
                    // login karty
                    JOptionPane.showMessageDialog(dialog,
                        i18n.getMessages().getString("cardLoginErr") + ": " + cpe.getMessage(),
                        i18n.getMessages().getString("error"),
                        JOptionPane.ERROR_MESSAGE);
                } catch (TokenException te) {
                    // token karty
                    JOptionPane.showMessageDialog(dialog,
                        i18n.getMessages().getString("cardTokenErr") + ": " + te.getMessage(),
                        i18n.getMessages().getString("error"),
                        JOptionPane.ERROR_MESSAGE);
                } catch (IOException ce) {
                    // knihovna karty
                    JOptionPane.showMessageDialog(dialog,
                        i18n.getMessages().getString("cardLibIOErr") + ": " + ce.getMessage(),
                        i18n.getMessages().getString("error"),
                        JOptionPane.ERROR_MESSAGE);
                } 
                
                // ostatní výjimky posílám do všechobecného zpracování
                catch (Throwable thr) {
                    // Any other error goes to the general error handler and stops the done action.
                    GuiUtils.error(thr, i18n.getMessages().getString("cardLoginErr"));
                    return false; // neošetøuji, pokud došlo k chybì, nepokraèuji
                }
            }
			return cardOK;
        }
        
        /**
         * The card login comes first; if it fails the password is not checked. The whole info file
         * is then read and compared byte by byte with the SHA-1 digest of the typed password, the
         * same digest the create panel wrote. A successful card login followed by a wrong password
         * leaves the card session open until the next Done runs handleLogout.
         */
        protected void doneAction() {

            try {
                if(!handleCardLogin()) {
                    return;
                }
                // ======= OK, zkontroluju heslo ==================================
                InputStream is = new FileInputStream(dialog.dirInfo);
                // The buffer is sized to the file's length, so a file written by the create panel
                // holds exactly one digest.
                int dlz = (int)dialog.dirInfo.length();
                byte[] passHelp = new byte[dlz];

                try {
                    is.read(passHelp, 0, dlz);
                } finally {
                    is.close();
                }

                if (Arrays.equals(passHelp, SHA1.sha1(new String(passField.getPassword())))) {

                    // nastavím heslo a adresáø
                    String pathName = dialog.dirChooserPanel.dc.getSelectedFile().getAbsolutePath();
                    dialog.toolFrame.fileHistory.insertPathname(pathName);
                    
                    // naètu zapamatované nastavení požadavku pro uživatelský profil
                    try {
                        // Request settings saved for this directory's user profile are loaded from
                        // its user file, replacing whatever the previous directory had.
                        dialog.toolFrame.model.savedReqInfo =
                        		CertRequestInfo.load(pathName + File.separator + Model.FILE_USER_NAME);
                    }
                    catch (Exception e) {
                    	// chybějící nebo nečitelné nastavení: žádné, ne to z předchozího adresáře
                    	dialog.toolFrame.model.savedReqInfo = null;
                    }

                    // Directory and password are set only after the digest matched.
                    dialog.toolFrame.model.actualDirectory.setPhrase(passField.getPassword());
                    dialog.toolFrame.model.actualDirectory.setDir(dialog.dirInfo.getParentFile().getAbsolutePath());
                    // pøepnu panel
                    dialog.toolFrame.model.setVisiblePanel(dialog.toolFrame.dirAndCardPanel);

                    // uzavøu tento dialog
                    dialog.setVisible(false);
                    // Resets to the chooser panel while hidden, so the next opening starts from
                    // directory selection.
                    dialog.showPanel(dialog.dirChooserPanel);                        
                    dialog.toolFrame.enableAdvancedMenuItem();
                }
                else {
                    // Only the password field is cleared; the PIN, the card checkbox and any card
                    // session stay as they are.
                    JOptionPane.showMessageDialog(dialog,
                        i18n.getMessages().getString("badPassphrase"),
                        i18n.getMessages().getString("error"),
                        JOptionPane.ERROR_MESSAGE);
                    passField.setText("");
                    defaultComponent.requestFocus();
                }
            }

            catch (IOException ioe) {
                // A missing or unreadable info file ends up here (FileNotFoundException is an
                // IOException) and the dialog stays on the check panel.
                System.err.println("IO");
                JOptionPane.showMessageDialog(dialog,
                    i18n.getMessages().getString("dirInfoDamaged"),
                    i18n.getMessages().getString("error"),
                    JOptionPane.ERROR_MESSAGE);
            }

        } // doneAction()

        // Listener pro enable/disable políèek - z checkboxu
        class CheckCardListener implements java.awt.event.ActionListener {
            /**
             * Enables or disables the same set of card controls that init disables, so ticking the
             * box makes PIN, slot, library and workaround editable together.
             */
            public void actionPerformed(ActionEvent e){
                if (!cardCheck.isSelected()) {
                    pinField.setEnabled(false);
                    pinLabel.setEnabled(false);
                    slotField.setEnabled(false);
                    slotLabel.setEnabled(false);
                    choosenLibPath.setEnabled(false);
                    chooseLibButton.setEnabled(false);
                    chooseButtonLabel.setEnabled(false);
                    cardWorkaround.setEnabled(false);
                } else {
                    pinField.setEnabled(true);
                    pinLabel.setEnabled(true);
                    slotField.setEnabled(true);
                    slotLabel.setEnabled(true);
                    choosenLibPath.setEnabled(true);
                    chooseLibButton.setEnabled(true);
                    chooseButtonLabel.setEnabled(true);
                    cardWorkaround.setEnabled(true);
                }
            }
        }

        // Listener tlaèítka pro výbìr knihovny
        class ChooseLibListener implements java.awt.event.ActionListener {
            /**
             * The result is ignored; the path changes only on approve and is saved to
             * configHistory only when a card login is attempted.
             */
            public void actionPerformed(ActionEvent e){
                chooseLibFile();
            }
        }

    } // class DirPassCheckPanel


} // class DirDialog
