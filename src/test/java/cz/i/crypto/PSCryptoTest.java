/*
 * Tests the request, pairing and export code end to end against files and the openssl command-line
 * tool. The class setup makes a PEM request with an encrypted key through CertRequestTask, issues
 * a certificate for the request's public key, and pairs the two into a PKCS#12 file through
 * PairTask. It stores the paths and alias in static fields that the tests read, so those tests
 * depend on that setup having run first. Tasks run in the background and are polled with done()
 * every 50 ms before their error flag is checked. Output files are checked by running openssl as
 * an external process and reading its exit code and text.
 */
package cz.i.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.CertRequestTask;
import cz.i.postsignum.requesttool.common.DirViewTask;
import cz.i.postsignum.requesttool.common.KeyEntryCollection;
import cz.i.postsignum.requesttool.common.KeyEntryListModel;
import cz.i.postsignum.requesttool.common.PairInfo;
import cz.i.postsignum.requesttool.common.PairTask;
import cz.i.postsignum.requesttool.util.GenName;
import cz.i.postsignum.requesttool.util.KeyFileName;
import cz.i.postsignum.requesttool.util.i18n;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.bouncycastle.util.io.Streams;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PSCryptoTest {
    /**
     * One folder tree shared by all tests and removed after the class; directoryList adds files to
     * the same working directory that the other tests use.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    /**
     * Serves as the key passphrase, the directory password and the pair password alike; pairJob
     * and export rely on the pair opening with it.
     */
    private static final char[] PSW = "Heslo.123".toCharArray();
    private static String dir, alias;
    private static File request, keyFile, certFile, pairFile;
    private static CertRequestInfo cri;

    /** A request made as the employee form makes it, certified by a test CA and paired as the pair dialog does. */
    @BeforeClass
    public static void requestAndPair() throws Exception {
        dir = TMP.newFolder("dir").getPath();
        cri = request(dir);
        // The request info's output names are relative to dir, so they are resolved against it
        // here.
        request = new File(dir, cri.outRelP10);
        keyFile = new File(dir, cri.outRelPK);

        // The certificate carries the request's own public key, so the pairing step can find the
        // matching private key in dir.
        certFile = issue(cri.p10.getPublicKey());
        // Derives the alias and the pair file name from the request file name; pairJob later looks
        // up the key entry under this alias.
        KeyFileName kfn = new KeyFileName(request.getName());
        alias = kfn.getName();
        pairFile = new File(dir, kfn.getPairFileName());
        PairTask pairTask = new PairTask(new PairInfo(pairFile.getName(), PSW, alias, certFile.getPath(), dir, dir,
                false, PSW, false, null, false, null));
        pairTask.makeRequests();
        // Without this wait the pairing would still be running when the error flag and the pair
        // file are checked.
        while (!pairTask.done())
            Thread.sleep(50);
        assertFalse(pairTask.getErrorExists());
    }

    /** Jan Novák's request in dir under the password Heslo.123, made as the employee form makes it. */
    public static CertRequestInfo request(String dir) throws Exception {
        GenName gn = new GenName("cert_sign_Jan Novák");
        // requestJob asserts how these positional values appear in the request's subject and
        // alternative names; the IČ label and its number, for example, end up inside the
        // organization value.
        CertRequestInfo cri = new CertRequestInfo("POLICY_QUA_EMP", 2048, "", "", "PEM",
                gn.getName(i18n.getMessages().getString("pemSuffix")), dir, gn.getPPKName(), PSW, "CZ",
                "Firma, a.s.", "Jan Novák", "jan@firma.cz", "", "novak@firma.cz", "123", "", "Účtárna",
                "Oddělení + správa", "456", "ředitel", "", "", "789", "", "", "", "", "IČ", gn.getPDFName(), false,
                gn.getCardName(), false, SignAlgEnum.SHA256);
        CertRequestTask task = new CertRequestTask(cri);
        task.makeRequests();
        while (!task.done())
            Thread.sleep(50);
        assertFalse(task.getErrorExists());
        return cri;
    }

    private static File issue(PublicKey key) throws Exception {
        File f = TMP.newFile();
        // Writes the DER encoding, so callers get a binary certificate file.
        Files.write(f.toPath(), CardCryptoTest.cert("Jan Novák", key, false, false).getEncoded());
        return f;
    }

    /** Exit code, a space, then the output of openssl. */
    private static String openssl(String... args) throws Exception {
        // Prepends the program name, which must be on the PATH of the test process.
        List<String> cmd = new ArrayList<String>(Arrays.asList(args));
        cmd.add(0, "openssl");
        // Merging error output keeps every openssl message in the returned text and leaves only
        // one pipe to drain.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a full pipe cannot block the process.
        // For example, a successful verify returns "0 " followed by openssl's text, which callers
        // test with startsWith("0 ").
        String out = new String(Streams.readAll(p.getInputStream()), "UTF-8");
        return p.waitFor() + " " + out;
    }

    @Test
    public void requestJob() throws Exception {
        // The traditional PEM encryption header shows that the key file is protected by the
        // passphrase.
        assertTrue(new String(Files.readAllBytes(keyFile.toPath()), "US-ASCII").contains("Proc-Type: 4,ENCRYPTED"));
        // The name options print each value's ASN.1 type and emit UTF-8 without escaping high
        // bytes, so the Czech characters in the expected subject compare literally.
        String out = openssl("req", "-in", request.getPath(), "-inform", "PEM", "-verify", "-noout", "-text",
                "-nameopt", "sep_comma_plus,show_type,utf8,-esc_msb");
        // Passing out as the message shows the full openssl output when the assertion fails.
        assertTrue(out, out.startsWith("0 ") && out.contains("verify OK"));
        assertTrue(out, out.contains("Subject: C=PRINTABLESTRING:CZ,O=UTF8STRING:Firma, a.s. [IČ 123],"
                + "OU=UTF8STRING:Účtárna,OU=UTF8STRING:Oddělení + správa,OU=UTF8STRING:456,"
                + "CN=UTF8STRING:Jan Novák,title=UTF8STRING:ředitel\n"));
        assertTrue(out, out.contains("email:jan@firma.cz, email:novak@firma.cz, DirName:/UID=789"));
    }

    /** The request's description shows no passphrase of its key. */
    @Test
    public void requestInfoHidesPassphrase() {
        assertFalse(cri.toString(), cri.toString().contains(new String(PSW)));
    }

    /** The request of a card key is signed on the card; no key file is written. */
    @Test
    public void requestSignedOnCard() throws Exception {
        CardCryptoTest.makeToken();
        try {
            String cardDir = TMP.newFolder().getPath();
            GenName gn = new GenName("cert_sign_Karta");
            CertRequestInfo info = new CertRequestInfo("POLICY_COM_PERSON", 1024, "", "", "DER",
                    gn.getName("der"), cardDir, gn.getPPKName(), PSW, "CZ", "", "Karta", "", "", "", "", "", "", "",
                    "", "", "", "Brno", "", "", "", "", "", "IČ", gn.getPDFName(), true, gn.getCardName(), false,
                    SignAlgEnum.SHA512);
            CertRequestTask task = new CertRequestTask(info);
            task.makeRequests();
            while (!task.done())
                Thread.sleep(50);
            assertFalse(task.getErrorExists());
            // The card directory must hold exactly the request file; a key file written beside it
            // would make this list longer.
            assertEquals(Arrays.asList(info.outRelP10), Arrays.asList(new File(cardDir).list()));
            String out = openssl("req", "-in", cardDir + "/" + info.outRelP10, "-inform", "DER", "-verify", "-noout",
                    "-text");
            // The DER request must verify, and its signature algorithm must match the SHA512
            // choice passed in.
            assertTrue(out, out.startsWith("0 ") && out.contains("verify OK") && out.contains("sha512WithRSA"));
        } finally {
            CardCryptoTest.logout();
        }
    }

    /** The directory list (DirViewTask): the PEM and the DER request and the pair; foreign files and the key left out. */
    @Test
    public void directoryList() throws Exception {
        // Adds a DER request under a fresh 1024-bit key; the "B " in the subject becomes the "B 0"
        // entry expected below.
        PSCrypto.genPKCS10("cert_sign_B_1.req", dir, PSCrypto.genRSAKeyPair(1024), "C=CZ, CN=B ", "", "", "", "", "",
                "DER", false, SignAlgEnum.SHA512);
        // These files carry request and pair names, but their content is no valid request or
        // PKCS#12, and no C entry is expected in the list.
        for (String foreign : new String[] { "cert_sign_C_2.req", "pair_sign_C_2.p12" })
            Files.write(new File(dir, foreign).toPath(),
                    "-----BEGIN CERTIFICATE REQUEST-----\nAAAA\n-----END CERTIFICATE REQUEST-----\n".getBytes());
        KeyEntryListModel list = new KeyEntryListModel(new KeyEntryCollection());
        DirViewTask task = new DirViewTask(dir, list, PSW);
        task.makeRequests();
        while (!task.done())
            Thread.sleep(50);
        // The setup's alias appears twice, with suffixes 0 and 1, beside the DER request's entry;
        // the helper's key set has no entry for the key file or for the foreign files.
        assertEquals(new HashSet<String>(Arrays.asList(alias + " 0", "B 0", alias + " 1")),
                CardCryptoTest.entries(list).keySet());
    }

    /** The pair holds the key and the certificate and opens with the directory password, not another. */
    @Test
    public void pairJob() throws Exception {
        KeyStore ks = PSCrypto.readPKCS12(pairFile.getPath(), PSW);
        assertTrue(ks.isKeyEntry(alias));
        // Compares the stored certificate with the one parsed back from the issued file.
        assertEquals(issuedCert(), ks.getCertificate(alias));
        try {
            // A wrong password must raise PSException; reaching fail() means the pair opened
            // anyway.
            PSCrypto.readPKCS12(pairFile.getPath(), "Jine.456".toCharArray());
            fail();
        } catch (PSException expected) {
        }
    }

    private static java.security.cert.Certificate issuedCert() throws Exception {
        return java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(
                new java.io.FileInputStream(certFile));
    }

    @Test(expected = PSNoMatchException.class)
    public void certificateOfNoKeyInDirectory() throws Exception {
        File other = issue(PSCrypto.genRSAKeyPair(1024).getPublic());
        // The new certificate's key was generated apart from every key in dir, so pairing is
        // expected to throw PSNoMatchException.
        PSCrypto.pairCert("pair_sign_X_3.p12", PSW, "X", other.getPath(), dir, dir, false, PSW);
    }

    /** ExportDialog's exports: the certificate in DER and in PEM, the pair under a new password. */
    @Test
    public void export() throws Exception {
        KeyStore ks = PSCrypto.readPKCS12(pairFile.getPath(), PSW);
        String out = TMP.newFolder().getPath();
        PSCrypto.PKCS12exportCert("c.der", out, ks, alias, 1, "der");
        PSCrypto.PKCS12exportCert("c.pem", out, ks, alias, 1, "pem");
        // Re-encrypts the loaded key store under a new password into the output folder.
        PSCrypto.writePKCS12("p.p12", out, ks, "Nove.789".toCharArray());
        assertTrue(openssl("x509", "-in", out + "/c.der", "-inform", "DER", "-noout").startsWith("0 "));
        assertTrue(openssl("x509", "-in", out + "/c.pem", "-inform", "PEM", "-noout").startsWith("0 "));
        String p12 = openssl("pkcs12", "-in", out + "/p.p12", "-passin", "pass:Nove.789", "-nodes");
        assertTrue(p12, p12.startsWith("0 ") && p12.contains("PRIVATE KEY") && p12.contains("CERTIFICATE"));
        // The old password must now fail, which openssl reports with a nonzero exit code.
        assertFalse(openssl("pkcs12", "-in", out + "/p.p12", "-passin", "pass:" + new String(PSW), "-nodes")
                .startsWith("0 "));
    }
}
