package cz.i.postsignum.requesttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.i.crypto.CardCryptoTest;
import cz.i.crypto.PSCrypto;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The import wizard in a working directory, driven through its chooser as the user approves a file. */
public class PairDialogTest {
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    private static final char[] PSW = "Heslo.123".toCharArray();
    private static String userHome, dir;
    private static ToolFrame frame;
    private static PairDialog dialog;
    private static PublicKey key;

    /** A directory holding one request's key, opened in the main window as the directory dialog opens it. */
    @BeforeClass
    public static void directory() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", TMP.newFolder("home").getPath());
        dir = TMP.newFolder("dir").getPath();
        KeyPair kp = PSCrypto.genRSAKeyPair(1024);
        PSCrypto.writePrivateKeyPEM("cert_sign_Jan_1.key", dir, kp, PSW);
        key = kp.getPublic();
        frame = new ToolFrame("Test");
        dialog = frame.pairDialog;
        frame.model.actualDirectory.setPhrase(PSW);
        frame.model.actualDirectory.setDir(dir);
    }

    @AfterClass
    public static void close() {
        frame.dispose();
        System.setProperty("user.home", userHome);
    }

    /** Approves the certificate file in the chooser and waits for the end panel; returns the message shown on the way, if any. */
    private static Object importCert(String name, PublicKey certKey, DPanel end) throws Exception {
        final File f = new File(TMP.getRoot(), name);
        Files.write(f.toPath(), CardCryptoTest.cert(name, certKey, false).getEncoded());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.showPanel(dialog.dirChooserPanel);
                dialog.dirChooserPanel.dc.setSelectedFile(f);
                dialog.dirChooserPanel.dc.approveSelection();
            }
        });
        Object message = null;
        while (!Arrays.asList(dialog.getContentPane().getComponents()).contains(end)) {
            for (Window w : Window.getWindows()) {
                Component c = w.isShowing() && w instanceof JDialog ? ((JDialog) w).getContentPane().getComponent(0) : null;
                if (c instanceof JOptionPane) {
                    message = ((JOptionPane) c).getMessage();
                    w.dispose();
                }
            }
            Thread.sleep(100);
        }
        return message;
    }

    /** The pair is written under the directory password and named after the certificate; the list then shows it. */
    @Test(timeout = 30000)
    public void certificatePairedWithItsKey() throws Exception {
        assertNull(importCert("cert_sign_Jan_1.crt", key, dialog.donePanel));
        assertTrue(PSCrypto.readPKCS12(new File(dir, "pair_sign_Jan_1.p12").getPath(), PSW).isKeyEntry("Jan"));
        while (frame.model.dirListModel.getSize() != 1
                || ((KeyEntry) frame.model.dirListModel.getElementAt(0)).getType() != KeyEntry.TYPE_PAIR)
            Thread.sleep(100);
        assertEquals("Jan", ((KeyEntry) frame.model.dirListModel.getElementAt(0)).getName());
    }

    @Test(timeout = 30000)
    public void certificateOfAnotherKey() throws Exception {
        Object message = importCert("cert_sign_Jiny_2.crt", PSCrypto.genRSAKeyPair(1024).getPublic(), dialog.errorPanel);
        assertEquals(i18n.getMessages().getString("noMatchPair"), message);
        assertFalse(new File(dir, "pair_sign_Jiny_2.p12").exists());
    }
}
