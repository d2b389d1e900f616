/*
 * Holds the data of one certificate request form: the constructor trims the user's inputs, derives
 * the combined organisation, unit and address fragments from them, and then assembles the escaped
 * subject DN, whose layout certPolicy selects. save and load write and read instances with default
 * Java object serialization. Transient fields such as certPolicy, the paths, the passphrase and
 * the DN are not stored and come back null after load. merge copies the non-empty inputs of
 * another instance over this one. CertRequestTask reads the DN, key length, card settings and
 * e-mails from it, and writes the fingerprint and the generated request back into it.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.crypto.PKCS10CertificationRequest;
import cz.i.crypto.SignAlgEnum;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CertRequestInfo implements Serializable {
    /**
     * Selects the DN layout in compileDNEscaped; it must be non-null when the constructor runs,
     * since equals is called on it.
     */
    public transient String certPolicy;
    public int keyPairLength;
    /**
     * Whatever the constructor receives here is replaced by compileDNEscaped's result at the end
     * of construction.
     */
    public transient String subjectDNEscaped;
    /**
     * Not taken from the constructor argument of the same name; CertRequestTask fills it once the
     * key pair exists.
     */
    public transient String publicKeyFingerprint;
    /**
     * Stored trimmed and passed unchanged to PSCrypto.genPKCS10.
     */
    public String format;
    public transient String outRelP10;
    public transient String outDir;
    public transient String outRelPK;
    /**
     * Private copy of the caller's array; CertRequestTask uses it to write the PEM key and to read
     * it back, and being transient it never reaches the file written by save.
     */
    transient char[] passPhrase;
    public String inputStat;
    public String inputOrg;
    public String inputPrac;
    public String inputEmail1;
    public String inputEmail2;
    public String inputEmail3;
    public String inputOrgCislo;
    public String inputOrgCisloExt;
    public String inputRozlisujiciOrgUnit;
    public String inputOrgUnit;
    public String inputPracCislo;
    public String inputPracFunc;
    public String inputAddrStreet;
    public String inputAddrCity;
    public String inputIDOsoby;
    public String inputIDSkupiny;
    public String inputIDZarizeni;
    public String inputKomp;
    public String inputGroup;
    /**
     * Placed inside the brackets of cmpOrgPlain, so it is assigned before the derived fields are
     * computed.
     */
    private String icoStr;
    /**
     * Derived fields, computed once in the constructor; changing an input later, including through
     * merge, leaves them as they were.
     */
    public String cmpOrgCisloPlain;
    public String cmpOrgPlain;
    public String cmpOrgUnitEscaped;
    public String cmpFyzAddrEscaped;
    /**
     * Filled by CertRequestTask with the request returned from genPKCS10.
     */
    public transient PKCS10CertificationRequest p10;
    public transient String publicKeyShaFingerprint;
    public transient String pdfName;
    /**
     * When true, the key pair comes from CardCrypto using cardKeyLabel and cardWorkaround, and no
     * private key file is written.
     */
    public boolean useChipCard = false;
    public String cardKeyLabel = null;
    public boolean cardWorkaround = false;
    public SignAlgEnum sigAlg;

    /**
     * Reads a single object from the file and casts it, so a file holding another type fails with
     * ClassCastException. Transient fields of the result are null, so certPolicy, the paths and
     * the passphrase must be supplied again. Both streams are closed on every exit.
     */
    public static CertRequestInfo load(String loadPathAndName) throws Exception {
        try (FileInputStream fileIn = new FileInputStream(loadPathAndName);
             ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
            CertRequestInfo cri = (CertRequestInfo) objectIn.readObject();
            return cri;
        }
    }

    /**
     * Writes only the non-transient fields; a file already at the path is overwritten.
     */
    public void save(String savePathAndName) throws IOException {
        try (FileOutputStream fileOut = new FileOutputStream(savePathAndName);
             ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
            objectOut.writeObject(this);
        }
    }

    /**
     * Prepares a DN attribute value. A value containing a comma or plus is wrapped in double
     * quotes, and each plus is also preceded by a backslash, so Alfa+Beta, a.s. becomes
     * "Alfa\+Beta, a.s." with the quotes. Other characters, including quotes already in the value,
     * pass through unchanged, and a null argument throws NullPointerException.
     */
    protected static String escapeChars(String in) {
        String out = in;
        if (in.indexOf(',') >= 0 || in.indexOf('+') >= 0)
        {
            out = '"' + in + '"';
        }
        // The plus test looks at the original input but rewrites out, which may already carry the
        // added quotes; the quotes are copied as they are.
        if (in.indexOf('+') >= 0)
        {
            StringBuffer tmp = new StringBuffer(out);
            StringBuffer escaped = new StringBuffer();
            for (int i = 0; i < tmp.length(); i++) {
                char c = tmp.charAt(i);
                if (c=='+')
                    escaped.append('\\');
                escaped.append(c);
            }
            out = escaped.toString();
        }
        return out;
    }


    /**
     * Every input that gets trimmed, together with certPolicy and passPhrase, must be non-null or
     * a NullPointerException is thrown. The paths, pdfName, cardKeyLabel and icoStr are stored
     * untrimmed, and the publicKeyFingerprint argument is not stored.
     */
    public CertRequestInfo(String certPolicy,
                           int keyPairLength,
                           String subjectDNEscaped,
                           String publicKeyFingerprint, // NEPOUZITO
                           String format,
                           String outRelP10,
                           String outDir,
                           String outRelPK,
                           char[] passPhrase,
                           String inStat,
                           String inOrg,
                           String inputPrac,
                           String inputEmail1,
                           String inputEmail2,
                           String inputEmail3,
                           String inputOrgCislo,
                           String inputOrgCisloExt,
                           String inputRozlisujiciOrgUnit,
                           String inputOrgUnit,
                           String inputPracCislo,
                           String inputPracFunc,
                           String inputAddrStreet,
                           String inputAddrCity,
                           String inputIDOsoby,
                           String inputIDSkupiny,
                           String inputIDZarizeni,
                           String inputKomp,
                           String inputGroup,
                           String icoStr,
                           String pdfName,
                           boolean useChipCard,
                           String cardKeyLabel,
                           boolean cardWorkaround,
                           SignAlgEnum sigAlg

    ) {

        this.certPolicy = certPolicy;
        this.keyPairLength = keyPairLength;
        this.subjectDNEscaped = subjectDNEscaped;

        this.format = format.trim();
        this.outRelP10 = outRelP10;
        this.outDir = outDir;
        this.outRelPK = outRelPK;
        // Cloned, so changes to the caller's array after construction do not reach this object.
        this.passPhrase = passPhrase.clone();

        this.inputStat = inStat.trim();
        this.inputOrg = inOrg.trim();
        this.inputPrac = inputPrac.trim();
        this.inputEmail1 = inputEmail1.trim();
        this.inputEmail2 = inputEmail2.trim();
        this.inputEmail3 = inputEmail3.trim();
        this.inputOrgCislo = inputOrgCislo.trim();
        this.inputOrgCisloExt = inputOrgCisloExt.trim();
        this.inputRozlisujiciOrgUnit = inputRozlisujiciOrgUnit.trim();
        this.inputOrgUnit = inputOrgUnit.trim();
        this.inputPracCislo = inputPracCislo.trim();
        this.inputPracFunc = inputPracFunc.trim();
        this.inputAddrStreet = inputAddrStreet.trim();
        this.inputAddrCity = inputAddrCity.trim();
        this.inputIDOsoby = inputIDOsoby.trim();
        this.inputIDSkupiny = inputIDSkupiny.trim();
        this.inputIDZarizeni = inputIDZarizeni.trim();
        this.inputKomp = inputKomp.trim();
        this.inputGroup = inputGroup.trim();

        this.pdfName = pdfName;

        // Must be set before getComplexOrgPlain reads it below.
        this.icoStr = icoStr;

        // Order matters: cmpOrgCisloPlain feeds getComplexOrgPlain, and cmpOrgPlain together with
        // the two escaped fragments feeds compileDNEscaped, which therefore runs after all four.
        this.cmpOrgCisloPlain = getComplexOrgCisloPlain();
        this.cmpOrgPlain = getComplexOrgPlain();
        this.cmpOrgUnitEscaped = getComplexOrgUnitEscaped();
        this.cmpFyzAddrEscaped = getComplexFyzAddrEscaped();

        // Replaces the subjectDNEscaped argument assigned above.
        this.subjectDNEscaped = compileDNEscaped();

        this.useChipCard = useChipCard;
        this.cardKeyLabel = cardKeyLabel;
        this.cardWorkaround = cardWorkaround;
        this.sigAlg= sigAlg;
    }

    /**
     * Lists the fields one per line for diagnostics. The passphrase appears only as a fixed mask
     * or null, and the derived cmp fields, both fingerprints and the request object are left out.
     */
    public String toString() {

        StringBuilder sb = new StringBuilder(128);
        sb.append("certPolicy = ");
        sb.append(certPolicy);
        sb.append("\n");

        sb.append("keyPairLength = ");
        sb.append(keyPairLength);
        sb.append("\n");

        sb.append("subjectDNEscaped = ");
        sb.append(subjectDNEscaped);
        sb.append("\n");

        sb.append("format = ");
        sb.append(format);
        sb.append("\n");

        sb.append("outRelP10 = ");
        sb.append(outRelP10);
        sb.append("\n");

        sb.append("outDir = ");
        sb.append(outDir);
        sb.append("\n");

        sb.append("outRelPK = ");
        sb.append(outRelPK);
        sb.append("\n");

        sb.append("passPhrase = ");
        sb.append(passPhrase == null ? null : "********");
        sb.append("\n");

        sb.append("inputStat = ");
        sb.append(inputStat);
        sb.append("\n");

        sb.append("inputOrg = ");
        sb.append(inputOrg);
        sb.append("\n");

        sb.append("inputPrac = ");
        sb.append(inputPrac);
        sb.append("\n");

        sb.append("inputEmail1 = ");
        sb.append(inputEmail1);
        sb.append("\n");

        sb.append("inputEmail2 = ");
        sb.append(inputEmail2);
        sb.append("\n");

        sb.append("inputEmail3 = ");
        sb.append(inputEmail3);
        sb.append("\n");

        sb.append("inputOrgCislo = ");
        sb.append(inputOrgCislo);
        sb.append("\n");

        sb.append("inputOrgCisloExt = ");
        sb.append(inputOrgCisloExt);
        sb.append("\n");

        sb.append("inputRozlisujiciOrgUnit = ");
        sb.append(inputRozlisujiciOrgUnit);
        sb.append("\n");

        sb.append("inputOrgUnit = ");
        sb.append(inputOrgUnit);
        sb.append("\n");

        sb.append("inputPracCislo = ");
        sb.append(inputPracCislo);
        sb.append("\n");

        sb.append("inputPracFunc = ");
        sb.append(inputPracFunc);
        sb.append("\n");

        sb.append("inputAddrStreet = ");
        sb.append(inputAddrStreet);
        sb.append("\n");

        sb.append("inputAddrCity = ");
        sb.append(inputAddrCity);
        sb.append("\n");

        sb.append("inputIDOsoby = ");
        sb.append(inputIDOsoby);
        sb.append("\n");

        sb.append("inputIDSkupiny = ");
        sb.append(inputIDSkupiny);
        sb.append("\n");

        sb.append("inputIDZarizeni = ");
        sb.append(inputIDZarizeni);
        sb.append("\n");

        sb.append("inputKomp = ");
        sb.append(inputKomp);
        sb.append("\n");

        sb.append("inputGroup = ");
        sb.append(inputGroup);
        sb.append("\n");

        sb.append("icoStr = ");
        sb.append(icoStr);
        sb.append("\n");

        sb.append("pdfName = ");
        sb.append(pdfName);
        sb.append("\n");


        sb.append("useChipCard = ");
        sb.append(useChipCard);
        sb.append("\n");

        sb.append("cardKeyLabel = ");
        sb.append(cardKeyLabel);
        sb.append("\n");

        sb.append("cardWorkaround = ");
        sb.append(cardWorkaround);
        sb.append("\n");

        sb.append("sigAlg = ");
        sb.append(sigAlg);
        sb.append("\n");

        return sb.toString();
    }


    /**
     * Builds the subject DN as comma-separated attributes starting with C. For the EMP,
     * EMP_TECH_COMPONENT and EMP_GROUP policies it adds O from cmpOrgPlain and the OU fragment,
     * the two plain EMP policies also add an OU from inputPracCislo and an optional T, and the
     * PERSON policies put the L fragment after C instead. CN comes from inputPrac, inputKomp or
     * inputGroup. Every result ends with a space, and a policy matching no branch yields an empty
     * string. Example for POLICY_COM_EMP with stat CZ, org Alfa, icoStr 123, number 45, no units,
     * inputPracCislo 7, name Jan Novak and no function: C=CZ, O=Alfa [123 45], OU=7, CN=Jan Novak
     * followed by a space.
     */
    private String compileDNEscaped() {
        String sub = "";
        if (this.certPolicy.equals("POLICY_QUA_EMP")|| this.certPolicy.equals("POLICY_COM_EMP")) {
            String tString=" "; //mezera. T=xxx se pouzije pokud byla zadana funkce
            if (inputPracFunc.length()>0)
                tString=", T="+escapeChars(this.inputPracFunc)+" ";

            // cmpOrgUnitEscaped is either empty or already ends with a comma and space, so it is
            // concatenated without a separator; inputStat and inputPracCislo are inserted
            // unescaped.
            sub = "C=" + inputStat + ", " +
                    "O=" + escapeChars(this.cmpOrgPlain) + ", " +
                    this.cmpOrgUnitEscaped +
                    "OU=" + this.inputPracCislo + ", " +
                    "CN=" + escapeChars(this.inputPrac) + tString ;
        } else if (this.certPolicy.equals("POLICY_QUA_EMP_TECH_COMPONENT")|| this.certPolicy.equals("POLICY_COM_EMP_TECH_COMPONENT") ) {
            sub = "C=" + inputStat + ", " +
                    "O=" + escapeChars(this.cmpOrgPlain) + ", " +
                    this.cmpOrgUnitEscaped +
                    "CN=" + escapeChars(this.inputKomp) + " ";
        } else if (this.certPolicy.equals("POLICY_COM_EMP_GROUP") ) {
            sub = "C=" + inputStat + ", " +
                    "O=" + escapeChars(this.cmpOrgPlain) + ", " +
                    this.cmpOrgUnitEscaped +
                    "CN=" + escapeChars(this.inputGroup) + " ";
        } else if (this.certPolicy.equals("POLICY_COM_PERSON")|| this.certPolicy.equals("POLICY_QUA_PERSON")) {
            // cmpFyzAddrEscaped is empty when no city was given, which leaves just C and CN.
            sub = "C=" + inputStat + ", " +
                    this.cmpFyzAddrEscaped +
                    "CN=" + escapeChars(this.inputPrac) + " ";
        }else if (this.certPolicy.equals("POLICY_COM_PERSON_TECH_COMPONENT")|| this.certPolicy.equals("POLICY_QUA_PERSON_TECH_COMPONENT")) {
            sub = "C=" + inputStat + ", " +
                    this.cmpFyzAddrEscaped +
                    "CN=" + escapeChars(this.inputKomp) + " ";
        }
        else if (this.certPolicy.equals("POLICY_COM_PERSON_GROUP")) {
            sub = "C=" + inputStat + ", " +
                    this.cmpFyzAddrEscaped +
                    "CN=" + escapeChars(this.inputGroup) + " ";
        }
        return sub;
    }

    /**
     * Yields zero, one or two OU attributes, with inputRozlisujiciOrgUnit first, each followed by
     * a comma and space; units X and Y give OU=X, OU=Y, followed by a space.
     */
    private String getComplexOrgUnitEscaped() {
    	String ret = "";
        if (inputRozlisujiciOrgUnit.length() != 0)
            ret += "OU="+escapeChars(this.inputRozlisujiciOrgUnit)+", ";
        if (inputOrgUnit.length() != 0)
            ret += "OU="+escapeChars(this.inputOrgUnit)+", ";
        return ret;
    }

    /**
     * Returns an L attribute only when a city is given; the street is appended after a space and
     * is ignored when there is no city. City Praha with street Dlouha 1 gives L=Praha Dlouha 1
     * plus a comma and space, and the joined value is escaped as a whole.
     */
    private String getComplexFyzAddrEscaped() {
        String ret = "";
        if (inputAddrCity.length() != 0) {
            String addr = "L=";
            String city = inputAddrCity;
            if (inputAddrStreet.length() != 0)
                city += " " + inputAddrStreet;
            addr += escapeChars(city);
            ret += addr + ", ";
        }
        return ret;
    }

    /**
     * Joins city and street the same way as the escaped variant, but without the L prefix,
     * escaping or separator; the result is empty when there is no city.
     */
    public String getComplexFyzAddrPlain() {
        String ret = "";
        if (inputAddrCity.length() != 0) {
            String city = inputAddrCity;
            if (inputAddrStreet.length() != 0)
                city += " " + inputAddrStreet;
            ret += city;
        }
        return ret;
    }

    /**
     * Appends inputOrgCisloExt in parentheses when present, so 45 with 2 gives 45(2), and 45 alone
     * gives 45.
     */
    private String getComplexOrgCisloPlain()
    {
        String ret="";
        if (inputOrgCisloExt.length() != 0)
        {
            ret = inputOrgCislo + "(" + inputOrgCisloExt + ")";
        } else {
            ret = inputOrgCislo;
        }
        return ret;
    }

    /**
     * Reads cmpOrgCisloPlain, so it must run after that field is set; Alfa, 123 and 45(2) give
     * Alfa [123 45(2)].
     */
    private String getComplexOrgPlain()
    {
        return inputOrg + " [" + icoStr + " " + cmpOrgCisloPlain + "]";
    }

    /**
     * Returns the first non-empty value of inputIDOsoby, inputIDSkupiny and inputIDZarizeni, in
     * that order, or an empty string; CertRequestTask passes it to genPKCS10.
     */
    public String getID() {
        String id = "";
        if (this.inputIDOsoby.length() != 0)
            id = this.inputIDOsoby;
        else if (this.inputIDSkupiny.length() != 0)
            id = this.inputIDSkupiny;
        else if (this.inputIDZarizeni.length() != 0)
            id = this.inputIDZarizeni;
        return id;
    }

    /**
     * Always overwrites keyPairLength, and overwrites format and each input string only when the
     * value in cri is non-empty, so blanks in cri never clear values here. The compared fields of
     * cri must be non-null. Policy, paths, passphrase, card settings, icoStr, the derived cmp
     * fields and the DN keep their values.
     */
    public void merge(CertRequestInfo cri) {
        this.keyPairLength = cri.keyPairLength;
        if (!cri.format.equals(""))
            this.format = cri.format;
        if (!cri.inputStat.equals(""))
            this.inputStat = cri.inputStat;
        if (!cri.inputOrg.equals(""))
            this.inputOrg = cri.inputOrg;
        if (!cri.inputPrac.equals(""))
            this.inputPrac = cri.inputPrac;
        if (!cri.inputEmail1.equals(""))
            this.inputEmail1 = cri.inputEmail1;
        if (!cri.inputEmail2.equals(""))
            this.inputEmail2 = cri.inputEmail2;
        if (!cri.inputEmail3.equals(""))
            this.inputEmail3 = cri.inputEmail3;
        if (!cri.inputOrgCislo.equals(""))
            this.inputOrgCislo = cri.inputOrgCislo;
        if (!cri.inputOrgCisloExt.equals(""))
            this.inputOrgCisloExt = cri.inputOrgCisloExt;
        if (!cri.inputRozlisujiciOrgUnit.equals(""))
            this.inputRozlisujiciOrgUnit = cri.inputRozlisujiciOrgUnit;
        if (!cri.inputOrgUnit.equals(""))
            this.inputOrgUnit = cri.inputOrgUnit;
        if (!cri.inputPracCislo.equals(""))
            this.inputPracCislo = cri.inputPracCislo;
        if (!cri.inputPracFunc.equals(""))
            this.inputPracFunc = cri.inputPracFunc;
        if (!cri.inputAddrStreet.equals(""))
            this.inputAddrStreet = cri.inputAddrStreet;
        if (!cri.inputAddrCity.equals(""))
            this.inputAddrCity = cri.inputAddrCity;
        if (!cri.inputIDOsoby.equals(""))
            this.inputIDOsoby = cri.inputIDOsoby;
        if (!cri.inputIDSkupiny.equals(""))
            this.inputIDSkupiny = cri.inputIDSkupiny;
        if (!cri.inputIDZarizeni.equals(""))
            this.inputIDZarizeni = cri.inputIDZarizeni;
        if (!cri.inputKomp.equals(""))
            this.inputKomp = cri.inputKomp;
        if (!cri.inputGroup.equals(""))
            this.inputGroup = cri.inputGroup;
    }
}
