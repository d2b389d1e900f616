// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper); errors of the card itself come as iaik.pkcs.pkcs11.wrapper.PKCS11Exception.
package iaik.pkcs.pkcs11;

public class TokenException extends Exception {
}
