// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): an RSA private key.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

/**
 * Models an RSA private key as eight byte-array attributes, with the key type preset to RSA;
 * Object.getInstance builds one for any private-key handle and fills only the attributes the token
 * lets it read.
 */
public class RSAPrivateKey extends PrivateKey {
    private final ByteArrayAttribute modulus = add(new ByteArrayAttribute(CKA_MODULUS));
    private final ByteArrayAttribute publicExponent = add(new ByteArrayAttribute(CKA_PUBLIC_EXPONENT));
    private final ByteArrayAttribute privateExponent = add(new ByteArrayAttribute(CKA_PRIVATE_EXPONENT));
    private final ByteArrayAttribute prime1 = add(new ByteArrayAttribute(CKA_PRIME_1));
    private final ByteArrayAttribute prime2 = add(new ByteArrayAttribute(CKA_PRIME_2));
    private final ByteArrayAttribute exponent1 = add(new ByteArrayAttribute(CKA_EXPONENT_1));
    private final ByteArrayAttribute exponent2 = add(new ByteArrayAttribute(CKA_EXPONENT_2));
    private final ByteArrayAttribute coefficient = add(new ByteArrayAttribute(CKA_COEFFICIENT));

    public RSAPrivateKey() {
        keyType.setLongValue(CKK_RSA);
    }

    public ByteArrayAttribute getModulus() { return modulus; }
    public ByteArrayAttribute getPublicExponent() { return publicExponent; }
    public ByteArrayAttribute getPrivateExponent() { return privateExponent; }
    public ByteArrayAttribute getPrime1() { return prime1; }
    public ByteArrayAttribute getPrime2() { return prime2; }
    public ByteArrayAttribute getExponent1() { return exponent1; }
    public ByteArrayAttribute getExponent2() { return exponent2; }
    public ByteArrayAttribute getCoefficient() { return coefficient; }
}
