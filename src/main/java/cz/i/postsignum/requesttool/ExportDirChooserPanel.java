/*
 * Exports a non-pair key entry by copying its file unchanged from the current directory to a place
 * the user picks. ExportDialog.init stores the entry in actualDirKeyEntry before showing the
 * panel. init then proposes a file name from that entry and selects the filter matching the file's
 * type suffix. On approval DirListener completes the extension, confirms any overwrite, copies the
 * file with JCopy and hides the dialog whether or not the copy worked; Cancel only hides it. main
 * shows the panel alone in a test window on the event thread.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.DirKeyEntry;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.util.JCopy;
import cz.i.postsignum.requesttool.util.KeyFileName;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The GUI panel displays JFileChooser
 *
 */
public class ExportDirChooserPanel extends DPanel {
	ExportDialog dialog;
	DirChooser dc;
	/**
	 * Set by ExportDialog.init before each showing. init and DirListener both cast it to
	 * DirKeyEntry, so it must be one.
	 */
	KeyEntry actualDirKeyEntry;

	/**
	 * Wraps the chooser in a one-cell GridLayout; exceptions while building are printed.
	 */
	public ExportDirChooserPanel(ExportDialog dialog, ToolFrame mainFrame) {
		try {	
			this.dialog = dialog;
			title = i18n.getMessages().getString("saveDialogTitle");
			dc = new DirChooser( this, dialog, mainFrame);
			setLayout(new GridLayout());
			add(dc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Prepare interacting GUI components or files
	 */
	void init() {
		String deFileName = ((DirKeyEntry)actualDirKeyEntry).getFileName();
		KeyFileName kfn = new KeyFileName( deFileName);
		// The proposed name is the export name KeyFileName derives from the entry's file name.
		dc.setSelectedFile( new File( kfn.getExpReqName()));
		// Removes the filters added on earlier showings before the current one is added.
		dc.resetChoosableFileFilters();
		// The filter is picked by the file's type suffix and made the active filter, so
		// DirListener appends its extension.
		FileFilter fileFilter = Model.fileFilterMap.get( kfn.getTypeSuffix());
		if (fileFilter != null) {
			dc.addChoosableFileFilter( fileFilter);
			dc.setFileFilter( fileFilter);
		}
	}
	
	/**
	 * Builds a throwaway frame and dialog to display the panel alone; actualDirKeyEntry is not set
	 * and init is not called on this path.
	 */
	private static void _test() {
		ToolFrame mainFrame = new ToolFrame( "abc");
		ExportDialog dialog = new ExportDialog( mainFrame, "");
		JPanel panel = new JPanel( new BorderLayout());
		panel.add( new ExportDirChooserPanel(dialog, mainFrame), BorderLayout.CENTER);
		JFrame win = new JFrame("Test");
		win.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
		win.setContentPane( panel);

		win.pack();
		win.setLocationRelativeTo(null);
		win.setVisible(true);
	}

	/**
	 * Runs the test on the event dispatch thread, exiting with status 1 if the system look and
	 * feel cannot be set.
	 */
	public static void main(String[] args) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {  
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				catch (Exception e) {
					e.printStackTrace();
					System.exit(1);
				}
				_test();
			}
		});
	}


	/**
	 * JFileChooser for saving file
	 *
	 */
	class DirChooser extends JFileChooser {
		private ToolFrame toolFrame;
		private ExportDialog dialog;
		private ExportDirChooserPanel panel;

		
		/**
		 * Opens in the chooser's default directory, unlike SaveChooser, which receives one.
		 */
		public DirChooser( ExportDirChooserPanel panel, ExportDialog dialog, ToolFrame mainFrame) {
			this.dialog = dialog;
			this.toolFrame = mainFrame;
			this.panel = panel;
			setMultiSelectionEnabled(false);
			setDialogType(JFileChooser.SAVE_DIALOG);
			setApproveButtonText(i18n.getMessages().getString("choose"));
			addActionListener( new DirListener());
		}

		/**
		 * Prepare interacting GUI components or files
		 */
		public void init() {}


		class DirListener implements ActionListener {

			public void actionPerformed(ActionEvent e) {
				JFileChooser dc = (JFileChooser) e.getSource();
				if ("ApproveSelection".equals(e.getActionCommand())) {
					FileFilter ff = dc.getFileFilter();
					File selectedFile = dc.getSelectedFile();
					// append the filter's first extension if the name lacks it
					if( ff instanceof FileNameExtensionFilter) {
						FileNameExtensionFilter fnef = (FileNameExtensionFilter)ff;
						String absolutePath = selectedFile.getAbsolutePath();
						String ext = fnef.getExtensions()[0];
						String dotExtension = "." + ext;
						// A name that already ends in the extension, in any letter case, is left
						// alone.
						if( !absolutePath.toLowerCase().endsWith( dotExtension)) {
							absolutePath += dotExtension;
							selectedFile = new File( absolutePath);
							System.out.println( absolutePath + " : " + selectedFile.getAbsolutePath());
						}
					}
					if( selectedFile.exists()) {
						int reply = GuiUtils.showWarningQuestion( dialog, i18n.getMessages().getString("saveChooserOverwrite"), false);
						// Declining returns with nothing copied and the chooser still shown.
						if( reply != JOptionPane.YES_OPTION) return;
					}
					// The source is the entry's file in the model's current directory.
					String deFileName = ((DirKeyEntry)panel.actualDirKeyEntry).getFileName();
					try {
						JCopy.copyFile( new File( toolFrame.model.actualDirectory.getDir() + File.separator + deFileName), selectedFile);
					} catch( IOException ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog( dialog, i18n.getMessages().getString( "noSavedReq") + ": " + ex.getMessage(), i18n.getMessages().getString("error"), JOptionPane.ERROR_MESSAGE);
					} catch( Exception ex) {
						GuiUtils.error(ex, i18n.getMessages().getString( "error"));
					}
					dialog.setVisible(false);
				} else if ("CancelSelection".equals(e.getActionCommand())) {
					// Cancel only hides the dialog; unlike SaveChooser, it does not rewind to
					// another panel.
					dialog.setVisible(false);
				}

			}
		}

	}  
}
