/*
 * Runs one step of a certificate-request wizard: a form of labels, text fields and combo boxes
 * placed at fixed pixel positions, with end, back and next buttons along the bottom. init() fills
 * the form from the model's saved request info. Next checks the fields in a fixed order and stops
 * at the first failure. If all pass, it packs the trimmed values into a CertRequestInfo, starts a
 * CertRequestTask and polls that task with a one-second Swing timer. The inner listener copies the
 * task's progress onto the dialog's progress panel. When the task reports done, the listener
 * switches to the error or done panel, drops the timer and task, and saves the request info. All
 * shared state lives on the owning dialog and its toolFrame model.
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
import javax.swing.WindowConstants;

/**
 * Each field below is created in assembleFormPanel, so the fields are null until the constructor
 * has run.
 */
class NewDialogEmployeeGroupPanel extends DPanel {

  /**
   * The owning wizard. It is the route to panel switching, to the progress, error and done panels,
   * and to the shared toolFrame model.
   */
  NewDialog dialog;

  /**
   * Non-null only while a request is running. nextButt_actionPerformed creates and starts it, and
   * RequestTimerListener stops it and sets it back to null once the task is done.
   */
  javax.swing.Timer timer;

  /**
   * Has the same lifetime as timer: it is set when next is pressed and cleared by the listener on
   * completion. Between those points the listener reads it on every tick.
   */
  CertRequestTask certRequestTask;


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
  JLabel labelIDSkupiny;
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
  CertJTextField inputRozlisujiciOrgUnit;
  CertJTextField inputOrgUnit;
  CertJTextField inputIDSkupiny;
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
   * Built from the model's actual directory and registered as its observer, so the displayed
   * target directory follows directory changes. It is disabled, so the user cannot type into it.
   */
  DirTextField inputMisto;
  JComboBox signAlgCB;

  JLabel labelBits;
  JComboBox signKeyLengthCB;
  JLabel requestType;
  JComboBox requestTypeCB;

  JLabel labelHvezdicka;
  JTextArea labelEmailInfo;



  /**
   * Builds the navigation bar first and the form second. Any exception during assembly is printed
   * and swallowed, so a failure leaves the panel only partly built rather than stopping dialog
   * creation.
   */
  public NewDialogEmployeeGroupPanel(NewDialog _dialog, String _title) {
    try {
      dialog = _dialog;
      title = _title;

      this.setLayout(new BorderLayout());

      JPanel formPanel = new JPanel();
      JPanel navigPanel = new JPanel(new FlowLayout());
      assembleNavigPanel(navigPanel);
      assembleFormPanel(formPanel, _dialog);

      this.add(navigPanel, BorderLayout.SOUTH);
      this.add(formPanel, BorderLayout.CENTER);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the model's savedReqInfo, which the timer listener stores after each finished request. A
   * form reopened after one run therefore starts with the last values; a null savedReqInfo leaves
   * the form as built.
   */
  void init() {
    autoFillFormPanel(dialog.toolFrame.model.savedReqInfo);
  }

  /**
   * Gives each button the same minimum width (90 px) and preferred width (105 px) and a 25 px
   * height. The bar itself has a preferred height of 40 px and an etched border.
   */
  void assembleNavigPanel(JPanel navigPanel) {

    navigPanel.setBorder(BorderFactory.createEtchedBorder());
    navigPanel.setPreferredSize(new Dimension(10, 40));


    JButton nextButt = new JButton(i18n.getMessages().getString("next"));
    nextButt.setMinimumSize(new Dimension(90, 25));
    nextButt.setPreferredSize(new Dimension(105, 25));
    // Each anonymous listener only forwards to a named handler method, so the button behaviour
    // lives in the *_actionPerformed methods below.
    nextButt.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        nextButt_actionPerformed(e);
      }
    });

    JButton prevButt = new JButton(i18n.getMessages().getString("back"));
    prevButt.setMinimumSize(new Dimension(90, 25));
    prevButt.setPreferredSize(new Dimension(105, 25));
    prevButt.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        prevButt_actionPerformed(e);
      }
    });

    JButton endButt = new JButton(i18n.getMessages().getString("irq"));
    endButt.setMinimumSize(new Dimension(90, 25));
    endButt.setPreferredSize(new Dimension(105, 25));
    endButt.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        endButt_actionPerformed(e);
      }
    });

    // FlowLayout puts the buttons left to right in adding order: end, then a 20 px gap, then back
    // and next.
    navigPanel.add(endButt, null);
    navigPanel.add(Box.createHorizontalStrut(20));
    navigPanel.add(prevButt, null);
    navigPanel.add(nextButt, null);

  }

  /**
   * With a null layout, every component needs explicit setBounds (x, y, width, height in pixels);
   * a component without bounds has zero size and does not show. The dialog parameter is the same
   * object the constructor stores in the field.
   */
  void assembleFormPanel(JPanel panel, NewDialog dialog) {

    panel.setLayout(null);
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

    labelGroup = new JLabel();
    labelGroup.setText(i18n.getMessages().getString("newDialogForm_prac-group"));
    labelGroup.setBounds(new Rectangle(17, 84, 133, 17));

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

    labelIDSkupiny = new JLabel();
    labelIDSkupiny.setText(i18n.getMessages().getString("newDialogForm_idSkupiny"));
    labelIDSkupiny.setBounds(new Rectangle(270, 115, 147, 17));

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
    labelHvezdicka = new JLabel();
    labelHvezdicka.setBounds(new Rectangle(18, 312, 399, 17));
    labelHvezdicka.setText(i18n.getMessages().getString("newDialogForm_hvezdicka"));

    // The text area uses a 10-point Dialog font and fills a 463 x 26 px box under the third e-mail
    // row. That box leaves room for about two wrapped lines.
    labelEmailInfo = new JTextArea();
    // The non-editable, word-wrapping text area, painted in the panel background, serves as a
    // multi-line label.
    labelEmailInfo.setFont(new Font("Dialog", Font.PLAIN, 10));
    labelEmailInfo.setText(i18n.getMessages().getString("newDialogForm_emailInfo"));
    labelEmailInfo.setBounds(new Rectangle(17, 204, 463, 26));
    labelEmailInfo.setBackground(panel.getBackground());
    labelEmailInfo.setDisabledTextColor(panel.getBackground());
    labelEmailInfo.setEditable(false);
    labelEmailInfo.setLineWrap(true);
    labelEmailInfo.setWrapStyleWord(true);

    inputPracFunc = new CertJTextField();
    inputPracFunc.setBounds(new Rectangle(394, 115, 109, 21));

    inputRozlisujiciOrgUnit = new CertJTextField();
    inputRozlisujiciOrgUnit.setBounds(new Rectangle(394, 52, 109, 21));

    inputOrgUnit = new CertJTextField();
    inputOrgUnit.setBounds(new Rectangle(394, 84, 109, 21));

    inputIDSkupiny = new CertJTextField();
    inputIDSkupiny.setBounds(new Rectangle(394, 115, 109, 21));

    inputOrgCislo = new CertJTextField();
    inputOrgCislo.setBounds(new Rectangle(394, 17, 74, 21));

    inputOrgCisloExt = new CertJTextField();
    inputOrgCisloExt.setBounds(new Rectangle(470, 17, 33, 21));

    inputPracCislo = new CertJTextField();
    inputPracCislo.setBounds(new Rectangle(394, 84, 109, 21));

    JLabel podpis = new JLabel();
    podpis.setText(i18n.getMessages().getString("newDialogForm_podpis"));
    podpis.setBounds(new Rectangle(118, 246, 50, 17));
    // The algorithm box lists every SignAlgEnum constant and starts on the model's default. It is
    // editable only in expert mode and is registered in the model's expertModeComponentSet. Its
    // selected item is later cast directly to SignAlgEnum.
    signAlgCB = new JComboBox(SignAlgEnum.values());
    signAlgCB.setActionCommand(Model.EXPERT_MODE_SIGN_ALG);
    signAlgCB.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
    signAlgCB.setBounds(new Rectangle(153, 243, 75, 22));
    signAlgCB.setEnabled(dialog.toolFrame.model.expertMode);
    dialog.toolFrame.model.expertModeComponentSet.add(signAlgCB);

    requestType = new JLabel(i18n.getMessages().getString("newDialogReqType"));
    requestType.setBounds(new Rectangle(405, 246, 37, 17));


    // The key-length box is selected by index, not by value. nextButt_actionPerformed later casts
    // the selected item to String and parses it as an int, so every entry of Model.keyLengths must
    // be a decimal string.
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

    // Items must be Strings, because the next handler casts the selection and compares it
    // case-insensitively with "pem" to choose the file suffix.
    requestTypeCB = new JComboBox(Model.requestFormats);
    requestTypeCB.setBounds(new Rectangle(425, 243, 75, 22));

    inputOrg = new CertJTextField();
    inputOrg.setBounds(new Rectangle(151, 52, 98, 21));

    // The field starts as a fixed, read-only "CZ". autoFillFormPanel can still replace that text
    // with a saved non-null value.
    inputStat = new CertJTextField();
    inputStat.setText("CZ");
    inputStat.setEditable(false);
    inputStat.setBounds(new Rectangle(151, 17, 47, 21));

    inputGroup = new CertJTextField();
    inputGroup.setBounds(new Rectangle(151, 84, 98, 21));

    inputEmail1 = new CertJTextField();
    inputEmail1.setBounds(new Rectangle(151, 115, 98, 21));

    inputEmail2 = new CertJTextField();
    inputEmail2.setBounds(new Rectangle(151, 147, 98, 21));

    inputEmail3 = new CertJTextField();
    inputEmail3.setBounds(new Rectangle(151, 179, 98, 21));

    // The directory is applied twice, once through the constructor and once through setText. The
    // observer registration keeps it current after that.
    inputMisto = new DirTextField(dialog.toolFrame.model.actualDirectory.getDir());

    dialog.toolFrame.model.actualDirectory.addObserver(inputMisto);
    inputMisto.setBounds(new Rectangle(124, 276, 260, 21));
    inputMisto.setText(dialog.toolFrame.model.actualDirectory.getDir());
    inputMisto.setEnabled(false);

    panel.add(labelStat, null);
    panel.add(labelOrg, null);
    panel.add(labelEmail1, null);
    panel.add(labelEmail2, null);
    panel.add(labelEmail3, null);
    panel.add(labelGroup, null);
    panel.add(inputGroup, null);
    panel.add(labelMisto, null);
    panel.add(labelZadost, null);
    panel.add(labelDelka, null);
    panel.add(labelIDSkupiny, null);
    panel.add(labelOrgCislo, null);
    panel.add(labelRozlisujiciOrgUnit, null);
    panel.add(labelOrgUnit, null);
    panel.add(inputRozlisujiciOrgUnit, null);
    panel.add(inputOrgUnit, null);
    panel.add(inputIDSkupiny, null);
    panel.add(inputOrgCislo, null);
    panel.add(inputOrgCisloExt, null);
    panel.add(podpis, null);
    panel.add(signAlgCB, null);
    panel.add(labelBits, null);
    panel.add(signKeyLengthCB, null);
    panel.add(requestType, null);
    panel.add(requestTypeCB, null);
    panel.add(inputOrg, null);
    panel.add(inputStat, null);
    panel.add(inputEmail1, null);
    panel.add(inputEmail2, null);
    panel.add(inputEmail3, null);
    panel.add(labelHvezdicka, null);
    panel.add(labelEmailInfo, null);
    panel.add(inputMisto, null);

  }


  /**
   * Copies each non-null saved value into the matching field; null values keep whatever the field
   * already holds. Only these eleven fields are restored. The employee number, function, address
   * and komp fields keep their built-in state.
   */
  void autoFillFormPanel(CertRequestInfo reqInfo) {

    if (reqInfo != null) {
      if (reqInfo.inputStat != null) {
        inputStat.setText(new String(reqInfo.inputStat));
      }
      if (reqInfo.inputOrg != null) {
        inputOrg.setText(new String(reqInfo.inputOrg));
      }
      if (reqInfo.inputEmail1 != null) {
        inputEmail1.setText(new String(reqInfo.inputEmail1));
      }
      if (reqInfo.inputEmail2 != null) {
        inputEmail2.setText(new String(reqInfo.inputEmail2));
      }
      if (reqInfo.inputEmail3 != null) {
        inputEmail3.setText(new String(reqInfo.inputEmail3));
      }
      if (reqInfo.inputOrgCislo != null) {
        inputOrgCislo.setText(new String(reqInfo.inputOrgCislo));
      }
      if (reqInfo.inputOrgCisloExt != null) {
        inputOrgCisloExt.setText(new String(reqInfo.inputOrgCisloExt));
      }
      if (reqInfo.inputRozlisujiciOrgUnit != null) {
        inputRozlisujiciOrgUnit.setText(new String(reqInfo.inputRozlisujiciOrgUnit));
      }
      if (reqInfo.inputOrgUnit != null) {
        inputOrgUnit.setText(new String(reqInfo.inputOrgUnit));
      }
      if (reqInfo.inputIDSkupiny != null) {
        inputIDSkupiny.setText(new String(reqInfo.inputIDSkupiny));
      }
      if (reqInfo.inputGroup != null) {
        inputGroup.setText(new String(reqInfo.inputGroup));
      }
    }
  }

  /**
   * Checks run from top to bottom, and the first failure shows a message and returns false, so the
   * user sees one problem at a time. Most branches also move focus to the offending field. The
   * character checks on org, both org-unit fields and group show a message without moving focus.
   * For example, an org number of " 1234567 " trims to 7 characters and fails the length-8 check
   * after passing the non-empty check.
   */
  boolean checkValues() {

    // org
    if (inputOrg.getText().trim().length() < 1) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrg"));
      inputOrg.requestFocus();
      return false;
    }
    if (!NewDialog.checkChars4CertReq(inputOrg)) {
      GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGNAMENOTVALID"));
      return false;
    }
    // orgCislo
    if (inputOrgCislo.getText().trim().length() < 1) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needOrgCislo1"));
      inputOrgCislo.requestFocus();
      return false;
    }

    // The emptiness check above runs first, so a blank field gets the needOrgCislo1 message rather
    // than the length message.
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

    // The extension field has no emptiness or length check of its own; only
    // CrtManager.checkChars4Num decides whether its trimmed text is accepted.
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

    if (!NewDialog.checkChars4CertReq(inputIDSkupiny)) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidIDSkupiny"));
      inputIDSkupiny.requestFocus();
      return false;
    }

    // group
    if (inputGroup.getText().trim().length() < 1) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needGroup"));
      inputGroup.requestFocus();
      return false;
    }
    if (!NewDialog.checkChars4CertReq(inputGroup)) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidGroup"));
      return false;
    }

    // email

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


    // cislo prac

    if (!CrtManager.checkChars4NumLetter(inputPracCislo.getText().trim())) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_NN_pracCisloPismeno"));
      inputPracCislo.requestFocus();
      return false;
    }

    // misto
    if (inputMisto.getText().trim().length() < 1) {
      GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
      inputMisto.requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Returns to the policy chooser without validating, so unfinished input stays in the fields.
   */
  void prevButt_actionPerformed(ActionEvent e) {
    dialog.showPanel(dialog.policyChooserPanel);
  }

  /**
   * Stops on the first validation failure before touching any dialog state. After validation it
   * switches to the progress panel and records this panel as the dialog's previous panel. It then
   * disables all three progress buttons, which stay disabled until RequestTimerListener sees the
   * task finish.
   */
  void nextButt_actionPerformed(ActionEvent e) {
    if (!checkValues()) {
      return;
    }

    dialog.showWaitCursor();
    dialog.showPanel(dialog.progressPanel);
    dialog.previousPanel = this;
    dialog.progressPanel.nextButt.setEnabled(false);
    dialog.progressPanel.endButt.setEnabled(false);
    dialog.progressPanel.prevButt.setEnabled(false);

    String certSuffix;
    // The comparison ignores case, so "PEM" and "pem" both pick pemSuffix. Every other format
    // string picks derSuffix.
    if (((String) requestTypeCB.getSelectedItem()).equalsIgnoreCase("pem")) {
      certSuffix = i18n.getMessages().getString("pemSuffix");
    } else {
      certSuffix = i18n.getMessages().getString("derSuffix");
    }
    // The certificate, key, PDF and card file names all come from this one generator, whose base
    // is "cert_encrypt_" plus the space-squeezed group. A group of "Sales" gives the base
    // "cert_encrypt_Sales".
    GenName generatorJmen = new GenName("cert_encrypt_" + StringUtils.squeezeSpaces(inputGroup.getText().trim()));

    // The constructor arguments are positional, so their order must match CertRequestInfo exactly;
    // the trailing notes name each slot. The key length comes from parsing the selected combo
    // item, so an entry of "2048" yields 2048, and a non-numeric entry throws before any task is
    // created. The certificate directory is taken from the disabled directory field, and the key
    // password comes from the model's actual directory.
    dialog.certRequestInfo =
        new CertRequestInfo(
            Model.actualPolicy, // policy
            Integer.parseInt((String) signKeyLengthCB.getSelectedItem()), // keyLength
            "", // email - nepouzivam
            "", // organization - nepouzivam
            (String) requestTypeCB.getSelectedItem(), // requestFormat
            generatorJmen.getName(certSuffix), // certName
            StringUtils.squeezeSpaces(inputMisto.getText().trim()), // certDir
            generatorJmen.getPPKName(), // keyFileName
            dialog.toolFrame.model.actualDirectory.getPhrase(), // keyPassword
            StringUtils.squeezeSpaces(inputStat.getText().trim()), // inputStat
            StringUtils.squeezeSpaces(inputOrg.getText().trim()), // inputOrg
            "", // inputOrgUnit - tady se v tomto dialogu nepouziva
            StringUtils.squeezeSpaces(inputEmail1.getText().trim()), // navzdory svemu nazvu tento email se pro tuto cast dialogu pouziva jako techmail
            StringUtils.squeezeSpaces(inputEmail2.getText().trim()), // navzdory svemu nazvu tento email se pro tuto cast dialogu pouziva jako prac mail
            StringUtils.squeezeSpaces(inputEmail3.getText().trim()), // navzdory svemu nazvu tento email se pro tuto cast dialogu pouziva jako prac mail
            StringUtils.squeezeSpaces(inputOrgCislo.getText().trim()), // sz&orgCislo
            StringUtils.squeezeSpaces(inputOrgCisloExt.getText().trim()), // sz&orgCisloExt
            StringUtils.squeezeSpaces(inputRozlisujiciOrgUnit.getText().trim()), // sz&rozOrgUnit&jmenoPracUtvaru
            StringUtils.squeezeSpaces(inputOrgUnit.getText().trim()), // sz&orgUnit&popPracUtvaru
            StringUtils.squeezeSpaces(inputPracCislo.getText().trim()), // sz&pracCislo
            StringUtils.squeezeSpaces(inputPracFunc.getText().trim()), // sz&pracFunc
            StringUtils.squeezeSpaces(inputAddrStreet.getText().trim()), // addrStreet
            StringUtils.squeezeSpaces(inputAddrCity.getText().trim()), // addrCity
            "", // txtEmail
            StringUtils.squeezeSpaces(inputIDSkupiny.getText().trim()), // sz&idSkupiny
            "", // sz&jmenoProfilu
            StringUtils.squeezeSpaces(inputKomp.getText().trim()), // zk&instName
            StringUtils.squeezeSpaces(inputGroup.getText().trim()), // inputGroup
            i18n.getMessages().getString("IcoAppendStringToOrg"),
            generatorJmen.getPDFName(), // pdfName
            dialog.toolFrame.model.useChipCard, // use chip card
            generatorJmen.getCardName(), // chip card pdf name
            dialog.toolFrame.model.cardWorkaround, // use card workaround
            (SignAlgEnum) signAlgCB.getSelectedItem()
            );

    // The model receives the new request info before the task starts, so other parts of the tool
    // see the request that is being generated.
    dialog.toolFrame.model.actualReqInfo = dialog.certRequestInfo;

    // makeRequests is called before the timer starts, and the listener then reads certRequestTask
    // every 1000 ms on the Swing event thread. Both fields must be set before the first tick,
    // which is why this order is kept.
    certRequestTask = new CertRequestTask(dialog.certRequestInfo);
    certRequestTask.makeRequests();
    timer = new javax.swing.Timer(1000, new RequestTimerListener());
    timer.start();
  }

  /**
   * Hides the dialog and also resets it to the policy chooser, so the next time the dialog is
   * shown it starts from that step.
   */
  void endButt_actionPerformed(ActionEvent e) {
    dialog.setVisible(false);
    dialog.showPanel(dialog.policyChooserPanel);
  }


  /**
   * Builds a throwaway ToolFrame and NewDialog so the panel can be viewed on its own in a 526 x
   * 406 frame. Closing that frame exits the JVM.
   */
  private static void _test() {
    NewDialog dialog = new NewDialog(new ToolFrame("abc"));
    JPanel dPanel = new JPanel(new BorderLayout());
    dPanel.add(new NewDialogEmployeeGroupPanel(dialog, "abc"), BorderLayout.CENTER);
    final JFrame frame = new JFrame("Test");
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setContentPane(dPanel);
    frame.setSize(526, 406);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  /**
   * Sets the system look and feel on the event thread before any component exists. If that fails,
   * the stack trace is printed and the process exits with status 1 without showing the frame.
   */
  public static void main(String[] args) {
    EventQueue.invokeLater(new Runnable() {

      public void run() {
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

  // polls the request task and updates the progress panel
  class RequestTimerListener implements ActionListener {

    /**
     * On every tick, copies the task's message and current value onto the progress panel. When
     * done() turns true, the panel shown depends on getErrorExists, and next is enabled only on
     * success while back and end are enabled in both cases. The cleanup then clears the bar and
     * label and nulls timer and task. It refreshes the directory listing and, with a chip card,
     * the card list. It saves the request info as savedReqInfo even after an error, which is what
     * init() later restores.
     */
    public void actionPerformed(ActionEvent evt) {
      String message = certRequestTask.getMessage();
      int current = certRequestTask.getCurrent();

      dialog.progressPanel.progressReqLabel.setText(message);
      dialog.progressPanel.certReqProgressBar.setValue(current);
      if (certRequestTask.done()) {
        dialog.progressPanel.progressReqLabel.setText(GuiUtils.getString("MSG_INSTALLWIZDLG_REQGENERATED"));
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

        dialog.progressPanel.certReqProgressBar.setValue(0);
        dialog.progressPanel.progressReqLabel.setText("");

        // The timer is stopped before both fields are set to null, so no later tick reads the
        // cleared task.
        timer.stop();
        timer = null;
        certRequestTask = null;
        dialog.toolFrame.model.actualDirectory.refresh();
        if (dialog.toolFrame.model.useChipCard) {
          dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.update(null, null);
        }

        dialog.toolFrame.model.savedReqInfo = dialog.certRequestInfo;

        // The file goes into the model's current directory under Model.FILE_USER_NAME. An
        // IOException is only reported through GuiUtils.error; the request result shown above is
        // unaffected, and the wait cursor is still ended afterwards.
        try {
          dialog.toolFrame.model.savedReqInfo.save(dialog.toolFrame.model.actualDirectory.getDir() + File.separator + Model.FILE_USER_NAME);
        } catch (IOException e) {
          GuiUtils.error(e, i18n.getMessages().getString("saveUserInfoError"));
        }

        dialog.endWaitCursor();
      }
    }
  }
}
