/*
 * Wizard page in NewDialog that collects the data for a technical-component certificate request,
 * checks it, and runs the request generation while showing progress. The constructor lays out the
 * navigation buttons and an absolutely positioned form. init() refills the form from the model's
 * savedReqInfo. The Next button runs checkValues, builds a CertRequestInfo, starts a
 * CertRequestTask and polls it once a second through RequestTimerListener. When the task is done,
 * the listener shows the done or error panel and saves the request info back into the model and a
 * file, which later calls of init() use to prefill the form.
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
 * Form panel generating a certificate request for a technical component.
 */
class NewDialogPersonTechCompPanel extends DPanel {


  /**
   * Owning wizard. The panel reaches the other wizard panels and the shared model through it, as
   * dialog.toolFrame.model.
   */
  NewDialog dialog;

  /**
   * Non-null only while a request is being generated: nextButt_actionPerformed sets both, and
   * RequestTimerListener clears both when the task reports done.
   */
  Timer timer = null;
  CertRequestTask certRequestTask = null;

  // Components
  JLabel labelStat, labelOrg, labelEmail1, labelEmail2, labelEmail3,  labelPrac, labelZadost, labelMisto, labelDelka,
         labelPracCislo, labelPracFunc, labelOrgCislo, labelOrgUnit, labelAddrStreet, labelAddrCity, labelIDZarizeni, labelGroup, labelKomp;  

  /**
   * Only some of these fields are added to the form. The rest are built but never shown, yet
   * nextButt_actionPerformed still reads their text into the request.
   */
  CertJTextField inputIDZarizeni, inputAddrCity, inputAddrStreet, inputPracFunc, inputOrgUnit, inputOrgCislo,
           inputOrgCisloExt, inputPracCislo, inputOrg, inputStat, inputPrac, inputEmail1, inputEmail2, inputEmail3,
           inputKomp, inputGroup;

  /**
   * Shows the current working directory. It is disabled so the user cannot type in it, and it is
   * registered as an observer of actualDirectory.
   */
  DirTextField inputMisto;

  // Key length choice - signing key
  JComboBox signAlgCB;
  JLabel labelBits;
  /**
   * Its selected item is cast to String and parsed with Integer.parseInt when the request is
   * built, so the items of Model.keyLengths must be numeric strings.
   */
  JComboBox signKeyLengthCB;
  // Request type - PEM / DER
  JLabel requestType;
  /**
   * If the selected format equals "pem" ignoring case, the pemSuffix file suffix is used. Any
   * other value gets the derSuffix. The format string itself is also passed into CertRequestInfo.
   */
  JComboBox requestTypeCB;

  JLabel labelHvezdicka;

  /**
   * A JTextArea serves as a multi-line label here because it can wrap words. It is made read-only
   * and painted with the panel's background.
   */
  JTextArea labelEmailInfo;

  /**
   * Creates a new instance of NewDialogPersonTechCompPanel
   */
  public NewDialogPersonTechCompPanel(NewDialog dialog, String title) {
    // Any exception while building is only printed, which leaves the panel possibly half-assembled
    // rather than failing the dialog.
    try {
      this.dialog = dialog;
      // title is inherited from DPanel.
      this.title = title;
      setLayout(new BorderLayout());
      JPanel centerPanel = new JPanel();
      
      JPanel butts = new JPanel(new FlowLayout());

      assembleNavigPanel(butts);
      assembleFormPanel(centerPanel, dialog);
     

      add(butts, BorderLayout.SOUTH);
      add(centerPanel, BorderLayout.CENTER);
      


    } catch (Exception e) {
      //Something bad happened
      e.printStackTrace();
    }
  }

  /**
   * Called when the page is shown. It refills the form from the last request saved in the model,
   * if there is one.
   */
  void init() {
    // uzebere, v pripade poslednimu vygenerovanemu ziadosti je jiz data z minuleho oddilu preplni
    autoFillFormPanel(dialog.toolFrame.model.savedReqInfo);
  }

  void assembleNavigPanel(JPanel buttPanel) {

    // The preferred width of 10 does not matter because BorderLayout.SOUTH stretches the panel to
    // full width. Only the 40-pixel height is used.
    buttPanel.setBorder(BorderFactory.createEtchedBorder());
    buttPanel.setPreferredSize(new Dimension(10, 40));
    JButton nextButt = new JButton(i18n.getMessages().getString("next"));
    nextButt.setMinimumSize(new Dimension(90, 25));
    nextButt.setPreferredSize(new Dimension(105, 25));
    nextButt.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        nextButt_actionPerformed(e);
      }
    });
    JButton prevButt = new JButton(i18n.getMessages().getString("back"));
    prevButt.setMinimumSize(new Dimension(90, 25));
    prevButt.setPreferredSize(new Dimension(105, 25));
    prevButt.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        prevButt_actionPerformed(e);
      }
    });
    JButton endButt = new JButton(i18n.getMessages().getString("irq"));
    endButt.setMinimumSize(new Dimension(90, 25));
    endButt.setPreferredSize(new Dimension(105, 25));
    endButt.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        endButt_actionPerformed(e);
      }
    });
    // Buttons are added left to right: end, a 20-pixel gap, back, next.
    buttPanel.add(endButt, null);
    buttPanel.add(Box.createHorizontalStrut(20));
    buttPanel.add(prevButt, null);
    buttPanel.add(nextButt, null);
  }

  void assembleFormPanel(JPanel centerPanel, NewDialog dialog) {

    // Null layout means every component relies on its setBounds rectangle. Overlapping rectangles
    // such as those of labelOrg and labelPrac only matter for components that are actually added
    // below.
    centerPanel.setLayout(null);

    labelStat = new JLabel();
    labelStat.setText(i18n.getMessages().getString("newDialogForm_stat"));
    labelStat.setBounds(new Rectangle(17, 17, 48, 17));
    labelOrg = new JLabel();
    labelOrg.setText(i18n.getMessages().getString("newDialogForm_org"));
    labelOrg.setBounds(new Rectangle(17, 52, 132, 17));
    labelEmail1 = new JLabel();
    labelEmail1.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
    labelEmail1.setBounds(new Rectangle(17, 84, 133, 17));
    labelEmail2 = new JLabel();
    labelEmail2.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
    labelEmail2.setBounds(new Rectangle(17, 116, 133, 17));
    labelEmail3 = new JLabel();
    labelEmail3.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
    labelEmail3.setBounds(new Rectangle(17, 148, 133, 17));
    labelPrac = new JLabel();
    labelPrac.setText(i18n.getMessages().getString("newDialogForm_prac-komp"));           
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
    labelIDZarizeni = new JLabel();
    labelIDZarizeni.setText(i18n.getMessages().getString("newDialogForm_idZarizeni"));                                     
    labelIDZarizeni.setBounds(new Rectangle(270, 84, 147, 17));             
    inputPracFunc = new CertJTextField();
    inputPracFunc.setBounds(new Rectangle(404, 115, 109, 21));        
    inputOrgUnit = new CertJTextField();
    inputOrgUnit.setBounds(new Rectangle(404, 52, 109, 21));
    inputAddrCity = new CertJTextField();
    inputAddrCity.setBounds(new Rectangle(394, 52, 109, 21)); 
    inputIDZarizeni = new CertJTextField("idzar");                           
    inputIDZarizeni.setBounds(new Rectangle(394, 84, 109, 21));        
    inputOrgCislo = new CertJTextField();
    inputOrgCislo.setBounds(new Rectangle(404, 17, 109, 21));
    inputAddrStreet = new CertJTextField();
    inputAddrStreet.setBounds(new Rectangle(394, 17, 109, 21));               
    inputKomp = new CertJTextField();
    inputKomp.setBounds(new Rectangle(151, 52, 98, 21));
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
    // The default algorithm applies in every mode, but the user can change it only if expert mode
    // was on when this panel was built. The combo box is also put in the model's
    // expertModeComponentSet.
    signAlgCB = new JComboBox(SignAlgEnum.values());
    signAlgCB.setActionCommand(Model.EXPERT_MODE_SIGN_ALG);
    signAlgCB.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
    signAlgCB.setBounds(new Rectangle(153, 211, 75, 22));     
    signAlgCB.setEnabled(dialog.toolFrame.model.expertMode);
    dialog.toolFrame.model.expertModeComponentSet.add(signAlgCB);

           // The key-length box follows the same expert-mode rule as signAlgCB. requestTypeCB is
           // not in that set and stays editable in every mode.
           requestType = new JLabel(i18n.getMessages().getString("newDialogReqType"));                  
           requestType.setBounds(new Rectangle(405, 214, 37, 17));
           signKeyLengthCB = new JComboBox(Model.keyLengths);        
           signKeyLengthCB.setActionCommand(Model.EXPERT_MODE_SIGN_KEY_LEN);
           signKeyLengthCB.setSelectedIndex(Model.EXPERT_MODE_SIGN_KEY_LEN_DEFAULT);
           signKeyLengthCB.setBounds(new Rectangle(293, 211, 75, 22));
           signKeyLengthCB.setEnabled(dialog.toolFrame.model.expertMode);
           dialog.toolFrame.model.expertModeComponentSet.add(signKeyLengthCB);
           requestTypeCB = new JComboBox(Model.requestFormats);
           requestTypeCB.setBounds(new Rectangle(425, 211, 75, 22));
    inputOrg = new CertJTextField();
    inputOrg.setBounds(new Rectangle(151, 52, 98, 21));
    inputStat = new CertJTextField();
    // The country is fixed to CZ and read-only. autoFillFormPanel can still overwrite it from
    // saved data.
    inputStat.setText("CZ");
    inputStat.setEditable(false);
    inputStat.setBounds(new Rectangle(151, 17, 47, 21));
    inputPrac = new CertJTextField();
    inputPrac.setBounds(new Rectangle(151, 52, 98, 21));   
    inputGroup = new CertJTextField();
    inputGroup.setBounds(new Rectangle(151, 84, 98, 21));    
    inputEmail1 = new CertJTextField("e1@mail.example");
    inputEmail1.setBounds(new Rectangle(151, 84, 98, 21));
    inputEmail2 = new CertJTextField("e2@mail.example");
    inputEmail2.setBounds(new Rectangle(151, 116, 98, 21));
    inputEmail3 = new CertJTextField("e3@mail.example");
    inputEmail3.setBounds(new Rectangle(151, 148, 98, 21));
    labelHvezdicka = new JLabel();
    labelHvezdicka.setBounds(new Rectangle(18, 280, 399, 17));
    labelHvezdicka.setText(i18n.getMessages().getString("newDialogForm_hvezdicka"));
    labelEmailInfo = new JTextArea();
    labelEmailInfo.setFont(new Font("Dialog", Font.PLAIN, 10));
    labelEmailInfo.setText(i18n.getMessages().getString("newDialogForm_emailInfo"));
    labelEmailInfo.setBounds(new Rectangle(17, 172, 463, 26));
    labelEmailInfo.setBackground(centerPanel.getBackground());
    labelEmailInfo.setDisabledTextColor(centerPanel.getBackground());
    labelEmailInfo.setEditable(false);
    labelEmailInfo.setLineWrap(true);
    labelEmailInfo.setWrapStyleWord(true);
    // The directory is read both for the constructor and for setText. The field is an observer of
    // actualDirectory, so it can follow later directory changes.
    inputMisto = new DirTextField(dialog.toolFrame.model.actualDirectory.getDir());
    dialog.toolFrame.model.actualDirectory.addObserver(inputMisto);
    inputMisto.setBounds(new Rectangle(124, 244, 260, 21));
    inputMisto.setText(dialog.toolFrame.model.actualDirectory.getDir());
    inputMisto.setEnabled(false);
    // From here on, only the components added are visible. labelOrg, inputOrg, inputPrac,
    // inputGroup, the org and work-position fields and their labels are left off.
    centerPanel.add(labelStat, null);
    centerPanel.add(labelEmail1, null);
    centerPanel.add(labelEmail2, null);
    centerPanel.add(labelEmail3, null);   
    centerPanel.add(labelPrac, null);
    centerPanel.add(labelMisto, null);
    centerPanel.add(labelZadost, null);
    centerPanel.add(labelDelka, null);
    centerPanel.add(labelPodpis, null);
    centerPanel.add(signAlgCB, null);
    centerPanel.add(labelBits, null);
    centerPanel.add(signKeyLengthCB, null);
    centerPanel.add(requestType, null);
    centerPanel.add(requestTypeCB, null);
    centerPanel.add(inputStat, null);
    centerPanel.add(inputKomp, null);  
    centerPanel.add(inputEmail1, null);
    centerPanel.add(inputEmail2, null);
    centerPanel.add(inputEmail3, null);
    centerPanel.add(labelHvezdicka, null);
    centerPanel.add(labelEmailInfo, null);
    centerPanel.add(inputMisto, null);    
    centerPanel.add(inputAddrCity, null);
    centerPanel.add(inputIDZarizeni, null);
    centerPanel.add(inputAddrStreet, null);
    centerPanel.add(labelAddrCity, null);
    centerPanel.add(labelIDZarizeni, null); 
    centerPanel.add(labelAddrStreet, null);     
  }

  /**
   * A null argument does nothing. A null field in it leaves that input's current text unchanged,
   * so for example a saved record with only inputKomp set replaces just the component name. Only
   * country, e-mails, address, device ID and component are restored.
   */
  void autoFillFormPanel(CertRequestInfo savedReqInfo) {
    if (savedReqInfo != null) {
      if (savedReqInfo.inputStat != null) {
        inputStat.setText(new String(savedReqInfo.inputStat));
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
      if (savedReqInfo.inputIDZarizeni != null) {
        inputIDZarizeni.setText(new String(savedReqInfo.inputIDZarizeni));
      }               
      if (savedReqInfo.inputKomp != null) {
        inputKomp.setText(new String(savedReqInfo.inputKomp));
      }      
    }
  }

  /**
   * Checks run in a fixed order, and the first failure shows a message, usually moves focus to the
   * offending field, and returns false. The rules are: the component name must be non-blank and
   * pass checkChars4CertReq; a street requires a city; the device ID and the three e-mails must
   * pass their character checks; and a target directory must be set.
   */
  boolean checkValues() {
    if (inputKomp.getText().trim().length() < 1) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needKomp"));
      inputKomp.requestFocus();
      return false;
    }
    // Unlike the blank-name case, this failure does not move focus to inputKomp.
    if (!NewDialog.checkChars4CertReq(inputKomp)) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidKomp"));
      return false;
    }
    // Example: street "Main 1" with a blank city fails here. A blank street with any city passes.
    if (inputAddrStreet.getText().trim().length() > 0 && inputAddrCity.getText().trim().length() < 1) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needCity"));
      inputAddrCity.requestFocus();
      return false;
    }                        
    if (!NewDialog.checkChars4CertReq(inputIDZarizeni)) {
      GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidIDZarizeni"));
      inputIDZarizeni.requestFocus();
      return false;
    }                                        
    // checkCharsEmail receives this panel as well as the field, and no message is shown at this
    // level, only the focus change.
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
    // inputMisto is disabled, so its text comes only from actualDirectory. This branch is taken
    // when no directory is selected.
    if (inputMisto.getText().trim().length() < 1) {
      GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
      inputMisto.requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Nothing starts unless validation passes. Then the wizard switches to the progress panel with
   * all three of its buttons disabled, so the user cannot navigate while the task runs. The
   * request is generated from the trimmed form values, and the timer is started to watch it.
   */
  void nextButt_actionPerformed(ActionEvent e) {
    if (!checkValues()) {
      return;
    }
    dialog.showWaitCursor();
    dialog.showPanel(dialog.progressPanel);
    // Records this panel as the one the progress and result panels lead back to.
    dialog.previousPanel = this;
    dialog.progressPanel.nextButt.setEnabled(false);
    dialog.progressPanel.endButt.setEnabled(false);
    dialog.progressPanel.prevButt.setEnabled(false);
    String fileSuffix;
    if (((String) requestTypeCB.getSelectedItem()).equalsIgnoreCase("pem")) {
      fileSuffix = i18n.getMessages().getString("pemSuffix");
    } else {
      fileSuffix = i18n.getMessages().getString("derSuffix");
    }
    // The base name is built from the trimmed component name. For example, component " srv1 "
    // gives "cert_auth_srv1", from which GenName derives the request, key, PDF and card names.
    GenName gn = new GenName("cert_auth_" + inputKomp.getText().trim());
    // Arguments are positional. The empty strings fill request slots that this page has no input
    // for. Every text value is trimmed and has its inner spaces squeezed before use.
    dialog.certRequestInfo = new CertRequestInfo(Model.actualPolicy,
            Integer.parseInt((String) signKeyLengthCB.getSelectedItem()), "", "",
            (String)requestTypeCB.getSelectedItem(), gn.getName(fileSuffix),
            StringUtils.squeezeSpaces(inputMisto.getText().trim()),
            gn.getPPKName(), dialog.toolFrame.model.actualDirectory.getPhrase(),
            StringUtils.squeezeSpaces(inputStat.getText().trim()),
            StringUtils.squeezeSpaces(inputOrg.getText().trim()),
            StringUtils.squeezeSpaces(inputPrac.getText().trim()),
            StringUtils.squeezeSpaces(inputEmail1.getText().trim()),
            StringUtils.squeezeSpaces(inputEmail2.getText().trim()),
            StringUtils.squeezeSpaces(inputEmail3.getText().trim()),        
            StringUtils.squeezeSpaces(inputOrgCislo.getText().trim()),
            StringUtils.squeezeSpaces(inputOrgCisloExt.getText().trim()), "",
            StringUtils.squeezeSpaces(inputOrgUnit.getText().trim()),
            StringUtils.squeezeSpaces(inputPracCislo.getText().trim()),
            StringUtils.squeezeSpaces(inputPracFunc.getText().trim()),
            StringUtils.squeezeSpaces(inputAddrStreet.getText().trim()),
            StringUtils.squeezeSpaces(inputAddrCity.getText().trim()), 
            "", "",   
            StringUtils.squeezeSpaces(inputIDZarizeni.getText().trim()),                                                         
            StringUtils.squeezeSpaces(inputKomp.getText().trim()),                                                    
            StringUtils.squeezeSpaces(inputGroup.getText().trim()),                                                    
            i18n.getMessages().getString("IcoAppendStringToOrg"), gn.getPDFName(),     
            dialog.toolFrame.model.useChipCard, gn.getCardName(), dialog.toolFrame.model.cardWorkaround,
            (SignAlgEnum)signAlgCB.getSelectedItem());
    // The model keeps the request being generated. The listener later also stores it as
    // savedReqInfo.
    dialog.toolFrame.model.actualReqInfo = dialog.certRequestInfo;
    certRequestTask = new CertRequestTask(dialog.certRequestInfo);
    // makeRequests is called before the timer starts. The listener then only reads the task's
    // message, progress and done state.
    certRequestTask.makeRequests();
    timer = new Timer(1000, new RequestTimerListener());
    timer.start();
  }

  /**
   * Back always returns to the policy chooser, whatever path led here.
   */
  void prevButt_actionPerformed(ActionEvent e) {
    dialog.showPanel(dialog.policyChooserPanel);
  }

  void endButt_actionPerformed(ActionEvent e) {
    // Hides the dialog and resets it to the policy chooser, so the next time it is opened it
    // starts at the first page.
    dialog.setVisible(false);
    dialog.showPanel(dialog.policyChooserPanel);
  }

  /**
   * Standalone harness. It builds a NewDialog on a throwaway ToolFrame and shows this panel alone
   * in a 526x406 frame.
   */
  private static void _test() {
    NewDialog nd = new NewDialog(new ToolFrame("abc"));

    JPanel p = new JPanel(new BorderLayout());
    p.add(new NewDialogPersonTechCompPanel(nd, "abc"), BorderLayout.CENTER);

    JFrame f = new JFrame("Test");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.setContentPane(p);
    f.setSize(526, 406);
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }
/* Uzito k vyvoji GUI */
  public static void main(String[] args) {
    // Runs on the Swing event thread. If the system look and feel cannot be set, it exits with
    // status 1 instead of showing the form.
    EventQueue.invokeLater( new Runnable() {
      public void run() {
        try {
          javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
          e.printStackTrace();
          System.exit(1);
        }
        _test();
      }
    });
  }

  /**
   * Fires every second on the event thread. It mirrors the task's message and progress into the
   * progress panel. After the task reports done, it runs the completion steps once and stops the
   * timer, so it does not fire again.
   */
  class RequestTimerListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String message = certRequestTask.getMessage();
      int current = certRequestTask.getCurrent();
      dialog.progressPanel.progressReqLabel.setText(message);
      dialog.progressPanel.certReqProgressBar.setValue(current);
      // Next on the progress panel is enabled only after a run without errors. Back and End are
      // re-enabled in both cases.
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
        // The progress widgets are reset so the next run starts from zero with an empty label.
        dialog.progressPanel.certReqProgressBar.setValue(0);
        dialog.progressPanel.progressReqLabel.setText("");
        // The timer and the task are released here, the only place they are cleared.
        timer.stop();
        timer = null;
        certRequestTask = null;

        dialog.toolFrame.model.actualDirectory.refresh();
        dialog.toolFrame.model.actualDirectory.refresh();
        // The card list is updated only when a chip card is in use.
        if (dialog.toolFrame.model.useChipCard) {
          dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.update(null, null);
        }

        // The request just generated becomes the saved one that init() uses to prefill the form.
        // It is also written to Model.FILE_USER_NAME in the current directory.
        dialog.toolFrame.model.savedReqInfo = dialog.certRequestInfo;
        try {
          dialog.toolFrame.model.savedReqInfo.save(
                  dialog.toolFrame.model.actualDirectory.getDir() + File.separator + Model.FILE_USER_NAME);
        } catch (IOException ex) {
          // A save failure is reported but does not undo the result panel already shown.
          GuiUtils.error(ex, i18n.getMessages().getString("saveUserInfoError"));
        }

        // Reached on success and after a reported save error alike, so the wait cursor from
        // nextButt_actionPerformed is always ended once the task is done.
        dialog.endWaitCursor();
      }
    }
  }
}
