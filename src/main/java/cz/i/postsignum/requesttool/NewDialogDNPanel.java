/*
 * Builds one page of the certificate request wizard, on which the user types a subject
 * distinguished name directly, enters up to three e-mail addresses and an ID value, and picks the
 * signature algorithm, key length, request format and whether the key goes to a directory or a
 * chip card. When Next is pressed, the page validates the form, packs every input into a
 * CertRequestInfo and starts a CertRequestTask. A Swing Timer then polls the task once a second
 * through RequestTimerListener, which copies its progress into the dialog's progress page. When
 * the task is done, the listener shows the error or done page, refreshes the directory view and
 * saves the request info to a file. The page shares state with the dialog and with
 * dialog.toolFrame.model, chiefly useChipCard, savedReqInfo, actualReqInfo and the static
 * Model.actualPolicy.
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
import java.awt.Color;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;

class NewDialogDNPanel extends DPanel {
	/**
	 * Owning wizard, which gives access to the other pages, the progress widgets and the tool
	 * frame's model.
	 */
	NewDialog dialog;
	/**
	 * Created on each Next click and read by RequestTimerListener, which stops it and sets it back
	 * to null once the task is done.
	 */
	Timer timer=null;
	/**
	 * Null until Next is clicked. RequestTimerListener polls it on every tick and clears it when
	 * the request finishes.
	 */
	CertRequestTask certRequestTask = null;
	JLabel labelDN;
	JLabel labelZadost;
	JLabel labelMisto;
	JLabel labelDelka;
	JLabel labelEmail1;
	JLabel labelEmail2;
	JLabel labelEmail3;
	JLabel labelIDOsoby;
	/**
	 * Its trimmed text is copied unchanged into subjectDNEscaped, so whatever the user types here
	 * becomes the subject of the request.
	 */
	JTextField inputDN;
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
	 * Shows the current working directory and follows it as an observer. It is disabled, so the
	 * user cannot edit it by hand.
	 */
	DirTextField inputMisto;
	JRadioButton radioUlozDir;
	JRadioButton radioUlozCard;
	JComboBox signAlgCB;
	JLabel labelBits;
	JComboBox signKeyLengthCB;
	JLabel requestType;
	JComboBox requestTypeCB;
	JLabel labelHvezdicka;
	JLabel labelAsciiInfo;
	JTextArea labelEmailInfo;
	JLabel advancedWarning;
	
	/**
	 * Builds the navigation bar and the form. Any exception is printed and swallowed, so a failure
	 * can leave the page only partly built.
	 */
	public NewDialogDNPanel(NewDialog dialog){
		try{
			this.dialog = dialog;
			// title is inherited from DPanel and comes from the localized message bundle.
			this.title = i18n.getMessages().getString("dnTitle");
			this.setLayout(new BorderLayout());
			
			JPanel panelForm = new JPanel();

			JPanel navigPanel = new JPanel(new FlowLayout());
			assembleNavigPanel(navigPanel);

			assembleFormPanel(panelForm, dialog);

			this.add(navigPanel,BorderLayout.SOUTH);
			this.add(panelForm,BorderLayout.CENTER);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Brings the page in line with the model before it is used: it refills the saved contact
	 * fields, selects the DN policy and syncs the storage choice with chip card availability.
	 */
	@Override
	void init() {
		autoFillFormPanel(dialog.toolFrame.model.savedReqInfo);
		// Sets the static policy that nextButt_actionPerformed later passes into CertRequestInfo,
		// so this call must happen before Next is pressed.
		Model.actualPolicy = Model.POLICY_DN;
		// The card option is enabled only when the model reports a chip card. Without one, the
		// directory option is forced so that a card choice left over from earlier cannot remain.
		radioUlozCard.setEnabled(dialog.toolFrame.model.isChipCard);
		if (!dialog.toolFrame.model.isChipCard) radioUlozDir.setSelected(true);
		// The radio listeners fire only on user clicks, so the model's useChipCard flag is copied
		// from the current selection here.
		dialog.toolFrame.model.useChipCard = radioUlozCard.isSelected();
	}

	
	/**
	 * Lays out Cancel, a 20-pixel gap, then Back and Next. Back is created disabled, so its
	 * handler runs only if something else enables the button.
	 */
	void assembleNavigPanel(JPanel navigPanel) {
		navigPanel.setBorder(BorderFactory.createEtchedBorder());
		navigPanel.setPreferredSize(new Dimension(10, 40));

		JButton nextButt = new JButton(i18n.getMessages().getString("next"));
		nextButt.setMinimumSize(new Dimension(90, 25));
		nextButt.setPreferredSize(new Dimension(105, 25));
		nextButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {nextButt_actionPerformed(ae);}
		});
		JButton prevButt = new JButton(i18n.getMessages().getString("back"));
		prevButt.setEnabled(false);
		prevButt.setMinimumSize(new Dimension(90, 25));
		prevButt.setPreferredSize(new Dimension(105, 25));
		prevButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {prevButt_actionPerformed(ae);}
		});
		JButton endButt = new JButton(i18n.getMessages().getString("irq"));
		endButt.setMinimumSize(new Dimension(90, 25));
		endButt.setPreferredSize(new Dimension(105, 25));
		endButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {endButt_actionPerformed(ae);}
		});
		navigPanel.add(endButt, null);
		navigPanel.add(Box.createHorizontalStrut(20));
		navigPanel.add(prevButt, null);
		navigPanel.add(nextButt, null);

	}
	
	/**
	 * Uses a null layout, so every component is placed by its absolute pixel bounds. Only the
	 * components added at the end of this method are shown. Fields that are created but not added,
	 * such as inputStat, still pass their text into the request.
	 */
	void assembleFormPanel(JPanel panelForm, NewDialog dialog) {
		panelForm.setLayout(null);

		labelDN = new JLabel();
		labelDN.setText(i18n.getMessages().getString("newDialogForm_DNPov"));
		labelDN.setBounds(new Rectangle(17, 17, 200, 17));

		labelZadost = new JLabel();
		labelZadost.setText(i18n.getMessages().getString("newDialogForm_zadost"));
		labelZadost.setBounds(new Rectangle(17, 202, 240, 17));
		labelMisto = new JLabel();
		labelMisto.setText(i18n.getMessages().getString("newDialogForm_misto"));
		labelMisto.setBounds(new Rectangle(17, 232, 147, 17));
		labelDelka = new JLabel();
		labelDelka.setText(i18n.getMessages().getString("newDialogForm_delka"));
		labelDelka.setBounds(new Rectangle(241, 202, 101, 17));
		labelEmail1 = new JLabel();
		labelEmail1.setText(i18n.getMessages().getString("newDialogForm_emailTechPov"));
		labelEmail1.setBounds(new Rectangle(17, 72, 133, 17));
		labelEmail2 = new JLabel();
		labelEmail2.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
		labelEmail2.setBounds(new Rectangle(17, 104, 133, 17));
		labelEmail3 = new JLabel();
		labelEmail3.setText(i18n.getMessages().getString("newDialogForm_emailTech"));
		labelEmail3.setBounds(new Rectangle(17, 136, 133, 17));
		labelIDOsoby = new JLabel();
		labelIDOsoby.setText(i18n.getMessages().getString("newDialogForm_id"));
		labelIDOsoby.setBounds(new Rectangle(260, 72, 100, 17));
		
		inputPracFunc = new CertJTextField();
		inputPracFunc.setBounds(new Rectangle(404, 115, 109, 21));
		
		inputOrgUnit = new CertJTextField();
		inputOrgUnit.setBounds(new Rectangle(404, 52, 109, 21));

		inputAddrCity = new CertJTextField();
		inputAddrCity.setBounds(new Rectangle(404, 52, 109, 21));
		inputIDOsoby = new CertJTextField();
		inputIDOsoby.setBounds(new Rectangle(370, 72, 109, 21));
		
		inputOrgCislo = new CertJTextField();
		inputOrgCislo.setBounds(new Rectangle(404, 17, 109, 21));

		inputAddrStreet = new CertJTextField();
		inputAddrStreet.setBounds(new Rectangle(404, 17, 109, 21));

		inputKomp = new CertJTextField();
		inputKomp.setBounds(new Rectangle(151, 84, 98, 21));
		
		inputOrgCisloExt = new CertJTextField();
		
		inputPracCislo = new CertJTextField();
		inputPracCislo.setBounds(new Rectangle(404, 84, 109, 21));
		labelBits = new JLabel();
		
		labelBits.setToolTipText("");
		labelBits.setText(i18n.getMessages().getString("newDialogForm_bits"));
		labelBits.setBounds(new Rectangle(371, 202, 37, 17));

		JLabel labelAlg = new JLabel();
		labelAlg.setText(i18n.getMessages().getString("newDialogForm_podpis"));
		labelAlg.setBounds(new Rectangle(118, 202, 50, 17));
		// The algorithm and key length boxes are enabled only in expert mode. They are registered
		// in expertModeComponentSet, and their action commands are set to the model's expert-mode
		// constants.
		signAlgCB = new JComboBox(SignAlgEnum.values());
		signAlgCB.setActionCommand(Model.EXPERT_MODE_SIGN_ALG);
		signAlgCB.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
		signAlgCB.setBounds(new Rectangle(153, 199, 75, 22));
		signAlgCB.setEnabled(dialog.toolFrame.model.expertMode);
		dialog.toolFrame.model.expertModeComponentSet.add(signAlgCB);
				
		requestType = new JLabel(i18n.getMessages().getString("newDialogReqType"));
		requestType.setBounds(new Rectangle(405, 202, 37, 17));

		// The key lengths are strings that are parsed with Integer.parseInt on Next. For example,
		// the entry "2048" becomes 2048. An entry that is not numeric would throw
		// NumberFormatException.
		signKeyLengthCB = new JComboBox(Model.keyLengths);
		signKeyLengthCB.setActionCommand(Model.EXPERT_MODE_SIGN_KEY_LEN);
		// The default is chosen by index into Model.keyLengths, not by value.
		signKeyLengthCB.setSelectedIndex(Model.EXPERT_MODE_SIGN_KEY_LEN_DEFAULT);
		signKeyLengthCB.setBounds(new Rectangle(293, 199, 75, 22));
		signKeyLengthCB.setEnabled(dialog.toolFrame.model.expertMode);
		dialog.toolFrame.model.expertModeComponentSet.add(signKeyLengthCB);
		
		
		
		// The selected format string decides the file suffix on Next: "pem" in any case gives
		// pemSuffix, and any other value gives derSuffix.
		requestTypeCB = new JComboBox(Model.requestFormats);
		requestTypeCB.setBounds(new Rectangle(425, 199, 75, 22));
		
		inputOrg = new CertJTextField();
		inputOrg.setBounds(new Rectangle(151, 52, 98, 21));

		inputStat = new CertJTextField();
		// Fixed to "CZ" and made read-only, so every request carries this country value.
		inputStat.setText("CZ");
		inputStat.setEditable(false); // CZ only
		inputStat.setBounds(new Rectangle(151, 17, 47, 21));

		inputDN = new JTextField();
		inputDN.setText("");
		inputDN.setBounds(new Rectangle(17, 40, 490, 21));

		inputPrac = new CertJTextField();
		inputPrac.setBounds(new Rectangle(151, 52, 98, 21));

		inputGroup = new CertJTextField();
		inputGroup.setBounds(new Rectangle(151, 84, 98, 21));

		inputEmail1 = new CertJTextField();
		inputEmail1.setBounds(new Rectangle(127, 72, 98, 21));
		inputEmail2 = new CertJTextField();
		inputEmail2.setBounds(new Rectangle(127, 104, 98, 21));
		inputEmail3 = new CertJTextField();
		inputEmail3.setBounds(new Rectangle(127, 136, 98, 21));
		
		labelHvezdicka = new JLabel();
		labelHvezdicka.setBounds(new Rectangle(18, 275, 399, 17));
		labelHvezdicka.setText(i18n.getMessages().getString("newDialogForm_hvezdicka"));


		labelAsciiInfo = new JLabel();
		labelAsciiInfo.setBounds(new Rectangle(18, 260, 399, 17));
		labelAsciiInfo.setText(i18n.getMessages().getString("newDialogForm_asciiInfo"));
		labelAsciiInfo.setForeground(Color.red);
		
		// A JTextArea is used as a label so that long text can wrap by word. Its background
		// matches the panel and it cannot be edited.
		labelEmailInfo = new JTextArea();
		labelEmailInfo.setFont(new Font("Dialog", Font.PLAIN, 10));
		labelEmailInfo.setText(i18n.getMessages().getString("newDialogForm_emailInfo"));
		labelEmailInfo.setBounds(new Rectangle(17, 140, 463, 26));
		labelEmailInfo.setBackground(panelForm.getBackground());
		labelEmailInfo.setDisabledTextColor(panelForm.getBackground());
		labelEmailInfo.setEditable(false);
		labelEmailInfo.setLineWrap(true);
		labelEmailInfo.setWrapStyleWord(true);

		advancedWarning = new JLabel(i18n.getMessages().getString("newDialogAdvWarn"));
		advancedWarning.setBounds(new Rectangle(17, 165, 463, 26));
		
		inputMisto = new DirTextField(dialog.toolFrame.model.actualDirectory.getDir());
		// Registering as an observer keeps the shown path in step when the model's current
		// directory changes.
		dialog.toolFrame.model.actualDirectory.addObserver(inputMisto);
		inputMisto.setBounds(new Rectangle(194, 232, 260, 21));
		inputMisto.setText(dialog.toolFrame.model.actualDirectory.getDir());
		inputMisto.setEnabled(false);
		
		// The group makes the two storage options exclusive. Directory is selected by default
		// until init adjusts the choice.
		ButtonGroup gr = new ButtonGroup();
		radioUlozDir = new JRadioButton(i18n.getMessages().getString("directory"));
		radioUlozDir.setBounds(new Rectangle(114, 232, 80, 21));
		radioUlozDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {mistoRadioDir_actionPerformed(ae);}
		});

		radioUlozCard = new JRadioButton(i18n.getMessages().getString("card"));
		radioUlozCard.setBounds(new Rectangle(114, 252, 80, 21));
		radioUlozCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {mistoRadioCard_actionPerformed(ae);}
		});
		
		gr.add(radioUlozDir);
		gr.add(radioUlozCard);
		radioUlozDir.setSelected(true);
		radioUlozCard.setSelected(false);

		panelForm.add(labelDN, null);
		panelForm.add(inputDN, null);
		panelForm.add(labelEmail1, null);
		panelForm.add(labelEmail2, null);
		panelForm.add(labelEmail3, null);
		panelForm.add(labelIDOsoby, null);
		panelForm.add(labelMisto, null);
		panelForm.add(labelZadost, null);
		panelForm.add(labelDelka, null);
		panelForm.add(labelAlg, null);
		panelForm.add(signAlgCB, null);
		panelForm.add(labelBits, null);
		panelForm.add(signKeyLengthCB, null);
		panelForm.add(requestType, null);
		panelForm.add(requestTypeCB, null);
		panelForm.add(inputEmail1, null); 
		panelForm.add(inputEmail2, null); 
		panelForm.add(inputEmail3, null); 
		panelForm.add(inputIDOsoby, null);
		panelForm.add(labelHvezdicka, null);
		panelForm.add(inputMisto, null);// Input место где будет сохраняться файл запроса
		panelForm.add(radioUlozDir, null);
		panelForm.add(radioUlozCard, null);
		panelForm.add(advancedWarning, null);

		}
	
	/**
	 * Copies back only the three e-mail addresses and the ID value. A null info object or a null
	 * field leaves the existing text as it is.
	 */
	void autoFillFormPanel(CertRequestInfo savedReqInfo) {
		if (savedReqInfo!=null) {
			if (savedReqInfo.inputEmail1!=null) inputEmail1.setText(savedReqInfo.inputEmail1);
			if (savedReqInfo.inputEmail2!=null) inputEmail2.setText(savedReqInfo.inputEmail2);
			if (savedReqInfo.inputEmail3!=null) inputEmail3.setText(savedReqInfo.inputEmail3);
			if (savedReqInfo.inputIDOsoby!=null) inputIDOsoby.setText(savedReqInfo.inputIDOsoby);
		}
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows a message, focuses the failing
	 * field and returns false. DN and the first e-mail must not be blank.
	 */
	boolean checkValues() {
		//check for not empty
		if (inputDN.getText().trim().length()<1) {
			GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needDN"));
			inputDN.requestFocus(); return false;
		}
		if (inputEmail1.getText().trim().length()<1) {
			GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_needEmail"));
			inputEmail1.requestFocus(); return false;
		}
		
		// Each e-mail field, including the optional second and third, goes through
		// NewDialog.checkCharsEmail.
		if (!NewDialog.checkCharsEmail(this, inputEmail1)) {inputEmail1.requestFocus(); return false;};
		if (!NewDialog.checkCharsEmail(this, inputEmail2)) {inputEmail2.requestFocus(); return false;};
		if (!NewDialog.checkCharsEmail(this, inputEmail3)) {inputEmail3.requestFocus(); return false;};
		// Unlike the e-mail checks, the message for a rejected ID is shown here and not by the
		// check itself.
		if (!NewDialog.checkChars4CertReq(inputIDOsoby)) {GuiUtils.message(this, i18n.getMessages().getString("newDialogForm_invalidIDOsoby")); inputIDOsoby.requestFocus(); return false;};
		
		// The path is required even when the card option is chosen, because the request info
		// always carries this directory.
		if (inputMisto.getText().trim().length()<1) {
			GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
			inputMisto.requestFocus(); return false;
		}
		return true;
	}
	
	/**
	 * The two radio handlers keep model.useChipCard in step with the user's choice. That flag is
	 * read both when the request is built and after it completes.
	 */
	void mistoRadioDir_actionPerformed(ActionEvent ae) {
		dialog.toolFrame.model.useChipCard = false;
	}

	void mistoRadioCard_actionPerformed(ActionEvent ae) {
		dialog.toolFrame.model.useChipCard = true;
	}

	/**
	 * Goes back to the policy chooser page.
	 */
	void prevButt_actionPerformed(ActionEvent ae) {
		dialog.showPanel(dialog.policyChooserPanel);
	}

	void nextButt_actionPerformed(ActionEvent ae) {
		if (!checkValues()) return;
		
		// The wait cursor is cleared at the end of RequestTimerListener, and every progress page
		// button is disabled until that listener re-enables them, so the user cannot move on while
		// the request is being made.
		dialog.showWaitCursor();
		dialog.showPanel(dialog.progressPanel);
		dialog.previousPanel = this;
		dialog.progressPanel.nextButt.setEnabled(false);
		dialog.progressPanel.endButt.setEnabled(false);
		dialog.progressPanel.prevButt.setEnabled(false);
		String fileSuffix;
		if  (((String)requestTypeCB.getSelectedItem()).equalsIgnoreCase("pem")) {
			fileSuffix = i18n.getMessages().getString("pemSuffix");
		} else {
			fileSuffix = i18n.getMessages().getString("derSuffix");
		}
		// A single generator supplies the request file name (with the suffix chosen above), the
		// key file name, the PDF name and the card name.
		GenName gen = new GenName("cert_sign_"+i18n.getMessages().getString("dnFileName"));
		// The arguments are positional and must match the order of CertRequestInfo's constructor,
		// with empty strings filling unused slots. E-mail values have their spaces squeezed before
		// trimming, while the other fields are trimmed first. Both orders give the same result
		// only if squeezeSpaces leaves edge spaces in a form that trim removes.
		dialog.certRequestInfo = new CertRequestInfo(
				Model.actualPolicy,
				Integer.parseInt((String)signKeyLengthCB.getSelectedItem()),
				"",
				"",
				(String)requestTypeCB.getSelectedItem(),
				gen.getName(fileSuffix),
				StringUtils.squeezeSpaces( inputMisto.getText()),
				gen.getPPKName(),
				dialog.toolFrame.model.actualDirectory.getPhrase(),
				StringUtils.squeezeSpaces(inputStat.getText().trim()),
				StringUtils.squeezeSpaces(inputOrg.getText().trim()),
				StringUtils.squeezeSpaces(inputPrac.getText().trim()),
				StringUtils.squeezeSpaces(inputEmail1.getText()).trim(),
				StringUtils.squeezeSpaces(inputEmail2.getText()).trim(),
				StringUtils.squeezeSpaces(inputEmail3.getText()).trim(),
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
				gen.getPDFName(),
				dialog.toolFrame.model.useChipCard,
				gen.getCardName(),
				dialog.toolFrame.model.cardWorkaround,
				(SignAlgEnum)signAlgCB.getSelectedItem());
		// subject DN is taken as entered by the user
		dialog.certRequestInfo.subjectDNEscaped = inputDN.getText().trim();
		// The model's actualReqInfo now points at the request being made.
		dialog.toolFrame.model.actualReqInfo = dialog.certRequestInfo;
		certRequestTask = new CertRequestTask(dialog.certRequestInfo);
		// The task is started and then checked once a second by RequestTimerListener through
		// done(), getMessage() and getCurrent().
		certRequestTask.makeRequests();
		timer = new Timer(1000, new RequestTimerListener());
		timer.start();
	}
	
	/**
	 * Hides the dialog and resets it to the policy chooser, so the next time it opens it starts
	 * from the first page.
	 */
	void endButt_actionPerformed(ActionEvent ae) {
		dialog.setVisible(false);
		dialog.showPanel(dialog.policyChooserPanel);
	}	
	
	/**
	 * Shows the panel in a standalone test frame.
	 */
	private static void _test() {
		// Builds a throwaway dialog and frame to show this page on its own.
		NewDialog nd = new NewDialog(new ToolFrame("abc"));
		JPanel rootPanel = new JPanel(new BorderLayout());
		NewDialogDNPanel panel1 = new NewDialogDNPanel(nd);
		rootPanel.add(panel1, BorderLayout.CENTER);
		

		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(rootPanel);

		// 526x406 pixels is large enough for the absolute bounds used in assembleFormPanel.
		frame.setSize(526,406);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
	/**
	 * Runs the test frame on the event dispatch thread. If the system look and feel cannot be set,
	 * it exits with status 1.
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

	
/**
 * An inner class, so it reads and clears the outer certRequestTask and timer fields. It runs on
 * the event dispatch thread on every timer tick.
 */
class RequestTimerListener implements ActionListener {
	public void actionPerformed(ActionEvent event) {
		// Each tick copies the task's current message and progress value into the progress page.
		String mess = certRequestTask.getMessage();
		int cur = certRequestTask.getCurrent();
		dialog.progressPanel.progressReqLabel.setText(mess);
		dialog.progressPanel.certReqProgressBar.setValue(cur);

		// When done, both outcomes enable Back and Cancel, but only success enables Next. The
		// error flag decides whether the error page or the done page is shown.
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
			// The progress bar and label are reset so that the next request starts from zero.
			dialog.progressPanel.certReqProgressBar.setValue(0);
			dialog.progressPanel.progressReqLabel.setText("");
			// Stopping the timer and clearing both fields prevents further ticks. After this point
			// the method uses only dialog.certRequestInfo, never the task.
			timer.stop();
			timer = null;
			certRequestTask = null;
			
			dialog.toolFrame.model.actualDirectory.refresh();
			dialog.toolFrame.model.actualDirectory.refresh();
			// The card list is refreshed only when the key was stored on a card.
			if (dialog.toolFrame.model.useChipCard) {
				dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.update(null, null);
			}
			
			// Keeping this as savedReqInfo lets autoFillFormPanel refill the e-mails and ID next
			// time. It is also written to the current directory under Model.FILE_USER_NAME, and a
			// failed write is reported without stopping the rest of the method.
			dialog.toolFrame.model.savedReqInfo = dialog.certRequestInfo;
			try {
				dialog.toolFrame.model.savedReqInfo.save(dialog.toolFrame.model.actualDirectory.getDir() + File.separator + Model.FILE_USER_NAME);
			} catch (IOException e) {
				GuiUtils.error(e, i18n.getMessages().getString("saveUserInfoError"));
			}
			
			// Pairs with showWaitCursor in nextButt_actionPerformed and runs on both the success
			// and the error path.
			dialog.endWaitCursor();
		}
	}
}//class RequestTimerListener
	
}
