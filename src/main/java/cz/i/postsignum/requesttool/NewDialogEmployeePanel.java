/*
 * Collects an employee's organisation, identity, e-mail and key settings in one page of the
 * NewDialog wizard, then generates a certificate request from them. The constructor builds a
 * navigation bar and an absolutely positioned form, and init() pre-fills the form from the model's
 * saved request info. Next runs checkValues(), switches the dialog to its progress panel, packs
 * the inputs into a CertRequestInfo and starts a CertRequestTask. A one-second Swing Timer then
 * mirrors the task's progress and, when it finishes, routes to the error or done panel, refreshes
 * the views and saves the request info. The certRequestTask and timer fields are shared between
 * the Next handler and the timer listener.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.SignAlgEnum;
import cz.i.postsignum.requesttool.common.CertJTextField;
import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.CertRequestTask;
import cz.i.postsignum.requesttool.common.CrtManager;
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
 * Wizard page owned by a NewDialog. It reads and writes shared state through
 * dialog.toolFrame.model: the current directory, expert mode, chip-card flags and the saved and
 * actual request info.
 */
class NewDialogEmployeePanel extends DPanel {
    
    /**
     * Owning wizard. It supplies the other panels (policy chooser, progress, error, done) and,
     * through toolFrame.model, all shared application state.
     */
    NewDialog dialog;
    /**
     * Polling timer created by nextButt_actionPerformed. The listener sets it back to null once
     * the task is done.
     */
    Timer timer = null;
    /**
     * Request generation in flight. It is non-null only between a successful Next and the timer
     * tick that sees done().
     */
    CertRequestTask certRequestTask = null;

    /**
     *GUI
     */
    JLabel labelStat;
    JLabel labelOrg;
    JLabel labelEmail1;
    JLabel labelEmail2;
    JLabel labelEmail3;
    JLabel labelPrac;
    JLabel labelZadost;
    JLabel labelMisto;
    JLabel labelDelka;
    JLabel labelPracCislo;
    JLabel labelPracFunc;
    JLabel labelIDOsoby;
    JLabel labelOrgCislo;
    JLabel labelRozlisujiciOrgUnit;
    JLabel labelOrgUnit;
    JLabel labelAddrStreet;
    JLabel labelAddrCity;
    
    JLabel labelGroup;
    JLabel labelKomp;

    CertJTextField inputAddrCity;
    CertJTextField inputAddrStreet;
    CertJTextField inputPracFunc;
    CertJTextField inputIDOsoby;
    CertJTextField inputRozlisujiciOrgUnit;
    CertJTextField inputOrgUnit;
    CertJTextField inputOrgCislo;
    /**
     * Short extension box placed next to inputOrgCislo. checkValues checks it only with
     * checkChars4Num and applies no length rule.
     */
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

    /**
     * Shows the target directory. It observes model.actualDirectory and is kept disabled, so the
     * user cannot type into it.
     */
    DirTextField inputMisto;
    /**
     * Signature algorithm choice, filled from SignAlgEnum. The user can change it only when the
     * model is in expert mode.
     */
    JComboBox signAlgCB;
    JLabel labelBits;
    JComboBox signKeyLengthCB;
    JLabel requestType;
    /**
     * Output format choice. Its selected item is compared case-insensitively with "pem" to pick
     * the file suffix.
     */
    JComboBox requestTypeCB;
    JLabel labelHvezdicka;
    /**
     * A non-editable, word-wrapping JTextArea used as a multi-line note under the e-mail fields,
     * because a JLabel does not wrap text.
     */
    JTextArea labelEmailInfo;

    /**
     * Konstruktor vytvori objekt.
     */
    public NewDialogEmployeePanel(NewDialog dialog, String title) {
        // Any exception thrown while building the panel is only printed, so the panel may be left
        // partly assembled rather than the failure reaching the caller.
        try {
            this.dialog = dialog;
            this.title = title;
            // The navigation bar goes in SOUTH and the form fills CENTER. BorderLayout gives SOUTH
            // its preferred height and the full width.
            setLayout(new BorderLayout());
            JPanel formPanel = new JPanel();
            JPanel navigPanel = new JPanel(new FlowLayout());
            assembleNavigPanel(navigPanel);
            // The form reads dialog.toolFrame.model (expert mode, key lengths, current directory),
            // so the dialog and its frame must already be set up.
            assembleFormPanel(formPanel, dialog);
            add(navigPanel, BorderLayout.SOUTH); 
            add(formPanel, BorderLayout.CENTER); 
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    //autofill form panel
    @Override
    void init() {
        // Pre-fills the form with the last request the user made. The timer listener stores that
        // request in model.savedReqInfo when a request finishes. If nothing has been saved, the
        // form keeps its current contents.
        autoFillFormPanel(dialog.toolFrame.model.savedReqInfo);
    }
 
    /**
     * Vlozi do zadaneho panelu tlacitka pro navigaci.
     */
    void assembleNavigPanel(JPanel panel) {
        // Only the height of 40 matters here. In the SOUTH slot, BorderLayout stretches the width,
        // so the 10 is overridden.
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.setPreferredSize(new Dimension(10, 40));

        JButton nextButt;
        JButton prevButt;
        JButton endButt;

        // Button labels come from the i18n bundle, and each listener simply forwards to the
        // matching *_actionPerformed method below.
        nextButt = new JButton(i18n.getMessages().getString("next"));
        nextButt.setMinimumSize(new Dimension(90, 25));
        nextButt.setPreferredSize(new Dimension(105, 25));
        nextButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextButt_actionPerformed(e);
            }
        });
        prevButt = new JButton(i18n.getMessages().getString("back"));
        prevButt.setMinimumSize(new Dimension(90, 25));
        prevButt.setPreferredSize(new Dimension(105, 25));
        prevButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                prevButt_actionPerformed(e);
            }
        });
        endButt = new JButton(i18n.getMessages().getString("irq"));
        endButt.setMinimumSize(new Dimension(90, 25));
        endButt.setPreferredSize(new Dimension(105, 25));
        endButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                endButt_actionPerformed(e);
            }
        });

        // Layout is left to right: the cancel button, a 20-pixel gap, then Back and Next.
        panel.add(endButt, null);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(prevButt, null);
        panel.add(nextButt, null);
    }
    
    /**
     * Vlozi do zadaneho panelu formulář komponent
     */
    void assembleFormPanel(JPanel panel, NewDialog dialog) {
        // The layout is null, so every component is placed by its setBounds rectangle in pixels. A
        // component without bounds keeps a zero size and is not visible.
        panel.setLayout(null);
        labelStat = new JLabel();
        labelStat.setText(i18n.getMessages().getString("newDialogForm_stat"));
        labelStat.setBounds(new Rectangle(17, 17, 48, 17));
        labelOrg = new JLabel();
        labelOrg.setText(i18n.getMessages().getString("newDialogForm_org"));
        labelOrg.setBounds(new Rectangle(17, 52, 132, 17));
        labelEmail1 = new JLabel();
        labelEmail1.setText(i18n.getMessages().getString("newDialogForm_emailPov"));
        labelEmail1.setBounds(new Rectangle(17, 115, 133, 17));
        labelEmail2 = new JLabel();
        labelEmail2.setText(i18n.getMessages().getString("newDialogForm_email"));
        labelEmail2.setBounds(new Rectangle(17, 147, 133, 17));
        labelEmail3 = new JLabel();
        labelEmail3.setText(i18n.getMessages().getString("newDialogForm_email"));
        labelEmail3.setBounds(new Rectangle(17, 179, 133, 17));
        labelPrac = new JLabel();
        labelPrac.setText(i18n.getMessages().getString("newDialogForm_prac"));
        labelPrac.setBounds(new Rectangle(17, 84, 133, 17));
        labelZadost = new JLabel();
        labelZadost.setText(i18n.getMessages().getString("newDialogForm_zadost"));
        labelZadost.setBounds(new Rectangle(17, 246, 240, 17));
        labelMisto = new JLabel();
        labelMisto.setText(i18n.getMessages().getString("newDialogForm_misto"));
        labelMisto.setBounds(new Rectangle(17, 279, 147, 17));
        labelDelka = new JLabel();
        labelDelka.setText(i18n.getMessages().getString("newDialogForm_delka"));
        labelDelka.setBounds(new Rectangle(241, 246, 101, 17));
        labelPracCislo = new JLabel();
        labelPracCislo.setText(i18n.getMessages().getString("newDialogForm_pracCislo"));
        labelPracCislo.setBounds(new Rectangle(261, 115, 136, 17));
        labelPracFunc = new JLabel();
        labelPracFunc.setText(i18n.getMessages().getString("newDialogForm_pracFunc"));
        labelPracFunc.setBounds(new Rectangle(261, 147, 147, 17));
        labelIDOsoby = new JLabel();
        labelIDOsoby.setText(i18n.getMessages().getString("newDialogForm_idOsoby"));
        labelIDOsoby.setBounds(new Rectangle(261, 179, 147, 17));
        labelOrgCislo = new JLabel();
        labelOrgCislo.setText(i18n.getMessages().getString("newDialogForm_orgCislo"));
        labelOrgCislo.setBounds(new Rectangle(261, 17, 132, 17));
        labelRozlisujiciOrgUnit = new JLabel();
        labelRozlisujiciOrgUnit.setText(i18n.getMessages().getString("newDialogForm_rozOrgUnit"));
        labelRozlisujiciOrgUnit.setBounds(new Rectangle(261, 52, 147, 17));
        labelOrgUnit = new JLabel();
        labelOrgUnit.setText(i18n.getMessages().getString("newDialogForm_orgUnit"));
        labelOrgUnit.setBounds(new Rectangle(261, 84, 147, 17));

        inputPracFunc = new CertJTextField();
        inputPracFunc.setBounds(new Rectangle(394, 147, 109, 21));
        inputIDOsoby = new CertJTextField();
        inputIDOsoby.setBounds(new Rectangle(394, 179, 109, 21));
        inputRozlisujiciOrgUnit = new CertJTextField();
        inputRozlisujiciOrgUnit.setBounds(new Rectangle(394, 52, 109, 21));
        inputOrgUnit = new CertJTextField();
        inputOrgUnit.setBounds(new Rectangle(394, 84, 109, 21));
        inputOrgCislo = new CertJTextField();
        inputOrgCislo.setBounds(new Rectangle(394, 17, 74, 21));
        inputOrgCisloExt = new CertJTextField();
        inputOrgCisloExt.setBounds(new Rectangle(470, 17, 33, 21));
        inputPracCislo = new CertJTextField();
        inputPracCislo.setBounds(new Rectangle(394, 115, 109, 21));

        labelBits = new JLabel();
        labelBits.setToolTipText("");
        labelBits.setText(i18n.getMessages().getString("newDialogForm_bits"));
        labelBits.setBounds(new Rectangle(371, 246, 37, 17));
        
        JLabel label = new JLabel();
        label.setText(i18n.getMessages().getString("newDialogForm_podpis"));
        label.setBounds(new Rectangle(118, 246, 50, 17));
        
        // The combo box starts on the model's default algorithm. Like signKeyLengthCB, it is
        // registered in model.expertModeComponentSet and is enabled only when expertMode is set at
        // build time.
        signAlgCB = new JComboBox(SignAlgEnum.values());
        signAlgCB.setActionCommand(Model.EXPERT_MODE_SIGN_ALG);
        signAlgCB.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
        signAlgCB.setBounds(new Rectangle(153, 243, 75, 22));
        signAlgCB.setEnabled(dialog.toolFrame.model.expertMode);
        dialog.toolFrame.model.expertModeComponentSet.add(signAlgCB);
        requestType = new JLabel(i18n.getMessages().getString("newDialogReqType"));
        requestType.setBounds(new Rectangle(405, 246, 37, 17));
        // nextButt_actionPerformed casts the selected key length to String and parses it with
        // Integer.parseInt, so every entry in Model.keyLengths must be a numeric string. The
        // default is chosen by index, not by value.
        signKeyLengthCB = new JComboBox(Model.keyLengths);
        signKeyLengthCB.setActionCommand(Model.EXPERT_MODE_SIGN_KEY_LEN);
        signKeyLengthCB.setSelectedIndex(Model.EXPERT_MODE_SIGN_KEY_LEN_DEFAULT);
        signKeyLengthCB.setBounds(new Rectangle(293, 243, 75, 22));
        signKeyLengthCB.setEnabled(dialog.toolFrame.model.expertMode);
        dialog.toolFrame.model.expertModeComponentSet.add(signKeyLengthCB);

        
        inputAddrStreet = new CertJTextField(); 
        inputAddrStreet.setBounds(new Rectangle(404, 17, 109, 21)); 
        inputAddrCity = new CertJTextField(); 
        inputAddrCity.setBounds(new Rectangle(404, 52, 109, 21));
        
        inputKomp = new CertJTextField(); 
        inputKomp.setBounds(new Rectangle(151, 84, 98, 21)); 
        
        // Entries come from Model.requestFormats. In nextButt_actionPerformed the selected item is
        // cast to String and passed to CertRequestInfo unchanged.
        requestTypeCB = new JComboBox(Model.requestFormats);
        requestTypeCB.setBounds(new Rectangle(425, 243, 75, 22));

        inputOrg = new CertJTextField();
        inputOrg.setBounds(new Rectangle(151, 52, 98, 21));
        
        // The country is fixed to "CZ" and cannot be edited, although autoFillFormPanel still
        // overwrites it with a saved value if one exists.
        inputStat = new CertJTextField();
        inputStat.setText("CZ");
        inputStat.setEditable(false);
        inputStat.setBounds(new Rectangle(151, 17, 47, 21));
        
        inputPrac = new CertJTextField();
        inputPrac.setBounds(new Rectangle(151, 84, 98, 21));

        inputGroup = new CertJTextField(); 
        inputGroup.setBounds(new Rectangle(151, 84, 98, 21)); 
        
        inputEmail1 = new CertJTextField();
        inputEmail1.setBounds(new Rectangle(151, 115, 98, 21));
        
        inputEmail2 = new CertJTextField();
        inputEmail2.setBounds(new Rectangle(151, 147, 98, 21));
        
        inputEmail3 = new CertJTextField();
        inputEmail3.setBounds(new Rectangle(151, 179, 98, 21));
        
        labelHvezdicka = new JLabel();
        labelHvezdicka.setBounds(new Rectangle(18, 312, 399, 17));
        labelHvezdicka.setText(i18n.getMessages().getString("newDialogForm_hvezdicka"));
        
        labelEmailInfo = new JTextArea();
        labelEmailInfo.setFont(new Font("Dialog", Font.PLAIN, 10));
        labelEmailInfo.setText(i18n.getMessages().getString("newDialogForm_emailInfo"));
        labelEmailInfo.setBounds(new Rectangle(17, 204, 463, 26));
        // The note takes the panel's background so that it looks like a label rather than a text
        // box.
        labelEmailInfo.setBackground(panel.getBackground());
        labelEmailInfo.setDisabledTextColor(panel.getBackground());
        labelEmailInfo.setEditable(false);
        labelEmailInfo.setLineWrap(true);
        labelEmailInfo.setWrapStyleWord(true);
        
        // The field starts at the model's current directory and is registered as an observer, so
        // later directory changes reach it. It is disabled, but checkValues still rejects it if
        // empty.
        inputMisto = new DirTextField(dialog.toolFrame.model.actualDirectory.getDir());
        //add as observer to model
        dialog.toolFrame.model.actualDirectory.addObserver(inputMisto);
        inputMisto.setBounds(new Rectangle(124, 276, 260, 21));
        inputMisto.setText(dialog.toolFrame.model.actualDirectory.getDir());
        inputMisto.setEnabled(false);
        
        panel.add(labelStat, null);
        panel.add(labelOrg, null);
        panel.add(labelEmail1, null);
        panel.add(labelEmail2, null);
        panel.add(labelEmail3, null);
        panel.add(labelPrac, null);
        panel.add(labelMisto, null);
        panel.add(labelZadost, null);
        panel.add(labelDelka, null);
        panel.add(labelPracCislo, null);
        panel.add(labelPracFunc, null);
        panel.add(labelIDOsoby, null);
        panel.add(labelOrgCislo, null);
        panel.add(labelRozlisujiciOrgUnit, null);
        panel.add(labelOrgUnit, null);
        panel.add(inputPracFunc, null);
        panel.add(inputIDOsoby, null);
        panel.add(inputRozlisujiciOrgUnit, null);
        panel.add(inputOrgUnit, null);
        panel.add(inputOrgCislo, null);
        panel.add(inputOrgCisloExt, null);
        panel.add(inputPracCislo, null);
        panel.add(label, null);
        panel.add(signAlgCB, null);
        panel.add(labelBits, null);
        panel.add(signKeyLengthCB, null);
        panel.add(requestType, null);
        panel.add(requestTypeCB, null);

        panel.add(inputOrg, null);
        panel.add(inputStat, null);
        panel.add(inputPrac, null);
        panel.add(inputEmail1, null);
        panel.add(inputEmail2, null);
        panel.add(inputEmail3, null);
        panel.add(labelHvezdicka, null);
        panel.add(inputMisto, null);
    }
    
    //autofill form with last input from user
    void autoFillFormPanel(CertRequestInfo reqInfo) {
        // Each field is copied only when its saved value is non-null. A field with no saved value
        // keeps whatever text it had, for example "CZ" in inputStat.
        if(reqInfo != null) {
            if(reqInfo.inputStat != null)  inputStat.setText(new String(reqInfo.inputStat));
            if(reqInfo.inputOrg != null)  inputOrg.setText(new String(reqInfo.inputOrg));
            if(reqInfo.inputPrac != null)  inputPrac.setText(new String(reqInfo.inputPrac));
            if(reqInfo.inputEmail1 != null)  inputEmail1.setText(new String(reqInfo.inputEmail1));
            if(reqInfo.inputEmail2 != null)  inputEmail2.setText(new String(reqInfo.inputEmail2));
            if(reqInfo.inputEmail3 != null)  inputEmail3.setText(new String(reqInfo.inputEmail3));
            if(reqInfo.inputOrgCislo != null) inputOrgCislo.setText(new String(reqInfo.inputOrgCislo));
            if(reqInfo.inputOrgCisloExt != null)  inputOrgCisloExt.setText(new String(reqInfo.inputOrgCisloExt));
            if(reqInfo.inputRozlisujiciOrgUnit != null)  inputRozlisujiciOrgUnit.setText(new String(reqInfo.inputRozlisujiciOrgUnit));
            if(reqInfo.inputOrgUnit != null)  inputOrgUnit.setText(new String(reqInfo.inputOrgUnit));
            if(reqInfo.inputPracCislo != null)  inputPracCislo.setText(new String(reqInfo.inputPracCislo));
            if(reqInfo.inputPracFunc != null)  inputPracFunc.setText(new String(reqInfo.inputPracFunc));
            if(reqInfo.inputIDOsoby != null)  inputIDOsoby.setText(new String(reqInfo.inputIDOsoby));
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: it shows a message,
     * usually moves focus to the offending field, and returns false. It returns true only when
     * every check passes.
     */
    boolean checkValues() {
        if (inputOrg.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrg"));
            inputOrg.requestFocus();
            return false;
        }
        if (!NewDialog.checkChars4CertReq(inputOrg)) {
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGNAMENOTVALID"));
            return false;
        }
        // The organisation number must be non-empty, exactly 8 characters after trimming, and
        // accepted by checkChars4Num. For example, "1234567" fails the length check, while "
        // 12345678 " passes it once trimmed.
        if (inputOrgCislo.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrgCislo1"));
            inputOrgCislo.requestFocus();
            return false;
        }
        if (inputOrgCislo.getText().trim().length() != 8) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrgCislo"));
            inputOrgCislo.requestFocus();
            return false;
        }
        if (!CrtManager.checkChars4Num(inputOrgCislo.getText().trim())) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_NN_orgCislo"));
            inputOrgCislo.requestFocus();
            return false;
        }
        if (!CrtManager.checkChars4Num(inputOrgCisloExt.getText().trim())) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_NN_orgCisloExt"));
            inputOrgCisloExt.requestFocus();
            return false;
        }
        if (!NewDialog.checkChars4CertReq(inputRozlisujiciOrgUnit)) {
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGUNITNOTVALID"));
            return false;
        }
        if (!NewDialog.checkChars4CertReq(inputOrgUnit)) {
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGUNITNOTVALID"));
            return false;
        }
        // The employee name is required. The employee number must be non-empty and accepted by
        // checkChars4NumLetter. The function and personal ID are only checked for allowed
        // characters.
        if (inputPrac.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needPrac"));
            inputPrac.requestFocus();
            return false;
        }
        if (!NewDialog.checkChars4CertReq(inputPrac)) {
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_EMPNAMENOTVALID"));
            return false;
        }
        if (inputPracCislo.getText().trim().length() < 1) {
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_EMPNUMNOTEMPTY"));
            inputPracCislo.requestFocus();
            return false;
        }
        if (!CrtManager.checkChars4NumLetter(inputPracCislo.getText().trim())) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_NN_pracCisloPismeno"));
            inputPracCislo.requestFocus();
            return false;
        }
        if (!NewDialog.checkChars4CertReq(inputPracFunc)) {
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_EMPFUNCNOTVALID"));
            return false;
        }
        if (!NewDialog.checkChars4CertReq(inputIDOsoby)) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidIDOsoby"));
            inputIDOsoby.requestFocus();
            return false;
        }
        // Only the first e-mail address is mandatory. For all three, checkCharsEmail receives this
        // panel and reports its own result, so no message is shown here; the field just gets
        // focus.
        if (inputEmail1.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needEmail"));
            inputEmail1.requestFocus();
            return false;
        }
        if (!NewDialog.checkCharsEmail(this, inputEmail1)) {
            inputEmail1.requestFocus();
            return false;
        }
        if (!NewDialog.checkCharsEmail(this, inputEmail2)) {
            inputEmail2.requestFocus();
            return false;
        }
        if (!NewDialog.checkCharsEmail(this, inputEmail3)) {
            inputEmail3.requestFocus();
            return false;
        }
        if (inputMisto.getText().trim().length() < 1) {
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
            inputMisto.requestFocus();
            return false;
        }

        return true;
    }
    
    /**
     * Returns to the policy chooser. The entered values stay in the fields.
     */
    void prevButt_actionPerformed(ActionEvent e) {
        dialog.showPanel(dialog.policyChooserPanel);
    }

    /**
     * Builds and starts a request. Validation comes first, so an invalid form never reaches the
     * progress panel.
     */
    void nextButt_actionPerformed(ActionEvent e) {
        if (!checkValues())
            return;

        dialog.showWaitCursor();
        dialog.showPanel(dialog.progressPanel);
        // Records this panel as the previous one, then disables all progress-panel buttons.
        // RequestTimerListener re-enables them when the task finishes.
        dialog.previousPanel = this;
        dialog.progressPanel.nextButt.setEnabled(false);
        dialog.progressPanel.endButt.setEnabled(false);
        dialog.progressPanel.prevButt.setEnabled(false);
        
        String reqTypeSuffix;
        // The comparison ignores case, so "PEM" and "pem" both select pemSuffix; any other format
        // selects derSuffix.
        if ( ((String)requestTypeCB.getSelectedItem()).equalsIgnoreCase("pem") ) {
            reqTypeSuffix = i18n.getMessages().getString("pemSuffix");
        } else {
            reqTypeSuffix = i18n.getMessages().getString("derSuffix");
        }

        // Output file names derive from "cert_sign_" plus the employee name after trim and
        // squeezeSpaces. The same GenName supplies the request, key, PDF and card names below.
        GenName gn = new GenName("cert_sign_"+StringUtils.squeezeSpaces(inputPrac.getText().trim()));

        // The arguments are positional and must follow CertRequestInfo's constructor order. The
        // empty strings fill slots that this employee form has no input for. Free-text values are
        // trimmed and passed through squeezeSpaces. The passphrase comes from the current
        // directory.
        dialog.certRequestInfo
            = new CertRequestInfo(Model.actualPolicy,
                                  Integer.parseInt((String)signKeyLengthCB.getSelectedItem()),
                                  "",
                                  "",
                                  (String)requestTypeCB.getSelectedItem(),
                                  gn.getName(reqTypeSuffix),
                                  StringUtils.squeezeSpaces(inputMisto.getText().trim()),
                                  gn.getPPKName(),
                                  dialog.toolFrame.model.actualDirectory.getPhrase(),
            
                                  StringUtils.squeezeSpaces(inputStat.getText().trim()),
                                  StringUtils.squeezeSpaces(inputOrg.getText().trim()),
                                  StringUtils.squeezeSpaces(inputPrac.getText().trim()),
                                  StringUtils.squeezeSpaces(inputEmail1.getText().trim()),
                                  StringUtils.squeezeSpaces(inputEmail2.getText().trim()),
                                  StringUtils.squeezeSpaces(inputEmail3.getText().trim()),
            
                                  StringUtils.squeezeSpaces(inputOrgCislo.getText().trim()),
                                  StringUtils.squeezeSpaces(inputOrgCisloExt.getText().trim()),
                                  StringUtils.squeezeSpaces(inputRozlisujiciOrgUnit.getText().trim()),
                                  StringUtils.squeezeSpaces(inputOrgUnit.getText().trim()),
                                  StringUtils.squeezeSpaces(inputPracCislo.getText().trim()),
                                  StringUtils.squeezeSpaces(inputPracFunc.getText().trim()),
                                  StringUtils.squeezeSpaces(inputAddrStreet.getText().trim()),
                                  StringUtils.squeezeSpaces(inputAddrCity.getText().trim()),
                                  StringUtils.squeezeSpaces(inputIDOsoby.getText().trim()),

                                  "",
                                  "",
            
                                  StringUtils.squeezeSpaces(inputKomp.getText().trim()), 
                                  StringUtils.squeezeSpaces(inputGroup.getText().trim()),
                                  i18n.getMessages().getString("IcoAppendStringToOrg"),
                                  gn.getPDFName(), 
                                  dialog.toolFrame.model.useChipCard,
                                  gn.getCardName(),
                                  dialog.toolFrame.model.cardWorkaround,
                                  (SignAlgEnum)signAlgCB.getSelectedItem());
        
        // The model's actual request and the dialog's request are the same object, not a copy.
        dialog.toolFrame.model.actualReqInfo = dialog.certRequestInfo;
        
        //start request task
        certRequestTask = new CertRequestTask(dialog.certRequestInfo);
        // Progress is read afterwards from the task (getMessage, getCurrent, done), not from this
        // call.
        certRequestTask.makeRequests();
        
        //get task progress
        timer = new Timer(1000, new RequestTimerListener());
        // A Swing Timer fires on the event dispatch thread, so the listener can update components
        // directly. Ticks come every 1000 ms.
        timer.start();
    }

    /**
     * Hides the dialog and resets it to the policy chooser, so it opens there next time.
     */
    void endButt_actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.showPanel(dialog.policyChooserPanel);
    }

    /**
     * On each tick, copies the task's message and progress value into the progress panel. Once
     * done() is true, it finishes the request exactly once.
     */
    class RequestTimerListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            String msgValue = certRequestTask.getMessage();
            int currValue = certRequestTask.getCurrent();
            dialog.progressPanel.progressReqLabel.setText(msgValue);
            dialog.progressPanel.certReqProgressBar.setValue(currValue);
            if (certRequestTask.done()) {
                dialog.progressPanel.progressReqLabel.setText(GuiUtils.getString("MSG_INSTALLWIZDLG_REQGENERATED"));
                // If the task reports an error, the error panel is shown with Next disabled but
                // Back and cancel enabled. Otherwise the done panel is shown with all three
                // buttons enabled.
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
                // Resets the progress widgets so that the next request starts from an empty bar
                // and label.
                dialog.progressPanel.certReqProgressBar.setValue(0);
                dialog.progressPanel.progressReqLabel.setText("");
                // Stopping the timer before nulling the task means no later tick reads the cleared
                // certRequestTask.
                timer.stop();
                timer = null;
                
                // request done, drop the task
                certRequestTask = null;
                
                // refresh directory panel
                dialog.toolFrame.model.actualDirectory.refresh();
                dialog.toolFrame.model.actualDirectory.refresh();

                // refresh card panel if need
                if (dialog.toolFrame.model.useChipCard)
                	dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.update(null, null);
                
                //save info about user
                dialog.toolFrame.model.savedReqInfo = dialog.certRequestInfo;
                try {
                    // Writes the info to the current directory plus File.separator plus
                    // Model.FILE_USER_NAME. An IOException is reported to the user and does not
                    // stop the remaining steps.
                    dialog.toolFrame.model.savedReqInfo.save(dialog.toolFrame.model.actualDirectory.getDir()+File.separator+Model.FILE_USER_NAME);
                } catch(IOException ioe) {
                    GuiUtils.error(ioe, i18n.getMessages().getString("saveUserInfoError"));
                }

                // Matches showWaitCursor in nextButt_actionPerformed. The wait cursor stays on
                // across all ticks until the task is done.
                dialog.endWaitCursor();
            }

        }
    }

   
    /**
     * Shows this panel alone in a 526x406 frame, built around a NewDialog over a fresh ToolFrame,
     * with the frame set to exit on close.
     */
    private static void _test() {
        NewDialog nd = new NewDialog(new ToolFrame("abc"));
        JPanel j = new JPanel(new BorderLayout());
        j.add(new NewDialogEmployeePanel(nd, "abc"), BorderLayout.CENTER);
        JFrame f = new JFrame("Test");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setContentPane(j);
        f.setSize(526, 406);
        f.setLocationRelativeTo(null);
        f.setVisible(true);
    }

    /**
     * Builds the test window on the event dispatch thread. If the system look and feel cannot be
     * set, it prints the error and exits with status 1.
     */
    public static void main(final String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
                
                NewDialogEmployeePanel._test();
            }
        });
    }
}
