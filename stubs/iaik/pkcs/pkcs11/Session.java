// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a session; templates go down as the attributes set in them, found
// objects come back through iaik.pkcs.pkcs11.objects.Object.getInstance.
package iaik.pkcs.pkcs11;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

public class Session {
    public interface UserType {
        boolean SO = false;
        boolean USER = true;
    }

    private final PKCS11 pkcs11;
    private final long handle;

    Session(PKCS11 pkcs11, long handle) {
        this.pkcs11 = pkcs11;
        this.handle = handle;
    }

    public void login(boolean userType, char[] pin) throws PKCS11Exception {
        pkcs11.C_Login(handle, userType ? CKU_USER : CKU_SO, pin, true);
    }

    public void logout() throws PKCS11Exception {
        pkcs11.C_Logout(handle);
    }

    public void closeSession() throws PKCS11Exception {
        pkcs11.C_CloseSession(handle);
    }

    public void setPIN(char[] oldPin, char[] newPin) throws PKCS11Exception {
        pkcs11.C_SetPIN(handle, oldPin, newPin, true);
    }

    public void initPIN(char[] pin) throws PKCS11Exception {
        pkcs11.C_InitPIN(handle, pin, true);
    }

    public KeyPair generateKeyPair(Mechanism mechanism, iaik.pkcs.pkcs11.objects.Object publicKeyTemplate,
            iaik.pkcs.pkcs11.objects.Object privateKeyTemplate) throws PKCS11Exception {
        long[] h = pkcs11.C_GenerateKeyPair(handle, mechanism.toCkMechanism(),
                publicKeyTemplate.getSetAttributes(), privateKeyTemplate.getSetAttributes(), true);
        return new KeyPair((PublicKey) read(h[0]), (PrivateKey) read(h[1]));
    }

    /**
     * Gives nothing back in this stub, whereas IAIK's createObject returns the created object.
     */
    public void createObject(iaik.pkcs.pkcs11.objects.Object template) throws PKCS11Exception {
        pkcs11.C_CreateObject(handle, template.getSetAttributes(), true);
    }

    public void destroyObject(iaik.pkcs.pkcs11.objects.Object object) throws PKCS11Exception {
        pkcs11.C_DestroyObject(handle, object.getObjectHandle());
    }

    // A null template finds every object the session sees.
    public void findObjectsInit(iaik.pkcs.pkcs11.objects.Object template) throws PKCS11Exception {
        pkcs11.C_FindObjectsInit(handle, template == null ? null : template.getSetAttributes(), true);
    }

    public iaik.pkcs.pkcs11.objects.Object[] findObjects(int maxCount) throws PKCS11Exception {
        long[] h = pkcs11.C_FindObjects(handle, maxCount);
        iaik.pkcs.pkcs11.objects.Object[] found = new iaik.pkcs.pkcs11.objects.Object[h.length];
        for (int i = 0; i < h.length; i++)
            found[i] = read(h[i]);
        return found;
    }

    public void findObjectsFinal() throws PKCS11Exception {
        pkcs11.C_FindObjectsFinal(handle);
    }

    public void signInit(Mechanism mechanism, Key key) throws PKCS11Exception {
        pkcs11.C_SignInit(handle, mechanism.toCkMechanism(), key.getObjectHandle(), true);
    }

    public byte[] sign(byte[] data) throws PKCS11Exception {
        return pkcs11.C_Sign(handle, data);
    }

    private iaik.pkcs.pkcs11.objects.Object read(long objectHandle) throws PKCS11Exception {
        return iaik.pkcs.pkcs11.objects.Object.getInstance(pkcs11, handle, objectHandle);
    }
}
