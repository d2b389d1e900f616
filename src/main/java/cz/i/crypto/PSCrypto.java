/*
 * Creates RSA key pairs, PEM private key files, PKCS#10 requests and PKCS#12 stores on the BC
 * provider, and pairs an issued certificate with the key file that holds its key. The static block
 * must run before any getInstance(..., "BC") call below, which it does as class initialisation.
 * genPKCS10 builds the DN with toX509Name and saves through write; pairCert uses readKey to open
 * candidate key files and storePKCS12 to save the result. Caught exceptions go through fail, and
 * isPKCS10 and isPKCS12 turn them into false.
 */
package cz.i.crypto;

import cz.i.cerp.CM;
import cz.i.postsignum.requesttool.util.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509ExtensionsGenerator;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.PasswordFinder;
import org.bouncycastle.util.io.Streams;

/**
 * Keys, PKCS#10 requests and PKCS#12 pairs in the working directory, on BouncyCastle. Every failure
 * is written to CM.cm, a line each.
 */
public class PSCrypto {

    static {
        // The provider is added only when absent, so a BC instance registered elsewhere is reused
        // rather than duplicated.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    /** Cipher of the PEM private key files. */
    private static final String PEM_CIPHER = "AES-256-CBC";
    /** Pairs are written with 3DES for keys and certificates, which openssl reads by default. */
    private static final String PKCS12_WRITE_TYPE = "PKCS12-3DES-3DES";

    /**
     * The log line carries the exception's toString (class and message), while the PSException
     * message carries only getMessage, which may read "null". Callers write "throw fail(...)" so
     * the catch block visibly ends.
     */
    private static PSException fail(String where, Exception e) {
        CM.cm.error(CM.D0, where + ": " + e);
        return new PSException(where + ": " + e.getMessage(), e);
    }

    /**
     * bits goes to BC unchecked; a size BC rejects comes back as a PSException.
     */
    public static KeyPair genRSAKeyPair(int bits) throws PSException {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
            kpg.initialize(bits, new SecureRandom());
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw fail("genRSAKeyPair", e);
        }
    }

    /** Writes the private key as PEM encrypted with passPhrase; returns the path of the file. */
    public static String writePrivateKeyPEM(String fileName, String dir, KeyPair keyPair, char[] passPhrase)
            throws PSException {
        // A null dir resolves fileName against the working directory, as File(String, String)
        // does.
        File file = new File(dir, fileName);
        try {
            // The "BC" argument supplies the cipher for PEM_CIPHER; closing in finally flushes the
            // FileWriter, which writes in the platform charset.
            PEMWriter w = new PEMWriter(new FileWriter(file), "BC");
            try {
                w.writeObject(keyPair.getPrivate(), PEM_CIPHER, passPhrase, new SecureRandom());
            } finally {
                w.close();
            }
            return file.getPath();
        } catch (Exception e) {
            throw fail("writePrivateKeyPEM " + file, e);
        }
    }

    public static KeyPair readKey(File file, final char[] passPhrase) throws PSException {
        try {
            // The reader asks the finder for the pass phrase only when the PEM block is encrypted;
            // a wrong phrase or a file holding another kind of object ends in PSException.
            PEMReader r = new PEMReader(new FileReader(file), new PasswordFinder() {
                public char[] getPassword() {
                    return passPhrase;
                }
            }, "BC");
            try {
                return (KeyPair) r.readObject();
            } finally {
                r.close();
            }
        } catch (Exception e) {
            throw fail("readKey " + file, e);
        }
    }

    /** SHA-1 of the encoded public key, as hex bytes separated by colons. */
    public static String getPublicKeyFingerprint(PublicKey publicKey) throws PSException {
        try {
            // The digest covers the whole encoded SubjectPublicKeyInfo, not only the modulus.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(publicKey.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hash.length; i++)
                sb.append(i > 0 ? ":" : "").append(String.format("%02X", hash[i] & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw fail("getPublicKeyFingerprint", e);
        }
    }

    /**
     * Makes the request for subjectDN (in its written order), with the non-empty e-mails and id as
     * subjectAltName in an extensionRequest attribute, and writes it to dir/fileName as PEM or DER
     * after format. With useChipCard the private key is a TokenPrivateKey and the card signs.
     * unused is accepted and not used.
     */
    public static PKCS10CertificationRequest genPKCS10(String fileName, String dir, KeyPair keyPair,
            String subjectDN, String unused, String id, String email1, String email2, String email3,
            String format, boolean useChipCard, SignAlgEnum signAlg) throws PSException {
        try {
            // Starts empty so a request with no e-mails and no id still carries an empty
            // attributes set.
            ASN1Set attributes = new DERSet();
            ASN1EncodableVector names = new ASN1EncodableVector();
            // Names are added in the order email1, email2, email3, then id; null and empty values
            // are skipped.
            for (String email : new String[] { email1, email2, email3 })
                if (email != null && email.length() > 0)
                    names.add(new GeneralName(GeneralName.rfc822Name, email));
            if (id != null && id.length() > 0) {
                // The id becomes a directoryName holding a single UID attribute.
                Vector oids = new Vector(), values = new Vector();
                oids.add(X509Name.UID);
                values.add(id);
                names.add(new GeneralName(new X509Name(oids, values)));
            }
            // The subjectAltName extension is marked non-critical and is added only when at least
            // one name exists.
            if (names.size() > 0) {
                X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
                ext.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new DERSequence(names)));
                attributes = new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
                        new DERSet(ext.generate())));
            }
            // A malformed DN throws IllegalArgumentException here and leaves as PSException.
            X509Name subject = toX509Name(subjectDN);
            PKCS10CertificationRequest p10;
            // The cast fails for a software key, so useChipCard must match the kind of key in
            // keyPair.
            if (useChipCard)
                p10 = new PKCS10CertificationRequest(signAlg, subject, keyPair.getPublic(), attributes,
                        (TokenPrivateKey) keyPair.getPrivate());
            else
                p10 = new PKCS10CertificationRequest(new org.bouncycastle.jce.PKCS10CertificationRequest(
                        signAlg.getSignName(), subject, keyPair.getPublic(), attributes, keyPair.getPrivate(),
                        "BC").getEncoded());
            // Only format "PEM" in any case picks PEM; anything else, null included, writes DER.
            write(new File(dir, fileName), "PEM".equalsIgnoreCase(format), p10, p10.getEncoded());
            return p10;
        } catch (Exception e) {
            throw fail("genPKCS10 " + fileName, e);
        }
    }

    /**
     * X509Name of a DN in its written order (C first stays first). A value may be quoted, and a
     * backslash takes the next character as it is, so "," and "+" can be part of a value.
     */
    static X509Name toX509Name(String dn) {
        Vector oids = new Vector(), values = new Vector();
        StringBuilder value = new StringBuilder();
        String type = null;
        boolean quoted = false, escaped = false;
        // The loop runs one step past the end with a synthetic ',' so the last pair is flushed by
        // the same branch as an explicit comma. Example: CN=Novák\, Jan,O="A, B" gives CN "Novák,
        // Jan" and O "A, B", because quotes toggle the flag and are not kept.
        for (int i = 0; i <= dn.length(); i++) {
            char c = i < dn.length() ? dn.charAt(i) : ',';
            // An escaped character is appended even when it is a quote, backslash, '=' or ','.
            if (escaped) {
                value.append(c);
                escaped = false;
            } else if (c == '\\')
                escaped = true;
            else if (c == '"')
                quoted = !quoted;
            else if (c == '=' && type == null && !quoted) {
                type = value.toString().trim();
                value.setLength(0);
            } else if (c == ',' && !quoted) {
                if (type != null) {
                    // Types are looked up in lower case, so "cn" and "CN" map to the same OID; an
                    // unknown type must be a dotted OID, or the DERObjectIdentifier constructor
                    // throws.
                    DERObjectIdentifier oid = (DERObjectIdentifier) X509Name.DefaultLookUp.get(type.toLowerCase());
                    oids.add(oid != null ? oid : new DERObjectIdentifier(type));
                    values.add(value.toString().trim());
                } else if (value.toString().trim().length() > 0)
                    throw new IllegalArgumentException("bad DN: " + dn);
                type = null;
                value.setLength(0);
            } else
                value.append(c);
        }
        // The Vectors keep input order, which is what keeps C first when it is written first.
        return new X509Name(oids, values);
    }

    /** Writes object to file as PEM, or else its DER encoding der. */
    private static void write(File file, boolean pem, Object object, byte[] der) throws Exception {
        // On the PEM branch der is ignored and the object's type picks the PEM header.
        if (pem) {
            PEMWriter w = new PEMWriter(new FileWriter(file));
            try {
                w.writeObject(object);
            } finally {
                w.close();
            }
            return;
        }
        // The DER branch writes the given bytes unchanged.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(der);
        } finally {
            out.close();
        }
    }

    private static byte[] read(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            // The whole file is read into memory.
            return Streams.readAll(in);
        } finally {
            in.close();
        }
    }

    /** Reads a PEM or DER request. */
    public static PKCS10CertificationRequest readPKCS10(String path) throws PSException {
        try {
            byte[] data = read(path);
            // ISO-8859-1 maps each byte to one char, so binary DER converts without decoding
            // errors and PEM's ASCII text stays intact for the reader.
            String text = new String(data, "ISO-8859-1");
            // Any leading whitespace before the marker sends PEM text down the DER path.
            if (text.startsWith("-----BEGIN")) {
                PEMReader r = new PEMReader(new StringReader(text));
                // Re-encoding to DER lets both formats reach the same constructor below.
                data = ((org.bouncycastle.jce.PKCS10CertificationRequest) r.readObject()).getEncoded();
            }
            return new PKCS10CertificationRequest(data);
        } catch (Exception e) {
            throw fail("readPKCS10 " + path, e);
        }
    }

    /**
     * A file that is not a request still gets an error line logged by readPKCS10's fail.
     */
    public static boolean isPKCS10(String path) {
        try {
            return readPKCS10(path) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPKCS12(String path, char[] password) {
        try {
            return readPKCS12(path, password) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Subject, public key, signature algorithm and attributes of the request. */
    public static String PKCS10toString(PKCS10CertificationRequest request) throws PSException {
        try {
            CertificationRequestInfo info = request.getCertificationRequestInfo();
            DERObjectIdentifier sigOID = request.getSignatureAlgorithm().getObjectId();
            String sigName = sigOID.getId();
            // Without a matching SignAlgEnum the dotted OID is shown; the loop does not stop, so
            // the last match wins.
            for (SignAlgEnum alg : SignAlgEnum.values())
                if (alg.getSignOID().equals(sigOID))
                    sigName = alg.getSignName();
            StringBuilder sb = new StringBuilder();
            sb.append("Subject: ").append(info.getSubject()).append('\n');
            sb.append("Public key: ").append(request.getPublicKey("BC")).append('\n');
            sb.append("Signature algorithm: ").append(sigName).append('\n');
            ASN1Set attributes = info.getAttributes();
            // The null check covers requests whose attributes field decodes as absent.
            for (int i = 0; attributes != null && i < attributes.size(); i++) {
                Attribute a = Attribute.getInstance(attributes.getObjectAt(i));
                sb.append("Attribute ").append(a.getAttrType().getId()).append(":\n");
                // Attributes other than extensionRequest are dumped as raw ASN.1.
                if (!a.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
                    sb.append(ASN1Dump.dumpAsString(a.getAttrValues())).append('\n');
                    continue;
                }
                // Only the first value of the extensionRequest attribute is read.
                X509Extensions exts = X509Extensions.getInstance(a.getAttrValues().getObjectAt(0));
                for (Enumeration e = exts.oids(); e.hasMoreElements();) {
                    DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
                    // convertValueToObject parses the extension's octet string; subjectAltName is
                    // printed through GeneralNames, the rest as an ASN.1 dump.
                    Object value = X509Extension.convertValueToObject(exts.getExtension(oid));
                    sb.append("  ").append(oid.getId()).append(": ").append(
                            oid.equals(X509Extensions.SubjectAlternativeName) ? GeneralNames.getInstance(value)
                                    : ASN1Dump.dumpAsString(value)).append('\n');
                }
            }
            return sb.toString();
        } catch (Exception e) {
            throw fail("PKCS10toString", e);
        }
    }

    public static KeyStore readPKCS12(String path, char[] password) throws PSException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
            InputStream in = new FileInputStream(path);
            try {
                // A wrong password fails the integrity check here and ends in PSException.
                ks.load(in, password);
            } finally {
                in.close();
            }
            return ks;
        } catch (Exception e) {
            throw fail("readPKCS12 " + path, e);
        }
    }

    /** The entries of the store with their certificates. */
    public static String PKCS12toString(KeyStore keyStore) throws PSException {
        try {
            StringBuilder sb = new StringBuilder();
            for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
                String alias = (String) e.nextElement();
                boolean key = keyStore.isKeyEntry(alias);
                sb.append("Alias: ").append(alias).append(key ? " (private key)" : "").append('\n');
                // A certificate entry is wrapped as a one-element chain; a key entry without a
                // chain yields null, which the loop guard skips.
                Certificate[] chain = key ? keyStore.getCertificateChain(alias)
                        : new Certificate[] { keyStore.getCertificate(alias) };
                for (int i = 0; chain != null && i < chain.length; i++)
                    sb.append(chain[i]).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            throw fail("PKCS12toString", e);
        }
    }

    /**
     * Writes certificate number certNumber (from 1) of the chain of entry name (or of the first
     * entry when there is no such name) to dir/fileName, as DER or PEM after extension.
     */
    public static void PKCS12exportCert(String fileName, String dir, KeyStore keyStore, String name,
            int certNumber, String extension) throws PSException {
        try {
            // When name is not an alias the first alias is used; an empty store throws
            // NoSuchElementException, reported through fail.
            String alias = keyStore.containsAlias(name) ? name : keyStore.aliases().nextElement();
            // certNumber 1 is the entry's own certificate; 0 or a number past the chain length
            // throws, as does a certificate-only entry, whose chain is null.
            Certificate cert = keyStore.getCertificateChain(alias)[certNumber - 1];
            write(new File(dir, fileName), "pem".equalsIgnoreCase(extension), cert, cert.getEncoded());
        } catch (Exception e) {
            throw fail("PKCS12exportCert " + fileName, e);
        }
    }

    private static void storePKCS12(KeyStore ks, File file, char[] password) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            // The same password protects the store's integrity and its contents.
            ks.store(out, password);
        } finally {
            out.close();
        }
    }

    /** Writes the entries of keyStore to dir/fileName under newPassword. */
    public static void writePKCS12(String fileName, String dir, KeyStore keyStore, char[] newPassword)
            throws PSException {
        try {
            KeyStore out = KeyStore.getInstance(PKCS12_WRITE_TYPE, "BC");
            // Loading with null gives an empty store to fill.
            out.load(null, null);
            for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
                String alias = (String) e.nextElement();
                if (keyStore.isKeyEntry(alias))
                    // BC decrypts a PKCS#12 store's keys when it loads it; getKey does not use the password.
                    out.setKeyEntry(alias, keyStore.getKey(alias, newPassword), newPassword,
                            keyStore.getCertificateChain(alias));
                else
                    out.setCertificateEntry(alias, keyStore.getCertificate(alias));
            }
            // Key entries and the file share newPassword, so the new file opens with that one
            // password.
            storePKCS12(out, new File(dir, fileName), newPassword);
        } catch (Exception e) {
            throw fail("writePKCS12 " + fileName, e);
        }
    }

    /**
     * Pairs the certificate in certFileName with the private key file of searchDir that holds its
     * key (opened with pswRead) into saveDir/pairFileName, alias friendlyName, under pswWrite; the
     * key file is deleted when deletePK.
     */
    public static void pairCert(String pairFileName, char[] pswWrite, String friendlyName, String certFileName,
            String searchDir, String saveDir, boolean deletePK, char[] pswRead) throws PSException {
        // Key files are written with AES-256-CBC, which a limited policy may refuse, so the policy
        // is checked before anything is read; a limited policy surfaces as
        // PSNoUnlimitedPolicyException rather than through fail.
        try {
            checkPolicy();
        } catch (InvalidKeyException e) {
            throw new PSNoUnlimitedPolicyException("pairCert", e);
        } catch (Exception e) {
            throw fail("pairCert", e);
        }
        try {
            InputStream in = new FileInputStream(certFileName);
            Certificate cert;
            try {
                // The first certificate in the file is used.
                cert = CertificateFactory.getInstance("X.509", "BC").generateCertificate(in);
            } finally {
                in.close();
            }
            // Only files ending in the localized private-key suffix are tried.
            String suffix = "." + i18n.getMessages().getString("suffixPrivateKey");
            // A searchDir that is not a readable directory gives null here, and the resulting
            // exception goes through fail.
            File[] files = new File(searchDir).listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().endsWith(suffix))
                    continue;
                KeyPair keyPair;
                // Files that do not open with pswRead are skipped, though readKey still logs each
                // one.
                try {
                    keyPair = readKey(files[i], pswRead);
                } catch (PSException e) {
                    continue;
                }
                // The first file whose public key equals the certificate's wins; the search stops
                // there.
                if (!cert.getPublicKey().equals(keyPair.getPublic()))
                    continue;
                KeyStore ks = KeyStore.getInstance(PKCS12_WRITE_TYPE, "BC");
                ks.load(null, null);
                ks.setKeyEntry(friendlyName, keyPair.getPrivate(), pswWrite, new Certificate[] { cert });
                storePKCS12(ks, new File(saveDir, pairFileName), pswWrite);
                // The key file is deleted only after the pair file has been stored; the delete
                // result is not checked.
                if (deletePK)
                    files[i].delete();
                return;
            }
        } catch (Exception e) {
            throw fail("pairCert " + certFileName, e);
        }
        // Reached only when no file matched; this exception is thrown outside the try so fail does
        // not wrap it.
        CM.cm.error(CM.D0, "pairCert: no private key in " + searchDir + " for " + certFileName);
        throw new PSNoMatchException("pairCert", certFileName);
    }

    /** Throws InvalidKeyException when the JVM's crypto policy limits key sizes. */
    public static void checkPolicy() throws NoSuchAlgorithmException, InvalidKeyException {
        // An unlimited policy reports Integer.MAX_VALUE; any finite limit, such as 128, counts as
        // limited.
        if (Cipher.getMaxAllowedKeyLength("AES") < Integer.MAX_VALUE) {
            CM.cm.error(CM.D0, "checkPolicy: limited crypto policy");
            throw new InvalidKeyException("limited crypto policy");
        }
    }
}
