package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.PairInfo;

/**
 * Pruvodce importem certifikatu vydaneho k zadosti: certifikat se sparuje s jeho soukromym klicem
 * v adresari, nebo se ulozi na kartu vedle klice.
 */
public class PairDialog extends PairPKCS12Dialog {

	public PairDialog(ToolFrame frame, String startDirectory) {
		super(frame, startDirectory, "pair");
	}

	/**
	 * The certificate needs no password: the chooser's approval starts the pairing. In a directory
	 * the key was written with the directory password, and the list opens pairs with it.
	 */
	void certChosen() {
		Model model = toolFrame.model;
		String path = model.actualDirectory.getDir();
		char[] dirPass = model.actualDirectory.getPhrase();
		passCheckPanel.runPairTask(new PairInfo(keyFileName.getPairFileName(), dirPass,
				keyFileName.getName(), absolutePath, path, path, false, dirPass,
				model.useChipCard, keyFileName.getName(), false, null));
	}
}
