/*
 * Wizard step of the export dialog that asks for an export passphrase twice and checks it before
 * moving on. The constructor builds a message and two password fields at the top and End, Back and
 * Next buttons at the bottom, and each button hands off to its own *_actionPerformed method. Next
 * runs its checks in a fixed order: not empty, at least 8 characters, isBadPhrase, then both
 * fields equal. When all pass, it stores a copy of the passphrase in Model.exportPassphrase and
 * shows the save chooser panel. Back returns to the export-all chooser panel, and End hides the
 * dialog after resetting it to that panel.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Panel for setting password for export
 */
@SuppressWarnings("serial")
public class NewPasswordPanel extends DPanel {

	/**
	 * Owning wizard; the button handlers switch its panels and it is the parent of every error
	 * message.
	 */
	ExportDialog dialog;

	/**
	 * Creates new instance of NewPasswordPanel
	 * 
	 * @param dialog
	 *            parent dialog
	 */
	public NewPasswordPanel(ExportDialog dialog, ToolFrame toolFrame) {
		// Any exception while building is only printed, so the panel can be left partly built.
		try {
			this.dialog = dialog;
			title = i18n.getMessages().getString("exportPasswordTitle");
			// passField already exists here because field initializers run before the constructor
			// body; passField2 is only created later, in initComponents.
			defaultComponent = this.passField;
			setLayout(new BorderLayout());
			setMinimumSize(new Dimension(520, 350));
			setPreferredSize(new Dimension(520, 350));

			// lower panel
			JPanel panelSouth = new JPanel(new FlowLayout());
			panelSouth.setBorder(BorderFactory.createEtchedBorder());
			panelSouth.setPreferredSize(new Dimension(10, 40));

			// next button
			nextButt = new JButton(i18n.getMessages().getString("next"));
			defaultButton = this.nextButt;
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nextButt_actionPerformed(e);
				}
			});

			// prev button
			JButton prevButt = new JButton(i18n.getMessages().getString("back"));
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					prevButt_actionPerformed(e);
				}
			});

			// end button
			JButton endButt = new JButton(i18n.getMessages().getString("irq"));
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					endButt_actionPerformed(e);
				}
			});
			panelSouth.add(endButt, null);
			panelSouth.add(Box.createHorizontalStrut(20));
			panelSouth.add(prevButt, null);
			panelSouth.add(nextButt, null);

			// Must run before jPanel1 is added below, because it is initComponents that creates
			// jPanel1.
			initComponents();
			add(panelSouth, BorderLayout.SOUTH);
			add(jPanel1, BorderLayout.NORTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initializes this panel
	 */
	void init() {
		// Clears both fields so that a passphrase typed earlier is not shown when the step is
		// entered again.
		passField.setText("");
		passField2.setText("");
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		jTextArea1 = new JTextArea();
		jPanel4 = new JPanel();
		jPanel3 = new JPanel();
		passLabel = new JLabel(i18n.getMessages().getString("password"));
		passAgainLabel = new JLabel(i18n.getMessages().getString("passwordAgain"));
		passField2 = new JPasswordField();

		// password panel
		jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
		// Caps the top panel at 60 pixels high, so BoxLayout gives the extra height to the
		// components below.
		jPanel1.setMaximumSize(new Dimension(Short.MAX_VALUE, 60));
		jPanel1.setBorder(new EmptyBorder(10, 10, 10, 20));

		// top message text
		jTextArea1.setBackground(jPanel1.getBackground());
		jTextArea1.setFont(new Font("SansSerif", Font.PLAIN, 13));
		jTextArea1.setDisabledTextColor(SystemColor.control);
		jTextArea1.setEditable(false);
		jTextArea1.setText(i18n.getMessages().getString("exportPasswordMessage"));
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		jTextArea1.setTabSize(8);
		jTextArea1.setMaximumSize(new Dimension(Short.MAX_VALUE, 60));
		jPanel1.add(jTextArea1);
		// Fixed 23-pixel vertical gap between the message and the password fields.
		jPanel1.add(Box.createRigidArea(new Dimension(0, 23)));

		// password input panel
		jPanel3.setLayout(new GridLayout(2, 0));
		jPanel3.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));
		jPanel3.add(passLabel);
		passField.setMaximumSize(new Dimension(94, 23));
		passField.setMinimumSize(new Dimension(94, 23));
		passField.setPreferredSize(new Dimension(94, 23));
		jPanel3.add(passField);
		jPanel3.add(passAgainLabel);
		passField2.setMaximumSize(new Dimension(90, 23));
		jPanel3.add(passField2);
		jPanel4.add(jPanel3);
		jPanel1.add(jPanel4);
	}

	/**
	 * Action performed when the previous button is pressed
	 * 
	 * @param e
	 *            action event
	 */
	void prevButt_actionPerformed(ActionEvent e) {
		dialog.showPanel(dialog.exportAllChooserPanel);
	}

	/**
	 * Action performed when the next button is pressed
	 * 
	 * @param e
	 *            action event
	 */
	void nextButt_actionPerformed(ActionEvent e) {
		// getPassword returns a new char array on each call, which is why every check reads it
		// again.
		if (passField.getPassword().length == 0) {
			JOptionPane.showMessageDialog(dialog, i18n.getMessages().getString("nullPassphrase"),
					i18n.getMessages().getString("error"), JOptionPane.ERROR_MESSAGE);
			// defaultComponent is passField, so focus goes back to the first field.
			defaultComponent.requestFocus();
			return;
		} else if (passField.getPassword().length < 8) {
			JOptionPane.showMessageDialog(dialog, i18n.getMessages().getString("shortPassphrase"),
					i18n.getMessages().getString("error"), JOptionPane.ERROR_MESSAGE);
			defaultComponent.requestFocus();
			return;
		} else if (isBadPhrase(passField.getPassword())) {
			// isBadPhrase has already shown its own error message, so only the focus is restored
			// here.
			defaultComponent.requestFocus();
			return;
		} else if (!Arrays.equals(passField.getPassword(), passField2.getPassword())) {
			JOptionPane.showMessageDialog(dialog, i18n.getMessages().getString("noMatchPassphrase"),
					i18n.getMessages().getString("error"), JOptionPane.ERROR_MESSAGE);
			// Both fields are cleared because the user cannot tell which of the two entries was
			// mistyped.
			passField.setText("");
			passField2.setText("");
			passField.requestFocus();
			return;
		}
		// passField contains correct passphrase - remember it and proceed to next step
		Model.exportPassphrase = passField.getPassword().clone();
		dialog.showPanel(dialog.saveChooserPanel);
	}

	/**
	 * Action performed when the end button is pressed
	 * 
	 * @param e
	 *            action event
	 */
	void endButt_actionPerformed(ActionEvent e) {
		// Hides the dialog and rewinds it to the first export step, so the next opening starts
		// there.
		dialog.setVisible(false);
		dialog.showPanel(dialog.exportAllChooserPanel);
	}

	/**
	 * Check if given passphrase satisfies following condition:
	 * <ul>
	 * <li>contains at least 1 upper letter</li>
	 * <li>contains at least 1 lower letter</li>
	 * <li>contains at least 1 non-letter</li>
	 * </ul>
	 * 
	 * @param chars
	 *            passphrase for test
	 * @return true if given passphrase is invalid
	 */
	public boolean isBadPhrase(char[] chars) {
		boolean bigLetter = false;
		boolean smallLetter = false;
		boolean otherLetter = false;

		// A character may set more than one flag. For "Abcdefg1", 'A' sets bigLetter, 'b' sets
		// smallLetter and '1' sets otherLetter, so the result is false (acceptable). "Abcdefgh"
		// never sets otherLetter and is rejected. Letters outside ASCII count through Character's
		// Unicode rules.
		for (int i = 0; i < chars.length; i++) {
			if (!Character.isLetter(chars[i])) {
				otherLetter = true;
			}
			if (Character.isUpperCase(chars[i])) {
				bigLetter = true;
			}
			if (Character.isLowerCase(chars[i])) {
				smallLetter = true;
			}
		}

		// An empty array leaves all three flags false, so it is rejected and the message is still
		// shown.
		if (bigLetter && smallLetter && otherLetter)
			return false;
		else {
			JOptionPane.showMessageDialog(dialog, i18n.getMessages().getString("invalidPassphrase"),
					i18n.getMessages().getString("error"), JOptionPane.ERROR_MESSAGE);
			return true;
		}
	}

	/**
	 * Records the trimmed action command of the event as Model.actualExportType.
	 */
	class ExportListener implements ActionListener {
		public ExportListener() {
		}

		public void actionPerformed(ActionEvent e) {
			try {
				Model.actualExportType = e.getActionCommand().trim();
			} catch (NumberFormatException ex) {
				// this should not happen- exepion guard
				GuiUtils.error(ex, i18n.getMessages().getString("Error"));
			}
		}
	}

	/**
	 * Testing method
	 */
	private static void _test() {
		// Shows the panel on its own in a frame, with a fresh ToolFrame and ExportDialog as its
		// parents.
		ToolFrame toolFrame = new ToolFrame("abc");
		ExportDialog exportDialog = new ExportDialog(toolFrame, "");
		JPanel show = new JPanel(new BorderLayout());
		show.add(new NewPasswordPanel(exportDialog, toolFrame), BorderLayout.CENTER);
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(show);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Main testing method
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		// Sets the system look and feel on the event dispatch thread before building the test
		// frame, and exits with status 1 if that fails.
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

	JButton nextButt = new JButton();
	private JPanel jPanel1;
	private JPanel jPanel4;
	private JPanel jPanel3;
	private JTextArea jTextArea1;
	/**
	 * Created here, not in initComponents, so that the constructor can make it the default
	 * component before initComponents runs.
	 */
	private JPasswordField passField = new JPasswordField();
	private JPasswordField passField2;
	private JLabel passAgainLabel;
	private JLabel passLabel;

}
