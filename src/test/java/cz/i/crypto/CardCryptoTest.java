package cz.i.crypto;

import static org.junit.Assert.*;

import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.Storage;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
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
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CardCrypto against a SoftHSM2 token made here; SOFTHSM2_CONF is set for the tests in pom.xml.
 */
public class CardCryptoTest {
    static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
    static final String SO_PIN = "12345678";
    static final File DIR = new File("target/softhsm");
    static String pin = "1234";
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

    /** A certificate for key, issued by the test CA; the other tests take theirs from here too. */
    public static X509Certificate cert(String cn, PublicKey key, boolean withSki) throws Exception {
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
        g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        if (withSki)
            g.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifierStructure(key));
        return g.generate(ca.getPrivate(), "BC");
    }

    // Label and class of every object on the card, e.g. "CN=x RSAPrivateKey".
    static List<String> objects() throws Exception {
        List<String> l = new ArrayList<String>();
        for (iaik.pkcs.pkcs11.objects.Object o : CardCrypto.listObjects())
            l.add(((Storage) o).getLabel() + " " + o.getClass().getSimpleName());
        return l;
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

    @Test
    public void generatedKeyTakesItsCertificateAndObjectsDelete() throws Exception {
        KeyPair kp = CardCrypto.genRSAKeyPair(1024L, "Žádost", false);
        RSAPrivateKey key = ((TokenPrivateKey) kp.getPrivate()).getTokenKey();
        assertTrue(objects().containsAll(Arrays.asList("Zadost RSAPrivateKey", "Zadost RSAPublicKey")));

        X509Certificate cert = cert("Pair", kp.getPublic(), false);
        File der = new File(DIR, "pair.der");
        Files.write(der.toPath(), cert.getEncoded());
        CardCrypto.pairCert(der.getPath(), pin);
        X509PublicKeyCertificate onCard = null;
        for (iaik.pkcs.pkcs11.objects.Object o : CardCrypto.listObjects())
            if (o instanceof X509PublicKeyCertificate && o.toString().contains("CN=Pair"))
                onCard = (X509PublicKeyCertificate) o;
        assertArrayEquals(cert.getEncoded(), onCard.getValue().getByteArrayValue());
        assertArrayEquals(key.getId().getByteArrayValue(), onCard.getId().getByteArrayValue());

        CardCrypto.deleteObject(onCard);
        assertFalse(objects().contains("CN=Pair X509PublicKeyCertificate"));
    }

    @Test
    public void importNeedsSubjectKeyIdentifier() throws Exception {
        List<String> expected = importP12("Imported", true);
        assertTrue(objects().containsAll(expected));
        try {
            importP12("NoSki", false);
            fail("imported a certificate without Subject Key Identifier");
        } catch (java.security.cert.CertificateException e) {
            assertFalse(objects().contains("CN=NoSki RSAPrivateKey"));
        }
    }

    static List<String> importP12(String cn, boolean withSki) throws Exception {
        KeyPair kp = rsa();
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(null, null);
        ks.setKeyEntry("key", kp.getPrivate(), "heslo".toCharArray(), new X509Certificate[] {cert(cn, kp.getPublic(), withSki)});
        File f = new File(DIR, cn + ".p12");
        try (OutputStream out = new FileOutputStream(f)) {
            ks.store(out, "heslo".toCharArray());
        }
        CardCrypto.importKeyAndCert(f.getPath(), "heslo".toCharArray());
        return Arrays.asList("CN=" + cn + " RSAPrivateKey", "CN=" + cn + " X509PublicKeyCertificate");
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
        assertEquals(0, CardCrypto.listObjects().length);
        assertPinIncorrect("1234");
    }
}
