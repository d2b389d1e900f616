// Stand-in for the IAIK PKCS#11 wrapper's high-level API over the served low-level one
// (org.xipki:ipkcs11wrapper): an X.509 certificate; getValue() is its DER.
package iaik.pkcs.pkcs11.objects;

import static org.xipki.pkcs11.wrapper.PKCS11Constants.*;

/**
 * Unlike the IAIK class, which also exposes the certificate type plus start and end dates, this
 * stub adds only these six attributes.
 */
public class X509PublicKeyCertificate extends Storage {
    private final LongAttribute certificateType = add(new LongAttribute(CKA_CERTIFICATE_TYPE));
    private final ByteArrayAttribute id = add(new ByteArrayAttribute(CKA_ID));
    private final ByteArrayAttribute subject = add(new ByteArrayAttribute(CKA_SUBJECT));
    private final ByteArrayAttribute issuer = add(new ByteArrayAttribute(CKA_ISSUER));
    private final ByteArrayAttribute serialNumber = add(new ByteArrayAttribute(CKA_SERIAL_NUMBER));
    private final ByteArrayAttribute value = add(new ByteArrayAttribute(CKA_VALUE));

    public X509PublicKeyCertificate() {
        objectClass.setLongValue(CKO_CERTIFICATE);
        certificateType.setLongValue(CKC_X_509);
    }

    public ByteArrayAttribute getId() { return id; }
    public ByteArrayAttribute getSubject() { return subject; }
    public ByteArrayAttribute getIssuer() { return issuer; }
    public ByteArrayAttribute getSerialNumber() { return serialNumber; }
    public ByteArrayAttribute getValue() { return value; }
}
