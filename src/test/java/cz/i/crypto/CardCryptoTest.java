package cz.i.crypto;

import static org.junit.Assert.*;

import cz.i.postsignum.requesttool.common.CardKeyEntry;
import cz.i.postsignum.requesttool.common.CardViewTask;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.common.KeyEntryCollection;
import cz.i.postsignum.requesttool.common.KeyEntryListModel;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CardCrypto against a SoftHSM2 token made here, as the card tab, the directory dialog and the card
 * dialog call it; SOFTHSM2_CONF is set for the tests in pom.xml. PairDialogTest pairs and imports on it.
 */
public class CardCryptoTest {
    public static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
    static final String SO_PIN = "12345678";
    static final File DIR = new File("target/softhsm");
    public static String pin = "1234";
    static KeyPair ca;

    @BeforeClass
    public static void makeToken() throws Exception {
        run("rm", "-rf", DIR.getPath());
        new File(DIR, "tokens").mkdirs();
        Files.write(new File(System.getenv("SOFTHSM2_CONF")).toPath(),
                ("directories.tokendir = " + new File(DIR, "tokens").getAbsolutePath() + "\n").getBytes());
        run("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", pin, "--so-pin", SO_PIN);
        Security.addProvider(new BouncyCastleProvider());
        CardCrypto.login(LIB, 0, pin.toCharArray());
    }

    @AfterClass
    public static void logout() throws Exception {
        CardCrypto.logout();
    }

    static void run(String... cmd) throws Exception {
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    /**
     * A certificate for key, issued by the test CA, with a Subject Key Identifier if ski and Key Usage
     * digitalSignature if ku; the other tests take theirs from here too.
     */
    public static X509Certificate cert(String cn, PublicKey key, boolean ski, boolean ku) throws Exception {
        if (ca == null)
            ca = rsa();
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        g.setIssuerDN(new X500Principal("CN=Test CA"));
        g.setSubjectDN(new X500Principal("CN=" + cn));
        g.setNotBefore(new Date());
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        g.setPublicKey(key);
        g.setSignatureAlgorithm("SHA256WithRSAEncryption");
        if (ku)
            g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        if (ski)
            g.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifierStructure(key));
        return g.generate(ca.getPrivate(), "BC");
    }

    /** The entries of a list by "name type", e.g. "CN=x 6" for a private key on the card. */
    public static Map<String, KeyEntry> entries(KeyEntryListModel list) {
        Map<String, KeyEntry> m = new HashMap<String, KeyEntry>();
        for (int i = 0; i < list.getSize(); i++) {
            KeyEntry e = (KeyEntry) list.getElementAt(i);
            m.put(e.getName() + " " + e.getType(), e);
        }
        return m;
    }

    /** The card list as the card tab loads it (CardViewTask); the list hears of the load on the event thread. */
    static Map<String, KeyEntry> cardList() throws Exception {
        KeyEntryListModel list = new KeyEntryListModel(new KeyEntryCollection());
        final List<Boolean> onEventThread = new ArrayList<Boolean>();
        list.addListDataListener(new ListDataListener() {
            public void contentsChanged(ListDataEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }
            public void intervalAdded(ListDataEvent e) {}
            public void intervalRemoved(ListDataEvent e) {}
        });
        CardViewTask task = new CardViewTask(list);
        task.makeRequests();
        while (!task.done())
            Thread.sleep(20);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertEquals(Arrays.asList(true, true), onEventThread);
        return entries(list);
    }

    // Logs in again: first with p, which must be refused, then with the PIN in use.
    static void assertPinIncorrect(String p) throws Exception {
        CardCrypto.logout();
        try {
            CardCrypto.login(LIB, 0, p.toCharArray());
            fail("logged in with " + p);
        } catch (PKCS11Exception e) {
            assertEquals("CKR_PIN_INCORRECT", e.getMessage());
        }
        CardCrypto.login(LIB, 0, pin.toCharArray());
    }

    // A refused PIN must not leave the module initialised, or the next login fails.
    @Test
    public void wrongPinIsRefusedAndTheRightOneLogsInAfter() throws Exception {
        assertPinIncorrect("9999");
        assertNotNull(CardCrypto.listObjects());
    }

    /** A key pair made on the card under its label without diacritics; Delete as the card tab does it. */
    @Test
    public void generatedKeyIsListedAndDeleted() throws Exception {
        CardCrypto.genRSAKeyPair(1024L, "Žádost", false);
        Map<String, KeyEntry> list = cardList();
        assertTrue(list.keySet().containsAll(Arrays.asList("Zadost 6", "Zadost 5")));
        CardCrypto.deleteObject(((CardKeyEntry) list.get("Zadost 6")).getCardItemObject());
        assertFalse(cardList().containsKey("Zadost 6"));
    }

    /** A certificate without Key Usage is taken (its key may do what the token offers); one without SKI is refused. */
    @Test
    public void p12ImportNeedsSubjectKeyIdentifierOnly() throws Exception {
        CardCrypto.importKeyAndCert(p12("NoKu", true, false).getPath(), "heslo".toCharArray());
        assertTrue(cardList().keySet().containsAll(Arrays.asList("CN=NoKu 6", "CN=NoKu 4")));
        try {
            CardCrypto.importKeyAndCert(p12("NoSki", false, true).getPath(), "heslo".toCharArray());
            fail("imported a certificate without Subject Key Identifier");
        } catch (java.security.cert.CertificateException e) {
            assertFalse(cardList().containsKey("CN=NoSki 6"));
        }
    }

    /** A PKCS#12 file of a new key and its certificate, password "heslo". */
    public static File p12(String cn, boolean ski, boolean ku) throws Exception {
        KeyPair kp = rsa();
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(null, null);
        ks.setKeyEntry("key", kp.getPrivate(), "heslo".toCharArray(), new X509Certificate[] {cert(cn, kp.getPublic(), ski, ku)});
        File f = new File(DIR, cn + ".p12");
        try (OutputStream out = new FileOutputStream(f)) {
            ks.store(out, "heslo".toCharArray());
        }
        return f;
    }

    @Test
    public void changedPinReplacesTheOldOne() throws Exception {
        CardCrypto.changePIN(pin.toCharArray(), "87654321".toCharArray());
        String old = pin;
        pin = "87654321";
        assertPinIncorrect(old);
    }

    @Test
    public void initTokenLeavesNewLabelAndPinAndNoObjects() throws Exception {
        CardCrypto.genRSAKeyPair(1024L, "Wiped", false);
        CardCrypto.initToken("Nova", SO_PIN.toCharArray(), "4321".toCharArray());
        pin = "4321";
        assertEquals("Nova", CardCrypto.getLabel());
        assertEquals(0, cardList().size());
        assertPinIncorrect("1234");
    }
}
