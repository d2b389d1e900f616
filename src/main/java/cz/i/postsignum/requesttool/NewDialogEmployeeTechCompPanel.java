/*
 * Builds the form for a certificate request for an employee's technology component, checks what
 * the user typed, and starts the request job. The form uses absolute positions, and init() fills
 * it from the model's saved request info. On Next, checkValues runs first. The fields are then
 * trimmed and packed into a CertRequestInfo, and a CertRequestTask is started. A one-second Swing
 * Timer polls that task, updates the dialog's progress panel and, when the task finishes, switches
 * to the error or done panel, refreshes the directory and saves the request info to a file. The
 * panel shares state with its owning NewDialog and that dialog's model, and nulls its own timer
 * and task when a run ends.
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
 * Panel formulare pro zadost o certifikat technologicke komponenty zamestnance
 */
@SuppressWarnings("serial")
class NewDialogEmployeeTechCompPanel extends DPanel {

    /**
     * Owning wizard dialog. It supplies the sibling panels (policy chooser, progress, error, done)
     * and, through toolFrame.model, the shared model that is read and written here.
     */
    NewDialog dialog;
    /**
     * Set when Next starts a request and set back to null by RequestTimerListener once the task
     * reports done.
     */
    Timer timer = null;
    /**
     * Vlakno, ktere vytvari zadosti
     */
    CertRequestTask certRequestTask = null;

    // labely formulare
	JLabel labelStat, labelOrg, labelEmail1, labelEmail2, labelEmail3, labelPrac, labelZadost, labelMisto, labelDelka, labelPracCislo, labelIDZarizeni, labelOrgCislo, labelRozlisujiciOrgUnit, labelOrgUnit, labelAddrStreet, labelAddrCity, labelGroup, labelKomp;
    	// vstupy
	CertJTextField inputAddrCity,inputAddrStreet,inputPracFunc, inputRozlisujiciOrgUnit, inputOrgUnit, inputIDZarizeni, inputOrgCislo, inputOrgCisloExt, inputPracCislo ,inputOrg, inputStat, inputPrac, inputEmail1, inputEmail2, inputEmail3, inputKomp,inputGroup;
    /**
     * Shows the output directory. It is registered as an observer of the model's actualDirectory
     * and disabled, so the user can't type into it.
     */
    DirTextField inputMisto;
    /**
     * Offers every SignAlgEnum value. nextButt_actionPerformed casts the selection back to
     * SignAlgEnum.
     */
    JComboBox signAlgCB;
    JLabel labelBits;
    /**
     * Filled from Model.keyLengths. The selection is cast to String and parsed with
     * Integer.parseInt, so each entry must be a numeric string or Next throws
     * NumberFormatException.
     */
    JComboBox signKeyLengthCB;
    JLabel requestType;
    /**
     * Request format. Only a value equal to "pem", ignoring case, gets the PEM suffix; any other
     * value gets the DER suffix.
     */
    JComboBox requestTypeCB;
    JLabel labelHvezdicka;
    /**
     * A read-only, word-wrapping text area made to look like a multi-line label.
     */
    JTextArea labelEmailInfo;
    
    /**
     * Konstruktor, sestavi panel s formularem pro zadost
     * @param dialog 
     * @param title titulek panelu
     */
    public NewDialogEmployeeTechCompPanel(NewDialog dialog, String title) {
        // Any exception while building the panel is only printed. The panel then stays in whatever
        // partly built state it reached.
        try {
            this.dialog = dialog;
            this.title = title;
            this.setLayout(new BorderLayout());
            
            // The default layout of mainPanel is replaced by a null layout inside
            // assembleFormPanel.
            JPanel mainPanel = new JPanel();
            JPanel navigPanel = new JPanel(new FlowLayout());
            // Navigation buttons go to the SOUTH region and the form goes to CENTER, which takes
            // all remaining space.
            assembleNavigPanel(navigPanel);//slozeni navigacniho panelu s tlacitky
            assembleFormPanel(mainPanel,dialog);
            add(navigPanel, BorderLayout.SOUTH);
            add(mainPanel, BorderLayout.CENTER);
            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the last saved request. The components must already exist, which the
     * constructor guarantees; a null savedReqInfo leaves the form as built.
     */
    @Override
    void init() {
        // doplneni pripadnych udaju do formulare
        autoFillFormPanel(dialog.toolFrame.model.savedReqInfo);
    }
    
    /**
     * Sestaveni navig.panelu s tlaticky -
     * @param panel
     */
    void assembleNavigPanel(JPanel panel) {
        
        panel.setBorder(BorderFactory.createEtchedBorder());
        // In the SOUTH region BorderLayout keeps only the preferred height (40). The width of 10
        // is overridden by stretching to the panel's width.
        panel.setPreferredSize(new Dimension(10,40));

        // Each button only delegates to its handler method, so the behaviour lives in nextButt_,
        // prevButt_ and endButt_actionPerformed.
        JButton nextButton = new JButton(i18n.getMessages().getString("next"));
        nextButton.setMinimumSize(new Dimension(90,25));
        nextButton.setPreferredSize(new Dimension(105,25));
        nextButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
                    nextButt_actionPerformed(e);
                } });
        
        JButton prevButton = new JButton(i18n.getMessages().getString("back"));
        prevButton.setMinimumSize(new Dimension(90,25));
        prevButton.setPreferredSize(new Dimension(105,25));
        prevButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
                    prevButt_actionPerformed(e);
                } });
        
        JButton endButton = new JButton(i18n.getMessages().getString("irq"));
        endButton.setMinimumSize(new Dimension(90,25));
        endButton.setPreferredSize(new Dimension(105,25));
        endButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
                    endButt_actionPerformed(e);
                } });
        
        // FlowLayout places the buttons left to right in insertion order: cancel, a 20-pixel gap,
        // back, next.
        panel.add(endButton, null);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(prevButton, null);
        panel.add(nextButton, null);
    }

    /**
     * Sestaveni formularoveho panelu, rucni staveni druh.v absol. pozici
     * @param mainPanel -panel na ktery se to sklada
     */
    void assembleFormPanel(JPanel mainPanel, NewDialog dialog) {

        // With no layout manager every child must get explicit bounds. A component added without
        // setBounds has zero size and is never seen.
        mainPanel.setLayout(null);//NULL ! !  !
        
        
        
        // Left column: labels start at x=17 and inputs at x=151. Right column: labels start at
        // x=270 and inputs at x=394. Rows sit at y=17, 52, 84, 115, 147 and 179.
        labelStat = new JLabel();
        labelStat.setText(i18n.getMessages().getString("newDialogForm_stat"));
        labelStat.setBounds(new Rectangle(17, 17, 48, 17));
        labelOrg = new JLabel();
        labelOrg.setText(i18n.getMessages().getString("newDialogForm_org"));
        labelOrg.setBounds(new Rectangle(17, 52, 132, 17));
        labelEmail1 = new JLabel();
        labelEmail1.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
        labelEmail1.setBounds(new Rectangle(17, 115, 133, 17));
        labelEmail2 = new JLabel();
        labelEmail2.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
        labelEmail2.setBounds(new Rectangle(17, 147, 133, 17));
        labelEmail3 = new JLabel();
        labelEmail3.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
        labelEmail3.setBounds(new Rectangle(17, 179, 133, 17));
        labelPrac = new JLabel();
        labelPrac.setText(i18n.getMessages().getString("newDialogForm_prac-komp"));
        labelPrac.setBounds(new Rectangle(17, 84, 133, 17));
        labelKomp = new JLabel();
        labelKomp.setText(i18n.getMessages().getString("newDialogForm_prac-komp"));
        labelKomp.setBounds(new Rectangle(17, 84, 133, 17));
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
        labelPracCislo.setBounds(new Rectangle(270, 84, 136, 17));
        labelIDZarizeni = new JLabel();
        labelIDZarizeni.setText(i18n.getMessages().getString("newDialogForm_idZarizeni"));
        labelIDZarizeni.setBounds(new Rectangle(270, 115, 147, 17));
        labelOrgCislo = new JLabel();
        labelOrgCislo.setText(i18n.getMessages().getString("newDialogForm_orgCislo"));
        labelOrgCislo.setBounds(new Rectangle(270, 17, 132, 17));
        labelRozlisujiciOrgUnit = new JLabel();
        labelRozlisujiciOrgUnit.setText(i18n.getMessages().getString("newDialogForm_rozOrgUnit"));
        labelRozlisujiciOrgUnit.setBounds(new Rectangle(270, 52, 147, 17));
        labelOrgUnit = new JLabel();
        labelOrgUnit.setText(i18n.getMessages().getString("newDialogForm_orgUnit"));
        labelOrgUnit.setBounds(new Rectangle(270, 84, 147, 17));
        labelBits = new JLabel();
        labelBits.setToolTipText("");
        labelBits.setText(i18n.getMessages().getString("newDialogForm_bits"));
        labelBits.setBounds(new Rectangle(371, 246, 37, 17));
        labelHvezdicka=new JLabel();
        labelHvezdicka.setBounds(new Rectangle(18, 312, 399, 17));
        labelHvezdicka.setText(i18n.getMessages().getString("newDialogForm_hvezdicka"));
        
        labelEmailInfo = new JTextArea();
        // A smaller 10-point font lets the e-mail note fit in the 463x26 area below the third
        // e-mail row.
        labelEmailInfo.setFont(new Font("Dialog", Font.PLAIN, 10));
        labelEmailInfo.setText(i18n.getMessages().getString("newDialogForm_emailInfo"));
        labelEmailInfo.setBounds(new Rectangle(17, 204, 463, 26));
        // Setting the background to the panel's colour hides the text area's own box. If the area
        // were ever disabled, its text would take that same colour and vanish.
        labelEmailInfo.setBackground(mainPanel.getBackground());
        labelEmailInfo.setDisabledTextColor(mainPanel.getBackground());
        labelEmailInfo.setEditable(false);
        labelEmailInfo.setLineWrap(true);
        labelEmailInfo.setWrapStyleWord(true);
        
        
        inputPracFunc = new CertJTextField();
        inputPracFunc.setBounds(new Rectangle(394, 115, 109, 21));
    	inputRozlisujiciOrgUnit = new CertJTextField();
    	inputRozlisujiciOrgUnit.setBounds(new Rectangle(394, 52, 109, 21));
    	inputOrgUnit = new CertJTextField();
    	inputOrgUnit.setBounds(new Rectangle(394, 84, 109, 21));
    	inputIDZarizeni = new CertJTextField();
    	inputIDZarizeni.setBounds(new Rectangle(394, 115, 109, 21));
    	inputOrgCislo = new CertJTextField();
    	// The organisation number is split into a 74-pixel main part and a 33-pixel extension at
    	// x=470 on the same row. checkValues requires the main part to be exactly 8 characters.
    	inputOrgCislo.setBounds(new Rectangle(394, 17, 74, 21));
    	inputOrgCisloExt = new CertJTextField();
    	inputOrgCisloExt.setBounds(new Rectangle(470, 17, 33, 21));
    	inputPracCislo = new CertJTextField();
    	inputPracCislo.setBounds(new Rectangle(394, 84, 109, 21));
    	inputOrg = new CertJTextField();
        inputOrg.setBounds(new Rectangle(151, 52, 98, 21));
        inputStat = new CertJTextField();
        // Preset to "CZ" and not editable. autoFillFormPanel can still replace it with a saved
        // non-null value.
        inputStat.setText("CZ");
        inputStat.setEditable(false);
        inputStat.setBounds(new Rectangle(151, 17, 47, 21));
        inputPrac = new CertJTextField();
        inputPrac.setBounds(new Rectangle(151, 84, 98, 21));
        inputKomp = new CertJTextField();
        inputKomp.setBounds(new Rectangle(151, 84, 98, 21));
        inputGroup = new CertJTextField();
        inputGroup.setBounds(new Rectangle(151, 84, 98, 21));
        inputEmail1 = new CertJTextField();
        inputEmail1.setBounds(new Rectangle(151, 115, 98, 21));
        inputEmail2 = new CertJTextField();
        inputEmail2.setBounds(new Rectangle(151, 147, 98, 21));
        inputEmail3 = new CertJTextField();
        inputEmail3.setBounds(new Rectangle(151, 179, 98, 21));
        inputAddrStreet = new CertJTextField();
        inputAddrStreet.setBounds(new Rectangle(404, 17, 109, 21));
        inputAddrCity = new CertJTextField();
        inputAddrCity.setBounds(new Rectangle(404, 52, 109, 21));
        
        // listka pro vyber podpisoveho alg.
        JLabel labelPodpis = new JLabel();
        labelPodpis.setText(i18n.getMessages().getString("newDialogForm_podpis"));
        labelPodpis.setBounds(new Rectangle(118, 246, 50, 17));
        signAlgCB = new JComboBox(SignAlgEnum.values());
        signAlgCB.setActionCommand(Model.EXPERT_MODE_SIGN_ALG);
        // Preselects the model's default algorithm. The enabled state is taken from expertMode
        // once, here, and the combo is put into the model's expertModeComponentSet alongside the
        // other expert-only controls.
        signAlgCB.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
        signAlgCB.setBounds(new Rectangle(153, 243, 75, 22));
        signAlgCB.setEnabled(dialog.toolFrame.model.expertMode);
        dialog.toolFrame.model.expertModeComponentSet.add(signAlgCB);

        // typ zadosti
        requestType = new JLabel(i18n.getMessages().getString("newDialogReqType"));
        requestType.setBounds(new Rectangle(405, 246, 37, 17));
        
        signKeyLengthCB = new JComboBox(Model.keyLengths);
        signKeyLengthCB.setActionCommand(Model.EXPERT_MODE_SIGN_KEY_LEN);
        //defaultne druha delka klice ze seznamu
        signKeyLengthCB.setSelectedIndex(Model.EXPERT_MODE_SIGN_KEY_LEN_DEFAULT);
        signKeyLengthCB.setBounds(new Rectangle(293, 243, 75, 22));
        signKeyLengthCB.setEnabled(dialog.toolFrame.model.expertMode);
        dialog.toolFrame.model.expertModeComponentSet.add(signKeyLengthCB);
        //ComboBox pro typ zadosti::
        requestTypeCB = new JComboBox(Model.requestFormats);
        requestTypeCB.setBounds(new Rectangle(425, 243, 75, 22));
        
        //vyplneni vychoziho adresare 
        inputMisto = new DirTextField(dialog.toolFrame.model.actualDirectory.getDir());
        dialog.toolFrame.model.actualDirectory.addObserver(inputMisto);
        inputMisto.setBounds(new Rectangle(124, 276, 260, 21));
        inputMisto.setText(dialog.toolFrame.model.actualDirectory.getDir());
        inputMisto.setEnabled(false);

        // pridani jednotlivych prvku
        mainPanel.add(labelStat, null);
        mainPanel.add(labelOrg, null);
        mainPanel.add(labelEmail1,  null);
        mainPanel.add(labelEmail2,  null);
        mainPanel.add(labelEmail3,  null);
        mainPanel.add(labelKomp,  null);
        mainPanel.add(inputKomp,  null);
        mainPanel.add(labelMisto, null);
        mainPanel.add(labelZadost,  null);
        mainPanel.add(labelDelka, null);
        mainPanel.add(labelIDZarizeni, null);
        mainPanel.add(labelOrgCislo, null);
        mainPanel.add(inputRozlisujiciOrgUnit,null);
        mainPanel.add(inputOrgUnit,null);
        mainPanel.add(labelRozlisujiciOrgUnit,null);
        mainPanel.add(labelOrgUnit,null);
        mainPanel.add(inputIDZarizeni,null);
        mainPanel.add(inputOrgCislo,null);
        mainPanel.add(inputOrgCisloExt,null);
        
        
        mainPanel.add(labelPodpis,null);
        mainPanel.add(signAlgCB, null);
        mainPanel.add(labelBits,null);
        mainPanel.add(signKeyLengthCB,null);
        mainPanel.add(requestType,null);
        mainPanel.add(requestTypeCB,null);
        mainPanel.add(inputOrg, null);
        mainPanel.add(inputStat, null);
        mainPanel.add(inputEmail1);
        mainPanel.add(inputEmail2);
        mainPanel.add(inputEmail3);
        mainPanel.add(labelHvezdicka);
        mainPanel.add(labelEmailInfo);
	mainPanel.add(inputMisto, null);
        
    }

    /**
     * Autovyplneni formulare z informaci o posledni zadosti
     * @params info - objekt s informacemi o zadosti 
     * (v pouzivane instanci aplikace) - poslednim
     */
    void autoFillFormPanel(CertRequestInfo info) {

        // A null info skips everything. Otherwise each field is copied only when its saved value
        // is non-null, so a null entry keeps the current text, for example the preset "CZ". Inputs
        // with no matching branch here, such as inputPracCislo or inputGroup, are not restored.
        if (info != null) {
            // vyplneni kolonek z posledni zadosti
            if (info.inputStat != null) {
                inputStat.setText(new String(info.inputStat));
            }

            if (info.inputOrg != null) {
                inputOrg.setText(new String(info.inputOrg));
            }

            if (info.inputEmail1 != null) {
                inputEmail1.setText(new String(info.inputEmail1));
            }

            if (info.inputEmail2 != null) {
                inputEmail2.setText(new String(info.inputEmail2));
            }
            
            if (info.inputEmail3 != null) {
                inputEmail3.setText(new String(info.inputEmail3));
            }

            if (info.inputOrgCislo != null) {
              	inputOrgCislo.setText(new String(info.inputOrgCislo));
            }
            if (info.inputOrgCisloExt != null) {
              	inputOrgCisloExt.setText(new String(info.inputOrgCisloExt));
            }
            if (info.inputRozlisujiciOrgUnit != null) {
              	inputRozlisujiciOrgUnit.setText(new String(info.inputRozlisujiciOrgUnit));
            }
            if (info.inputOrgUnit != null) {
              	inputOrgUnit.setText(new String(info.inputOrgUnit));
            }
            if (info.inputIDZarizeni != null) {
              	inputIDZarizeni.setText(new String(info.inputIDZarizeni));
            }
            
            if (info.inputKomp != null) {
              	inputKomp.setText(new String(info.inputKomp));
            }
            
            }
    }

    /**
     * Kontrola validity hodnot zadaných ve formulari
     * @return true pokud vsechny udaje aktualizoany - nutne vyplnene casti vstupu
     */
    boolean checkValues() {
        //organizace musi byt vyplnena
        if (this.inputOrg.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrg"));
            this.inputOrg.requestFocus();
            return false;
        }

        if (!NewDialog.checkChars4CertReq(this.inputOrg)){
            GuiUtils.message(this,GuiUtils.getString("MSG_INSTALLWIZDLG_ORGNAMENOTVALID"));
            return false;
        }
       
        

        // The organisation number has three checks in turn: empty, then wrong length, then
        // non-digit characters. For example, "1234567" fails on length (7 is not 8), while
        // "1234567a" passes the length check and fails checkChars4Num.
        if (this.inputOrgCislo.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrgCislo1"));
            this.inputOrgCislo.requestFocus();
            return false;
        }
        
        if (this.inputOrgCislo.getText().trim().length() != 8) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrgCislo"));
            this.inputOrgCislo.requestFocus();
            return false;
        }
        if (!CrtManager.checkChars4Num(this.inputOrgCislo.getText().trim())){
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_NN_orgCislo"));
            this.inputOrgCislo.requestFocus();
            return false;
        }
        if (!CrtManager.checkChars4Num(this.inputOrgCisloExt.getText().trim())){
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_NN_orgCisloExt"));
            this.inputOrgCisloExt.requestFocus();
            return false;
        }

        if (!NewDialog.checkChars4CertReq(this.inputRozlisujiciOrgUnit)){
            GuiUtils.message(this,GuiUtils.getString("MSG_INSTALLWIZDLG_ORGUNITNOTVALID"));
            return false;
        }

        if (!NewDialog.checkChars4CertReq(this.inputOrgUnit)){
            GuiUtils.message(this,GuiUtils.getString("MSG_INSTALLWIZDLG_ORGUNITNOTVALID"));
            return false;
        }
        
        if ((!NewDialog.checkChars4CertReq(this.inputIDZarizeni))){
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidIDZarizeni"));            
            this.inputIDZarizeni.requestFocus();
            return false;
        }

        // The component name is required because nextButt_actionPerformed builds every output file
        // name from it with the prefix "cert_auth_".
        if (this.inputKomp.getText().trim().length() < 1) {
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needKomp"));
            this.inputKomp.requestFocus();
            return false;
        }
        if (!NewDialog.checkChars4CertReq(this.inputKomp)){
            GuiUtils.message(this,i18n.getMessages().getString("newDialogForm_invalidKomp"));
            return false;
        }

        if (!CrtManager.checkChars4NumLetter(this.inputPracCislo.getText().trim())){
            GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_NN_pracCisloPismeno"));
            this.inputPracCislo.requestFocus();
            return false;
        }
        
        //kontrola znaku v emailu
        if ((NewDialog.checkCharsEmail(this,this.inputEmail1))){
        }
        else {
            this.inputEmail1.requestFocus();
            return false;
        }

        if ((NewDialog.checkCharsEmail(this,this.inputEmail2))){
        }
        else {
            this.inputEmail2.requestFocus();
            return false;
        }

        if ((NewDialog.checkCharsEmail(this,this.inputEmail3))){
        }
        else {
            this.inputEmail3.requestFocus();
            return false;
        }
        
        // An empty output directory stops the request, because the request files are written
        // there.
        if(this.inputMisto.getText().trim().length()<1){
            GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
            this.inputMisto.requestFocus();
            return false;
        }
        
        
        return true;

    }

    /**
     * Reakce na stisk tlacitka prev - navrat na vyber politiky
     * @param e
     */
    void prevButt_actionPerformed(ActionEvent e) {
        // Returns to policy selection without clearing the form, so the values entered are still
        // present when the user comes back.
        dialog.showPanel(dialog.policyChooserPanel);
    }

    /**
     * Reakce na stisk tlacitka next - spusti vytvareni zadosti
     * @param e
     */
    void nextButt_actionPerformed(ActionEvent e) {

        //validace udaju
        if (!checkValues()) {
            // Validation happens before any UI change, so on failure the form stays visible and
            // editable.
            return;
        }

        // prepnuti kurzoru + skryti panelu s formularem
        dialog.showWaitCursor();
        dialog.showPanel(dialog.progressPanel);
        // Records this form as the previous panel before the progress panel takes over.
        dialog.previousPanel = this;
        
        // All three progress buttons stay disabled while the task runs. RequestTimerListener
        // re-enables them once the task reports done.
        dialog.progressPanel.nextButt.setEnabled(false);
        dialog.progressPanel.endButt.setEnabled(false);
        dialog.progressPanel.prevButt.setEnabled(false);

        //pripona souboru podle zvoleneho formatu zadosti
        String reqTypeSuffix = "";
        // For example, "PEM" or "pem" selects pemSuffix, and "DER" or any other value selects
        // derSuffix.
        if(((String)requestTypeCB.getSelectedItem()).equalsIgnoreCase("pem")){
            reqTypeSuffix = i18n.getMessages().getString("pemSuffix");
        }else{
            reqTypeSuffix = i18n.getMessages().getString("derSuffix");
        }
            
        // sestaveni a reset vlakna pro vytvareni zadosti
        GenName cName = new GenName("cert_auth_"+StringUtils.squeezeSpaces(inputKomp.getText().trim()));
        // Arguments are positional. The key size is parsed from the length combo, empty strings
        // fill unused slots, and the passphrase comes from actualDirectory. Every text input is
        // trimmed and then passed through squeezeSpaces.
        dialog.certRequestInfo = new CertRequestInfo(
                                            Model.actualPolicy,  //policy
                                            Integer.parseInt((String)signKeyLengthCB.getSelectedItem()), //keysize
                                            "",
                                            "",
                                            (String)requestTypeCB.getSelectedItem(),
                                            cName.getName(reqTypeSuffix), //reqTypeSuffix
                                            StringUtils.squeezeSpaces(inputMisto.getText().trim()),cName.getPPKName(),
                                            dialog.toolFrame.model.actualDirectory.getPhrase(),// ppkName,passwd
                                            StringUtils.squeezeSpaces(this.inputStat.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputOrg.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputPrac.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputEmail1.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputEmail2.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputEmail3.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputOrgCislo.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputOrgCisloExt.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputRozlisujiciOrgUnit.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputOrgUnit.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputPracCislo.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputPracFunc.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputAddrStreet.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputAddrCity.getText().trim()),
                                            "","",
                                            StringUtils.squeezeSpaces(this.inputIDZarizeni.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputKomp.getText().trim()),
                                            StringUtils.squeezeSpaces(this.inputGroup.getText().trim()),
                                            i18n.getMessages().getString("IcoAppendStringToOrg"),
                                            cName.getPDFName(),
                                            dialog.toolFrame.model.useChipCard,
                                            cName.getCardName(),
                                            dialog.toolFrame.model.cardWorkaround,
                                            (SignAlgEnum) signAlgCB.getSelectedItem()
                                            );
        // The model's actualReqInfo points at the new request before the task starts.
        dialog.toolFrame.model.actualReqInfo = dialog.certRequestInfo;
        this.certRequestTask = new CertRequestTask(dialog.certRequestInfo);
        this.certRequestTask.makeRequests();
        // The Timer fires every 1000 ms on the event dispatch thread, where RequestTimerListener
        // can safely update Swing components while the task does its work.
        timer = new Timer(1000,new RequestTimerListener());
        timer.start();
        
    }

    /**
     * Listener pro timer - sleduje prubeh vlakna vytvarejiciho zadosti
     */
    class RequestTimerListener implements ActionListener {
        /**
         * On each tick, the task's current message and progress value are copied into the progress
         * panel. Nothing else happens until done() is true.
         */
        public void actionPerformed(ActionEvent e) {
            String reqMessage = certRequestTask.getMessage();
            int reqCurrent = certRequestTask.getCurrent();

            dialog.progressPanel.progressReqLabel.setText(reqMessage);
            dialog.progressPanel.certReqProgressBar.setValue(reqCurrent);

            // On completion the progress label shows the generated-request text. The error flag
            // then decides the panel: back and cancel are always re-enabled, and next is
            // re-enabled only on success.
            if (certRequestTask.done()) {

                dialog.progressPanel.progressReqLabel.setText(GuiUtils.getString("MSG_INSTALLWIZDLG_REQGENERATED"));

                // zobrazeni zpravy o pripadnem chybovem stavu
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

                // The progress bar and label are reset after the panel switch, so the next run
                // starts from zero.
                dialog.progressPanel.certReqProgressBar.setValue(0);
                dialog.progressPanel.progressReqLabel.setText("");
                
                // zastaveni timeru
                timer.stop();
                timer = null;
                certRequestTask = null;
                
                // refresh directory & update certList
                dialog.toolFrame.model.actualDirectory.refresh();
                dialog.toolFrame.model.actualDirectory.refresh();
                if (dialog.toolFrame.model.useChipCard) dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.update(null,null);
                
                //uschovani udaju
                dialog.toolFrame.model.savedReqInfo = dialog.certRequestInfo;
                try{
                    dialog.toolFrame.model.savedReqInfo.save(dialog.toolFrame.model.actualDirectory.getDir() + File.separator + Model.FILE_USER_NAME);
                }catch (IOException exc){
					// A failed save is only reported. The panel switch done above still stands.
					GuiUtils.error(exc,i18n.getMessages().getString("saveUserInfoError"));
                }
                // The wait cursor set in nextButt_actionPerformed is restored only here, after the
                // task has finished and the save has been attempted.
                dialog.endWaitCursor();
            }
        }
    }

    /**
     * Reakce na tlacitko 'cancel' - skryti dialogu a navrat na vyber politiky
     * @param e
     */
    void endButt_actionPerformed(ActionEvent e) {
        // Hides the dialog and resets it to policy selection, so reopening it starts from the
        // first step.
        dialog.setVisible(false);
        dialog.showPanel(dialog.policyChooserPanel);
    }

	/******************************** test ***********************************/
	private static void _test(){
			// The ToolFrame only serves as the owner for NewDialog. frame is then reused for the
			// plain JFrame that actually hosts the panel.
			JFrame frame = new ToolFrame("abc");
			NewDialog nd = new NewDialog((ToolFrame)frame);
			JPanel tempPanel = new JPanel(new BorderLayout());
			NewDialogEmployeeTechCompPanel ndsp = new NewDialogEmployeeTechCompPanel(nd,"abc");
			tempPanel.add(ndsp, BorderLayout.CENTER);
			frame = new JFrame("Test");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setContentPane(tempPanel);
			// The frame size is the panel's design size plus fixed margins.
			frame.setSize(515+11, 384+22);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
			
	}
	
	/**
	 * Sets the system look and feel on the event dispatch thread before building the test window.
	 * If that fails, the program exits with status 1.
	 */
	public static void main(String[] args){
		EventQueue.invokeLater(new Runnable() {
		public void run() {
			try {
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			_test();
		}
	});
	}

}
