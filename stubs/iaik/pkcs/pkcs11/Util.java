// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): the one helper called (name as in IAIK's API).
package iaik.pkcs.pkcs11;

import java.math.BigInteger;
import java.util.Arrays;

public class Util {
    // Big-endian magnitude without the sign byte toByteArray may put in front.
    public static byte[] unsignedBigIntergerToByteArray(BigInteger value) {
        byte[] b = value.toByteArray();
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
