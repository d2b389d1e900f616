// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): CK_TOKEN_INFO of a token.
package iaik.pkcs.pkcs11;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.CK_VERSION;
import java.lang.reflect.Field;

public class TokenInfo {
    private final CK_TOKEN_INFO info;

    TokenInfo(CK_TOKEN_INFO info) {
        this.info = info;
    }

    public String getLabel() {
        return new String(info.label).trim();
    }

    public boolean isLoginRequired() {
        return (info.flags & CKF_LOGIN_REQUIRED) != 0;
    }

    public boolean isProtectedAuthenticationPath() {
        return (info.flags & CKF_PROTECTED_AUTHENTICATION_PATH) != 0;
    }

    // One line per CK_TOKEN_INFO field.
    public String toString() {
        // In this stub, each public CK_TOKEN_INFO field prints under its raw name, such as "label:
        // test", with flags in hex. IAIK's TokenInfo prints readable headings such as "Label:"
        // instead.
        StringBuilder sb = new StringBuilder();
        try {
            for (Field f : CK_TOKEN_INFO.class.getFields()) {
                Object v = f.get(info);
                if (v instanceof char[]) v = new String((char[]) v).trim();
                if (v instanceof CK_VERSION) v = ((CK_VERSION) v).major + "." + ((CK_VERSION) v).minor;
                if (f.getName().equals("flags")) v = "0x" + Long.toHexString(info.flags);
                sb.append(f.getName()).append(": ").append(v).append('\n');
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
