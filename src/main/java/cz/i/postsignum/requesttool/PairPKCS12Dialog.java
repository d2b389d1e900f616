/*
 * Runs a modal, non-resizable wizard that imports a key pair from a PKCS12 file through welcome,
 * file chooser, password, progress and then done or error steps. jbInit builds each step panel
 * once, and showPanel swaps them into the content pane, carrying over the current size, default
 * button, focus and title. When the chooser approves a file, its listener stores the file's name
 * and path on the dialog. The password step reads them, with the directory and passphrase from the
 * frame's model, to build a PairInfo and start a PairTask. A one-second Swing timer polls that
 * task and moves on to the done or error step, while cancel, interrupt, finish and closing the
 * window hide the dialog and rewind it to the welcome step.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.PairInfo;
import cz.i.postsignum.requesttool.common.PairTask;
import cz.i.postsignum.requesttool.util.KeyFileName;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Pruvodce importem paru klicu ze souboru PKCS12
 */
public class PairPKCS12Dialog extends JDialog {
	/**
	 * Owning frame; its model supplies the target directory, its passphrase and the chip-card
	 * flag, and its card list or directory is refreshed when a run ends.
	 */
	ToolFrame toolFrame;
	/**
	 * Step panels, each created once in jbInit and reused for every pass through the wizard;
	 * handlers switch between them through these fields.
	 */
	CertChooserPanel dirChooserPanel;
	WelcomePanel welcomePanel;
	DonePanel donePanel;
	ErrorPanel errorPanel;
	ProgressPanel progressPanel;
	CertPassCheckPanel passCheckPanel;

	/**
	 * Parsed name of the chosen PKCS12 file, null until the chooser's approval sets it;
	 * importPKCS12Pair reads its name and date value, so the password step must follow a chosen
	 * file.
	 */
	KeyFileName keyFileName = null;
	/**
	 * Full path of the chosen PKCS12 file, set together with keyFileName and passed to PairInfo as
	 * the file to read.
	 */
	String absolutePath = null;
	/** Start of the message keys of the step titles and texts, e.g. "pairPKCS12" + "DoneTitle". */
	final String keyPrefix;

	/**
	 * Uses the "pairPKCS12" prefix, so the window title comes from the key
	 * "pairPKCS12DialogTitle".
	 */
	public PairPKCS12Dialog(ToolFrame frame, String startDirectory) {
		this(frame, startDirectory, "pairPKCS12");
	}

	/**
	 * Lets the same wizard run with another set of texts; the password step still uses fixed
	 * "pairPKCS12Password…" keys whatever the prefix is. The last super argument makes the dialog
	 * modal.
	 */
	PairPKCS12Dialog(ToolFrame frame, String startDirectory, String keyPrefix) {
		super(frame, i18n.getMessages().getString(keyPrefix + "DialogTitle"), true);
		this.keyPrefix = keyPrefix;
		toolFrame = frame;
		this.setResizable(false);
		// A failure while building is only printed; pack is then skipped and the dialog keeps
		// whatever was built so far.
		try {
			jbInit(this, startDirectory);
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Because the dialog is modal, showing it blocks the caller until one of the steps hides it
	 * again.
	 */
	public void setVisible(boolean visibility) {
		super.setVisible(visibility);
	}
	
	/**
	 * Set by runPairTask when a run starts and reset by the timer listener once the task reports
	 * done.
	 */
	public void showWaitCursor() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Builds every step before the first showPanel call, because the buttons of each step refer to
	 * the other steps through the dialog's fields.
	 */
	private void jbInit(JDialog dialog, String startDirectory) throws Exception {
		dirChooserPanel = new CertChooserPanel(this, startDirectory);
		passCheckPanel = new CertPassCheckPanel (this);
		welcomePanel = new WelcomePanel(this);
		progressPanel = new ProgressPanel(this);
		donePanel = new DonePanel(this);
		errorPanel = new ErrorPanel(this);
		
		// A single-cell GridLayout stretches the current step over the whole content pane.
		getContentPane().setLayout(new GridLayout());
		showPanel(welcomePanel);
		
		// A JDialog already hides on close; this listener also rewinds to the welcome step so the
		// next showing starts at the beginning.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				setVisible(false);
				showPanel(welcomePanel);
			}
		});
	}
	
	
	/**
	 * Replaces the current step with p. On the first call the content pane is empty, so the
	 * welcome step's own 520x350 preferred size drives pack. After that, each new step takes the
	 * size of the step it replaces, so the dialog keeps the same size on every switch.
	 */
	void showPanel(DPanel p) {
		if (this.getContentPane().getComponentCount() > 0) {
			// The size is read before removeAll, while the old step is still laid out.
			p.setPreferredSize(this.getContentPane().getComponent(0).getSize());
			this.getContentPane().removeAll();
		}
		p.init();
		this.getContentPane().add(p);
		// Steps that never set defaultButton pass null, which removes the Enter binding left by
		// the previous step.
		this.getRootPane().setDefaultButton(p.defaultButton);
		// Only the password step sets a default component, so the cursor lands in its field.
		if (p.defaultComponent != null) p.defaultComponent.requestFocus();
		this.setTitle(p.title);
		p.repaint();
		this.validate();
	}
	
	
	
	/**
	 * Shows the task's message and percentage while a run is in progress. Its buttons are fields
	 * so that runPairTask and the timer listener can enable and disable them; next has no action
	 * of its own.
	 */
	class ProgressPanel extends DPanel {
		PairPKCS12Dialog dialog;		
		JLabel progressReqLabel = new JLabel();
		JProgressBar certReqProgressBar;	
		JButton nextButt;
		JButton prevButt;
		JButton endButt;

		public 	ProgressPanel(PairPKCS12Dialog argDialog) {
			super();
			try {
				dialog = argDialog;
				title = i18n.getMessages().getString(keyPrefix + "ProgressTitle");
				setLayout(new BorderLayout());	
				JPanel centerPanel = new JPanel();
				// The null layout places the label and bar at the fixed bounds below.
				centerPanel.setLayout(null);
				progressReqLabel = new JLabel();
				certReqProgressBar = new JProgressBar();
				// The bar keeps JProgressBar's default range of 0 to 100, which the task's
				// percentage is written into directly.
				certReqProgressBar.setBounds(new Rectangle(13, 249, 488, 16));
				progressReqLabel.setForeground(Color.red);
				progressReqLabel.setBounds(new Rectangle(13, 218, 441, 17));
				centerPanel.add(progressReqLabel, null);
				centerPanel.add(certReqProgressBar, null);
				JPanel southPanel = new JPanel(new FlowLayout());
				assembleNavigPanel(southPanel);
				add(southPanel, BorderLayout.SOUTH);
				add(centerPanel, BorderLayout.CENTER);
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		
		/**
		 * Nothing to reset; the timer listener clears the label and bar when a run ends.
		 */
		void init() {
		}
		
		void assembleNavigPanel(JPanel panel) {
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.setPreferredSize(new Dimension(10, 40));
			nextButt = new JButton(i18n.getMessages().getString("next"));
			nextButt.setEnabled(false);
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							nextButt_actionPerformed(e);
						}
					});
			prevButt = new JButton(i18n.getMessages().getString("back"));
			prevButt.setEnabled(false);
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							prevButt_actionPerformed(e);
						}
					});
			endButt = new JButton(i18n.getMessages().getString("irq"));
			endButt.setEnabled(false);
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							endButt_actionPerformed(e);
						}
					});
			panel.add(endButt, null);
			panel.add(Box.createHorizontalStrut(20));
			panel.add(prevButt, null);
			panel.add(nextButt, null);
	}
		
		/**
		 * Back returns to the chooser, so another file can be picked for a new run.
		 */
		void prevButt_actionPerformed(ActionEvent e) {
			dialog.showPanel(dialog.dirChooserPanel);
		}

		void nextButt_actionPerformed(ActionEvent e) {
			
		}

		/**
		 * Interrupt hides the dialog and rewinds to the welcome step, like closing the window.
		 */
		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel(dialog.welcomePanel);
		}

	}
	
	

	/**
	 * First step; its fixed 520x350 size is the size every later step inherits through showPanel.
	 */
	class WelcomePanel extends DPanel {
		PairPKCS12Dialog dialog;
		JTextArea jTextArea1 = new JTextArea();
		
		public WelcomePanel(PairPKCS12Dialog argDialog) {
			super();
			try {
				dialog = argDialog;
				title = i18n.getMessages().getString(keyPrefix + "WelcomeTitle");
				this.setLayout(new BorderLayout());
				// Both minimum and preferred sizes are set, so pack sizes the dialog to this step.
				this.setMinimumSize(new Dimension(520, 350));
				this.setPreferredSize(new Dimension(520, 350));			
				JPanel centerPanel = new JPanel();
				centerPanel.setLayout(new BorderLayout());
				centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
						// The read-only text area takes the panel's background and wraps at word
						// boundaries, so the invitation reads like a wrapped label.
						jTextArea1.setBackground(centerPanel.getBackground());
						jTextArea1.setFont(new java.awt.Font("SansSerif",
								Font.PLAIN, 13));
						jTextArea1.setDisabledTextColor(SystemColor.control);
						jTextArea1.setEditable(false);
						jTextArea1.setText(i18n.getMessages().getString(
								keyPrefix + "WelcomeInvitation"));
						jTextArea1.setLineWrap(true);
						jTextArea1.setWrapStyleWord(true);
						jTextArea1.setTabSize(8);
						centerPanel.add(jTextArea1, BorderLayout.NORTH);
				JPanel southPanel = new JPanel(new FlowLayout());
				assembleNavigPanel(southPanel);
				this.add(southPanel, BorderLayout.SOUTH);
				this.add(centerPanel, BorderLayout.CENTER);
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}

		void init() {
		}
		
		/**
		 * Buttons are local here; only next is kept, as the default button, so Enter advances to
		 * the chooser.
		 */
		void assembleNavigPanel(JPanel panel) {
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.setPreferredSize(new Dimension(10, 40));

			JButton nextButt = new JButton(i18n.getMessages().getString("next"));
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							nextButt_actionPerformed(e);
						}
					});
			JButton prevButt = new JButton(i18n.getMessages().getString("back"));
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							prevButt_actionPerformed(e);
						}
					});
			JButton endButt = new JButton(i18n.getMessages().getString("irq"));
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							endButt_actionPerformed(e);
						}
					});
			panel.add(endButt, null);
			panel.add(Box.createHorizontalStrut(20));
			panel.add(prevButt, null);
			panel.add(nextButt, null);
			// Read by showPanel when this step is shown.
			defaultButton = nextButt;
		}

		/**
		 * The first step has nothing before it, so back closes the wizard the same way interrupt
		 * does.
		 */
		void prevButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel(dialog.welcomePanel);
		}

		/**
		 * The chooser shows the directory it was built with, or the one left by an earlier pass.
		 */
		void nextButt_actionPerformed(ActionEvent e) {
			dialog.showPanel(dialog.dirChooserPanel);
		}

		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel(dialog.welcomePanel);
		}

	}

	/**
	 * Shown when the task reports an error; it displays only the fixed "<prefix>InfoError" text,
	 * because the task's own message was shown on the progress step and is cleared when the run
	 * ends.
	 */
	class ErrorPanel extends DPanel {
		PairPKCS12Dialog dialog;
		JLabel jLabel33 = new JLabel();

		public ErrorPanel(PairPKCS12Dialog argDialog) {
			super();
			try {
				dialog = argDialog;
				title = i18n.getMessages().getString(keyPrefix + "ErrorTitle");
				setLayout(new BorderLayout());
				
				JPanel centerPanel = new JPanel();
				centerPanel.setLayout(null);
				// Absolute bounds in a null-layout panel; a longer translated text is cut off at
				// 424 pixels.
				jLabel33.setText(i18n.getMessages().getString(keyPrefix + "InfoError"));
				jLabel33.setBounds(new Rectangle(9, 18, 424, 17));
				centerPanel.add(jLabel33, null);
				
				JPanel southPanel = new JPanel(new FlowLayout());
				assembleNavigPanel(southPanel);
				add(southPanel, BorderLayout.SOUTH);
				add(centerPanel, BorderLayout.CENTER);
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		
		void init() {
		}
		
		/**
		 * Next is disabled here, and the right-hand button is labelled with the "exit" text
		 * instead of interrupt.
		 */
		void assembleNavigPanel(JPanel panel) {
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.setPreferredSize(new Dimension(10, 40));

			JButton nextButt = new JButton(i18n.getMessages().getString("next"));
			nextButt.setEnabled(false);
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							nextButt_actionPerformed(e);
						}
					});
			JButton prevButt = new JButton(i18n.getMessages().getString("back"));
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							prevButt_actionPerformed(e);
						}
					});
			// Exit ends the wizard in the same way as closing the window.
			JButton endButt = new JButton(i18n.getMessages().getString("exit"));
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							endButt_actionPerformed(e);
						}
					});
			panel.add(endButt, null);
			panel.add(Box.createHorizontalStrut(20));
			panel.add(prevButt, null);
			panel.add(nextButt, null);
		}

		/**
		 * Back returns to the chooser to try another file.
		 */
		void prevButt_actionPerformed(ActionEvent e) {
			dialog.showPanel(dialog.dirChooserPanel);
		}

		/**
		 * Delegates to the end action, which makes next and exit behave the same if next is ever
		 * enabled.
		 */
		void nextButt_actionPerformed(ActionEvent e) {
			endButt_actionPerformed(e);
		}

		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel(dialog.welcomePanel);
		}

	}	
	
	/**
	 * Final step after a successful run, showing the "<prefix>DoneText" message with a finish
	 * button.
	 */
	class DonePanel extends DPanel {
		PairPKCS12Dialog dialog;
		JTextArea jTextArea1 = new JTextArea();

		public DonePanel(PairPKCS12Dialog argDialog) {
			super();
			try {
				dialog = argDialog;
				title = i18n.getMessages().getString(keyPrefix + "DoneTitle");
				setLayout(new BorderLayout());
				JPanel southPanel = new JPanel(new FlowLayout());
				assembleNavigPanel(southPanel);
				
				JPanel centerPanel = new JPanel();
				centerPanel.setLayout(new BorderLayout());
				centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
						jTextArea1.setBackground(centerPanel.getBackground());
						jTextArea1.setFont(new java.awt.Font("SansSerif",
								Font.PLAIN, 13));
						jTextArea1.setDisabledTextColor(SystemColor.control);
						jTextArea1.setEditable(false);
						jTextArea1.setText(i18n.getMessages().getString(
								keyPrefix + "DoneText"));
						jTextArea1.setLineWrap(true);
						jTextArea1.setWrapStyleWord(true);
						jTextArea1.setTabSize(8);
						centerPanel.add(jTextArea1, BorderLayout.NORTH);
						// Text at the top, navigation at the bottom; the navigation panel was
						// built first but is only added here.
						add(centerPanel, BorderLayout.CENTER);
						add(southPanel, BorderLayout.SOUTH);
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		
		void init() {
		}
		
		/**
		 * As on the error step, next is disabled; finish is the way out.
		 */
		void assembleNavigPanel(JPanel panel) {
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.setPreferredSize(new Dimension(10, 40));
			JButton nextButt = new JButton(i18n.getMessages().getString("next"));
			nextButt.setEnabled(false);
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							nextButt_actionPerformed(e);
						}
					});
			JButton prevButt = new JButton(i18n.getMessages().getString("back"));
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							prevButt_actionPerformed(e);
						}
					});
			// Finish hides the dialog and rewinds to the welcome step for the next import.
			JButton endButt = new JButton(i18n.getMessages().getString("finish"));
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							endButt_actionPerformed(e);
						}
					});
			panel.add(endButt, null);
			panel.add(Box.createHorizontalStrut(20));
			panel.add(prevButt, null);
			panel.add(nextButt, null);
	}
		
		/**
		 * Back goes to the chooser, so another file can be imported without reopening the dialog.
		 */
		void prevButt_actionPerformed(ActionEvent e) {
			dialog.showPanel(dialog.dirChooserPanel);
		}

		void nextButt_actionPerformed(ActionEvent e) {
			endButt_actionPerformed(e);
		}

		/**
		 * Shares the close-and-rewind steps of the other steps' end actions.
		 */
		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel(dialog.welcomePanel);
		}
	} 
	
	
	
	/**
	 * Next step after the chooser's approval: the password of the PKCS12 file.
	 */
	void certChosen() {
		// The password step's init clears the field, so no password from an earlier pass is
		// carried over.
		showPanel(passCheckPanel);
	}

	/**
	 * A JFileChooser used as an embedded component instead of through showOpenDialog, so its
	 * approve and cancel buttons arrive as action events and drive the wizard.
	 */
	class CertChooser extends JFileChooser {
		private PairPKCS12Dialog dialog;

		public CertChooser(PairPKCS12Dialog argDialog, String startDirectory) {
			// JFileChooser opens the user's default directory when startDirectory is null.
			super(startDirectory);
			
			dialog = argDialog;
			// One regular file at a time, matching the single keyFileName and absolutePath on the
			// dialog.
			setFileSelectionMode(JFileChooser.FILES_ONLY);
			setMultiSelectionEnabled(false);
			setApproveButtonText(i18n.getMessages().getString("choose"));
		
			addActionListener(new CertListener());
			
		}

		public void init() {
		}

		/**
		 * Tells approve and cancel apart by the action command strings that JFileChooser fires for
		 * its two buttons.
		 */
		class CertListener implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				JFileChooser chooser = (JFileChooser) ae.getSource();
				// Any other command is ignored.
				if ("ApproveSelection".equals(ae.getActionCommand())) {
					
					// Both values are stored before certChosen, because the password step reads
					// them when next is pressed.
					dialog.keyFileName = new KeyFileName(chooser.getSelectedFile().getName());
					dialog.absolutePath = chooser.getSelectedFile().getAbsolutePath();				
					dialog.certChosen();
				} else if ("CancelSelection".equals(ae.getActionCommand())) {
					// Cancel ends the wizard like the other end actions.
					dialog.setVisible(false);
					dialog.showPanel(dialog.welcomePanel);
				}
			}
		}

	}

	/**
	 * Collects the PKCS12 password, starts the pairing and follows it with a timer; the timer and
	 * task fields are owned by this step.
	 */
	class CertPassCheckPanel extends DPanel {
		PairPKCS12Dialog dialog;
		JButton nextButt;
		JButton prevButt;
		JButton endButt;

		JPasswordField passField = new JPasswordField();
		JLabel passLabel = new JLabel(
				i18n.getMessages().getString("password"));
		JPanel jnavigPanel = new JPanel();
		JPanel inputPanel = new JPanel();
		JTextArea jTextArea1 = new JTextArea();

		/**
		 * timer and pairTask stay null between runs; runPairTask sets them and the timer listener
		 * clears them when the task is done.
		 */
		Timer timer = null;
		PairTask pairTask = null;
		/**
		 * Holds the PairInfo of the last run started.
		 */
		PairInfo pairInfo = null;
		
		
		public CertPassCheckPanel(PairPKCS12Dialog argDialog) {
			super();
			try {
				dialog = argDialog;
				// Fixed key instead of keyPrefix, so this title stays the same for every prefix.
				title = i18n.getMessages().getString("pairPKCS12PasswordTitle");
				defaultComponent = passField;
				JPanel southPanel = new JPanel(new FlowLayout());
				assembleNavigPanel(southPanel);
				// Set after assembleNavigPanel, because nextButt only exists once that method has
				// run; set before it, the default would be null.
				defaultButton = nextButt;
				
				GridBagConstraints constraint = new GridBagConstraints();
				constraint.gridx = 0;
				constraint.gridy = 0;
				constraint.ipadx = 10;
				constraint.weightx = 0;
				inputPanel.add(Box.createVerticalStrut(40), constraint);
				constraint.gridx = 0;
				constraint.gridy = 1;
				constraint.ipadx = 10;
				constraint.weightx = 0;
				inputPanel.add(passLabel, constraint);
				constraint.gridx = 1;
				constraint.gridy = 1;
				constraint.weightx = 0;
				passField.setPreferredSize(new Dimension(105, 23));
				inputPanel.add(passField, constraint);
				
				JPanel centerPanel = new JPanel();
				centerPanel.setLayout(new BorderLayout());
				centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
						// The area takes this panel's background so the read-only message looks
						// like part of the panel.
						jTextArea1.setBackground(this.getBackground());
						jTextArea1.setFont(new java.awt.Font("SansSerif",
								Font.PLAIN, 13));
						jTextArea1.setDisabledTextColor(SystemColor.control);
						jTextArea1.setEditable(false);
						jTextArea1.setText(i18n.getMessages().getString(
								"pairPKCS12PasswordMessage"));
						jTextArea1.setLineWrap(true);
						jTextArea1.setWrapStyleWord(true);
						jTextArea1.setTabSize(8);
						centerPanel.add(jTextArea1, BorderLayout.NORTH);
				
				// Message at the top, label and field in the middle, navigation at the bottom.
				setLayout(new BorderLayout());	
				add(centerPanel, BorderLayout.NORTH);
				add(inputPanel, BorderLayout.CENTER); 
				add(southPanel, BorderLayout.SOUTH);
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		
		/**
		 * Runs each time the step is shown, including after back from a later step, so the
		 * password must always be typed again.
		 */
		void init() {
			passField.setText(null);
		}
		
		void assembleNavigPanel(JPanel panel) {
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.setPreferredSize(new Dimension(10, 40));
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
			panel.add(endButt, null);
			panel.add(Box.createHorizontalStrut(20));
			panel.add(prevButt, null);
			panel.add(nextButt, null);
		}
		
		/**
		 * Back to the chooser; the stored file name and path stay until another file is approved.
		 */
		void prevButt_actionPerformed(ActionEvent e) {
			dialog.showPanel(dialog.dirChooserPanel);
		}

		/**
		 * Next, or Enter through the default button, starts the import with the password as typed,
		 * which may be empty.
		 */
		void nextButt_actionPerformed(ActionEvent e) {
			importPKCS12Pair();
		}

		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel(dialog.welcomePanel);
		}

		
		/**
		 * Builds the pairing request from the chosen file and the frame's model. The new pair file
		 * is named from the key name and date value: a name "key" with date value 42 gives
		 * "key_42." followed by the "suffixPairFile" text. The model's directory is passed for
		 * both path arguments and its passphrase twice, and the typed PKCS12 password goes last.
		 */
		private void importPKCS12Pair() {
			String path = dialog.toolFrame.model.actualDirectory.getDir();
			char[] dirPass = dialog.toolFrame.model.actualDirectory.getPhrase();
			char[] filePass = passField.getPassword();
			// The field's getPassword returns a char array, so the typed password reaches PairInfo
			// without passing through a String.
			runPairTask(new PairInfo(
			PairPKCS12Dialog.this.keyFileName.getName() + "_" + PairPKCS12Dialog.this.keyFileName.getDateInt() + "." + i18n.getMessages().getString("suffixPairFile") ,
			dirPass, PairPKCS12Dialog.this.keyFileName.getName(), 
			PairPKCS12Dialog.this.absolutePath, path, path, 
			false, dirPass, 
			dialog.toolFrame.model.useChipCard, PairPKCS12Dialog.this.keyFileName.getName(), true, filePass));
		}

		/**
		 * Runs the pairing on the progress step; the timer listener moves on to the done or error
		 * step when it ends.
		 */
		void runPairTask(PairInfo info) {
			// The wait cursor and the progress step appear before the task starts, so they show
			// while it is being set up.
			PairPKCS12Dialog.this.showWaitCursor();
			dialog.showPanel(PairPKCS12Dialog.this.progressPanel);				
			// The progress panel's buttons are disabled for the whole run and re-enabled only by
			// the timer listener once the task reports done. Only closing the window leaves the
			// panel while the timer is still polling.
			dialog.progressPanel.nextButt.setEnabled(false);
			dialog.progressPanel.endButt.setEnabled(false);
			dialog.progressPanel.prevButt.setEnabled(false);
			// Kept in a field so the current run's request stays reachable from this step.
			pairInfo = info;
			pairTask = new PairTask(pairInfo);
			// Whatever makeRequests does before returning, the result step only comes from the
			// timer ticks that follow.
			pairTask.makeRequests();
			// Progress is polled once a second by a Swing timer, so the listener runs on the event
			// thread and may touch components directly. The timer of a run left by closing the
			// window stops here, as its listener would read this run's task.
			if (timer != null) timer.stop();
			timer = new Timer(1000, new RequestTimerListener());
			timer.start();
		}

		/**
		 * Runs on every timer tick: it copies the task's message and percentage to the progress
		 * step and, once the task is done, picks the result step and clears the run's state.
		 */
		class RequestTimerListener implements ActionListener {
			public void actionPerformed(ActionEvent event) {
				String message;
				int percent;
				// The message and percentage are read on each tick, so the display follows the
				// task at one-second steps.
				message = pairTask.getMessage();
				percent = pairTask.getCurrent();
				dialog.progressPanel.progressReqLabel.setText(message);
				// The bar's model keeps the value within 0..100, so out-of-range percentages show
				// as empty or full.
				dialog.progressPanel.certReqProgressBar.setValue(percent);
				// The final message is set again after done() so the last text the task produced
				// is the one shown.
				// The result step follows only while the progress step is shown; closing the window
				// has rewound a left run to the welcome step.
				if (pairTask.done()) {
					dialog.progressPanel.progressReqLabel.setText(pairTask
							.getMessage());
					// On error only back and interrupt are enabled; on success next is enabled as
					// well.
					if (pairTask.getErrorExists()) {
						dialog.progressPanel.nextButt.setEnabled(false);
						dialog.progressPanel.prevButt.setEnabled(true);
						dialog.progressPanel.endButt.setEnabled(true);
						if (dialog.getContentPane().isAncestorOf(dialog.progressPanel)) dialog.showPanel(errorPanel);
					} else {
						dialog.progressPanel.nextButt.setEnabled(true);
						dialog.progressPanel.prevButt.setEnabled(true);
						dialog.progressPanel.endButt.setEnabled(true);						
						if (dialog.getContentPane().isAncestorOf(dialog.progressPanel)) dialog.showPanel(donePanel);
					}
					// The bar and label are reset so the next run starts from zero with an empty
					// message.
					dialog.progressPanel.certReqProgressBar.setValue(0);
					dialog.progressPanel.progressReqLabel.setText("");
					// Stopping the timer and dropping the task mark the run as over; the next
					// runPairTask creates both again.
					timer.stop();
			   	    timer = null;
			   	    pairTask = null;
			   	    // Refreshes whichever store the frame shows, the chip card list or the current
			   	    // directory, after success and after error alike.
			   	    if (dialog.toolFrame.model.useChipCard) {
			   	    	dialog.toolFrame.dirAndCardPanel.cardPanel.cardList.update(null, null);
			   	    } else {
			   	    	dialog.toolFrame.model.actualDirectory.refresh();
			   	    	}
			   	    // Matches the showWaitCursor call in runPairTask.
			   	    dialog.endWaitCursor();
				}
			}
		}	
		
	}
		
	/**
	 * Chooser step; it has no navigation bar, so the chooser's own approve and cancel buttons move
	 * the wizard on or end it.
	 */
	class CertChooserPanel extends DPanel {
		PairPKCS12Dialog dialog;
		CertChooser dc;

		public CertChooserPanel(PairPKCS12Dialog argDialog, String startDirectory) {
			super();
			try {
				dialog = argDialog;
				title = i18n.getMessages().getString(keyPrefix + "ChooserTitle");
				dc = new CertChooser(argDialog, startDirectory);
				// A single-cell GridLayout makes the chooser fill the whole step.
				this.setLayout(new GridLayout());
				add(dc);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}


		/**
		 * Nothing is reset, so the same chooser instance keeps its directory and selection when
		 * the user comes back with back.
		 */
		void init() {
		}
		
	}

 
}
