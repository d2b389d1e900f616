// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper).
package iaik.pkcs.pkcs11.objects;

public class BooleanAttribute extends Attribute {
    BooleanAttribute(long type) {
        super(type);
    }

    public void setBooleanValue(Boolean value) {
        set(value);
    }
}
