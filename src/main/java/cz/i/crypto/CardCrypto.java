/*
 * Drives a PKCS#11 token through the IAIK wrapper using static state: login() loads the module,
 * picks a slot and opens a read-write session, and later calls work on that shared module, token
 * and session until logout() closes the session and finalizes the module. Key pairs can be
 * generated on the token, an RSA key with its certificate can be imported from a PKCS#12 file, and
 * a certificate file can be paired with a private key already on the token by storing it under the
 * key's CKA_ID. When useMockUp is true, login, logout, listTokenInfo and listObjects return
 * without touching a token; the other methods still need a real session.
 */
package cz.i.crypto;

import cz.i.postsignum.requesttool.util.StringUtils;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.Util;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Random;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

public class CardCrypto {
    public static boolean useMockUp = false;
	
    /**
     * Shared by all methods; usable only between a successful login() and logout().
     */
    private static Module pkcs11Module_;
    private static Session session_;
    private static Token token_;

    public static void login(String moduleName, int slotId, char[] PIN) throws PKCS11Exception, TokenException, IOException
    {
        if (useMockUp)
            return;

        // Load the appropriate PKCS#11 Module
        pkcs11Module_ = Module.getInstance(moduleName);
        // A module must be finalized before it can be initialized again, which logout() and the
        // catch below do.
        pkcs11Module_.initialize(null);
        try {
            // Use the token in the given slot of the slots with a token present
            token_ = pkcs11Module_.getSlotList(true)[slotId].getToken();
            // Token info, including supported mechanisms
            final TokenInfo tokenInfo = token_.getTokenInfo();
            // Open a new session to the token
            session_ = token_.openSession(true, true, null, null);
            // Authenticate to the token
            if (tokenInfo.isLoginRequired())
                if (tokenInfo.isProtectedAuthenticationPath())
                {
                    // the PIN is entered using some keypad
                    session_.login(Session.UserType.USER, null);
                }
                else
                {
                    session_.login(Session.UserType.USER, PIN);
                }
        } catch (Exception e) {
            // A failed login leaves the module finalized, so that the next login can initialize it again.
            pkcs11Module_.finalize(null);
            // Every failure, including a bad slot index or a wrong PIN, passes through after the
            // module is finalized.
            throw e;
        }
    }

    // logout from the token
    public static void logout() throws Exception
    {
        if (useMockUp)
            return;
        // Requires a prior successful login(); the static fields keep pointing at the closed
        // session and finalized module.
        session_.closeSession();
        pkcs11Module_.finalize(null);
    }

    public static Session getSession()
    {
        return session_;
    }

    public static String getLabel() throws Exception {
        // Token info is read fresh on each call, so a label set by initToken() shows up.
        TokenInfo tokenInfo = token_.getTokenInfo();
        return tokenInfo.getLabel();
    }

    public static KeyPair genRSAKeyPair(Long keySize, String label, boolean extractable)
            throws Exception {

        MechanismInfo mechanism = null;
        // The first RSA mechanism found in this order supplies the maximum key size and usage
        // flags; with none of the four, mechanism stays null and fixed defaults apply below.
        HashSet<Mechanism> mechanisms = new HashSet<Mechanism>( Arrays.asList(token_.getMechanismList()) );
        if (mechanisms.contains(Mechanism.RSA_PKCS)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_PKCS);
        } else if (mechanisms.contains(Mechanism.RSA_X_509)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_X_509);
        } else if (mechanisms.contains(Mechanism.RSA_9796)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_9796);
        } else if (mechanisms.contains(Mechanism.RSA_PKCS_OAEP)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_PKCS_OAEP);
        }
        // Compared in bits as the token reports them, e.g. a maximum of 2048 rejects a keySize of
        // 4096; a null keySize fails on unboxing.
        if (mechanism != null && mechanism.getMaxKeySize() < keySize) {
            throw new InvalidKeyException("Unsupported key length");
        }

        Mechanism kpgm = Mechanism.RSA_PKCS_KEY_PAIR_GEN;
        RSAPublicKey pukT = new RSAPublicKey();
        RSAPrivateKey prkT = new RSAPrivateKey();

        label = StringUtils.purgeDiacritics(label);
        
        pukT.getModulusBits().setLongValue(keySize);
        byte[] pe = new byte[] {0x01, 0x00, 0x01}; //public exponent 65537
        pukT.getPublicExponent().setByteArrayValue(pe);
        pukT.getToken().setBooleanValue(true);
        // Both keys get the same 20 random bytes as CKA_ID, which links them; pairCert later reads
        // this ID from the private key to store a certificate under it.
        byte[] id = new byte[20];
        (new Random()).nextBytes(id);
        pukT.getId().setByteArrayValue(id);
        pukT.getLabel().setCharArrayValue(label.toCharArray());
        // Sensitive, token-resident and private, so the key stays on the token and is usable only
        // in a logged-in session.
        prkT.getSensitive().setBooleanValue(true);
        prkT.getToken().setBooleanValue(true);
        prkT.getPrivate().setBooleanValue(true);
        prkT.getId().setByteArrayValue(id);
        prkT.getLabel().setCharArrayValue(label.toCharArray());
        
        // Without a known mechanism, signing, decryption, verification and encryption are all
        // enabled so the pair stays usable.
        if (mechanism == null)
        {
            prkT.getSign().setBooleanValue(true);
            prkT.getDecrypt().setBooleanValue(true);
            pukT.getVerify().setBooleanValue(true);
            pukT.getEncrypt().setBooleanValue(true);
        } else {
            //set keys capabilities
            pukT.getVerify().setBooleanValue(Boolean.valueOf(mechanism.isVerify()));
            pukT.getVerifyRecover().setBooleanValue(Boolean.valueOf(mechanism.isVerifyRecover()));
            pukT.getEncrypt().setBooleanValue(Boolean.valueOf(mechanism.isEncrypt()));
            pukT.getDerive().setBooleanValue(Boolean.valueOf(mechanism.isDerive()));
            pukT.getWrap().setBooleanValue(Boolean.valueOf(mechanism.isWrap()));        
            prkT.getSign().setBooleanValue(Boolean.valueOf(mechanism.isSign()));
            prkT.getSignRecover().setBooleanValue(Boolean.valueOf(mechanism.isSignRecover()));
            prkT.getDecrypt().setBooleanValue(Boolean.valueOf(mechanism.isDecrypt()));
            prkT.getDerive().setBooleanValue(Boolean.valueOf(mechanism.isDerive()));
            prkT.getUnwrap().setBooleanValue(Boolean.valueOf(mechanism.isUnwrap()));        
        }
        
        // Marks the key type and object class attributes as present so they are part of the
        // generation templates.
        pukT.getKeyType().setPresent(true);
        pukT.getObjectClass().setPresent(true);
        prkT.getKeyType().setPresent(true);
        prkT.getObjectClass().setPresent(true);
        
        iaik.pkcs.pkcs11.objects.KeyPair kp = session_.generateKeyPair(kpgm, pukT, prkT);

        RSAPublicKey puk = (RSAPublicKey) kp.getPublicKey();
        RSAPrivateKey prk = (RSAPrivateKey) kp.getPrivateKey();

        // Signum 1 reads the token's big-endian bytes as unsigned, e.g. {0x01, 0x00, 0x01} becomes
        // 65537, so a leading byte of 0x80 or more does not make the value negative.
        BigInteger modulus = new BigInteger(1, puk.getModulus().getByteArrayValue());
        BigInteger publicExponent = new BigInteger(1, puk.getPublicExponent().getByteArrayValue());

        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        java.security.interfaces.RSAPublicKey publicKey
                = (java.security.interfaces.RSAPublicKey)keyFactory.generatePublic(publicKeySpec);
        // Only the public half is rebuilt as a JCA key; the private half stays the token's key
        // object, wrapped in TokenPrivateKey.
        return new KeyPair(publicKey, new TokenPrivateKey(prk));
    }// genRSAKeyPair

    public static void pairCert(String certFileName, String pin) throws Exception
    {
        // True while a search started by findObjectsInit has not been closed, so the finally block
        // ends it if anything fails in between; a session allows one active search at a time.
        boolean haveActiveSearch = false;
        try {
            //load certificate from file
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(certFileName));
            X509Certificate cert;
            try {
                cert = (X509Certificate) certificateFactory.generateCertificate(bis);
            } finally {
                bis.close();
            }

            PublicKey pukCert = cert.getPublicKey();
            Key key = null;

            // Only RSA certificates are handled; another key type fails this cast with
            // ClassCastException.
            java.security.interfaces.RSAPublicKey rsaKey = (java.security.interfaces.RSAPublicKey) pukCert;
            key = new RSAPrivateKey();
            // The search template carries only the modulus, so the private key is matched by
            // modulus alone.
            byte[] modulus = Util.unsignedBigIntergerToByteArray(rsaKey.getModulus());
            ((RSAPrivateKey)key).getModulus().setByteArrayValue(modulus);
            if (key==null) throw new InvalidKeyException("found no suitable key to search for.");
                    session_.findObjectsInit(key);
            haveActiveSearch = true;
            // At most one match is fetched; if several keys share the modulus, the first one
            // returned is used.
            iaik.pkcs.pkcs11.objects.Object[] keyFound = session_.findObjects(1);
            if (keyFound.length<=0) throw new InvalidKeyException("found no corresponding key on the token.");
                    key = (Key) keyFound[0];
            byte[] id = key.getId().getByteArrayValue();
            session_.findObjectsFinal();
            haveActiveSearch = false;

            X509PublicKeyCertificate x509CertificateT = new X509PublicKeyCertificate();
            // The label is the subject DN string with diacritics removed.
            char certificateLabel[] = StringUtils.purgeDiacritics(cert.getSubjectX500Principal().getName()).toCharArray();

            // When the key has no CKA_ID, the SHA-1 of the modulus's two's-complement bytes, which
            // may start with a zero byte, becomes the certificate ID instead.
            if(id == null){
                byte[] modulusBI = ((java.security.interfaces.RSAPublicKey)cert.getPublicKey()).getModulus().toByteArray();
                // SHA-1 of the modulus used as ID
                id = MessageDigest.getInstance("SHA-1").digest(modulusBI);
            }

            byte[] x500SubjectEncoded = cert.getSubjectX500Principal().getEncoded();
            byte[] x500IssuerEncoded = cert.getIssuerX500Principal().getEncoded();

            byte[] serialNumber = cert.getSerialNumber().toByteArray();

            // Initial values of X.509 public key certificate
            x509CertificateT.getToken().setBooleanValue(true);
            x509CertificateT.getPrivate().setBooleanValue(false);
            // set key's label for identification
            x509CertificateT.getLabel().setCharArrayValue(certificateLabel);
            // we need the following template values, to be able to find the corresponding
            // Private Key of the Public key to sign later on
            x509CertificateT.getId().setByteArrayValue(id);
            x509CertificateT.getSubject().setByteArrayValue(x500SubjectEncoded);
            x509CertificateT.getIssuer().setByteArrayValue(x500IssuerEncoded);
            x509CertificateT.getSerialNumber().setByteArrayValue(serialNumber);
            x509CertificateT.getValue().setByteArrayValue(cert.getEncoded());

            // Only a certificate object is created; the matched private key is not modified, so a
            // key without an ID still has none afterwards.
            session_.createObject(x509CertificateT);
        } finally {
            if (haveActiveSearch) session_.findObjectsFinal();
        }
    }// pairCert

    // list token info
    public static String listTokenInfo() throws Exception
    {
        if (useMockUp)
            return new String("MockUp Token Info");

        final TokenInfo tokenInfo = token_.getTokenInfo();
        return tokenInfo.toString();
    }// listTokenInfo

    // list token objects
    public static iaik.pkcs.pkcs11.objects.Object[] listObjects() throws Exception
    {
        if (useMockUp)
        {
            // Three empty templates, one public key, one private key and one certificate, let
            // callers run without a token.
            iaik.pkcs.pkcs11.objects.Object[] os = new iaik.pkcs.pkcs11.objects.Object[3];

            os[0] = new iaik.pkcs.pkcs11.objects.PublicKey();
            os[1] = new PrivateKey();
            os[2] = new X509PublicKeyCertificate();
            return os;
        }
        // A null template matches every object visible to the session; at most 99 are returned,
        // and the search is closed at once so later searches can start.
        session_.findObjectsInit(null);
        iaik.pkcs.pkcs11.objects.Object[] objects = session_.findObjects(99);
        session_.findObjectsFinal();
        return objects;
    }// listObjects

    // delete object
    public static void deleteObject(iaik.pkcs.pkcs11.objects.Object object) throws Exception
    {
        session_.destroyObject(object);
    }// deleteObject

        public static void importKeyAndCert(String p12FileName, char[] password) throws Exception
    {
        // Needs the Bouncy Castle provider registered as "BC", otherwise getInstance throws
        // NoSuchProviderException.
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(p12FileName));
        try {
            ks.load(bis, password);
        } finally {
            bis.close();
        }

        java.security.PrivateKey pik = null;
        Enumeration e = ks.aliases();
        String keyAlias = "";

        // Only the first alias holding a key entry is used, and its key is read with a null
        // password; further keys in the file are ignored.
        while (e.hasMoreElements()) {
            String alias = (String) e.nextElement();
            if (ks.isKeyEntry(alias)) {
                keyAlias = alias;
                pik = (java.security.PrivateKey) ks.getKey(alias, null);
                break;
            }
        }
        if (pik == null){
            throw new KeyStoreException("No private key found.");
        }
        // Taken from the same alias as the key, so certificate and key belong together.
        X509Certificate cert = (X509Certificate) ks.getCertificate(keyAlias);

        if (cert == null) {
            throw new KeyStoreException("No certificate for private key found.");
        }

        java.security.interfaces.RSAPrivateKey prk = (java.security.interfaces.RSAPrivateKey) pik;
        String keyLabel = StringUtils.purgeDiacritics(cert.getSubjectX500Principal().getName());
        byte[] kuValue = cert.getExtensionValue(X509Extensions.KeyUsage.toString());
        // A missing extension leaves null here, which selects the fallback flag rules below.
        KeyUsage ku = kuValue == null ? null : new KeyUsage((DERBitString) X509ExtensionUtil.fromExtensionValue(kuValue));
        byte[] skiValue = cert.getExtensionValue(X509Extensions.SubjectKeyIdentifier.toString());
        SubjectKeyIdentifier ski = skiValue == null ? null : new SubjectKeyIdentifier(skiValue);

        byte[] x500SubjectPEncoded = cert.getSubjectX500Principal().getEncoded();
        byte[] x500IPEncoded = cert.getIssuerX500Principal().getEncoded();

        // Same mechanism order as genRSAKeyPair; the chosen mechanism's flags limit the imported
        // key's capabilities.
        MechanismInfo mechanism = null;
        HashSet<Mechanism> mechanisms
                = new HashSet<Mechanism>(Arrays.asList(token_.getMechanismList()));
        if (mechanisms.contains(Mechanism.RSA_PKCS)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_PKCS);
        } else if (mechanisms.contains(Mechanism.RSA_X_509)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_X_509);
        } else if (mechanisms.contains(Mechanism.RSA_9796)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_9796);
        } else if (mechanisms.contains(Mechanism.RSA_PKCS_OAEP)) {
            mechanism = token_.getMechanismInfo(Mechanism.RSA_PKCS_OAEP);
        }

        RSAPrivateKey prkT = new RSAPrivateKey();
        prkT.getSensitive().setBooleanValue(true);
        prkT.getToken().setBooleanValue(true);
        prkT.getPrivate().setBooleanValue(true);
        prkT.getLabel().setCharArrayValue(keyLabel.toCharArray());

        // The encoded Subject Key Identifier becomes the CKA_ID of both key and certificate, which
        // pairs them; without that extension nothing is written and the method throws below.
        if (ski != null){
            byte[] id = ski.getEncoded();

            prkT.getId().setByteArrayValue(id);
            prkT.getSubject().setByteArrayValue(x500SubjectPEncoded);

            if (ku != null){
                // Usage bits map to capabilities: decrypt from dataEncipherment or keyCertSign;
                // sign and sign-recover from digitalSignature, keyCertSign, cRLSign or
                // nonRepudiation; derive from keyAgreement; unwrap from keyEncipherment. With a
                // mechanism, each result is also ANDed with its flag, e.g. digitalSignature plus
                // nonRepudiation under a mechanism allowing all gives sign and sign-recover true,
                // and decrypt, derive and unwrap false.
                int bwKeyUsage = ku.intValue();

                if (mechanism != null)
                {

                    prkT.getDecrypt().setBooleanValue(Boolean.valueOf(
                        ((bwKeyUsage & KeyUsage.dataEncipherment) != 0
                        ||(bwKeyUsage & KeyUsage.keyCertSign) != 0
                        )
                        &&mechanism.isDecrypt()
                        ));
                    prkT.getSign().setBooleanValue(Boolean.valueOf(
                        ((bwKeyUsage & KeyUsage.digitalSignature) != 0
                        ||(bwKeyUsage & KeyUsage.keyCertSign) != 0
                        ||(bwKeyUsage & KeyUsage.cRLSign) != 0
                        ||(bwKeyUsage & KeyUsage.nonRepudiation) != 0
                        )
                        &&mechanism.isSign()
                        ));
                    prkT.getSignRecover().setBooleanValue(Boolean.valueOf(
                        ((bwKeyUsage & KeyUsage.digitalSignature) != 0
                        ||(bwKeyUsage & KeyUsage.keyCertSign) != 0
                        ||(bwKeyUsage & KeyUsage.cRLSign) != 0
                        ||(bwKeyUsage & KeyUsage.nonRepudiation) != 0
                        )
                        &&mechanism.isSignRecover()
                        ));
                    prkT.getDerive().setBooleanValue(Boolean.valueOf(
                        (bwKeyUsage & KeyUsage.keyAgreement) != 0
                        &&mechanism.isDerive()
                        ));
                    prkT.getUnwrap().setBooleanValue(Boolean.valueOf(
                        (bwKeyUsage & KeyUsage.keyEncipherment) != 0
                        &&mechanism.isUnwrap()
                        ));
                } else {
                    prkT.getDecrypt().setBooleanValue(Boolean.valueOf(
                        (bwKeyUsage & KeyUsage.dataEncipherment) != 0
                        ||(bwKeyUsage & KeyUsage.keyCertSign) != 0
                        ));
                    prkT.getSign().setBooleanValue(Boolean.valueOf(
                        (bwKeyUsage & KeyUsage.digitalSignature) != 0
                        ||(bwKeyUsage & KeyUsage.keyCertSign) != 0
                        ||(bwKeyUsage & KeyUsage.cRLSign) != 0
                        ||(bwKeyUsage & KeyUsage.nonRepudiation) != 0
                        ));
                    prkT.getSignRecover().setBooleanValue(Boolean.valueOf(
                        (bwKeyUsage & KeyUsage.digitalSignature) != 0
                        ||(bwKeyUsage & KeyUsage.keyCertSign) != 0
                        ||(bwKeyUsage & KeyUsage.cRLSign) != 0
                        ||(bwKeyUsage & KeyUsage.nonRepudiation) != 0
                        ));
                    prkT.getDerive().setBooleanValue(Boolean.valueOf(
                        (bwKeyUsage & KeyUsage.keyAgreement) != 0
                        ));
                    prkT.getUnwrap().setBooleanValue(Boolean.valueOf(
                        (bwKeyUsage & KeyUsage.keyEncipherment) != 0
                        ));
                }
            } else {
                // Without a KeyUsage extension, the mechanism's flags are copied, or every
                // capability is enabled when no RSA mechanism was found.
                if (mechanism != null)
                {
                    prkT.getSign().setBooleanValue(Boolean.valueOf(mechanism.isSign()));
                    prkT.getSignRecover().setBooleanValue(Boolean.valueOf(mechanism.isSignRecover()));
                    prkT.getDecrypt().setBooleanValue(Boolean.valueOf(mechanism.isDecrypt()));
                    prkT.getDerive().setBooleanValue(Boolean.valueOf(mechanism.isDerive()));
                    prkT.getUnwrap().setBooleanValue(Boolean.valueOf(mechanism.isUnwrap()));
                } else {
                    prkT.getSign().setBooleanValue(true);
                    prkT.getSignRecover().setBooleanValue(true);
                    prkT.getDecrypt().setBooleanValue(true);
                    prkT.getDerive().setBooleanValue(true);
                    prkT.getUnwrap().setBooleanValue(true);
                }
            }

            // The public exponent comes from the certificate because the JCA RSAPrivateKey
            // interface exposes only the modulus and private exponent.
            byte[] _modulus = Util.unsignedBigIntergerToByteArray(prk.getModulus());
            byte[] _prExp = Util.unsignedBigIntergerToByteArray(prk.getPrivateExponent());
            byte[] pubExp = Util.unsignedBigIntergerToByteArray(((java.security.interfaces.RSAPublicKey)cert.getPublicKey()).getPublicExponent());

            prkT.getModulus().setByteArrayValue(_modulus);
            prkT.getPrivateExponent().setByteArrayValue(_prExp);
            prkT.getPublicExponent().setByteArrayValue(pubExp);

            // CRT components are added only when the key provides them; otherwise the token
            // receives just the modulus and the two exponents.
            if (prk instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey prkCrt = (RSAPrivateCrtKey)prk;
                byte[] prime1 = Util.unsignedBigIntergerToByteArray(prkCrt.getPrimeP());
                byte[] prime2 = Util.unsignedBigIntergerToByteArray(prkCrt.getPrimeQ());
                byte[] prexp1 = Util.unsignedBigIntergerToByteArray(prkCrt.getPrimeExponentP());
                byte[] prexp2 = Util.unsignedBigIntergerToByteArray(prkCrt.getPrimeExponentQ());
                byte[] coeff = Util.unsignedBigIntergerToByteArray(prkCrt.getCrtCoefficient());
                prkT.getPrime1().setByteArrayValue(prime1);
                prkT.getPrime2().setByteArrayValue(prime2);
                prkT.getExponent1().setByteArrayValue(prexp1);
                prkT.getExponent2().setByteArrayValue(prexp2);
                prkT.getCoefficient().setByteArrayValue(coeff);
            }
            // The key is created before the certificate, so a failure while creating the
            // certificate leaves the key already stored on the token.
            session_.createObject(prkT);

            //setup X.509 template
            X509PublicKeyCertificate x509CertificateT = new X509PublicKeyCertificate();
            // Initial values of X.509 public key certificate
            x509CertificateT.getToken().setBooleanValue(true);
            x509CertificateT.getPrivate().setBooleanValue(false);
            // set key's label for identification
            x509CertificateT.getLabel().setCharArrayValue(keyLabel.toCharArray());

            // we need the following template values, to be able to find the corresponding
            // Private Key of the Public key to sign later on
            x509CertificateT.getSubject().setByteArrayValue(x500SubjectPEncoded);
            x509CertificateT.getId().setByteArrayValue(id);
            x509CertificateT.getIssuer().setByteArrayValue(x500IPEncoded);

            x509CertificateT.getSerialNumber().setByteArrayValue(cert.getSerialNumber().toByteArray());
            x509CertificateT.getValue().setByteArrayValue(cert.getEncoded());
            session_.createObject(x509CertificateT);
        } else {
            throw new CertificateException("Certificates without Subject Key Identifier not supported");
        }
    }// importKeyAndCert

    // change PIN
    public static void changePIN(char[] oldPIN, char[] newPIN) throws Exception
    {
        // Changes the PIN of whichever user is logged in on the current session, so login() must
        // have succeeded first.
        session_.setPIN(oldPIN, newPIN);
    }// changePIN

    /**
     * Requires an open session from login(), which is closed first; initializing with the SO PIN
     * resets the token and sets its label, after which the user PIN is set by the SO.
     */
    public static void initToken(String label, char[] soPIN, char[] pin)
        throws Exception
    {
        // before using initToken() we have to close any open sessions
        session_.closeSession();
        // initialize Token
        token_.initToken(soPIN, label);
        // open regular session
        session_ = token_.openSession(true, true, null, null);
        // and login as SO
        session_.login(Session.UserType.SO, soPIN);
        // set initial PIN
        session_.initPIN(pin);
        // re-login with user PIN
        session_.logout();
        // Leaves session_ logged in as the user with the new PIN, so later calls need no further
        // login().
        session_.login(Session.UserType.USER, pin);
    }// initToken
}
