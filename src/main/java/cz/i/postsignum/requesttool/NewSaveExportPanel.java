/*
 * Export step of NewDialog that copies the chosen key's request file to a location picked in an
 * embedded save-mode file chooser. The caller sets actualDirKeyEntry to a DirKeyEntry and then
 * calls init, which proposes a file name derived from the key's file name and installs the filter
 * for its type suffix. On approve, DirListener adds the filter's extension if it is missing, asks
 * before overwriting, copies the file out of the current directory and shows the done panel.
 * Cancel also goes straight to the done panel.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.DirKeyEntry;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.util.JCopy;
import cz.i.postsignum.requesttool.util.KeyFileName;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * SaveExportPanel with child dialog for export / save of files
 */
@SuppressWarnings("serial")
public class NewSaveExportPanel extends DPanel {

	NewSaveDirChooser dc;

	NewDialog dialog;

	/**
	 * Must be set to a DirKeyEntry before init or an approve, because both cast it to that type.
	 */
	KeyEntry actualDirKeyEntry;

	/**
	 * Creates a new instance of NewSaveExportPanel
	 */
	public NewSaveExportPanel(NewDialog dialog, ToolFrame toolFrame) {
		try {
			this.dialog = dialog;
			this.title = i18n.getMessages().getString("expFileDialogTitle");
			dc = new NewSaveDirChooser(this, dialog, toolFrame);
			this.setLayout(new GridLayout());
			this.add(dc);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Initializes this panel
	 */
	void init() {
		// The proposed name comes from KeyFileName.getExpReqName, applied to the file name of the
		// selected key entry.
		String saveFileName = ((DirKeyEntry) actualDirKeyEntry).getFileName();
		KeyFileName keyFileName = new KeyFileName(saveFileName);
		dc.setSelectedFile(new File(keyFileName.getExpReqName()));
		// Drops filters from a previous call so they do not accumulate; the accept-all filter
		// remains. Only the filter mapped to the key's type suffix is then added and made the
		// active one, if one exists, so DirListener appends its extension.
		dc.resetChoosableFileFilters();
		FileFilter suffixFilter = Model.fileFilterMap.get(keyFileName.getTypeSuffix());
		if (suffixFilter != null) {
			dc.addChoosableFileFilter(suffixFilter);
			dc.setFileFilter(suffixFilter);
		}
	}

	/**
	 * Save-mode chooser that allows a single selection; its own DirListener handles both approve
	 * and cancel.
	 */
	class NewSaveDirChooser extends JFileChooser {
		private NewDialog dialog;

		private ToolFrame toolFrame;

		private NewSaveExportPanel panel;


		public NewSaveDirChooser(NewSaveExportPanel panel, NewDialog dialog, ToolFrame toolFrame) {
			super();
			this.dialog = dialog;
			this.toolFrame = toolFrame;
			this.panel = panel;
			this.setMultiSelectionEnabled(false);
			this.setDialogType(JFileChooser.SAVE_DIALOG);
			this.setApproveButtonText(i18n.getMessages().getString("choose"));
			this.addActionListener(new DirListener());
		}


		class DirListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = (JFileChooser) e.getSource();
				if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
					FileFilter fileFilter = chooser.getFileFilter();
					File file = chooser.getSelectedFile();
					// Example: if the filter's first extension is "req" and the path is
					// "/tmp/key", the path becomes "/tmp/key.req". "/tmp/KEY.REQ" is kept as it
					// is, because only the path is lowercased before the comparison.
					if (fileFilter instanceof FileNameExtensionFilter) {
						FileNameExtensionFilter filter = (FileNameExtensionFilter) fileFilter;
						String absolutePath = file.getAbsolutePath();
						String allowedExtension = filter.getExtensions()[0];
						String allowedExtensionWithDot = "." + allowedExtension;
						if (!absolutePath.toLowerCase().endsWith(allowedExtensionWithDot)) {
							String newAbsolutePath = absolutePath + allowedExtensionWithDot;
							file = new File(newAbsolutePath);
							System.out.println(newAbsolutePath + " : " + file.getAbsolutePath());
						}
					}
					// The overwrite check uses the final name, after any extension has been added.
					// Any answer other than Yes leaves the chooser on screen and copies nothing.
					if (file.exists()) {
						int userAnswer = GuiUtils.showWarningQuestion(dialog, i18n.getMessages().getString("saveChooserOverwrite"), false);
						if (userAnswer != JOptionPane.YES_OPTION) {
							return;
						}
					}
					String saveFileName = ((DirKeyEntry) panel.actualDirKeyEntry).getFileName();
					try {
						// The source is the key's file inside the frame model's current directory.
						File src = new File(toolFrame.model.actualDirectory.getDir() + File.separator + saveFileName);
						JCopy.copyFile(src, file);
					} catch (IOException ioe) {
						ioe.printStackTrace();
						JOptionPane.showMessageDialog(dialog, i18n.getMessages().getString(
								"noSavedReq")
								+ ": " + ioe.getMessage(), i18n.getMessages().getString("error"),
								JOptionPane.ERROR_MESSAGE);
					} catch (Exception e1) {
						GuiUtils.error(e1, i18n.getMessages().getString("error"));
					}
					// Reached whether or not the copy succeeded; on failure the user has already
					// seen the error message.
					dialog.showPanel(dialog.donePanel);
				} else if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
					dialog.showPanel(dialog.donePanel);
				}
			}
		}
	}
}
