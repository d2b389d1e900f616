package cz.i.crypto;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;

import java.security.MessageDigest;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * PKCS#10 request of BouncyCastle; adds the request signed on the chip card, where the private key
 * stays.
 */
public class PKCS10CertificationRequest extends org.bouncycastle.jce.PKCS10CertificationRequest {

    /** A request from its DER encoding. */
    public PKCS10CertificationRequest(byte[] bytes) {
        super(bytes);
    }

    /**
     * Signs the request info on the card through CardCrypto's session: its digest, wrapped in a
     * DigestInfo, goes to the card's RSA_PKCS mechanism.
     */
    public PKCS10CertificationRequest(SignAlgEnum signAlg, X509Name subject, PublicKey key,
            ASN1Set attributes, TokenPrivateKey signingKey) throws Exception {
        super(signOnCard(signAlg, new CertificationRequestInfo(subject,
                SubjectPublicKeyInfo.getInstance(ASN1Object.fromByteArray(key.getEncoded())), attributes),
                signingKey));
    }

    private static ASN1Sequence signOnCard(SignAlgEnum signAlg, CertificationRequestInfo info,
            TokenPrivateKey signingKey) throws Exception {
        byte[] digest = MessageDigest.getInstance(signAlg.getDigestName(), "BC").digest(info.getDEREncoded());
        DigestInfo digestInfo = new DigestInfo(new AlgorithmIdentifier(signAlg.getDigestOID(), DERNull.INSTANCE), digest);
        Session session = CardCrypto.getSession();
        session.signInit(Mechanism.RSA_PKCS, signingKey.getTokenKey());
        byte[] signature = session.sign(digestInfo.getDEREncoded());

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(info);
        v.add(new AlgorithmIdentifier(signAlg.getSignOID(), DERNull.INSTANCE));
        v.add(new DERBitString(signature));
        return new DERSequence(v);
    }
}
