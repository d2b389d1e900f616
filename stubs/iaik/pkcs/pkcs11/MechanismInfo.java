// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): CK_MECHANISM_INFO of a mechanism.
package iaik.pkcs.pkcs11;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO;

public class MechanismInfo {
    private final CK_MECHANISM_INFO info;

    MechanismInfo(CK_MECHANISM_INFO info) {
        this.info = info;
    }

    public long getMaxKeySize() {
        return info.ulMaxKeySize;
    }

    private boolean has(long flag) {
        return (info.flags & flag) != 0;
    }

    public boolean isEncrypt() { return has(CKF_ENCRYPT); }
    public boolean isDecrypt() { return has(CKF_DECRYPT); }
    public boolean isSign() { return has(CKF_SIGN); }
    public boolean isSignRecover() { return has(CKF_SIGN_RECOVER); }
    public boolean isVerify() { return has(CKF_VERIFY); }
    public boolean isVerifyRecover() { return has(CKF_VERIFY_RECOVER); }
    public boolean isWrap() { return has(CKF_WRAP); }
    public boolean isUnwrap() { return has(CKF_UNWRAP); }
    public boolean isDerive() { return has(CKF_DERIVE); }
}
