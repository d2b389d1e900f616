/*
 * Builds one directory for the whole class, holding a certificate request and its paired key file,
 * and opens it in a ToolFrame. Each test then checks the text ViewDialog puts in the text area of
 * its first content-pane component. The tests share the frame, the parsed request file name, the
 * Model's static directory and card entries, and user.home, which points into the temporary folder
 * until close restores it. view picks a directory entry and turns chip-card mode off before init,
 * while the card test turns it on and resets it in finally.
 */
package cz.i.postsignum.requesttool;

import static org.junit.Assert.assertTrue;

import cz.i.crypto.CardCrypto;
import cz.i.crypto.CardCryptoTest;
import cz.i.crypto.PSCrypto;
import cz.i.crypto.PSCryptoTest;
import cz.i.postsignum.requesttool.common.CardKeyEntry;
import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.DirKeyEntry;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.util.KeyFileName;

import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the view dialog shows, opened as the directory and card tabs' View and Info buttons open it. */
public class ViewDialogTest {
    /**
     * Class-level rule, so the folder lives until every test has run and the directory made in
     * directory stays valid for all of them.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    private static final char[] PSW = "Heslo.123".toCharArray();
    private static String userHome;
    private static ToolFrame frame;
    private static KeyFileName request;

    /** A directory holding Jan Novák's request and its pair, opened in the main window. */
    @BeforeClass
    public static void directory() throws Exception {
        // Kept so close can put the real home back after the tests.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", TMP.newFolder("home").getPath());
        String dir = TMP.newFolder("dir").getPath();
        CertRequestInfo cri = PSCryptoTest.request(dir);
        // The request's file name is parsed once, and its name, date and pair file name locate the
        // entries the tests view.
        request = new KeyFileName(cri.outRelP10);
        File cert = TMP.newFile();
        Files.write(cert.toPath(), CardCryptoTest.cert("Jan Novák", cri.p10.getPublicKey(), false, false).getEncoded());
        // PSW serves as both passwords and is also the phrase the frame gets below, so the pair
        // can be opened in pairShowsAliasAndSubject.
        PSCrypto.pairCert(request.getPairFileName(), PSW, request.getName(), cert.getPath(), dir, dir, false, PSW);
        frame = new ToolFrame("Test");
        frame.model.actualDirectory.setPhrase(PSW);
        frame.model.actualDirectory.setDir(dir);
    }

    @AfterClass
    public static void close() {
        frame.dispose();
        System.setProperty("user.home", userHome);
    }

    private static String shown() {
        // Component 0 must be a ViewPanelGeneral, or the cast throws ClassCastException.
        return ((ViewDialog.ViewPanelGeneral) frame.viewDialog.getContentPane().getComponent(0)).jTextArea1.getText();
    }

    private static String view(String fileName, int type) {
        // Model.actualDirKeyEntry is static, so each call replaces the entry an earlier test
        // chose.
        Model.actualDirKeyEntry = new DirKeyEntry(request.getName(), request.getDate(), type, fileName);
        // Cleared so that init shows the directory entry rather than a card entry.
        frame.model.useChipCard = false;
        frame.viewDialog.init();
        return shown();
    }

    @Test
    public void requestShowsTheTypedSubject() {
        String text = view(request.getFileName(), KeyEntry.TYPE_REQUEST);
        // The Java literal \\, is a backslash before a comma, so the comma inside the organisation
        // name must appear escaped in the subject.
        assertTrue(text, text.startsWith("Subject: C=CZ,O=Firma\\, a.s. [IČ 123],") && text.contains("CN=Jan Novák"));
    }

    /** The pair opens with the directory password and shows its alias and certificate. */
    @Test
    public void pairShowsAliasAndSubject() {
        String text = view(request.getPairFileName(), KeyEntry.TYPE_PAIR);
        assertTrue(text, text.startsWith("Alias: " + request.getName() + " (private key)\n") && text.contains("CN=Jan Novák"));
    }

    /** Card Info names the token; View of a key shows its attributes, its label among them. */
    @Test(timeout = 30000)
    public void cardInfoAndKey() throws Exception {
        CardCryptoTest.makeToken();
        try {
            CardCrypto.genRSAKeyPair(1024L, "Karta", false);
            frame.model.useChipCard = true;
            frame.viewDialog.showPanel(frame.viewDialog.viewCardInfoPanel);
            // The token label shows as a "label: test" line.
            assertTrue(shown(), shown().contains("label: test\n"));
            // Each private RSA key found overwrites the card entry, so the last one listed is the
            // one shown.
            for (iaik.pkcs.pkcs11.objects.Object o : CardCrypto.listObjects())
                if (o instanceof RSAPrivateKey)
                    Model.actualCardKeyEntry = new CardKeyEntry(o, KeyEntry.TYPE_PAIR_PRIVATE);
            frame.viewDialog.init();
            assertTrue(shown(), shown().contains("CKA_LABEL: Karta\n"));
        } finally {
            frame.model.useChipCard = false;
            CardCryptoTest.logout();
        }
    }
}
