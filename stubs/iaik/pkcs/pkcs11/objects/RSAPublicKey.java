// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): an RSA public key.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

public class RSAPublicKey extends PublicKey {
    private final ByteArrayAttribute modulus = add(new ByteArrayAttribute(CKA_MODULUS));
    private final LongAttribute modulusBits = add(new LongAttribute(CKA_MODULUS_BITS));
    private final ByteArrayAttribute publicExponent = add(new ByteArrayAttribute(CKA_PUBLIC_EXPONENT));

    public RSAPublicKey() {
        keyType.setLongValue(CKK_RSA);
    }

    public ByteArrayAttribute getModulus() { return modulus; }
    public LongAttribute getModulusBits() { return modulusBits; }
    public ByteArrayAttribute getPublicExponent() { return publicExponent; }
}
