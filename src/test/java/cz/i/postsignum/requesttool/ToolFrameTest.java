/*
 * Drives the main window through Swing actions and checks the directory password dialog, the file
 * history, the new-request and export dialogs, the about table, expert mode and card login. Each
 * test gets a fresh temporary folder, and setup points user.home into it before any frame is
 * built; teardown restores it. A modal dialog opened on the event thread would block the test, so
 * a 50 ms Swing timer disposes any showing dialog and records what it showed in closed. Tests then
 * compare that list with bundle messages. Work on components runs through invokeAndWait, and
 * assertions on closed come after it returns.
 */
package cz.i.postsignum.requesttool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.i.crypto.CardCrypto;
import cz.i.crypto.CardCryptoTest;
import cz.i.crypto.PSCryptoTest;
import cz.i.crypto.SignAlgEnum;
import cz.i.postsignum.requesttool.util.SHA1;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start, the directory dialog, the directory history and expert mode, through ToolFrame (run under xvfb-run). */
public class ToolFrameTest {

	/**
	 * Per-test rule, unlike a class rule, so every test starts with an empty working directory and
	 * home.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userHome;
	private ToolFrame frame;
	private File dir;

	/** What each modal dialog closed by the timer showed: a message's text, else its panel's class. */
	private final List<String> closed = new ArrayList<String>();

	/** Runs on the event thread, also inside a modal dialog's loop, and closes whatever dialog shows. */
	private final Timer closer = new Timer(50, e -> {
		// The content-pane check keeps getComponent(0) from failing on a dialog that is still
		// empty; String.valueOf turns a null message into "null" rather than throwing.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0) {
				Component c = ((JDialog) w).getContentPane().getComponent(0);
				closed.add(c instanceof JOptionPane ? String.valueOf(((JOptionPane) c).getMessage()) : c.getClass().getSimpleName());
				w.dispose();
			}
		}
	});

	@Before
	public void setUp() throws Exception {
		userHome = System.getProperty("user.home");
		// Redirected before any frame exists, so the history saved in
		// fileMenuListsDirectoryAfterRestart can only be written inside the temporary folder.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		dir = tmp.newFolder("prace");
		closer.start();
	}

	@After
	public void tearDown() throws Exception {
		// The timer stops first; then every window is disposed so that frames from this test
		// cannot show up in Window.getWindows during the next one.
		closer.stop();
		System.setProperty("user.home", userHome);
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	private static void onEdt(Runnable r) throws Exception {
		// Blocks until the runnable ends; an assertion error thrown inside comes back wrapped in
		// an exception from this call, so the test still fails.
		SwingUtilities.invokeAndWait(r);
	}

	private static String msg(String key) {
		return i18n.getMessages().getString(key);
	}

	/** Chooses the directory in the dialog as its chooser's button does. */
	private DirDialog chooseDir() {
		// Also sets the frame field that the assertions read; showApropriatePassPanel shows the
		// check panel when dir.info already exists and the create panel when it does not.
		frame = new ToolFrame("Test");
		frame.dirDialog.dirChooserPanel.dc.setSelectedFile(dir);
		frame.dirDialog.showApropriatePassPanel();
		return frame.dirDialog;
	}

	@Test
	public void newDirectoryPasswordRules() throws Exception {
		onEdt(() -> {
			DirDialog.DirPassCreatePanel p = chooseDir().dirPassCreatePanel;
			// Each pair is a password and its repetition. Empty gives nullPassphrase; three
			// characters give shortPassphrase; no uppercase, no lowercase or no digit gives
			// invalidPassphrase; differing repetitions give noMatchPassphrase. Only the last pair
			// is accepted and shows no message.
			String[][] tries = { { "", "" }, { "Ab1", "Ab1" }, { "abcdefg1", "abcdefg1" }, { "ABCDEFG1", "ABCDEFG1" },
					{ "Abcdefgh", "Abcdefgh" }, { "Abcdefg1", "Abcdefg2" }, { "Heslo123", "Heslo123" } };
			for (String[] t : tries) {
				p.passField.setText(t[0]);
				p.passField2.setText(t[1]);
				p.doneButton.doClick();
			}
		});
		assertEquals(Arrays.asList(msg("nullPassphrase"), msg("shortPassphrase"), msg("invalidPassphrase"),
				msg("invalidPassphrase"), msg("invalidPassphrase"), msg("noMatchPassphrase")), closed);
		// The directory marker holds the raw SHA-1 bytes of the accepted password.
		assertArrayEquals(SHA1.sha1("Heslo123"), Files.readAllBytes(new File(dir, "dir.info").toPath()));
		assertEquals(dir.getAbsolutePath(), frame.model.actualDirectory.getDir());
		assertTrue(frame.dirAndCardPanel.isVisible() && !frame.welcomePanel.isVisible());
		assertTrue(frame.advancedMenuItem.isEnabled());
	}

	@Test
	public void reopenedDirectoryAsksForItsPassword() throws Exception {
		// An existing marker makes the directory count as already set up, so the dialog asks for
		// the password instead of creating one.
		Files.write(new File(dir, "dir.info").toPath(), SHA1.sha1("Heslo123"));
		onEdt(() -> {
			DirDialog d = chooseDir();
			assertTrue(d.getContentPane().getComponent(0) == d.dirPassCheckPanel);
			d.dirPassCheckPanel.passField.setText("Heslo124");
			d.dirPassCheckPanel.doneButton.doClick();
			// After the wrong password the main panel stays hidden; only the correct one opens the
			// directory.
			assertFalse(frame.dirAndCardPanel.isVisible());
			d.dirPassCheckPanel.passField.setText("Heslo123");
			d.dirPassCheckPanel.doneButton.doClick();
		});
		assertEquals(Arrays.asList(msg("badPassphrase")), closed);
		assertEquals(dir.getAbsolutePath(), frame.model.actualDirectory.getDir());
		assertTrue(frame.dirAndCardPanel.isVisible());
	}

	@Test
	public void fileMenuListsDirectoryAfterRestart() throws Exception {
		Files.write(new File(dir, "dir.info").toPath(), SHA1.sha1("Heslo123"));
		File other = tmp.newFolder("jiny");
		onEdt(() -> {
			ToolFrame first = new ToolFrame("Test");
			assertTrue(first.welcomePanel.isVisible() && !first.cardMenu.isEnabled() && !first.advancedMenuItem.isEnabled());
			// A frame without saved history has just one item in its file menu.
			assertEquals(1, first.fileMenu.getItemCount());
			first.fileHistory.insertPathname(dir.getPath());
			first.fileHistory.insertPathname(other.getPath());
			// Inserting the first path again moves it back to the front without a duplicate, so
			// only two entries remain.
			first.fileHistory.insertPathname(dir.getPath());
			first.fileHistory.saveHistoryEntries();
			first.dispose();

			frame = new ToolFrame("Test");
			// the two directories, the newest first, a separator, Exit
			assertEquals(4, frame.fileMenu.getItemCount());
			assertEquals("1 " + dir.getPath(), frame.fileMenu.getItem(0).getText());
			assertEquals("2 " + other.getPath(), frame.fileMenu.getItem(1).getText());
			assertEquals(msg("exit"), frame.fileMenu.getItem(3).getText());
			// Opening the history entry shows the password check panel, because dir.info exists;
			// the timer closes it and records its class name.
			frame.fileMenu.getItem(0).doClick();
		});
		assertEquals(Arrays.asList("DirPassCheckPanel"), closed);
		assertEquals(dir.getAbsoluteFile(), frame.dirDialog.dirChooserPanel.dc.getSelectedFile());
	}

	/** The first component under c of type t, and with the text if one is given. */
	private static <T extends Component> T find(Container c, Class<T> t, String text) {
		for (Component k : c.getComponents()) {
			// The text is read through AbstractButton, so a text may only be given when t is a
			// button type; JTable lookups pass null.
			if (t.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return t.cast(k);
			T found = k instanceof Container ? find((Container) k, t, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The done panel's Uložit žádost: a name typed without extension gets the request filter's. */
	@Test
	public void newRequestCopiedUnderTypedName() throws Exception {
		frame = new ToolFrame("Test");
		frame.model.actualDirectory.setDir(dir.getPath());
		// Writes a real request into dir through the crypto test's helper, giving the done panel a
		// file to copy.
		frame.model.actualReqInfo = PSCryptoTest.request(dir.getPath());
		File copy = new File(tmp.getRoot(), "kopie.req");
		onEdt(() -> {
			NewDialog d = frame.newDialog;
			d.showPanel((DPanel) d.donePanel);
			find((Container) d.donePanel, AbstractButton.class, msg("saveReq")).doClick();
			// Typed without extension; the assertions expect the request filter to add .req.
			d.newSaveExportPanel.dc.setSelectedFile(new File(tmp.getRoot(), "kopie"));
			d.newSaveExportPanel.dc.approveSelection();
		});
		// The copy must be byte for byte the request that was written in dir.
		assertArrayEquals(Files.readAllBytes(new File(dir, frame.model.actualReqInfo.outRelP10).toPath()),
				Files.readAllBytes(copy.toPath()));
		assertTrue(closed.isEmpty());
	}

	/** Enter on the export's password step presses the step's own Next button. */
	@Test
	public void exportPasswordStepEnterIsNext() throws Exception {
		onEdt(() -> {
			frame = new ToolFrame("Test");
			ExportDialog d = frame.exportDialog;
			d.showPanel(d.newPasswordPanel);
			// Enter triggers the root pane's default button, so checking it shows what Enter does
			// on this step.
			AbstractButton b = d.getRootPane().getDefaultButton();
			assertEquals(msg("next"), b.getText());
			assertTrue(SwingUtilities.isDescendingFrom(b, d.newPasswordPanel));
		});
	}

	@Test
	public void aboutListsJavaProperties() throws Exception {
		onEdt(() -> {
			frame = new ToolFrame("Test");
			JTable t = find(frame.aboutDialog.getContentPane(), JTable.class, null);
			assertEquals(Arrays.asList("Vlastnost", "Hodnota", "Verze JRE", System.getProperty("java.version")),
					Arrays.asList(t.getColumnName(0), t.getColumnName(1), t.getValueAt(0, 0), t.getValueAt(0, 1)));
		});
	}

	@Test
	public void expertModeEnablesAndResetsRequestBoxes() throws Exception {
		onEdt(() -> {
			frame = new ToolFrame("Test");
			// Guards against the loops below passing with nothing to check.
			assertFalse(frame.model.expertModeComponentSet.isEmpty());
			frame.expertModeMenuItem.doClick();
			for (JComboBox b : frame.model.expertModeComponentSet) {
				assertTrue(b.isEnabled());
				// Selecting the last item moves each box away from its default, so the reset below
				// is observable.
				b.setSelectedIndex(b.getItemCount() - 1);
			}
			frame.expertModeMenuItem.doClick();
			for (JComboBox b : frame.model.expertModeComponentSet) {
				assertFalse(b.isEnabled());
				// Leaving expert mode disables the boxes and resets the algorithm box to SHA256
				// and every other box to "2048".
				assertEquals("signAlgCB".equals(b.getActionCommand()) ? SignAlgEnum.SHA256 : "2048", b.getSelectedItem());
			}
		});
	}

	/**
	 * Card login in the directory dialog (a SoftHSM2 token): a refused PIN shows the PKCS#11 message, a wrong
	 * directory password keeps the dialog, and the next Next logs in once; the card tab, its label and the Card
	 * menu follow. Opening the directory without the card logs out, and the DN form then saves to the directory.
	 */
	@Test(timeout = 30000)
	public void cardLoginAndLogoutInDirectoryDialog() throws Exception {
		Files.write(new File(dir, "dir.info").toPath(), SHA1.sha1("Heslo123"));
		CardCryptoTest.makeToken();
		// Logging out after creating the token makes the dialog perform the login itself.
		CardCrypto.logout();
		onEdt(() -> {
			DirDialog d = chooseDir();
			d.cardLibPath = CardCryptoTest.LIB;
			d.dirPassCheckPanel.cardCheck.doClick();
			for (String[] t : new String[][] { { "Heslo123", "9999" }, { "Heslo124", CardCryptoTest.pin }, { "Heslo123", CardCryptoTest.pin } }) {
				d.dirPassCheckPanel.passField.setText(t[0]);
				d.dirPassCheckPanel.pinField.setText(t[1]);
				d.dirPassCheckPanel.doneButton.doClick();
			}
			assertTrue(frame.cardMenu.isEnabled() && frame.dirAndCardPanel.tabbedPane.getTabCount() == 2);
			assertEquals("test", frame.dirAndCardPanel.cardPanel.labelField.getText());
			frame.newDialog.dnPanel.init();
			frame.newDialog.dnPanel.radioUlozCard.doClick();
		});
		assertEquals(Arrays.asList(msg("cardLoginErr") + ": CKR_PIN_INCORRECT", msg("badPassphrase")), closed);
		// Waits until the background listing of the logged-in card has reported an empty list.
		while (frame.model.cardListModel.getSize() != 0) // the empty card listed
			Thread.sleep(50);
		onEdt(() -> {
			// The card box is not ticked this time, so opening the directory logs out of the card
			// and disables the card menu.
			frame.dirDialog.showApropriatePassPanel();
			frame.dirDialog.dirPassCheckPanel.passField.setText("Heslo123");
			frame.dirDialog.dirPassCheckPanel.doneButton.doClick();
			assertFalse(frame.model.isChipCard || frame.cardMenu.isEnabled());
			frame.newDialog.dnPanel.init();
			assertTrue(frame.newDialog.dnPanel.radioUlozDir.isSelected() && !frame.model.useChipCard);
		});
		// The second opening adds no message to the two from the login attempts.
		assertEquals(2, closed.size());
	}
}
