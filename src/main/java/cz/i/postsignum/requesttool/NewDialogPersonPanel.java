/*
 * Builds and runs the form step of a certificate-request wizard for a person: a Swing panel of
 * labelled input fields at fixed pixel positions, above a three-button navigation bar. init()
 * pre-fills some fields from the model's saved request. Next validates the fields with
 * checkValues(), packs every field into a CertRequestInfo, starts a CertRequestTask and polls it
 * once a second through a Swing Timer. When the task reports done, the timer listener shows the
 * error or done page, stores the request as the model's saved request and writes it to a file in
 * the current directory; init() later reads that saved request back. The timer and task fields are
 * shared between the Next handler and the listener, and both are cleared when a run finishes.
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
 * Wizard page owned by a NewDialog; it reaches the shared model through dialog.toolFrame.model and
 * changes pages with dialog.showPanel.
 */
class NewDialogPersonPanel
  extends DPanel 
{
  /** parent dialog */
  NewDialog dialog;
  /** timer pro update progress baru a UI */
  Timer timer = null;
	/** Uloha vykonavajici zadost o cert */
	CertRequestTask certRequestTask = null;

  /* components access */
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
  JLabel labelOrgCislo;
  JLabel labelOrgUnit;
  JLabel labelAddrStreet;
  JLabel labelAddrCity;
  JLabel labelIDOsoby;

  /**
   * Not every one of these fields is placed on the form (see the add calls at the end of
   * assembleFormPanel), but nextButt_actionPerformed reads all of them into the request.
   */
  CertJTextField inputIDOsoby;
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

  /**
   * Shows the model's current directory as the storage location for the generated files.
   */
  DirTextField inputMisto;

  JLabel labelBits;
  /**
   * Pickers for signature algorithm, key length and output format; the first two are enabled only
   * in expert mode.
   */
  JComboBox signAlgCB;
  JComboBox signKeyLengthCB;
  JLabel requestType;
  JComboBox requestTypeCB;
  JLabel labelHvezdicka;
  JTextArea labelEmailInfo;
	

  /**
   * PANEL Tvorba zadosti o certifikat pro FO
   */
  public NewDialogPersonPanel(NewDialog dialog, String titleStr) 
  {
    // Any exception during building is printed and swallowed, so construction never throws.
    // Because the two sub-panels are added only at the end, a failure leaves neither of them on
    // this panel.
    try {
      this.dialog = dialog;
      title = titleStr;
      this.setLayout(new BorderLayout());

      JPanel formPanel = new JPanel();
      JPanel navigPanel = new JPanel(new FlowLayout());

      // assembleFormPanel reads dialog.toolFrame.model, so the dialog, its frame and the model
      // must already exist when this panel is built.
      assembleNavigPanel(navigPanel);
      assembleFormPanel(formPanel, dialog);

      // The buttons sit at the bottom and the form fills the rest.
      this.add(navigPanel, BorderLayout.SOUTH);
      this.add(formPanel, BorderLayout.CENTER);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  

  /** Inicializace, autovyplneni z ulozene zadosti */
  void init()
  {
    // Inicializace panelu z ulozene zadosti (pokud tam je)
    autoFillFormPanel(dialog.toolFrame.model.savedReqInfo);
  }
  
  
  /** Vytvoreni navigacni lisy */
  void assembleNavigPanel(JPanel navigPanel)
  {
    // The preferred width of 10 has no effect here: BorderLayout.SOUTH stretches the bar across
    // the panel and uses only the height of 40.
    navigPanel.setBorder(BorderFactory.createEtchedBorder());
    navigPanel.setPreferredSize(new Dimension(10, 40));
    
    JButton nextButt = new JButton(i18n.getMessages().getString("next"));
    nextButt.setMinimumSize(new Dimension(90, 25));
    nextButt.setPreferredSize(new Dimension(105, 25));
    // Each listener only forwards to the matching *_actionPerformed method, so behaviour can be
    // changed there without touching this wiring.
    nextButt.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          nextButt_actionPerformed(e);
        }
      }
    );

    JButton prevButt = new JButton(i18n.getMessages().getString("back"));
    prevButt.setMinimumSize(new Dimension(90, 25));
    prevButt.setPreferredSize(new Dimension(105, 25));
    prevButt.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          prevButt_actionPerformed(e);
        }
      }
    );

    JButton endButt = new JButton(i18n.getMessages().getString("irq"));
    endButt.setMinimumSize(new Dimension(90, 25));
    endButt.setPreferredSize(new Dimension(105, 25));
    endButt.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          endButt_actionPerformed(e);
        }
      }
    );
        
    // FlowLayout places them left to right: the end button, a 20-pixel gap, then Back and Next.
    navigPanel.add(endButt, null);
    navigPanel.add(Box.createHorizontalStrut(20));
    navigPanel.add(prevButt, null);
    navigPanel.add(nextButt, null);
  }


  /** Vytvoreni formularoveho panelu se vstupy */
  void assembleFormPanel(JPanel formPanel, NewDialog dialog)
  {
   // form panel
    formPanel.setLayout(null);

    // With the null layout every component needs explicit bounds. A component without setBounds
    // keeps a zero size and does not appear.
    labelStat = new JLabel();
    labelStat.setText(i18n.getMessages().getString("newDialogForm_stat"));
    labelStat.setBounds(new Rectangle(17, 17, 48, 17));

    labelOrg = new JLabel();
    labelOrg.setText(i18n.getMessages().getString("newDialogForm_org"));
    labelOrg.setBounds(new Rectangle(17, 52, 132, 17));

    labelEmail1 = new JLabel();
    labelEmail1.setText(i18n.getMessages().getString("newDialogForm_emailTechPov"));
    labelEmail1.setBounds(new Rectangle(17, 84, 133, 17));

    labelEmail2 = new JLabel();
    labelEmail2.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
    labelEmail2.setBounds(new Rectangle(17, 116, 133, 17));

    labelEmail3 = new JLabel();
    labelEmail3.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
    labelEmail3.setBounds(new Rectangle(17, 148, 133, 17));

    labelPrac = new JLabel();
    labelPrac.setText(i18n.getMessages().getString("newDialogForm_prac-fyz"));
    // labelPrac has the same rectangle as labelOrg. Other pairs overlap in the same way, for
    // example the street and organisation-number labels, or inputEmail1, inputKomp and inputGroup.
    // Only one member of each such group is added to formPanel, so nothing overlaps on screen.
    labelPrac.setBounds(new Rectangle(17, 52, 133, 17));

    labelZadost = new JLabel();
    labelZadost.setText(i18n.getMessages().getString("newDialogForm_zadost"));
    labelZadost.setBounds(new Rectangle(17, 214, 240, 17));

    labelMisto = new JLabel();
    labelMisto.setText(i18n.getMessages().getString("newDialogForm_misto"));
    labelMisto.setBounds(new Rectangle(17, 247, 147, 17));

    labelDelka = new JLabel();
    labelDelka.setText(i18n.getMessages().getString("newDialogForm_delka"));
    labelDelka.setBounds(new Rectangle(241, 214, 101, 17));

    labelPracCislo = new JLabel();
    labelPracCislo.setText(i18n.getMessages().getString("newDialogForm_pracCislo"));
    labelPracCislo.setBounds(new Rectangle(270, 84, 136, 17));

    labelPracFunc = new JLabel();
    labelPracFunc.setText(i18n.getMessages().getString("newDialogForm_pracFunc"));
    labelPracFunc.setBounds(new Rectangle(270, 115, 147, 17));

    labelOrgCislo = new JLabel();
    labelOrgCislo.setText(i18n.getMessages().getString("newDialogForm_orgCislo"));
    labelOrgCislo.setBounds(new Rectangle(270, 17, 132, 17));

    labelAddrStreet = new JLabel();
    labelAddrStreet.setText(i18n.getMessages().getString("newDialogForm_addrStreet"));
    labelAddrStreet.setBounds(new Rectangle(270, 17, 132, 17));

    labelOrgUnit = new JLabel();
    labelOrgUnit.setText(i18n.getMessages().getString("newDialogForm_orgUnit"));
    labelOrgUnit.setBounds(new Rectangle(270, 52, 147, 17));

    labelAddrCity = new JLabel();
    labelAddrCity.setText(i18n.getMessages().getString("newDialogForm_addrCity"));
    labelAddrCity.setBounds(new Rectangle(270, 52, 147, 17));

    labelIDOsoby = new JLabel();
    labelIDOsoby.setText(i18n.getMessages().getString("newDialogForm_idOsoby"));
    labelIDOsoby.setBounds(new Rectangle(270, 84, 147, 17));
    
    inputPracFunc = new CertJTextField();
    inputPracFunc.setBounds(new Rectangle(404, 115, 109, 21));

    inputOrgUnit = new CertJTextField();
    inputOrgUnit.setBounds(new Rectangle(404, 52, 109, 21));
    
    inputAddrCity = new CertJTextField();
    inputAddrCity.setBounds(new Rectangle(394, 52, 109, 21));
    
    inputIDOsoby = new CertJTextField();
    inputIDOsoby.setBounds(new Rectangle(394, 84, 109, 21));

    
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

    JLabel signAlgLabel = new JLabel();
    signAlgLabel.setText(i18n.getMessages().getString("newDialogForm_podpis"));
    signAlgLabel.setBounds(new Rectangle(118, 214, 50, 17));

    // The items are SignAlgEnum constants, so getSelectedItem() can be cast straight back to
    // SignAlgEnum when the request is built.
    signAlgCB = new JComboBox(SignAlgEnum.values());
    signAlgCB.setActionCommand(Model.EXPERT_MODE_SIGN_ALG);
    signAlgCB.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
    signAlgCB.setBounds(new Rectangle(153, 211, 75, 22));
    // The initial enabled state follows the model's expertMode flag. The combo is also added to
    // the model's expertModeComponentSet together with the key-length combo.
    signAlgCB.setEnabled(dialog.toolFrame.model.expertMode);
    dialog.toolFrame.model.expertModeComponentSet.add(signAlgCB);
    
    requestType = new JLabel(i18n.getMessages().getString("newDialogReqType"));
    requestType.setBounds(new Rectangle(405, 214, 37, 17));

    signKeyLengthCB = new JComboBox(Model.keyLengths);
    signKeyLengthCB.setActionCommand(Model.EXPERT_MODE_SIGN_KEY_LEN);
    // The default is an index into Model.keyLengths, not a key length.
    signKeyLengthCB.setSelectedIndex(Model.EXPERT_MODE_SIGN_KEY_LEN_DEFAULT);
    signKeyLengthCB.setBounds(new Rectangle(293, 211, 75, 22));
    signKeyLengthCB.setEnabled(dialog.toolFrame.model.expertMode);
    dialog.toolFrame.model.expertModeComponentSet.add(signKeyLengthCB);
    
    // The selected item is later cast to String and compared with "pem" to choose the file suffix.
    requestTypeCB = new JComboBox(Model.requestFormats);
    requestTypeCB.setBounds(new Rectangle(425, 211, 75, 22));

    inputOrg = new CertJTextField();
    inputOrg.setBounds(new Rectangle(151, 52, 98, 21));

    inputStat = new CertJTextField();
    // The country is fixed and read-only, but autoFillFormPanel can still overwrite it from a
    // saved request.
    inputStat.setText("CZ");
    inputStat.setEditable(false);
    inputStat.setBounds(new Rectangle(151, 17, 47, 21));

    inputPrac = new CertJTextField();
    inputPrac.setBounds(new Rectangle(151, 52, 98, 21));

    inputGroup = new CertJTextField();
    inputGroup.setBounds(new Rectangle(151, 84, 98, 21));

    inputEmail1 = new CertJTextField();
    inputEmail1.setBounds(new Rectangle(151, 84, 98, 21));

    inputEmail2 = new CertJTextField();
    inputEmail2.setBounds(new Rectangle(151, 116, 98, 21));

    inputEmail3 = new CertJTextField();
    inputEmail3.setBounds(new Rectangle(151, 148, 98, 21));

    labelHvezdicka = new JLabel();
    labelHvezdicka.setBounds(new Rectangle(18, 280, 399, 17));
    labelHvezdicka.setText(i18n.getMessages().getString("newDialogForm_hvezdicka"));

    // A JTextArea styled as a wrapping label: panel background, read-only, wrapping at word
    // boundaries.
    labelEmailInfo = new JTextArea();
    labelEmailInfo.setFont(new Font("Dialog", Font.PLAIN, 10));
    labelEmailInfo.setText(i18n.getMessages().getString("newDialogForm_emailInfo"));
    labelEmailInfo.setBounds(new Rectangle(17, 172, 463, 26));
    labelEmailInfo.setBackground(formPanel.getBackground());
    labelEmailInfo.setDisabledTextColor(formPanel.getBackground());
    labelEmailInfo.setEditable(false);
    labelEmailInfo.setLineWrap(true);
    labelEmailInfo.setWrapStyleWord(true);

    inputMisto = new DirTextField(dialog.toolFrame.model.actualDirectory.getDir());
    // The field starts with the model's current directory and is registered as an observer of
    // actualDirectory. The setText below repeats the same initial value.
    dialog.toolFrame.model.actualDirectory.addObserver(inputMisto);
    inputMisto.setBounds(new Rectangle(124, 244, 260, 21));
    inputMisto.setText(dialog.toolFrame.model.actualDirectory.getDir());
    // Disabled so the path cannot be typed, yet checkValues still rejects it when it is blank.
    inputMisto.setEnabled(false);

    // Only the components added here are shown. The other fields exist so that
    // nextButt_actionPerformed can read their text.
    formPanel.add(labelStat, null);
    formPanel.add(labelEmail1, null);
    formPanel.add(labelEmail2, null);
    formPanel.add(labelEmail3, null);
    formPanel.add(labelPrac, null);
    formPanel.add(labelMisto, null);
    formPanel.add(labelZadost, null);
    formPanel.add(labelDelka, null);
    formPanel.add(signAlgLabel, null);
    formPanel.add(signAlgCB, null);
    formPanel.add(labelBits, null);
    formPanel.add(signKeyLengthCB, null);
    formPanel.add(requestType, null);
    formPanel.add(requestTypeCB, null);
    formPanel.add(inputStat, null);
    formPanel.add(inputPrac, null);
    formPanel.add(inputEmail1, null);
    formPanel.add(inputEmail2, null);
    formPanel.add(inputEmail3, null);
    formPanel.add(labelHvezdicka, null);
    formPanel.add(inputMisto, null);
    formPanel.add(inputAddrCity,   null);
    formPanel.add(inputIDOsoby,    null);
    formPanel.add(inputAddrStreet, null);
    formPanel.add(labelAddrCity,   null);
    formPanel.add(labelIDOsoby,    null);
    formPanel.add(labelAddrStreet, null);
  }


  /** Inicializace formularoveho panelu s vyuzitim poli z ulozene zadosti */
  void autoFillFormPanel(CertRequestInfo savedReqInfo)
  {
    // A null saved request, for example on first use, leaves the form as built. Inside it, a null
    // field is skipped and that input keeps its current text. Only these eight fields are
    // restored.
    if (savedReqInfo != null) {
      if (savedReqInfo.inputStat != null) {
        inputStat.setText(new String(savedReqInfo.inputStat));
      }
      if (savedReqInfo.inputPrac != null) {
        inputPrac.setText(new String(savedReqInfo.inputPrac));
      }
      if (savedReqInfo.inputEmail1 != null) {
        inputEmail1.setText(new String(savedReqInfo.inputEmail1));
      }
      if (savedReqInfo.inputEmail2 != null) {
        inputEmail2.setText(new String(savedReqInfo.inputEmail2));
      }
      if (savedReqInfo.inputEmail3 != null) {
        inputEmail3.setText(new String(savedReqInfo.inputEmail3));
      }
      if (savedReqInfo.inputAddrStreet != null) {
        inputAddrStreet.setText(new String(savedReqInfo.inputAddrStreet));
      }
      if (savedReqInfo.inputAddrCity != null) {
        inputAddrCity.setText(new String(savedReqInfo.inputAddrCity));
      }
      if (savedReqInfo.inputIDOsoby != null) {
        inputIDOsoby.setText(new String(savedReqInfo.inputIDOsoby));
      }
    }
  }

  
  /** Vraci zda vsechny vstupy obsahuji smysluplne hodnoty */
  boolean checkValues()
  {
    // musi byt E-mail1 a Prac-fyz
    if (inputPrac.getText().trim().length() < 1) {
      // The checks run in a fixed order and stop at the first failure: name present, name
      // characters, first e-mail present, characters of all three e-mails, city when a street is
      // given, person-ID characters, then storage location. A name of only spaces trims to length
      // 0 and fails here.
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needPrac-fyz"));
      inputPrac.requestFocus();
      return false;
      
    }

    // kontrola na vstupu co nesmi byt v certifikacni zadosti
    if (!NewDialog.checkChars4CertReq(inputPrac)) {
      // Text that NewDialog.checkChars4CertReq rejects ends the check with a localised message.
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidPrac-fyz"));
      return false;
    }
    
    // Only the first e-mail is mandatory; the second and third go through the character checks
    // below and nothing else.
    if (inputEmail1.getText().trim().length() < 1) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needEmail"));
      inputEmail1.requestFocus();
      return false;
    }

   if (!NewDialog.checkCharsEmail(this, inputEmail1)) {inputEmail1.requestFocus(); return false;};

   if (!NewDialog.checkCharsEmail(this, inputEmail2)) {inputEmail2.requestFocus(); return false;};

   if (!NewDialog.checkCharsEmail(this, inputEmail3)) {inputEmail3.requestFocus(); return false;};

   // A street without a city fails; a city without a street, or neither, passes. Example: street
   // "Main 1" with city "  " trims the city to length 0 and is rejected.
   if ( inputAddrStreet.getText().trim().length() > 0
        && inputAddrCity.getText().trim().length() < 1) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needCity"));
      inputAddrCity.requestFocus();
      return false;      
    }
    
    // kontrola na vstupu co nesmi byt v certifikacni zadosti
    if (!NewDialog.checkChars4CertReq(inputIDOsoby)) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidIDOsoby"));
      inputIDOsoby.requestFocus();
      return false;
    }

    // The location must be present even though the field is disabled, because only the model's
    // directory can fill it.
    if (inputMisto.getText().trim().length() < 1) {
      GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
      inputMisto.requestFocus();
      return false;
    }

    // All checks passed; nextButt_actionPerformed builds the request only after this returns true.
    return true;
  }
  

  /**
   * zpet do prchoziho panelu
   * @param e ActionEvent
   */
  void prevButt_actionPerformed(ActionEvent e)
  {
    // Back returns to the policy chooser page.
    dialog.showPanel(dialog.policyChooserPanel);
  }
  

  /**
   * next - spusti vykonani zadosti o certifikat
   * @param e ActionEvent
   */
  void nextButt_actionPerformed(ActionEvent e)
  {
    /*
     * kontrola vstupnich dat a spusteni zadosti
     */
    if (!checkValues()) {
      // A failed check changes nothing else: the form stays visible, with focus on the offending
      // field where one was set.
      return;
    }

    String fileSuffix;

    // The progress page is shown and all its buttons are disabled before the task starts.
    // RequestTimerListener enables them again when the task finishes.
    dialog.showWaitCursor();
    dialog.showPanel(dialog.progressPanel);
    // Records this panel as the dialog's previousPanel.
    dialog.previousPanel = this;
    dialog.progressPanel.nextButt.setEnabled(false);
    dialog.progressPanel.endButt.setEnabled(false);
    dialog.progressPanel.prevButt.setEnabled(false);

    // Case-insensitive: "pem" or "PEM" picks pemSuffix, and any other format picks derSuffix. The
    // cast assumes the combo items are Strings.
    if (((String)requestTypeCB.getSelectedItem()).equalsIgnoreCase("pem")) {
      fileSuffix = i18n.getMessages().getString("pemSuffix");
    } else {
      fileSuffix = i18n.getMessages().getString("derSuffix");
    }
    
    // The file names for the request, key, PDF and card entries all come from this one GenName,
    // seeded with "cert_sign_" plus the trimmed, space-squeezed name.
    GenName genName = new GenName("cert_sign_" + StringUtils.squeezeSpaces(inputPrac.getText().trim()));
    
    // The arguments are positional, so their order must match the CertRequestInfo constructor. The
    // key length comes from Integer.parseInt on the selected combo text, which throws
    // NumberFormatException for non-numeric text. The empty string literals fill slots that this
    // form does not collect.
    dialog.certRequestInfo = new CertRequestInfo(
      Model.actualPolicy,
      Integer.parseInt((String)signKeyLengthCB.getSelectedItem()),
      "",
      "",
      (String)requestTypeCB.getSelectedItem(),
      genName.getName(fileSuffix),
      StringUtils.squeezeSpaces(inputMisto.getText().trim()),
      genName.getPPKName(),
      dialog.toolFrame.model.actualDirectory.getPhrase(),

      StringUtils.squeezeSpaces(inputStat.getText().trim()),
      StringUtils.squeezeSpaces(inputOrg.getText().trim()),
      StringUtils.squeezeSpaces(inputPrac.getText().trim()),
      
      StringUtils.squeezeSpaces(inputEmail1.getText().trim()),
      StringUtils.squeezeSpaces(inputEmail2.getText().trim()),
      StringUtils.squeezeSpaces(inputEmail3.getText().trim()),
      
      StringUtils.squeezeSpaces(inputOrgCislo.getText().trim()),
      StringUtils.squeezeSpaces(inputOrgCisloExt.getText().trim()),
      "",
      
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
      genName.getPDFName(),
      dialog.toolFrame.model.useChipCard,
      genName.getCardName(),
      dialog.toolFrame.model.cardWorkaround,
      (SignAlgEnum)signAlgCB.getSelectedItem());
      

    // ulozime aktualni zadost
    dialog.toolFrame.model.actualReqInfo = dialog.certRequestInfo;

    // ted uz zacni vykonavat
   certRequestTask = new CertRequestTask(dialog.certRequestInfo);
    // The task is not waited on here; the timer below reads its progress.
    certRequestTask.makeRequests();
    // A javax.swing.Timer fires on the event dispatch thread every 1000 ms, so the listener can
    // update Swing components directly. The field keeps the reference so that the listener can
    // stop the timer.
    timer = new javax.swing.Timer(1000, new RequestTimerListener());
    timer.start();
  }

  
  /** 
   * ukonceni a navrat do panelu volby politiky
   * @param e ActionEvent
   */
  void endButt_actionPerformed(ActionEvent e)
  {
    // Hides the dialog and resets it to the policy chooser, so reopening it starts from the first
    // page.
    dialog.setVisible(false);
    dialog.showPanel(dialog.policyChooserPanel);
  }

  
  /** 
   * timer listener pro aktualizaci prubehu zadosti
   */
  class RequestTimerListener implements ActionListener
  {
    /**
     * Runs on each tick: copies the task's message and progress value to the progress page. On
     * completion it does the hand-off below only once, because the timer is stopped within the
     * same call.
     */
    public void actionPerformed(ActionEvent e)
    {
      String msg = certRequestTask.getMessage();
      int    current = certRequestTask.getCurrent();

      dialog.progressPanel.progressReqLabel.setText( msg );
      dialog.progressPanel.certReqProgressBar.setValue( current );

      if (certRequestTask.done()) { // konec zadosti o certifikat
        /* aktualizace stavoveho labelu */
        dialog.progressPanel.progressReqLabel.setText(GuiUtils.getString("MSG_INSTALLWIZDLG_REQGENERATED"));
        // On error Next stays disabled and the error page is shown. On success all three buttons
        // are enabled and the done page is shown.
        if (certRequestTask.getErrorExists()) { //objevila se chyba
          dialog.progressPanel.nextButt.setEnabled(false);
          dialog.progressPanel.prevButt.setEnabled(true);
          dialog.progressPanel.endButt.setEnabled(true);
          dialog.showPanel(dialog.errorPanel);
        } else { //vsechno v poradku
          dialog.progressPanel.nextButt.setEnabled(true);
          dialog.progressPanel.prevButt.setEnabled(true);
          dialog.progressPanel.endButt.setEnabled(true);
          dialog.showPanel(dialog.donePanel);
        }
        // The progress bar and label are cleared for the next run.
        dialog.progressPanel.certReqProgressBar.setValue( 0 );
        dialog.progressPanel.progressReqLabel.setText("");

        // zastavime a uvolnime timer
        timer.stop();
        // Clearing the timer and the task lets a later press of Next start a fresh run through the
        // same fields.
        timer = null;
        certRequestTask = null;

        //refresh okna hodnot pro PPK
        dialog.toolFrame.model.actualDirectory.refresh();
        dialog.toolFrame.model.actualDirectory.refresh();

        //refresh nastaveni na kartu
        if (dialog.toolFrame.model.useChipCard) {
          // The card list is updated only when chip-card storage is in use; update(null, null) is
          // the Observer-style call with no source and no argument.
          dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.update(null, null);
        }

        // ulozime user info pro pristi pouziti
        dialog.toolFrame.model.savedReqInfo = dialog.certRequestInfo;
        try {
          // The file goes into the current directory under Model.FILE_USER_NAME. The model already
          // holds the saved request before this write, so a later init() still pre-fills from it
          // even if the write fails; an IOException is only reported.
          dialog.toolFrame.model.savedReqInfo.save(dialog.toolFrame.model.actualDirectory.getDir() + File.separator + Model.FILE_USER_NAME);
        } catch (IOException io) { 
          GuiUtils.error(io, i18n.getMessages().getString("saveUserInfoError"));
        }
        
        // zrusime cursor
        dialog.endWaitCursor();
      }
    }
  }

  
  /**
   * Manual preview harness: builds a throwaway ToolFrame and NewDialog and shows this panel alone
   * in a 526 by 406 frame that ends the program when closed.
   */
  private static void _test() 
  {
    NewDialog ndlg = new NewDialog(new ToolFrame("abc"));
    JPanel tp = new JPanel(new java.awt.BorderLayout());
    NewDialogPersonPanel np = new NewDialogPersonPanel(ndlg, "abc");
    tp.add(np, BorderLayout.CENTER);
    JFrame jf2 = new JFrame("Test");
    jf2.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    jf2.setContentPane(tp);
    jf2.setSize(526, 406);
    jf2.setLocationRelativeTo(null);
    jf2.setVisible(true);
  }

  public static void main (String[] args)
  {
    // Runs on the event dispatch thread. If the system look and feel cannot be set, the stack
    // trace is printed and the program exits with status 1 before any window opens.
    EventQueue.invokeLater(new Runnable() 
    {
      public void run() 
      {
        try {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
          e.printStackTrace();
          System.exit(1);
        }
        _test();
      }
    });
  }
}
