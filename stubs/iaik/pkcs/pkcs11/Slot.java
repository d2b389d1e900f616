// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): a slot, of which only its token is used.
package iaik.pkcs.pkcs11;

public class Slot {
    private final Token token;

    Slot(Token token) {
        this.token = token;
    }

    public Token getToken() {
        return token;
    }
}
