// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a mechanism, equal to another of the same code.
package iaik.pkcs.pkcs11;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;

public class Mechanism {
    public static final Mechanism RSA_PKCS_KEY_PAIR_GEN = new Mechanism(CKM_RSA_PKCS_KEY_PAIR_GEN);
    public static final Mechanism RSA_PKCS = new Mechanism(CKM_RSA_PKCS);
    public static final Mechanism RSA_X_509 = new Mechanism(CKM_RSA_X_509);
    public static final Mechanism RSA_9796 = new Mechanism(CKM_RSA_9796);
    public static final Mechanism RSA_PKCS_OAEP = new Mechanism(CKM_RSA_PKCS_OAEP);

    final long code;

    Mechanism(long code) {
        this.code = code;
    }

    CK_MECHANISM toCkMechanism() {
        CK_MECHANISM m = new CK_MECHANISM();
        m.mechanism = code;
        return m;
    }

    public boolean equals(Object o) {
        return o instanceof Mechanism && ((Mechanism) o).code == code;
    }

    public int hashCode() {
        return (int) code;
    }

    public String toString() {
        return ckmCodeToName(code);
    }
}
