/*
 * Swing wizard page that collects the data for a group certificate request, builds a
 * CertRequestInfo from it and runs a CertRequestTask while showing its progress. The constructor
 * lays out a fixed-position form and a button bar, and init() prefills the form from the model's
 * savedReqInfo. The next button validates the input with checkValues, fills dialog.certRequestInfo
 * and the model's actualReqInfo, and starts the task. A one-second Swing Timer then polls the task
 * and moves the wizard to the error or done panel. When the task finishes, the request info is
 * saved into the current directory and becomes the model's savedReqInfo, which the next init()
 * reads back.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.SignAlgEnum;
import cz.i.postsignum.requesttool.common.CertJTextField;
import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.CertRequestTask;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.GenName;
import cz.i.postsignum.requesttool.util.StringUtils;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Wizard page for the group variant of the request; it reads and writes the shared state of the
 * owning NewDialog and of its toolFrame.model.
 */
class NewDialogPersonGroupPanel extends DPanel {

    /**
     * Owning wizard; used to switch panels, to drive the progress panel's buttons and to reach
     * toolFrame.model.
     */
    NewDialog dialog;
    /**
     * Non-null only while a request is being generated; nextButt_actionPerformed creates it and
     * RequestTimerListener stops it and sets it back to null.
     */
    Timer timer = null;
    /**
     * Has the same lifetime as timer; the listener reads progress from it on every tick, so it
     * must stay set until the timer is stopped.
     */
    CertRequestTask certRequestTask = null;

    JLabel labelStat;
    JLabel labelOrg;
    JLabel labelEmail1;
    JLabel labelEmail2;
    JLabel labelEmail3;
    JLabel labelPrac;
    JLabel labelGroup;

    JLabel labelZadost;
    JLabel labelMisto;
    JLabel labelDelka;

    JLabel labelPracCislo;
    JLabel labelPracFunc;
    JLabel labelOrgCislo;
    JLabel labelOrgUnit;
    JLabel labelAddrStreet;
    JLabel labelAddrCity;
    JLabel labelIDSkupiny;

    CertJTextField inputIDSkupiny;
    CertJTextField inputAddrCity;
    CertJTextField inputAddrStreet;
    CertJTextField inputPracFunc;
    CertJTextField inputOrgUnit;
    CertJTextField inputOrgCislo;
    CertJTextField inputOrgCisloExt;
    CertJTextField inputPracCislo;

    CertJTextField inputOrg;
    CertJTextField inputStat;
    CertJTextField inputPrac;
    CertJTextField inputEmail1;
    CertJTextField inputEmail2;
    CertJTextField inputEmail3;
    CertJTextField inputKomp;
    CertJTextField inputGroup;
    DirTextField inputMisto;

    /**
     * Holds SignAlgEnum values; nextButt_actionPerformed casts the selected item back to
     * SignAlgEnum.
     */
    JComboBox signAlgCB;
    JLabel labelBits;
    /**
     * Holds strings from Model.keyLengths; the selected string is parsed with Integer.parseInt
     * when the request is built, so every entry must be a decimal number.
     */
    JComboBox signKeyLengthCB;

    JLabel requestType;
    /**
     * Holds Model.requestFormats; the selected value is passed on as the request format and also
     * chooses the file suffix, with "pem" compared case-insensitively.
     */
    JComboBox requestTypeCB;

    JLabel labelHvezdicka;
    JTextArea labelEmailInfo;

    /**
     * Builds the button bar before the form, then places the bar at SOUTH and the form in CENTER.
     * Any exception is printed and swallowed, so a failure can leave the page only partly built.
     */
    public NewDialogPersonGroupPanel(NewDialog dialog, String title) {
        try {
            this.dialog = dialog;
            this.title = title;

            this.setLayout(new BorderLayout());

            JPanel formPanel = new JPanel();
            JPanel navigPanel = new JPanel(new FlowLayout());

            this.assembleNavigPanel(navigPanel);
            this.assembleFormPanel(formPanel, dialog);

            this.add(navigPanel, BorderLayout.SOUTH);
            this.add(formPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefills the form from the last saved request; autoFillFormPanel accepts null, so this also
     * works before any request has been saved.
     */
    @Override
    void init() {
        this.autoFillFormPanel(dialog.toolFrame.model.savedReqInfo);
    }

    /**
     * Adds the end, back and next buttons left to right, with a 20-pixel gap after the end button,
     * each routed to its *_actionPerformed method.
     */
    void assembleNavigPanel(JPanel navigPanel) {

         // nastaveni vyskove dimenze panelu s tl.
        navigPanel.setBorder(BorderFactory.createEtchedBorder());
        // At SOUTH a BorderLayout honours only the preferred height, so the bar is 40 pixels tall
        // and stretched to full width; the width of 10 has no effect.
        navigPanel.setPreferredSize(new Dimension(10, 40));

        JButton nextButt = new JButton(i18n.getMessages().getString(
                "next"));
        nextButt.setMinimumSize(new Dimension(90, 25));
        nextButt.setPreferredSize(new Dimension(105, 25));
        nextButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextButt_actionPerformed(e);
            }
        });

        JButton prevButt = new JButton(i18n.getMessages().getString(
                "back"));
        prevButt.setMinimumSize(new Dimension(90, 25));
        prevButt.setPreferredSize(new Dimension(105, 25));
        prevButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                prevButt_actionPerformed(e);
            }
        });

        JButton endButt = new JButton(i18n.getMessages().getString("irq"));
        endButt.setMinimumSize(new Dimension(90, 25));
        endButt.setPreferredSize(new Dimension(105, 25));
        endButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                endButt_actionPerformed(e);
            }
        });

        navigPanel.add(endButt, null);
        navigPanel.add(Box.createHorizontalStrut(20));
        navigPanel.add(prevButt, null);
        navigPanel.add(nextButt, null);
    }

    /**
     * The null layout means every component is placed only by its setBounds rectangle. Several
     * components share a rectangle, for example labelOrg and labelGroup at (17,52), or
     * labelOrgCislo and labelAddrStreet at (270,17). Only the components passed to formPanel.add
     * at the end of this method are shown.
     */
    void assembleFormPanel(JPanel formPanel, NewDialog dialog) {
        formPanel.setLayout(null);

        labelStat = new JLabel();
        labelStat.setText(i18n.getMessages().getString(
                "newDialogForm_stat"));
        labelStat.setBounds(new Rectangle(17, 17, 48, 17));
        labelOrg = new JLabel();
        labelOrg.setText(i18n.getMessages().getString(
                "newDialogForm_org"));
        labelOrg.setBounds(new Rectangle(17, 52, 132, 17));
        labelEmail1 = new JLabel();
        labelEmail1.setText(i18n.getMessages().getString(
                "newDialogForm_emailTech"));
        labelEmail1.setBounds(new Rectangle(17, 84, 133, 17));
        labelEmail2 = new JLabel();
        labelEmail2.setText(i18n.getMessages().getString(
                "newDialogForm_emailTech"));
        labelEmail2.setBounds(new Rectangle(17, 116, 133, 17));
        labelEmail3 = new JLabel();
        labelEmail3.setText(i18n.getMessages().getString(
                "newDialogForm_emailTech"));
        labelEmail3.setBounds(new Rectangle(17, 148, 133, 17));
        labelGroup = new JLabel();
        labelGroup.setText(i18n.getMessages().getString(
                "newDialogForm_prac-group"));
        labelGroup.setBounds(new Rectangle(17, 52, 133, 17));

        labelZadost = new JLabel();
        labelZadost.setText(i18n.getMessages().getString(
                "newDialogForm_zadost"));
        labelZadost.setBounds(new Rectangle(17, 214, 240, 17));
        labelMisto = new JLabel();
        labelMisto.setText(i18n.getMessages().getString(
                "newDialogForm_misto"));
        labelMisto.setBounds(new Rectangle(17, 247, 147, 17));
        labelDelka = new JLabel();
        labelDelka.setText(i18n.getMessages().getString(
                "newDialogForm_delka"));
        labelDelka.setBounds(new Rectangle(241, 214, 101, 17));

        labelPracCislo = new JLabel();
        labelPracCislo.setText(i18n.getMessages().getString(
                "newDialogForm_pracCislo"));
        labelPracCislo.setBounds(new Rectangle(270, 84, 136, 17));
        labelPracFunc = new JLabel();
        labelPracFunc.setText(i18n.getMessages().getString(
                "newDialogForm_pracFunc"));
        labelPracFunc.setBounds(new Rectangle(270, 115, 147, 17));
        labelOrgCislo = new JLabel();
        labelOrgCislo.setText(i18n.getMessages().getString(
                "newDialogForm_orgCislo"));
        labelOrgCislo.setBounds(new Rectangle(270, 17, 132, 17));
        labelAddrStreet = new JLabel();
        labelAddrStreet.setText(i18n.getMessages().getString(
                "newDialogForm_addrStreet"));
        labelAddrStreet.setBounds(new Rectangle(270, 17, 132, 17));
        labelOrgUnit = new JLabel();
        labelOrgUnit.setText(i18n.getMessages().getString(
                "newDialogForm_orgUnit"));
        labelOrgUnit.setBounds(new Rectangle(270, 52, 147, 17));
        labelAddrCity = new JLabel();
        labelAddrCity.setText(i18n.getMessages().getString(
                "newDialogForm_addrCity"));
        labelAddrCity.setBounds(new Rectangle(270, 52, 147, 17));
        labelIDSkupiny = new JLabel();
        labelIDSkupiny.setText(i18n.getMessages().getString(
                "newDialogForm_idSkupiny"));
        labelIDSkupiny.setBounds(new Rectangle(270, 84, 147, 17));

        inputPracFunc = new CertJTextField();
        inputPracFunc.setBounds(new Rectangle(404, 115, 109, 21));

        inputOrgUnit = new CertJTextField();
        inputOrgUnit.setBounds(new Rectangle(404, 52, 109, 21));

        inputAddrCity = new CertJTextField();
        inputAddrCity.setBounds(new Rectangle(394, 52, 109, 21));

        inputIDSkupiny = new CertJTextField();
        inputIDSkupiny.setBounds(new Rectangle(394, 84, 109, 21));

        inputOrgCislo = new CertJTextField();
        inputOrgCislo.setBounds(new Rectangle(404, 17, 109, 21));
        inputAddrStreet = new CertJTextField();
        inputAddrStreet.setBounds(new Rectangle(394, 17, 109, 21));

        inputKomp = new CertJTextField();
        inputKomp.setBounds(new Rectangle(151, 84, 98, 21));

        inputOrgCisloExt = new CertJTextField();

        inputPracCislo = new CertJTextField();
        inputPracCislo.setBounds(new Rectangle(404, 84, 109, 21));

        labelBits = new JLabel();
        labelBits.setToolTipText("");
        labelBits.setText(i18n.getMessages().getString("newDialogForm_bits"));
        labelBits.setBounds(new Rectangle(371, 214, 37, 17));

        JLabel labelPodpis = new JLabel();
        labelPodpis.setText(i18n.getMessages().getString("newDialogForm_podpis"));
        labelPodpis.setBounds(new Rectangle(118, 214, 50, 17));

        signAlgCB = new JComboBox<>(SignAlgEnum.values());
        // The action command marks the combo as an expert-mode control; it starts enabled only
        // when model.expertMode is set and is registered in the model's expertModeComponentSet.
        signAlgCB.setActionCommand(Model.EXPERT_MODE_SIGN_ALG);
        signAlgCB.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
        signAlgCB.setBounds(new Rectangle(153, 211, 75, 22));
        signAlgCB.setEnabled(dialog.toolFrame.model.expertMode);
        dialog.toolFrame.model.expertModeComponentSet.add(signAlgCB);

        requestType = new JLabel(i18n.getMessages().getString(
                "newDialogReqType"));
        requestType.setBounds(new Rectangle(405, 214, 37, 17));

        signKeyLengthCB = new JComboBox<String>(Model.keyLengths);
        signKeyLengthCB.setActionCommand(Model.EXPERT_MODE_SIGN_KEY_LEN);
        // This selects by index into Model.keyLengths, while signAlgCB above selects by item
        // value.
        signKeyLengthCB.setSelectedIndex(Model.EXPERT_MODE_SIGN_KEY_LEN_DEFAULT);
        signKeyLengthCB.setBounds(new Rectangle(293, 211, 75, 22));
        signKeyLengthCB.setEnabled(dialog.toolFrame.model.expertMode);
        dialog.toolFrame.model.expertModeComponentSet.add(signKeyLengthCB);
        
        // No selection is set, so the combo box starts on the first entry of Model.requestFormats.
        requestTypeCB = new JComboBox<String>(Model.requestFormats);
        requestTypeCB.setBounds(new Rectangle(425, 211, 75, 22));

        inputOrg = new CertJTextField();
        inputOrg.setBounds(new Rectangle(151, 52, 98, 21));

        inputStat = new CertJTextField();
        // Defaults to "CZ" and cannot be edited, but autoFillFormPanel overwrites it whenever the
        // saved info has a value.
        inputStat.setText("CZ");
        inputStat.setEditable(false);
        inputStat.setBounds(new Rectangle(151, 17, 47, 21));

        inputGroup = new CertJTextField();
        inputGroup.setBounds(new Rectangle(151, 52, 98, 21));

        inputEmail1 = new CertJTextField();
        inputEmail1.setBounds(new Rectangle(151, 84, 98, 21));
        inputEmail2 = new CertJTextField();
        inputEmail2.setBounds(new Rectangle(151, 116, 98, 21));
        inputEmail3 = new CertJTextField();
        inputEmail3.setBounds(new Rectangle(151, 148, 98, 21));

        labelHvezdicka = new JLabel();
        labelHvezdicka.setBounds(new Rectangle(18, 280, 399, 17));
        labelHvezdicka.setText(i18n.getMessages().getString(
                "newDialogForm_hvezdicka"));

        // A JTextArea is used here as a wrapping multi-line label: it is read-only, wraps at word
        // boundaries and takes the panel's background, so it looks like plain text.
        labelEmailInfo = new JTextArea();
        labelEmailInfo.setFont(new Font("Dialog", Font.PLAIN, 10));
        labelEmailInfo.setText(i18n.getMessages().getString(
                "newDialogForm_emailInfo"));
        labelEmailInfo.setBounds(new Rectangle(17, 172, 463, 26));
        labelEmailInfo.setBackground(formPanel.getBackground());
        labelEmailInfo.setDisabledTextColor(formPanel.getBackground());
        labelEmailInfo.setEditable(false);
        labelEmailInfo.setLineWrap(true);
        labelEmailInfo.setWrapStyleWord(true);

        // Starts with the model's current directory and is registered as an observer of
        // actualDirectory. It is disabled, so the user cannot type a location; the value comes
        // from the directory model.
        inputMisto = new DirTextField(dialog.toolFrame.model.actualDirectory.getDir());
        dialog.toolFrame.model.actualDirectory.addObserver(inputMisto);
        inputMisto.setBounds(new Rectangle(124, 244, 260, 21));
        inputMisto.setText(
                dialog.toolFrame.model.actualDirectory.getDir());
        inputMisto.setEnabled(false);

        //Zkladni infa
        formPanel.add(labelStat, null);

        // Emaily a místo generování
        formPanel.add(labelEmail1, null);
        formPanel.add(labelEmail2, null);
        formPanel.add(labelEmail3, null);
        formPanel.add(labelGroup, null);

        formPanel.add(labelMisto, null);

        // zádost o certifikát
        formPanel.add(labelZadost, null);
        formPanel.add(labelDelka, null);

        formPanel.add(labelPodpis, null);
        formPanel.add(signAlgCB, null);
        formPanel.add(labelBits, null);
        formPanel.add(signKeyLengthCB, null);
        formPanel.add(requestType, null);
        formPanel.add(requestTypeCB, null);

        formPanel.add(inputStat, null);
        formPanel.add(inputGroup, null);
        formPanel.add(inputEmail1, null);
        formPanel.add(inputEmail2, null);
        formPanel.add(inputEmail3, null);
        formPanel.add(labelHvezdicka, null);
        formPanel.add(labelEmailInfo, null);
        formPanel.add(inputMisto, null);

        formPanel.add(inputAddrCity, null);
        formPanel.add(inputIDSkupiny, null);
        formPanel.add(inputAddrStreet, null);

        formPanel.add(labelAddrCity, null);
        formPanel.add(labelIDSkupiny, null);
        formPanel.add(labelAddrStreet, null);

    }

    /**
     * Restores only the country, the three e-mails, street, city, group ID and group name, and
     * skips each one that is null, so those fields keep their current text. A null certRequestInfo
     * leaves the whole form unchanged.
     */
    void autoFillFormPanel(CertRequestInfo certRequestInfo) {
        if (certRequestInfo != null) {
            if (certRequestInfo.inputStat != null) inputStat.setText(new String(certRequestInfo.inputStat));
            if (certRequestInfo.inputEmail1 != null) inputEmail1.setText(new String(certRequestInfo.inputEmail1));
            if (certRequestInfo.inputEmail2 != null) inputEmail2.setText(new String(certRequestInfo.inputEmail2));
            if (certRequestInfo.inputEmail3 != null) inputEmail3.setText(new String(certRequestInfo.inputEmail3));

            if (certRequestInfo.inputAddrStreet != null) inputAddrStreet.setText(new String(certRequestInfo.inputAddrStreet));
            if (certRequestInfo.inputAddrCity != null) inputAddrCity.setText(new String(certRequestInfo.inputAddrCity));
            if (certRequestInfo.inputIDSkupiny != null) inputIDSkupiny.setText(new String(certRequestInfo.inputIDSkupiny));
            if (certRequestInfo.inputGroup != null) inputGroup.setText(new String(certRequestInfo.inputGroup));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which returns false; most
     * branches show a message and move focus to the offending field. The group name is required
     * and the group ID is checked only for allowed characters. A street needs a city, but a city
     * alone is accepted: street "Main 1" with an empty city fails with needCity, while city "Brno"
     * with an empty street passes. A blank output location fails last.
     */
    boolean checkValues() {
        if (inputGroup.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().
                    getString("newDialogForm_needGroup"));
            inputGroup.requestFocus();
            return false;
        } else if (
                !NewDialog.checkChars4CertReq(inputGroup)) {
            GuiUtils.message(this, i18n.getMessages().
                    getString("newDialogForm_invalidGroup"));
            return false;
        }
        else if (!NewDialog.checkCharsEmail(this, inputEmail1)) {
                inputEmail1.requestFocus();
                return false;
        } else if (!NewDialog.checkCharsEmail(this, inputEmail2)) {
                inputEmail2.requestFocus();
                return false;
        } else if (!NewDialog.checkCharsEmail(this, inputEmail3)) {
                inputEmail3.requestFocus();
                return false;
        } else if (inputAddrStreet.getText().trim().length() > 0 && inputAddrCity.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().
                    getString("newDialogForm_needCity"));
            inputAddrCity.requestFocus();
            return false;
        }
        else if (!NewDialog.checkChars4CertReq(inputIDSkupiny)) {
            GuiUtils.message(this, i18n.getMessages().
                    getString("newDialogForm_invalidIDSkupiny"));
            inputIDSkupiny.requestFocus();
            return false;
        }
        else if (inputMisto.getText().trim().length() < 1) {
            GuiUtils.message(this, GuiUtils.getString(
                    "MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
            inputMisto.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Returns to the policy chooser without validating or keeping any request state.
     */
    void prevButt_actionPerformed(ActionEvent e) {
        dialog.showPanel(dialog.policyChooserPanel);
    }

    /**
     * Runs only when checkValues passes. It then switches to the progress panel and records this
     * page as dialog.previousPanel. It disables all three progress buttons until
     * RequestTimerListener enables them again.
     */
    void nextButt_actionPerformed(ActionEvent e) {
        if (!this.checkValues())
            return;

        dialog.showWaitCursor();

        dialog.showPanel(dialog.progressPanel);
        dialog.previousPanel = this;

        dialog.progressPanel.nextButt.setEnabled(false);
        dialog.progressPanel.endButt.setEnabled(false);
        dialog.progressPanel.prevButt.setEnabled(false);

        String extension;

        // Example: a selected "PEM" or "pem" gives the pemSuffix message; any other format gives
        // derSuffix.
        if (((String)requestTypeCB.getSelectedItem()).
                equalsIgnoreCase("pem")) {
            extension = i18n.getMessages().
                    getString("pemSuffix");
        }
        else {
            extension = i18n.getMessages().getString("derSuffix");
        }

        // The request, private key, PDF and card names are all taken from this one GenName, so
        // they share the stem "cert_encrypt_" followed by the cleaned group name.
        GenName baseName =
                new GenName("cert_encrypt_" +
                StringUtils.squeezeSpaces(inputGroup.getText().trim()));

        // The arguments are positional and must match the order of CertRequestInfo's constructor
        // exactly. Person-only values such as last name, second name, computer name and address
        // number are passed as empty strings, and the organisation-suffix text comes from the
        // message bundle.
        dialog.certRequestInfo = new CertRequestInfo(
                Model.actualPolicy,    // policy
                Integer.parseInt(  // klic. delka
                        (String)signKeyLengthCB.getSelectedItem()),
                "",           // lastName
                "",           //secondName
                (String) requestTypeCB.getSelectedItem(), // pem or der request
                baseName.getName(extension),  // req. name
                StringUtils.squeezeSpaces(inputMisto.getText().trim()),
                baseName.getPPKName(),          // ppk name
                dialog.toolFrame.model.actualDirectory.getPhrase(),  // ppk phrase
                StringUtils.squeezeSpaces(inputStat.getText().trim()),
                StringUtils.squeezeSpaces(inputOrg.getText().trim()),
                "",                           // compname
                StringUtils.squeezeSpaces(inputEmail1.getText().trim()),
                StringUtils.squeezeSpaces(inputEmail2.getText().trim()),
                StringUtils.squeezeSpaces(inputEmail3.getText().trim()),
                StringUtils.squeezeSpaces(inputOrgCislo.getText().trim()),
                StringUtils.squeezeSpaces(inputOrgCisloExt.getText().trim()),
                "",                          // no oboru
                StringUtils.squeezeSpaces(inputOrgUnit.getText().trim()),
                StringUtils.squeezeSpaces(inputPracCislo.getText().trim()),
                StringUtils.squeezeSpaces(inputPracFunc.getText().trim()),
                StringUtils.squeezeSpaces(inputAddrStreet.getText().trim()),
                StringUtils.squeezeSpaces(inputAddrCity.getText().trim()),
                "",                         // address CP
                StringUtils.squeezeSpaces(inputIDSkupiny.getText().trim()),
                "",                         // ID cipher
                StringUtils.squeezeSpaces(inputKomp.getText().trim()),
                StringUtils.squeezeSpaces(inputGroup.getText().trim()), // group
                i18n.getMessages().getString("IcoAppendStringToOrg"),
                baseName.getPDFName(),                    // PDF
                dialog.toolFrame.model.useChipCard,
                baseName.getCardName(),
                dialog.toolFrame.model.cardWorkaround,
                (SignAlgEnum) signAlgCB.getSelectedItem()
                );
        // The model keeps the same object as actualReqInfo.
        dialog.toolFrame.model.actualReqInfo = dialog.certRequestInfo;

        certRequestTask = new CertRequestTask(dialog.certRequestInfo);

        // Progress is polled, not pushed: the Swing Timer fires every 1000 ms on the event
        // dispatch thread, so the listener may update components directly.
        certRequestTask.makeRequests();
        timer = new Timer(1000, new
                RequestTimerListener());
        timer.start();
    }

    /**
     * On each tick it copies the task's message and counter into the progress panel. Once the task
     * reports done, it picks the error or done panel, resets the progress panel, stops the timer
     * and records and saves the request info.
     */
    class RequestTimerListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            String message = certRequestTask.getMessage();
            int current = certRequestTask.getCurrent();
            // sets whole strings not only concats it(!)
            dialog.progressPanel.progressReqLabel.setText(message);
            dialog.progressPanel.certReqProgressBar.setValue(current);

            if (certRequestTask.done()) {
                dialog.progressPanel.progressReqLabel.setText(
                        GuiUtils.getString(
                        "MSG_INSTALLWIZDLG_REQGENERATED"));

                // After an error, next stays disabled and only back and end are enabled; after
                // success all three are enabled.
                if (certRequestTask.getErrorExists()) {
                    dialog.progressPanel.nextButt.setEnabled(false);
                    dialog.progressPanel.prevButt.setEnabled(true);
                    dialog.progressPanel.endButt.setEnabled(true);
                    dialog.showPanel(dialog.errorPanel);
                } else {
                    dialog.progressPanel.nextButt.setEnabled(true);
                    dialog.progressPanel.prevButt.setEnabled(true);
                    dialog.progressPanel.endButt.setEnabled(true);
                    dialog.showPanel(dialog.donePanel);
                }

                // The bar and the label are reset after switching panels, so a later run starts
                // from zero. This also clears the generated-message text set just above.
                dialog.progressPanel.certReqProgressBar.setValue(0);
                dialog.progressPanel.progressReqLabel.setText("");

                // The timer must be stopped before certRequestTask is cleared, because any later
                // tick would read from the cleared task.
                timer.stop();
                timer = null;
                certRequestTask = null;
                dialog.toolFrame.model.actualDirectory.refresh();
                dialog.toolFrame.model.actualDirectory.refresh();

                // With a chip card in use, the card list is told to reload so it shows what the
                // task created.
                if (dialog.toolFrame.model.useChipCard) {
                    dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.
                            update(null, null);
                }

                // This is saved on both the error and the success path. The saved info is what the
                // next init() uses to prefill the form.
                dialog.toolFrame.model.savedReqInfo = dialog.certRequestInfo;

                try {
                    // The file is written into the current directory under Model.FILE_USER_NAME. A
                    // failure is reported to the user but does not change the panel already shown.
                    dialog.toolFrame.model.savedReqInfo.save(
                            dialog.toolFrame.model.actualDirectory.getDir() + File.separator + Model.FILE_USER_NAME);
                } catch (IOException ex) {
                    GuiUtils.error(ex, i18n.getMessages().getString("saveUserInfoError"));
                }

                // The wait cursor set in nextButt_actionPerformed is released only here, so it
                // stays on for the whole run.
                dialog.endWaitCursor();
            }
        }
    }

    /**
     * Hides the wizard and resets it to the policy chooser, so the next time it is shown it starts
     * from the first page.
     */
    void endButt_actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.showPanel(dialog.policyChooserPanel);
    }

    /**
     * Shows this page alone in a 526x406 test frame, built on a throwaway ToolFrame and NewDialog.
     */
    private static void _test() {
        NewDialog tmpDialog = new NewDialog(new ToolFrame("abc"));
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new NewDialogPersonGroupPanel(tmpDialog, "abc"), BorderLayout.CENTER);

        JFrame tmpFrame = new JFrame("Test");
        tmpFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        tmpFrame.setContentPane(mainPanel);
        tmpFrame.setSize(526, 406);
        tmpFrame.setLocationRelativeTo(null);

        tmpFrame.setVisible(true);
    }

    /**
     * Runs on the event dispatch thread, sets the system look and feel and exits with status 1 if
     * that fails, then opens the test frame.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.setLookAndFeel(
                        UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
                _test();
            }
        });
    }
}
