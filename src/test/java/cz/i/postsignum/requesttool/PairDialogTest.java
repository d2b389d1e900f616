package cz.i.postsignum.requesttool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.i.crypto.CardCrypto;
import cz.i.crypto.CardCryptoTest;
import cz.i.crypto.PSCrypto;
import cz.i.postsignum.requesttool.common.CardKeyEntry;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.util.i18n;

import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The import wizards in a working directory and on the card, driven through their choosers as the user approves a file. */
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

    private static Object importCert(String name, PublicKey certKey, DPanel end) throws Exception {
        File f = new File(TMP.getRoot(), name);
        Files.write(f.toPath(), CardCryptoTest.cert(name, certKey, false, false).getEncoded());
        return importFile(dialog, f, null, end);
    }

    /**
     * Approves the file in the wizard's chooser, enters the PKCS#12 password if one is given, and waits for the
     * end panel; returns the message shown on the way, if any.
     */
    private static Object importFile(final PairPKCS12Dialog d, final File f, final String password, DPanel end)
            throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.showPanel(d.dirChooserPanel);
                d.dirChooserPanel.dc.setSelectedFile(f);
                d.dirChooserPanel.dc.approveSelection();
                if (password != null) {
                    d.passCheckPanel.passField.setText(password);
                    d.passCheckPanel.nextButt.doClick();
                }
            }
        });
        Object message = null;
        while (!Arrays.asList(d.getContentPane().getComponents()).contains(end)) {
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

    /**
     * On the card (the card tab sets useChipCard): the certificate goes beside the key made on the card, a PKCS#12
     * pair goes on as key and certificate, the key's use read from the certificate; the card list then shows them.
     */
    @Test(timeout = 60000)
    public void onTheCard() throws Exception {
        CardCryptoTest.makeToken();
        frame.model.isChipCard = frame.model.useChipCard = true;
        try {
            PublicKey cardKey = CardCrypto.genRSAKeyPair(1024L, "Karta", false).getPublic();
            assertNull(importCert("cert_sign_Karta_3.crt", cardKey, dialog.donePanel));
            PairPKCS12Dialog p12Dialog = frame.pairPKCS12Dialog;
            assertNull(importFile(p12Dialog, CardCryptoTest.p12("Dvojice", true, true), "heslo", p12Dialog.donePanel));
            Map<String, KeyEntry> list;
            while (!(list = CardCryptoTest.entries(frame.model.cardListModel)).containsKey("CN=Dvojice 4"))
                Thread.sleep(100);
            assertArrayEquals(((RSAPrivateKey) ((CardKeyEntry) list.get("Karta 6")).getCardItemObject()).getId().getByteArrayValue(),
                    ((X509PublicKeyCertificate) ((CardKeyEntry) list.get("CN=cert_sign_Karta_3.crt 4")).getCardItemObject())
                            .getId().getByteArrayValue());
            RSAPrivateKey imported = (RSAPrivateKey) ((CardKeyEntry) list.get("CN=Dvojice 6")).getCardItemObject();
            assertEquals("sign true, decrypt false", "sign " + imported.getSign() + ", decrypt " + imported.getDecrypt());
        } finally {
            frame.model.isChipCard = frame.model.useChipCard = false;
            CardCryptoTest.logout();
        }
    }
}
