// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): one attribute of an object or template; it goes into a
// template once set (or setPresent(true)), and its text is its value.
package iaik.pkcs.pkcs11.objects;

public class Attribute {
    final long type;
    java.lang.Object value;
    boolean present;

    Attribute(long type) {
        this.type = type;
    }

    void set(java.lang.Object value) {
        this.value = value;
        present = true;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public String toString() {
        if (value instanceof char[]) return new String((char[]) value);
        if (!(value instanceof byte[])) return value == null ? "" : value.toString();
        StringBuilder sb = new StringBuilder();
        for (byte b : (byte[]) value) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
