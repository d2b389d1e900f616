/*
 * Builds a modal dialog that drives smart-card operations through CardCrypto, using two reusable
 * panels: one changes the user PIN and one initializes the token. Only one panel sits in the
 * content pane at a time. showPanel swaps panels, clears their PIN fields through init, and copies
 * each panel's title, default button and focus target onto the dialog. Both panels require the two
 * new-PIN entries to match and to be 4 to 8 characters long before calling CardCrypto, and they
 * show PKCS#11 and token failures in message boxes. Closing the window resets the dialog to the
 * PIN-change panel.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.CardCrypto;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.i18n;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Both panels are built once in the constructor and reused, so a token name typed into the init
 * panel survives between openings; only the PIN fields are cleared.
 */
public class CardDialog extends JDialog {

	/**
	 * CardInitPanel reaches through this frame to refresh the card list after a token is
	 * initialized.
	 */
	ToolFrame toolFrame;

	/**
	 * Created in jbInit and moved in and out of the content pane by showPanel.
	 */
	CardInitPanel cardInitPanel;
	ChangePINPanel changePINPanel;

	public CardDialog(ToolFrame toolFrame) {
		// The third argument makes the dialog modal, so setVisible(true) blocks its caller until
		// the dialog is hidden again.
		super(toolFrame, i18n.getMessages().getString("cardDialogTitle"), true);

		this.toolFrame = toolFrame;
		setResizable(false);
		// If building the panels throws, the error is only printed and the dialog is still
		// constructed.
		try {
			jbInit(this, toolFrame);
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * endWaitCursor restores the default cursor afterwards.
	 */
	public void showWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	private void jbInit(final JDialog dialog, final ToolFrame toolFrame)
			throws Exception {
		// Each panel keeps this dialog so its buttons can hide it.
		changePINPanel = new ChangePINPanel(this);
		cardInitPanel = new CardInitPanel(this);

		GuiUtils.addESCButtonEvent(changePINPanel,this);
		GuiUtils.addESCButtonEvent(cardInitPanel,this);

		// The single panel in this GridLayout fills the whole content pane.
		getContentPane().setLayout(new GridLayout());

		// The PIN-change panel is shown first, and pack then sizes the dialog around its 520x350
		// preferred size.
		showPanel(changePINPanel);

		this.addWindowListener(new WindowAdapter() {
			// Only the window close button runs this reset. The panels' buttons call
			// setVisible(false) directly, so whichever panel was showing stays in place for the
			// next opening.
			public void windowClosing(WindowEvent e) {
				CardDialog.this.setVisible(false);
				showPanel(changePINPanel);
			}
		});
	}

	/**
	 * Replaces the current panel with the given one and applies the panel's title, default button
	 * and default focus component to the dialog.
	 */
	void showPanel(DPanel panel) {
		// On the first call the pane is empty and the panel keeps its own preferred size. Later
		// calls give the incoming panel the outgoing panel's actual size, so a 520x350 panel
		// swapped for the other keeps 520x350 and the non-resizable dialog does not change size.
		if (this.getContentPane().getComponentCount() > 0) {
			panel.setPreferredSize(this.getContentPane().getComponent(0)
					.getSize());
			this.getContentPane().removeAll();
		}
		// init clears the panel's PIN fields before the panel is displayed.
		panel.init();
		this.getContentPane().add(panel);
		// Enter then fires the panel's default button: Back on the init panel, Make on the
		// PIN-change panel.
		this.getRootPane().setDefaultButton(panel.defaultButton);
		if (panel.defaultComponent != null) {
			panel.defaultComponent.requestFocus();
		}
		this.setTitle(panel.title);
		panel.repaint();
		// Needed after removeAll and add so the container lays out its new child.
		this.validate();
	}

	/**
	 * Form for initializing the token: it takes a new token name, the administrator PIN and the
	 * new user PIN entered twice.
	 */
	class CardInitPanel extends DPanel {

		CardDialog dialog;

		JTextArea jTextArea1 = new JTextArea();
		JTextArea jTextArea2 = new JTextArea();

		JLabel newTokenNameLabel = new JLabel(i18n.getMessages().getString(
				"newTokenName"));
		JLabel adminPassLabel = new JLabel(i18n.getMessages().getString(
				"adminPIN"));
		JLabel passLabel = new JLabel(i18n.getMessages().getString("newPIN"));
		JLabel passAgainLabel = new JLabel(i18n.getMessages().getString(
				"newPINAgain"));

		JPasswordField adminPassField = new JPasswordField();
		JPasswordField passField = new JPasswordField();
		JPasswordField passField2 = new JPasswordField();

		JTextField tokenNameField = new JTextField();

		public CardInitPanel(CardDialog dialog) {
			try {
				this.dialog = dialog;
				this.title = i18n.getMessages().getString("cardInitTitle");
				this.setLayout(new BorderLayout());
				this.setMinimumSize(new Dimension(520, 350));
				this.setPreferredSize(new Dimension(520, 350));

				// showPanel moves focus to the token name field when this panel is shown.
				this.defaultComponent = tokenNameField;

				// hlavicka
				JPanel northPanel = new JPanel();
				northPanel.setLayout(new BorderLayout());
				northPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
				jTextArea1.setBackground(northPanel.getBackground());
				jTextArea1.setFont(new Font("SansSerif", Font.PLAIN, 13));
				jTextArea1.setDisabledTextColor(SystemColor.control);
				jTextArea1.setEditable(false);
				jTextArea1.setText(i18n.getMessages().getString(
						"cardInitWarning"));
				jTextArea1.setLineWrap(true);
				jTextArea1.setWrapStyleWord(true);
				jTextArea1.setTabSize(8);
				jTextArea1.setForeground(SystemColor.RED);
				northPanel.add(jTextArea1, BorderLayout.SOUTH);

				jTextArea2.setBackground(northPanel.getBackground());
				jTextArea2.setFont(new Font("SansSerif", Font.PLAIN, 13));
				jTextArea2.setDisabledTextColor(SystemColor.control);
				jTextArea2.setEditable(false);
				jTextArea2.setText(i18n.getMessages().getString("cardInitText"));
				jTextArea2.setLineWrap(true);
				jTextArea2.setWrapStyleWord(true);
				jTextArea2.setTabSize(8);
				northPanel.add(jTextArea2, BorderLayout.NORTH);

				// vstupni formular
				JPanel inputPanel = new JPanel();
				inputPanel.setLayout(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				// Labels go in column 1 aligned right, and fields go in column 2 aligned left on
				// the same rows: token name on row 0, admin PIN on 2, new PIN on 4, and the repeat
				// on 5. Struts on rows 1 and 3 add 10 and 30 pixels of vertical space.
				c.anchor = GridBagConstraints.EAST;
				c.gridx = 1;
				c.gridy = 0;
				c.ipadx = 10;
				c.weightx = 1;
				inputPanel.add(newTokenNameLabel, c);
				c.gridy = 1;
				inputPanel.add(Box.createVerticalStrut(10), c);
				c.gridy = 2;
				inputPanel.add(adminPassLabel, c);
				c.gridy = 3;
				inputPanel.add(Box.createVerticalStrut(30), c);
				c.gridy = 4;
				inputPanel.add(passLabel, c);
				c.gridy = 5;
				inputPanel.add(passAgainLabel, c);

				c.gridx = 2;
				c.gridy = 0;
				c.weightx = 1;
				c.anchor = GridBagConstraints.WEST;
				tokenNameField.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(tokenNameField, c);
				c.gridy = 2;
				adminPassField.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(adminPassField, c);
				c.gridy = 4;
				passField.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(passField, c);
				c.gridy = 5;
				passField2.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(passField2, c);

				JPanel navigPanel = new JPanel(new FlowLayout());
				assembleNavigPanel(navigPanel);

				this.add(navigPanel, BorderLayout.SOUTH);
				this.add(inputPanel, BorderLayout.CENTER);
				this.add(northPanel, BorderLayout.NORTH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears only the three PIN fields; the token name is left as typed.
		 */
		void init() {
			adminPassField.setText(null);
			passField.setText(null);
			passField2.setText(null);
		}

		void assembleNavigPanel(JPanel navigPanel) {
			navigPanel.setBorder(BorderFactory.createEtchedBorder());
			navigPanel.setPreferredSize(new Dimension(10, 40));

			JButton nextButton = new JButton(i18n.getMessages().getString(
					"make"));
			nextButton.setMinimumSize(new Dimension(90, 25));
			nextButton.setPreferredSize(new Dimension(105, 25));
			nextButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nextButt_actionPerformed(e);
				}
			});
			JButton backButton = new JButton(i18n.getMessages()
					.getString("back"));
			backButton.setMinimumSize(new Dimension(90, 25));
			backButton.setPreferredSize(new Dimension(105, 25));
			backButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					prevButt_actionPerformed(e);
				}
			});
			navigPanel.add(backButton, null);
			navigPanel.add(nextButton, null);
			// Back, not Make, is the default button, so pressing Enter hides the dialog instead of
			// starting initialization.
			this.defaultButton = backButton;
		}

		void prevButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
		}

		/**
		 * Hides the dialog first, so every outcome below leaves it closed. The two new-PIN entries
		 * must match and have 4 to 8 characters. For example, "1234" twice passes, while "123" or
		 * "123456789" is rejected with the length error. The user must then confirm before the
		 * card is touched.
		 */
		void nextButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);

			// Arrays.equals compares the char arrays by length and content, so entries of
			// different lengths never match.
			if (Arrays.equals(passField.getPassword(), passField2.getPassword())) {
				dialog.setVisible(false);
				if (passField.getPassword().length < 4
						|| passField.getPassword().length > 8) {
					JOptionPane.showMessageDialog(dialog, i18n.getMessages()
							.getString("PINShortOrLong"), i18n.getMessages()
							.getString("error"), JOptionPane.ERROR_MESSAGE);
					this.defaultComponent.requestFocus();
				} else {
					// Answering anything other than Yes returns without calling the card.
					if (GuiUtils.showQuestion(toolFrame, i18n
							.getMessages().getString("initTokenConfirmation")) == JOptionPane.YES_OPTION) {
						try {
							// Passes the token name, the administrator PIN and the new user PIN to
							// CardCrypto.
							CardCrypto.initToken(tokenNameField.getText(),
									adminPassField.getPassword(), passField
											.getPassword());
							// Refreshes the main window's card list only after a successful
							// initialization.
							dialog.toolFrame.dirAndCardPanel.cardPanel.cardList
									.update(null, null);
						} catch (PKCS11Exception e1) {
							JOptionPane.showMessageDialog(dialog, i18n
									.getMessages().getString("cardLoginErr")
									+ ": " + e1.getMessage(), i18n
									.getMessages().getString("error"),
									JOptionPane.ERROR_MESSAGE);
							return;
						} catch (TokenException e1) {
							JOptionPane.showMessageDialog(dialog, i18n
									.getMessages().getString("cardTokenErr")
									+ ": " + e1.getMessage(), i18n
									.getMessages().getString("error"),
									JOptionPane.ERROR_MESSAGE);
							return;
						} catch (Throwable t) {
							GuiUtils.error(t, i18n.getMessages().getString(
									"cardLoginErr"));
							return;
						}
					}
				}
			} else {
				JOptionPane.showMessageDialog(dialog, i18n.getMessages()
						.getString("noMatchPassphrase"), i18n.getMessages()
						.getString("error"), JOptionPane.ERROR_MESSAGE);
				this.defaultComponent.requestFocus();
			}
		}

		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
		}
	}

	/**
	 * Form for changing the user PIN: it takes the old PIN and the new PIN entered twice, with
	 * Make as the default button.
	 */
	class ChangePINPanel extends DPanel {
		CardDialog dialog;

		JTextArea jTextArea1 = new JTextArea();
		JButton backButton = new JButton();
		JButton doneButton = new JButton();

		JLabel oldPassLabel = new JLabel(i18n.getMessages().getString("oldPIN"));
		JLabel passLabel = new JLabel(i18n.getMessages().getString("newPIN"));
		JLabel passAgainLabel = new JLabel(i18n.getMessages().getString(
				"newPINAgain"));

		JPasswordField oldPassField = new JPasswordField();
		JPasswordField passField = new JPasswordField();
		JPasswordField passField2 = new JPasswordField();

		JPanel inputPanel = new JPanel();
		JPanel navigPanel = new JPanel(new FlowLayout());

		public ChangePINPanel(CardDialog dialog) {
			try {
				this.dialog = dialog;
				this.title = i18n.getMessages().getString("changePINTitle");
				this.setMinimumSize(new Dimension(520, 350));
				this.setPreferredSize(new Dimension(520, 350));
				this.defaultButton = doneButton;
				this.defaultComponent = oldPassField;
				navigPanel.setBorder(BorderFactory.createEtchedBorder());
				navigPanel.setPreferredSize(new Dimension(10, 40));

				this.setLayout(new BorderLayout());
				backButton.setMinimumSize(new Dimension(70, 25));
				backButton.setPreferredSize(new Dimension(105, 25));
				backButton.setText(i18n.getMessages().getString("back"));
				backButton.addActionListener(new BackListener());
				doneButton.setMinimumSize(new Dimension(70, 25));
				doneButton.setPreferredSize(new Dimension(105, 25));
				doneButton.setText(i18n.getMessages().getString("make"));
				doneButton.addActionListener(new DoneListener());
				navigPanel.add(backButton, null);
				navigPanel.add(doneButton, null);
				inputPanel.setLayout(new GridBagLayout());

				GridBagConstraints c = new GridBagConstraints();
				// Labels sit in column 1 and fields in column 2: old PIN on row 0, a 30-pixel
				// strut on row 1, the new PIN on row 2 and its repeat on row 3.
				c.anchor = GridBagConstraints.EAST;
				c.gridx = 1;
				c.gridy = 0;
				c.ipadx = 10;
				c.weightx = 1;
				inputPanel.add(oldPassLabel, c);
				c.gridy = 1;
				inputPanel.add(Box.createVerticalStrut(30), c);
				c.gridy = 2;
				inputPanel.add(passLabel, c);
				c.gridy = 3;
				inputPanel.add(passAgainLabel, c);

				c.gridx = 2;
				c.gridy = 0;
				c.weightx = 1;
				c.anchor = GridBagConstraints.WEST;
				oldPassField.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(oldPassField, c);
				c.gridy = 2;
				passField.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(passField, c);
				c.gridy = 3;
				passField2.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(passField2, c);

				JPanel northPanel = new JPanel();
				northPanel.setLayout(new BorderLayout());
				northPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
				jTextArea1.setBackground(northPanel.getBackground());
				jTextArea1.setFont(new Font("SansSerif", Font.PLAIN, 13));
				jTextArea1.setDisabledTextColor(SystemColor.control);
				jTextArea1.setEditable(false);
				jTextArea1.setText(i18n.getMessages().getString(
						"cardChangePINText"));
				jTextArea1.setLineWrap(true);
				jTextArea1.setWrapStyleWord(true);
				jTextArea1.setTabSize(8);
				northPanel.add(jTextArea1, BorderLayout.NORTH);

				this.add(navigPanel, BorderLayout.SOUTH);
				this.add(inputPanel, BorderLayout.CENTER);
				this.add(northPanel, BorderLayout.NORTH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears all three PIN fields each time showPanel displays this panel.
		 */
		void init() {
			oldPassField.setText(null);
			passField.setText(null);
			passField2.setText(null);
		}

		class DoneListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				// Unlike the init panel, this one keeps the dialog open when the new entries
				// differ and hides it only once they match. The same 4-to-8 length rule then
				// applies before CardCrypto.changePIN is called with the old and new PIN.
				if (Arrays.equals(passField.getPassword(), passField2
						.getPassword())) {
					dialog.setVisible(false);
					if (passField.getPassword().length < 4
							|| passField.getPassword().length > 8) {
						JOptionPane.showMessageDialog(dialog, i18n
								.getMessages().getString("PINShortOrLong"),
								i18n.getMessages().getString("error"),
								JOptionPane.ERROR_MESSAGE);
						defaultComponent.requestFocus();
					} else {
						try {
							// A successful change only leaves the dialog hidden; nothing else is
							// refreshed.
							CardCrypto.changePIN(oldPassField.getPassword(),
                                        passField.getPassword());
						} catch (PKCS11Exception e1) {
							JOptionPane.showMessageDialog(dialog, i18n
									.getMessages().getString("cardLoginErr")
									+ ": " + e1.getMessage(), i18n
									.getMessages().getString("error"),
									JOptionPane.ERROR_MESSAGE);
							return;
						} catch (TokenException e1) {
							JOptionPane.showMessageDialog(dialog, i18n
									.getMessages().getString("cardTokenErr")
									+ ": " + e1.getMessage(), i18n
									.getMessages().getString("error"),
									JOptionPane.ERROR_MESSAGE);
							return;
						} catch (Throwable t) {
							GuiUtils.error(t, i18n.getMessages().getString(
									"cardLoginErr"));
							return;
						}
					}
				} else {
					JOptionPane.showMessageDialog(dialog, i18n.getMessages()
							.getString("noMatchPassphrase"), i18n.getMessages()
							.getString("error"), JOptionPane.ERROR_MESSAGE);
					defaultComponent.requestFocus();
				}
			}
		}

		/**
		 * Hides the dialog without changing the shown panel, so it stays in place for the next
		 * opening.
		 */
		class BackListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		}
	}
}
