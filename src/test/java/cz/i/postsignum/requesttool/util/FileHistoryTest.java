package cz.i.postsignum.requesttool.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHistoryTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** Uses the history the way ToolFrame does: a File menu holding Exit, loadFile on a click. */
	static class Owner implements FileHistory.IFileHistory {
		final JMenu fileMenu = new JMenu("Soubor");
		final List<String> loaded = new ArrayList<String>();

		Owner() {
			fileMenu.add(new JMenuItem("Konec"));
		}

		public String getApplicationName() { return "Test"; }
		public JMenu getFileMenu() { return fileMenu; }
		public JFrame getFrame() { return null; }
		public void loadFile(String pathname) { loaded.add(pathname); }
	}

	@Test
	public void directoriesInFileMenuAndKeptAcrossRuns() {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			Owner owner = new Owner();
			FileHistory history = new FileHistory(owner);
			history.initFileMenuHistory();
			assertEquals(home.getRoot().getPath(), history.getFirstPathName());
			assertEquals(1, owner.fileMenu.getMenuComponentCount());

			history.insertPathname("/a");
			history.insertPathname("/b");
			history.insertPathname("/a");
			assertEquals("/a", history.getFirstPathName());
			// "/a", "/b", a separator, Exit
			assertEquals(4, owner.fileMenu.getMenuComponentCount());
			assertEquals("Konec", owner.fileMenu.getItem(3).getText());
			owner.fileMenu.getItem(1).doClick(0);
			assertEquals(Arrays.asList("/b"), owner.loaded);
			history.saveHistoryEntries();

			Owner next = new Owner();
			FileHistory reloaded = new FileHistory(next);
			reloaded.initFileMenuHistory();
			assertEquals("/a", reloaded.getFirstPathName());
			assertEquals(4, next.fileMenu.getMenuComponentCount());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
