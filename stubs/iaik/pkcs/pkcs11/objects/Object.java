// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a token object or template, holding
// its handle and attributes.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;
import java.util.ArrayList;
import java.util.List;

public class Object {
    public interface ObjectClass {
        Long CERTIFICATE = CKO_CERTIFICATE;
        Long PUBLIC_KEY = CKO_PUBLIC_KEY;
        Long PRIVATE_KEY = CKO_PRIVATE_KEY;
        Long SECRET_KEY = CKO_SECRET_KEY;
    }

    private final List<Attribute> attributes = new ArrayList<Attribute>();
    private long objectHandle = -1;
    protected final LongAttribute objectClass = add(new LongAttribute(CKA_CLASS));

    protected <A extends Attribute> A add(A attribute) {
        attributes.add(attribute);
        return attribute;
    }

    public LongAttribute getObjectClass() {
        return objectClass;
    }

    public long getObjectHandle() {
        return objectHandle;
    }

    // The template: the attributes set.
    public CK_ATTRIBUTE[] getSetAttributes() {
        List<CK_ATTRIBUTE> set = new ArrayList<CK_ATTRIBUTE>();
        for (Attribute a : attributes) {
            if (a.present) {
                CK_ATTRIBUTE ck = new CK_ATTRIBUTE();
                ck.type = a.type;
                ck.pValue = a.value;
                set.add(ck);
            }
        }
        return set.toArray(new CK_ATTRIBUTE[set.size()]);
    }

    /**
     * The object with this handle as RSAPrivateKey, RSAPublicKey or X509PublicKeyCertificate by
     * its class (any other class as Storage), with the attributes the token lets be read.
     */
    public static Object getInstance(PKCS11 pkcs11, long session, long handle) throws PKCS11Exception {
        CK_ATTRIBUTE[] cls = {new CK_ATTRIBUTE()};
        cls[0].type = CKA_CLASS;
        pkcs11.C_GetAttributeValue(session, handle, cls, true);
        long c = (Long) cls[0].pValue;
        Object o = c == CKO_PRIVATE_KEY ? new RSAPrivateKey() : c == CKO_PUBLIC_KEY ? new RSAPublicKey()
                : c == CKO_CERTIFICATE ? new X509PublicKeyCertificate() : new Storage();
        o.objectHandle = handle;
        for (Attribute a : o.attributes) {
            CK_ATTRIBUTE[] ck = {new CK_ATTRIBUTE()};
            ck[0].type = a.type;
            try {
                pkcs11.C_GetAttributeValue(session, handle, ck, true);
                a.set(ck[0].pValue);
            } catch (PKCS11Exception e) {
                if (e.getErrorCode() != CKR_ATTRIBUTE_SENSITIVE && e.getErrorCode() != CKR_ATTRIBUTE_TYPE_INVALID)
                    throw e;
                a.set(null);
                a.present = false;
            }
        }
        return o;
    }

    // One line per attribute set.
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Attribute a : attributes)
            if (a.present) sb.append(ckaCodeToName(a.type)).append(": ").append(a).append('\n');
        return sb.toString();
    }
}
