// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): the token in one slot.
package iaik.pkcs.pkcs11;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

public class Token {
    private final PKCS11 pkcs11;
    private final long slotId;

    Token(PKCS11 pkcs11, long slotId) {
        this.pkcs11 = pkcs11;
        this.slotId = slotId;
    }

    public TokenInfo getTokenInfo() throws PKCS11Exception {
        return new TokenInfo(pkcs11.C_GetTokenInfo(slotId));
    }

    public Session openSession(boolean serialSession, boolean rwSession, Object application, Object notify)
            throws PKCS11Exception {
        long flags = (serialSession ? CKF_SERIAL_SESSION : 0) | (rwSession ? CKF_RW_SESSION : 0);
        // In this stub, application and notify are dropped and null goes down instead, while
        // IAIK's Token passes them on, so a notify callback never fires here.
        return new Session(pkcs11, pkcs11.C_OpenSession(slotId, flags, null, null));
    }

    public Mechanism[] getMechanismList() throws PKCS11Exception {
        long[] codes = pkcs11.C_GetMechanismList(slotId);
        Mechanism[] mechanisms = new Mechanism[codes.length];
        for (int i = 0; i < codes.length; i++)
            mechanisms[i] = new Mechanism(codes[i]);
        return mechanisms;
    }

    public MechanismInfo getMechanismInfo(Mechanism mechanism) throws PKCS11Exception {
        return new MechanismInfo(pkcs11.C_GetMechanismInfo(slotId, mechanism.code));
    }

    // PKCS#11 takes the label as 32 characters padded with blanks.
    public void initToken(char[] soPIN, String label) throws PKCS11Exception {
        pkcs11.C_InitToken(slotId, soPIN, String.format("%-32.32s", label).toCharArray(), true);
    }
}
