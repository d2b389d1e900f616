/*
 * Pairs each supported digest with its RSA signature algorithm. Each constant keeps both the
 * algorithm names and the ASN.1 object identifiers for the digest and the signature. Callers pick
 * a constant and read whichever form they need, or look one up by digest name.
 */
package cz.i.crypto;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Available asymmetric signing algorithms and related info.
 */
public enum SignAlgEnum {
    SHA_1 ("SHA-1", new DERObjectIdentifier("1.3.14.3.2.26"), "SHA1withRSA", PKCSObjectIdentifiers.sha1WithRSAEncryption),
	SHA256 ("SHA256", new DERObjectIdentifier("2.16.840.1.101.3.4.2.1"), "SHA256withRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption),
    SHA512 ("SHA512", new DERObjectIdentifier("2.16.840.1.101.3.4.2.3"), "SHA512withRSA", PKCSObjectIdentifiers.sha512WithRSAEncryption);

    private final String digestName;
    private final DERObjectIdentifier digestOID;
    private final String signName;
    private final DERObjectIdentifier signOID;

    private SignAlgEnum(String digestName, DERObjectIdentifier digestOID, String signName, DERObjectIdentifier signOID) {
        this.digestName = digestName;
        this.digestOID = digestOID;
        this.signName = signName;
        this.signOID = signOID;
    }

    /**
     * Linear, exact, case-sensitive match on the digest name. An unknown spelling such as
     * "SHA-256" with a hyphen returns null rather than throwing, so callers must check the result.
     */
    public static SignAlgEnum getByDigestName(String name) {
        for (SignAlgEnum ae : SignAlgEnum.values ())
            if (ae.digestName.equals (name))
                return ae;
        return null;
    }
    
    /**
     * Printing a constant gives its digest name, for example "SHA-1" rather than the enum name
     * SHA_1.
     */
    public String toString() { return digestName; }
    public String getDigestName() { return digestName; }
    public String getSignName() { return signName; }
    public DERObjectIdentifier getSignOID() { return signOID; }
    public DERObjectIdentifier getDigestOID() { return digestOID; }
}
