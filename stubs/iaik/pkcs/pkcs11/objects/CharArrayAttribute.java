// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper).
package iaik.pkcs.pkcs11.objects;

public class CharArrayAttribute extends Attribute {
    CharArrayAttribute(long type) {
        super(type);
    }

    public void setCharArrayValue(char[] value) {
        set(value);
    }
}
