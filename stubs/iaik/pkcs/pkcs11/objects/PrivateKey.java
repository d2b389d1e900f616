// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a private key.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

public class PrivateKey extends Key {
    /**
     * Only these six attributes and the inherited ones exist here, while IAIK's PrivateKey also
     * has others, such as CKA_EXTRACTABLE.
     */
    private final ByteArrayAttribute subject = add(new ByteArrayAttribute(CKA_SUBJECT));
    private final BooleanAttribute sensitive = add(new BooleanAttribute(CKA_SENSITIVE));
    private final BooleanAttribute decrypt = add(new BooleanAttribute(CKA_DECRYPT));
    private final BooleanAttribute sign = add(new BooleanAttribute(CKA_SIGN));
    private final BooleanAttribute signRecover = add(new BooleanAttribute(CKA_SIGN_RECOVER));
    private final BooleanAttribute unwrap = add(new BooleanAttribute(CKA_UNWRAP));

    public PrivateKey() {
        objectClass.setLongValue(CKO_PRIVATE_KEY);
    }

    public ByteArrayAttribute getSubject() { return subject; }
    public BooleanAttribute getSensitive() { return sensitive; }
    public BooleanAttribute getDecrypt() { return decrypt; }
    public BooleanAttribute getSign() { return sign; }
    public BooleanAttribute getSignRecover() { return signRecover; }
    public BooleanAttribute getUnwrap() { return unwrap; }
}
