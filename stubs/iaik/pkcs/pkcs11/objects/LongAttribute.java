// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper).
package iaik.pkcs.pkcs11.objects;

public class LongAttribute extends Attribute {
    LongAttribute(long type) {
        super(type);
    }

    public void setLongValue(Long value) {
        set(value);
    }

    public Long getLongValue() {
        return (Long) value;
    }
}
