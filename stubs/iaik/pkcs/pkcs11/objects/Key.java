// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a key.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

public class Key extends Storage {
    protected final LongAttribute keyType = add(new LongAttribute(CKA_KEY_TYPE));
    private final ByteArrayAttribute id = add(new ByteArrayAttribute(CKA_ID));
    private final BooleanAttribute derive = add(new BooleanAttribute(CKA_DERIVE));

    public LongAttribute getKeyType() { return keyType; }
    public ByteArrayAttribute getId() { return id; }
    public BooleanAttribute getDerive() { return derive; }
}
