// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper).
package iaik.pkcs.pkcs11.objects;

public class ByteArrayAttribute extends Attribute {
    ByteArrayAttribute(long type) {
        super(type);
    }

    public void setByteArrayValue(byte[] value) {
        set(value);
    }

    public byte[] getByteArrayValue() {
        return (byte[]) value;
    }
}
