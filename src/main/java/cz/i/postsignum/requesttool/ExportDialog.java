/*
 * Runs a modal export wizard for the key entry held in Model, showing one DPanel at a time in the
 * content pane through showPanel. init picks the first step: a key pair entry starts at
 * exportAllChooserPanel, and any other entry goes straight to exportDirChooserPanel, which copies
 * the entry's file. For pairs, exportTypesTable maps the chosen export type to its next panel. The
 * save step then opens the PKCS#12 store from the current directory and writes either the
 * certificate alone or the whole store to the file the user picks. Export type, format, passphrase
 * and file filters are read from static Model fields, so these must hold values before the save
 * panel is shown. Finishing, cancelling or closing hides the dialog and rewinds it to the first
 * panel.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.PSCrypto;
import cz.i.crypto.PSException;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.util.KeyFileName;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportDialog extends JDialog {

	ToolFrame toolFrame;
	ExportAllChooserPanel exportAllChooserPanel;
	FormatChooserPanel formatChooserPanel;
	ProgressPanel progressPanel;
	DonePanel donePanel;
	ErrorPanel errorPanel;
	NewPasswordPanel newPasswordPanel;
	SaveChooserPanel saveChooserPanel;
	ExportDirChooserPanel exportDirChooserPanel;

	/**
	 * Panel that Back on the done and error panels returns to; when it is null they fall back to
	 * exportAllChooserPanel.
	 */
	DPanel previousPanel;

	/**
	 * Maps an export type key, as held in Model.actualExportType, to the panel that follows the
	 * type choice: certificate only leads to format selection, certificate with key leads to
	 * passphrase entry. The map is raw, so values come out as Object and need a cast to DPanel.
	 */
	public Map exportTypesTable = new HashMap();

	/**
	 * 
	 * @param toolFrame
	 * @param cd   currentDirectory the JFileChooser should open
	 */
	public ExportDialog(ToolFrame toolFrame, String cd) {
		// The true flag makes the dialog modal, blocking the owner frame while it is shown.
		// Exceptions thrown while building the panels are printed rather than rethrown, so the
		// constructor still returns.
		super(toolFrame, i18n.getMessages().getString("exportDialogTitle"), true);
		this.toolFrame = toolFrame;
		setResizable(false);
		try {
			jbInit(this, toolFrame, cd);				
			pack();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVisible(boolean visibility) {
		super.setVisible( visibility);
	}

	/**
	 * Shows the busy cursor over the dialog until endWaitCursor restores the default one.
	 */
	public void showWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Builds every step panel once, each holding this dialog so it can call showPanel. Panels are
	 * reused each time the dialog is shown, which is why each has an init to refresh its state. cd
	 * reaches only the save chooser, as its starting directory.
	 */
	private void jbInit(JDialog dialog, ToolFrame mainFrame, String cd) throws Exception {

		exportAllChooserPanel = new ExportAllChooserPanel(this, mainFrame);
		formatChooserPanel = new FormatChooserPanel(this, mainFrame);
		progressPanel = new ProgressPanel(this, mainFrame);
		donePanel = new DonePanel(this, mainFrame);
		errorPanel = new ErrorPanel(this, mainFrame);
		newPasswordPanel = new NewPasswordPanel(this, mainFrame);
		saveChooserPanel = new SaveChooserPanel(this, mainFrame, cd);
		exportDirChooserPanel = new ExportDirChooserPanel(this, mainFrame);

		exportTypesTable.put( "EXPORT_CERTIFICATE", formatChooserPanel);
		exportTypesTable.put( "EXPORT_CERTIFICATE_AND_KEY",  newPasswordPanel);

		// A GridLayout with no arguments has a single cell, so the one current panel fills the
		// content pane.
		getContentPane().setLayout( new GridLayout());
		// The content pane is still empty here, so showPanel skips the size copy and the first
		// panel keeps its own preferred size, which pack in the constructor then uses.
		showPanel( exportAllChooserPanel);

		// Closing from the window frame hides rather than disposes, and rewinds to the first
		// panel.
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				showPanel( exportAllChooserPanel);
			}
		});

	}

	/**
	 * Shift to panel panel
	 * (replace right panel by panel panel)
	 * @param panel
	 */
	void showPanel( DPanel panel) {
		// The incoming panel takes the outgoing panel's current size as its preferred size, so the
		// non-resizable dialog keeps its dimensions. For example, a 520x330 panel is replaced by
		// one that prefers 520x330, whatever its own layout would ask.
		if( getContentPane().getComponentCount() > 0) {
			panel.setPreferredSize( getContentPane().getComponent(0).getSize());
			getContentPane().removeAll();
		}

		// init runs before the panel is added, so a reused panel refreshes state such as the
		// proposed file name before it becomes visible.
		panel.init();
		getContentPane().add( panel);
		// A null defaultButton clears the Enter action left by the previous panel.
		getRootPane().setDefaultButton( panel.defaultButton);
		if( panel.defaultComponent != null) panel.defaultComponent.requestFocus();
		setTitle( panel.title);
		panel.repaint();
		// validate lays out the new child only; the window is not packed again.
		validate();
	}

	//******************************************************************************
	void init() {
		if( Model.actualDirKeyEntry.getType() == KeyEntry.TYPE_PAIR) {
			showPanel( exportAllChooserPanel);
		} else {
			// Assigned before showPanel, because ExportDirChooserPanel.init reads this entry to
			// propose a file name.
			exportDirChooserPanel.actualDirKeyEntry = Model.actualDirKeyEntry;
			showPanel( exportDirChooserPanel);
		}

	}

	/**
	 * JFileChooser for saving file
	 *
	 */
	class SaveChooser extends JFileChooser {
		private ToolFrame toolFrame;
		private ExportDialog dialog;


		/**
		 * cd is the directory the chooser opens in. The chooser is embedded in SaveChooserPanel,
		 * so its Save and Cancel buttons reach SaveListener as action events instead of closing a
		 * separate dialog.
		 */
		public SaveChooser( ExportDialog dialog, ToolFrame mainFrame, String cd) {
			super( cd);
			this.dialog = dialog;
			this.toolFrame = mainFrame;
			setMultiSelectionEnabled(false);
			setDialogType(JFileChooser.SAVE_DIALOG);
			setApproveButtonText(i18n.getMessages().getString("save"));
			addActionListener(new SaveListener());
		}

		class SaveListener implements ActionListener {

			/**
			 * Approve completes the file name, asks before overwriting, then opens the selected
			 * entry's PKCS#12 store and writes it out as Model.actualExportType says. Success
			 * shows donePanel; a PSException from reading or writing shows errorPanel.
			 */
			public void actionPerformed(ActionEvent e) {
				JFileChooser dc = (JFileChooser) e.getSource();
				if ("ApproveSelection".equals(e.getActionCommand())) {
					try {
						FileFilter ff = dc.getFileFilter();
						File selectedFile = dc.getSelectedFile();
						// append the filter's first extension if the name lacks it
						if( ff instanceof FileNameExtensionFilter) {
							FileNameExtensionFilter fnef = (FileNameExtensionFilter)ff;
							String absolutePath = selectedFile.getAbsolutePath();
							String ext = fnef.getExtensions()[0];
							String dotExtension = "." + ext;
							// Only the path is lowercased before the comparison. With filter
							// extension pem, /tmp/out becomes /tmp/out.pem, while /tmp/OUT.PEM
							// stays as typed.
							if( !absolutePath.toLowerCase().endsWith( dotExtension)) {
								absolutePath += dotExtension;
								selectedFile = new File( absolutePath);
								System.out.println( absolutePath + " : " + selectedFile.getAbsolutePath());
							}
						}
						if( selectedFile.exists()) {
							int reply = GuiUtils.showWarningQuestion( dialog, i18n.getMessages().getString("saveChooserOverwrite"), false);
							// Any answer other than Yes returns with nothing written, leaving the
							// chooser on screen.
							if( reply != JOptionPane.YES_OPTION) return;
						}

						// The source store is the entry's file in the model's current directory,
						// opened with that directory's phrase.
						KeyStore ks = PSCrypto.readPKCS12( dialog.toolFrame.model.actualDirectory.getDir() + File.separator + Model.actualDirKeyEntry.getFileName(), 
						        dialog.toolFrame.model.actualDirectory.getPhrase());
						// For certificate only, DER maps to the der extension and every other
						// format to pem; the entry name selects the certificate inside the store.
						if( Model.actualExportType.equals( "EXPORT_CERTIFICATE")) {
						    String extension;
						    if( Model.actualExportFormat.equals( "EXPORT_FORMAT_DER")) extension = new String( "der");
							else extension = new String( "pem");
							PSCrypto.PKCS12exportCert( selectedFile.getName(), selectedFile.getParent(), ks, 
							        Model.actualDirKeyEntry.getName(), 1, extension);
						} else {
						    // Otherwise the whole store is written under the export passphrase.
						    // The array is cloned, so the writer never gets Model's own array.
						    char[] phrase = Model.exportPassphrase.clone();
		                    PSCrypto.writePKCS12( selectedFile.getName(), selectedFile.getParent(), ks, phrase);
						    // The listing is refreshed so that a file written into the current
						    // directory shows up there.
						    dialog.toolFrame.model.actualDirectory.refresh();
						}

						dialog.showPanel( donePanel);
					} catch( PSException ex) {
						// The same type key is passed to GuiUtils.error for both export types.
						GuiUtils.error( ex, "EXPORT_CERTIFICATE_AND_KEY");
						dialog.showPanel( errorPanel);
					}
				} else if ("CancelSelection".equals(e.getActionCommand())) {
					// Cancel hides the dialog and rewinds it to the first panel.
					dialog.setVisible(false);
					dialog.showPanel( exportAllChooserPanel);
				}
			}
		}	

	}

	/**
	 * Volby
	 *
	 */
	class SaveChooserPanel extends DPanel {
		ExportDialog dialog;

		SaveChooser dc;


		/**
		 * Hosts the save chooser as one wizard step, filling the panel through a one-cell
		 * GridLayout.
		 */
		public SaveChooserPanel(ExportDialog dialog, ToolFrame mainFrame, String cd) {
			try {	
				this.dialog = dialog;
				title = i18n.getMessages().getString("saveDialogTitle");
				dc = new SaveChooser( dialog, mainFrame, cd);
				setLayout(new GridLayout());
				add(dc);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Proposes cert_<type prefix>.<suffix> in the chooser's current directory. The suffix
		 * comes from the suffixPairFile message for certificate-with-key and from certSuffix
		 * otherwise, so DER and PEM exports get the same proposed name.
		 */
		void init() {
			final String dir = dc.getCurrentDirectory().getAbsolutePath();

			File exportFile;
			String suffix = null;
			// The prefix is parsed from the selected entry's file name, so Model.actualDirKeyEntry
			// must hold a value before this panel is shown.
			String typePrefix = new KeyFileName( Model.actualDirKeyEntry.getFileName()).getTypePrefix();
			
			if( Model.actualExportType.equals("EXPORT_CERTIFICATE_AND_KEY")) {
			    suffix = i18n.getMessages().getString("suffixPairFile");
				exportFile = new File( dir, "cert_" + typePrefix + "." + suffix);
			} else if( Model.actualExportFormat.equals( "EXPORT_FORMAT_DER")) {
			    suffix = i18n.getMessages().getString("certSuffix");
				exportFile = new File( dir, "cert_" + typePrefix + "." + suffix);
			} else {
			    suffix = i18n.getMessages().getString("certSuffix");
				exportFile = new File( dir, "cert_" + typePrefix + "." + suffix);
			}
			dc.setSelectedFile( exportFile);			
			
			// Resetting the filters stops filters from earlier exports piling up. The filter is
			// added and made the active one, so SaveListener appends its extension. With no
			// filter mapped, no extension is appended.
			dc.resetChoosableFileFilters();
			// The same suffix keys Model.fileFilterMap, so the proposed name and the active filter
			// agree.
			FileFilter fileFilter = Model.fileFilterMap.get(suffix);
			
			if (fileFilter != null) {
				dc.addChoosableFileFilter(fileFilter);
				dc.setFileFilter(fileFilter);
			}
		}
	}
	

	//**************************************************************
	// ErrorPanel
	//**************************************************************
	/**
	 * Error - Informace v pripade erroru behem exportu
	 *
	 */
	class ErrorPanel extends DPanel {
		ExportDialog dialog;
		JLabel jLabel33 = new JLabel();

		/**
		 * Shows a fixed one-line error message above the navigation bar; exceptions while building
		 * are printed.
		 */
		public ErrorPanel(ExportDialog dialog, ToolFrame mainFrame) {
			try {
				this.dialog = dialog;

				title = i18n.getMessages().getString("exportErrorTitle");
				setLayout(new BorderLayout());

				JPanel centralPanel = new JPanel();
				// With a null layout, the label keeps its fixed bounds.
				centralPanel.setLayout(null);
				jLabel33.setText( i18n.getMessages().getString("exportInfoError"));
				jLabel33.setBounds(new Rectangle(9, 18, 424, 17));
				centralPanel.add(jLabel33, null);

				JPanel navigPanel = new JPanel( new FlowLayout());
				assembleNavigPanel(navigPanel);
				add( navigPanel, BorderLayout.SOUTH);
				add( centralPanel, BorderLayout.CENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The message is fixed, so there is nothing to refresh.
		 */
		void init() {}

		/**
		 * Sestaveni tlacitek pro navigaci
		 * 
		 * @param navigPanel
		 */
		void assembleNavigPanel( JPanel navigPanel) {
			// The buttons run Exit, gap, Back, Next. Next is built disabled, so the user leaves
			// this step through Exit, Back or the window's close box.
			navigPanel.setBorder( BorderFactory.createEtchedBorder());
			navigPanel.setPreferredSize(new Dimension(10, 40));

			JButton nextButt = new JButton( i18n.getMessages().getString("next"));
			nextButt.setEnabled(false);
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nextButt_actionPerformed(e);
				}
			});

			JButton prevButt = new JButton( i18n.getMessages().getString("back"));
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					prevButt_actionPerformed(e);
				}
			});

			JButton endButt = new JButton( i18n.getMessages().getString("exit"));
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					endButt_actionPerformed(e);
				}
			});

			navigPanel.add(endButt, null);
			navigPanel.add( Box.createHorizontalStrut(20));
			navigPanel.add(prevButt, null);
			navigPanel.add(nextButt, null);

		}

		/**
		 * Returns to the recorded previous panel, or to the first panel when none is recorded.
		 */
		void prevButt_actionPerformed(ActionEvent e) {
			if( dialog.previousPanel != null) {
				dialog.showPanel( dialog.previousPanel);
			} else {
				dialog.showPanel( dialog.exportAllChooserPanel);
			}
		}

		/**
		 * Behaves exactly like Exit.
		 */
		void nextButt_actionPerformed(ActionEvent e) {
			endButt_actionPerformed(e);
		}


		/**
		 * Hides the dialog and rewinds to the first panel, so showing the dialog again starts a
		 * new export.
		 */
		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel( dialog.exportAllChooserPanel);
		}

	}  // ErrorPanel

	//**************************************************************
	// DonePanel
	//**************************************************************
	class DonePanel extends DPanel {
		ExportDialog dialog;
		JTextArea jTextArea1 = new JTextArea();
		JButton prevButt, endButt;

		/**
		 * Shows the completion message above the same navigation bar as ErrorPanel, with Finish in
		 * place of Exit.
		 */
		public DonePanel(ExportDialog dialog, ToolFrame mainFrame) {
			try {
				this.dialog = dialog;

				title = i18n.getMessages().getString("saveDoneTitle");
				setLayout(new BorderLayout());

				JPanel navigPanel = new JPanel( new FlowLayout());
				assembleNavigPanel(navigPanel);
				JPanel centralPanel = new JPanel();
				centralPanel.setLayout( new BoxLayout( centralPanel, BoxLayout.Y_AXIS));
				centralPanel.setBorder( new EmptyBorder(10, 10, 10, 10));
				assembleInfoPanel(centralPanel);
				add( centralPanel, BorderLayout.CENTER);
				add( navigPanel, BorderLayout.SOUTH);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		void init() {}

		/**
		 * Sestaveni tlacitek pro navigaci
		 * 
		 * @param navigPanel
		 */
		void assembleNavigPanel( JPanel navigPanel) {
			navigPanel.setBorder( BorderFactory.createEtchedBorder());
			navigPanel.setPreferredSize(new Dimension(10, 40));

			JButton nextButt = new JButton( i18n.getMessages().getString("next"));
			nextButt.setEnabled(false);
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nextButt_actionPerformed(e);
				}
			});

			prevButt = new JButton( i18n.getMessages().getString("back"));
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					prevButt_actionPerformed(e);
				}
			});

			endButt = new JButton( i18n.getMessages().getString("finish"));
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					endButt_actionPerformed(e);
				}
			});

			navigPanel.add(endButt, null);
			navigPanel.add( Box.createHorizontalStrut(20));
			navigPanel.add(prevButt, null);
			navigPanel.add(nextButt, null);

		}

		/**
		 * A non-editable, word-wrapping text area with the panel's own background makes the
		 * message read like a multi-line label.
		 */
		void assembleInfoPanel( JPanel centralPanel) {
			jTextArea1.setMaximumSize( new Dimension( Short.MAX_VALUE, 200));  // chaotic positioning otherwise
			jTextArea1.setBackground(  centralPanel.getBackground());
			jTextArea1.setFont( new Font("SansSerif", Font.PLAIN, 13));
			jTextArea1.setDisabledTextColor(SystemColor.control);
			jTextArea1.setEditable( false);
			jTextArea1.setText( i18n.getMessages().getString( "saveDoneMessage"));
			jTextArea1.setLineWrap(true);
			jTextArea1.setWrapStyleWord(true); 	// cesta se nam jinak nechce zalamovat na ramecky
			jTextArea1.setTabSize( 8);

			centralPanel.add( jTextArea1);

			// Keeps a 20 pixel gap below the message.
			centralPanel.add( Box.createVerticalStrut( 20));
			
		}
		
		/**
		 * Same navigation as ErrorPanel: the previous panel if one is recorded, else the first
		 * panel.
		 */
		void prevButt_actionPerformed(ActionEvent e) {
			if( dialog.previousPanel != null) {
				dialog.showPanel( dialog.previousPanel);
			} else {
				dialog.showPanel( dialog.exportAllChooserPanel);
			}
		}

		void nextButt_actionPerformed(ActionEvent e) {
			endButt_actionPerformed(e);
		}


		/**
		 * Finish hides the dialog and rewinds to the first panel.
		 */
		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel( dialog.exportAllChooserPanel);
		}

	} //  DonePanel	
		
	//******************************************************************
	
	class ProgressPanel extends DPanel {
		ExportDialog dialog;

		JLabel progressReqLabel = new JLabel();
		JProgressBar certReqProgressBar;
		JButton nextButt, prevButt, endButt;  // potreba jako fieldy

		/**
		 * Places a red status label and a progress bar at absolute positions in a null-layout
		 * centre panel; all three navigation buttons are built disabled.
		 */
		public ProgressPanel(ExportDialog dialog, ToolFrame mainFrame) {
			try {
				this.dialog = dialog;

				title = i18n.getMessages().getString("progressTitle");
				setLayout(new BorderLayout());

				JPanel centralPanel = new JPanel();
				centralPanel.setLayout(null);
				progressReqLabel = new JLabel();
				certReqProgressBar = new JProgressBar();
				certReqProgressBar.setBounds(new Rectangle(13, 249, 488, 16));
				progressReqLabel.setForeground(Color.RED);
				progressReqLabel.setBounds(new Rectangle(13, 218, 441, 17));

				centralPanel.add(progressReqLabel, null);
				centralPanel.add(certReqProgressBar, null);	
				
				JPanel navigPanel = new JPanel( new FlowLayout());
				assembleNavigPanel(navigPanel);
				add( navigPanel, BorderLayout.SOUTH);
				add( centralPanel, BorderLayout.CENTER);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		void  init() {}
		
		

		/**
		 * Sestaveni tlacitek pro navigaci
		 * 
		 * @param navigPanel
		 */
		void assembleNavigPanel( JPanel navigPanel) {
			navigPanel.setBorder( BorderFactory.createEtchedBorder());
			navigPanel.setPreferredSize(new Dimension(10, 40));

			nextButt = new JButton( i18n.getMessages().getString( "next"));
			nextButt.setEnabled(false);
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));
			nextButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nextButt_actionPerformed(e);
				}
			});


			prevButt = new JButton( i18n.getMessages().getString( "back"));
			prevButt.setEnabled(false);
			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));
			prevButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					prevButt_actionPerformed(e);
				}
			});

			endButt = new JButton( i18n.getMessages().getString("irq"));
			endButt.setEnabled(false);
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));
			endButt.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					endButt_actionPerformed(e);
				}
			});

			navigPanel.add(endButt, null);
			navigPanel.add( Box.createHorizontalStrut(20));
			navigPanel.add(prevButt, null);
			navigPanel.add(nextButt, null);

		}

		/**
		 * Empty handler; its button is built disabled.
		 */
		void prevButt_actionPerformed(ActionEvent e) {}  // stuby

		void nextButt_actionPerformed(ActionEvent e) {}  // stuby


		/**
		 * Hides the dialog and rewinds to the first panel, like the other end steps; this button
		 * is also built disabled.
		 */
		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.showPanel( dialog.exportAllChooserPanel);
		}

	} 

} // ExportDialog
