package cz.i.postsignum.requesttool.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Naposledy otevřené adresáře: zobrazuje je na začátku menu Soubor a mezi běhy je uchovává v
 * souboru v domovském adresáři uživatele (přes ConfigHistory).
 */
public class FileHistory {

	/** What the owner of the history provides. */
	public interface IFileHistory {
		String getApplicationName();

		JMenu getFileMenu();

		JFrame getFrame();

		/** Called when the user picks a remembered path in the menu. */
		void loadFile(String pathname);
	}

	/** The most entries kept, the newest first. */
	private static final int MAX_ENTRIES = 8;
	private static final String PROPERTY = "pathnames";

	private final IFileHistory owner;
	private final ConfigHistory store;
	private List<String> pathnames;
	/** Items this class put into the File menu, removed again before the menu is rebuilt. */
	private final List<Component> menuItems = new ArrayList<Component>();

	/**
	 * Its own file beside the configuration's ("<name>_FILE_CFG_HISTORY.cfg"), since both
	 * ConfigHistory objects rewrite their whole file on save.
	 */
	@SuppressWarnings("unchecked")
	public FileHistory(IFileHistory owner) {
		this.owner = owner;
		store = new ConfigHistory(owner.getApplicationName() + "_FILE");
		pathnames = (List<String>) store.getProperty(PROPERTY);
		if (pathnames == null) {
			pathnames = new ArrayList<String>();
		}
	}

	/**
	 * Puts the remembered paths, numbered, at the top of the File menu, followed by a separator.
	 */
	public void initFileMenuHistory() {
		JMenu menu = owner.getFileMenu();
		for (Component item : menuItems) {
			menu.remove(item);
		}
		menuItems.clear();
		for (int i = 0; i < pathnames.size(); i++) {
			final String pathname = pathnames.get(i);
			JMenuItem item = new JMenuItem((i + 1) + " " + pathname);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					owner.loadFile(pathname);
				}
			});
			menuItems.add(menu.add(item, i));
		}
		if (!pathnames.isEmpty()) {
			menuItems.add(menu.add(new JPopupMenu.Separator(), pathnames.size()));
		}
	}

	/** The latest path, or the user's home directory when there is none. */
	public String getFirstPathName() {
		return pathnames.isEmpty() ? System.getProperty("user.home") : pathnames.get(0);
	}

	/** Moves the path to the front (adding it if new) and rebuilds the menu. */
	public void insertPathname(String pathname) {
		pathnames.remove(pathname);
		pathnames.add(0, pathname);
		if (pathnames.size() > MAX_ENTRIES) {
			pathnames.remove(MAX_ENTRIES);
		}
		initFileMenuHistory();
	}

	public void saveHistoryEntries() {
		store.setProperty(PROPERTY, new ArrayList<String>(pathnames));
		store.save();
	}
}
