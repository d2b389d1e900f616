// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): an object stored on the token.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

public class Storage extends Object {
    private final BooleanAttribute token = add(new BooleanAttribute(CKA_TOKEN));
    private final BooleanAttribute privateAttr = add(new BooleanAttribute(CKA_PRIVATE));
    private final CharArrayAttribute label = add(new CharArrayAttribute(CKA_LABEL));

    public BooleanAttribute getToken() { return token; }
    public BooleanAttribute getPrivate() { return privateAttr; }
    public CharArrayAttribute getLabel() { return label; }
}
