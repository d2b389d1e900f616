// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a loaded PKCS#11 library.
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.xipki.pkcs11.wrapper.PKCS11Module;

public class Module {
    // One low-level module per library: a dropped one, once garbage collected, unloads the library
    // under the one in use.
    private static final Map<String, PKCS11> loaded = new HashMap<String, PKCS11>();

    private final PKCS11 pkcs11;

    private Module(PKCS11 pkcs11) {
        this.pkcs11 = pkcs11;
    }

    public static synchronized Module getInstance(String pkcs11ModulePath) throws IOException {
        if (!loaded.containsKey(pkcs11ModulePath))
            loaded.put(pkcs11ModulePath, PKCS11Module.getInstance(pkcs11ModulePath).getPKCS11Module());
        return new Module(loaded.get(pkcs11ModulePath));
    }

    public void initialize(Object initArgs) throws PKCS11Exception {
        pkcs11.C_Initialize(initArgs, true);
    }

    public void finalize(Object reserved) throws PKCS11Exception {
        pkcs11.C_Finalize(reserved);
    }

    public Slot[] getSlotList(boolean tokenPresent) throws PKCS11Exception {
        long[] ids = pkcs11.C_GetSlotList(tokenPresent);
        Slot[] slots = new Slot[ids.length];
        for (int i = 0; i < ids.length; i++)
            slots[i] = new Slot(new Token(pkcs11, ids[i]));
        return slots;
    }
}
