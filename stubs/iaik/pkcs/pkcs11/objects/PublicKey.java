// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a public key.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

public class PublicKey extends Key {
    private final BooleanAttribute encrypt = add(new BooleanAttribute(CKA_ENCRYPT));
    private final BooleanAttribute verify = add(new BooleanAttribute(CKA_VERIFY));
    private final BooleanAttribute verifyRecover = add(new BooleanAttribute(CKA_VERIFY_RECOVER));
    private final BooleanAttribute wrap = add(new BooleanAttribute(CKA_WRAP));

    public PublicKey() {
        objectClass.setLongValue(CKO_PUBLIC_KEY);
    }

    public BooleanAttribute getEncrypt() { return encrypt; }
    public BooleanAttribute getVerify() { return verify; }
    public BooleanAttribute getVerifyRecover() { return verifyRecover; }
    public BooleanAttribute getWrap() { return wrap; }
}
