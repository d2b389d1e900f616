/*
 * Turns certificate request data into printer or PDF output. printHTMLSystemParcel walks the table
 * in an HTML string's body and feeds its rows to a PrintDocument, splitting a long value over two
 * rows. printToPDF writes a temporary XML document whose layout and subject rows depend on the
 * request's policy string, then hands it to xmlToPDF, which applies a bundled XSLT to get XSL-FO
 * and renders that to PDF with FOP. Text fields such as names and e-mail addresses go through
 * xmlEscapeChars before being written. print and printDefault wrap a Printable in a PrintRequest
 * with a fresh PageFormat, with or without a print dialog.
 */
package cz.i.postsignum.requesttool.print;

import cz.i.postsignum.requesttool.common.AdapterNode;
import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.FileUtils;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.XMLParserUtils;
import cz.i.postsignum.requesttool.util.KeyFileName;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.logger.NullLogger;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.Options;
import org.apache.fop.configuration.Configuration;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;

public class PrintUtils {

    public static final void printCertRequest(CertRequestInfo certReqInfo) {
    }

    public static final void printPDFRequest(CertRequestInfo certReqInfo, File pdfFile) {
    }

    /**
     * Reads the structure html, then body, then the first table in body. Every tr child of that
     * table adds one or two rows to doc.
     */
    public static final void printHTMLSystemParcel(PrintDocument doc, String html) {
        XMLParserUtils xmlParser = new XMLParserUtils(new StringReader(html));
        AdapterNode htmlNode = xmlParser.getRoot().getFirstNodeNamed("html");
        AdapterNode bodyNode = htmlNode.getFirstNodeNamed("body");
        AdapterNode h3Node;
        AdapterNode h4Node;
        AdapterNode tableNode;
        h3Node = bodyNode.getFirstNodeNamed("h3");
        h4Node = bodyNode.getFirstNodeNamed("h4");
//****** zobrazim header ********
        doc.addText("");
//****** konec zobrazeni headeru ********
        
        doc.defineTable(4, new int[]{1,3}, 0, true);
        
        int childCount;
        AdapterNode child;
        tableNode  = bodyNode.getFirstNodeNamed("table");
        // The count covers every child node of the table, so the loop below acts only on those
        // named tr.
        childCount = tableNode.getChildCount();
        
        // The first tr goes through addFirstTableRow. Each later one goes through addTableRow or
        // the two multiline adders.
        boolean firstTableRow = false;
        // countLT is the value length above which a split is tried, and also where the search for
        // a break starts. countST is the lowest break position that is accepted.
        int countLT = 50;
        int countST = 25;

        for (int j = 0; j < childCount; j++) {
            child = tableNode.child(j);
            if(child.getNodeName().equals("tr")){
                // Each tr must have its key cell at child index 1 and its value cell at index 3.
                // The text of each cell is the value of its first child, trimmed.
                AdapterNode keyCell = child.child(1);
                AdapterNode keyText = keyCell.child(0);
                AdapterNode valueCell = child.child(3);
                AdapterNode valueText = valueCell.child(0);
                String key = keyText.getNodeValue().trim();
                String value = valueText.getNodeValue().trim();
                if(!firstTableRow){
                    doc.addFirstTableRow(new String[]{key, value});
                    firstTableRow = true;
                }else if(value.length()>countLT){
                    int splitPoint=0;
                    // lastIndexOf(ch, 50) searches backward from index 50, that index included. It
                    // returns -1 when the character is not found.
                    int splitPoint1=value.lastIndexOf(',',countLT);
                    int splitPoint2=value.lastIndexOf(' ',countLT);
                    // The later of the last comma and the last space is used. If neither is found,
                    // splitPoint stays -1.
                    if (splitPoint1>splitPoint2) splitPoint=splitPoint1;
                    else splitPoint=splitPoint2;
                    // Example: a 60-character value with its last comma at 40 and its last space
                    // at 45 gives splitPoint 45. That is above 25, so chars 0 to 45 (the space
                    // included) form the first part and chars 46 onward form the second. A break
                    // at 25 or earlier, or none at all, keeps the value whole in one row.
                    if(splitPoint > countST){
                        String firstTableRowML = value.substring(0, splitPoint+1);
                        String secondTableRowML = value.substring(splitPoint+1);
                        // The second part gets an empty key, so it reads as a continuation of the
                        // same entry. Only one split is made, so the second part can still be
                        // longer than 50 characters.
                        doc.addFirstMultilinePart(new String[]{key, firstTableRowML});
                        doc.addSecondMultilinePart(new String[]{"", secondTableRowML});
                    }else doc.addTableRow(new String[]{key, value});
                }else doc.addTableRow(new String[]{key, value});
            }
        }
    }

    public static final void print(Printable xmlPrintable) {
        // A new PageFormat has default paper and orientation. PrintRequest.start then adds the
        // margin and shows the dialog.
        PageFormat custom = new PageFormat();
        new PrintRequest(xmlPrintable, custom)   .start();
    }

    public static final void printDefault(Printable xmlPrintable) {
        // Same setup as print, but the job goes straight to the default printer without a dialog.
        PrintRequest.printToDefault(xmlPrintable, new PageFormat());
    }

    /**
     * Builds a custom XML vocabulary (certreq, title, space, textwithline, hline, footnote, table,
     * tabcol, row, field, newpage) that the bundled stylesheet in xmlToPDF turns into XSL-FO. A
     * null certPolicy throws NullPointerException at the first equals.
     */
    public static final void printToPDF(CertRequestInfo certReqInfo, File file) throws Exception {

        String CERT_POLICY_EMP_1 = "POLICY_COM_EMP";
        String CERT_POLICY_EMP_2 = "POLICY_QUA_EMP";

        String CERT_POLICY_EMP_TECH_1 = "POLICY_COM_EMP_TECH_COMPONENT";
        String CERT_POLICY_EMP_TECH_2 = "POLICY_QUA_EMP_TECH_COMPONENT";

        String CERT_POLICY_EMP_GROUP = "POLICY_COM_EMP_GROUP";

        String CERT_POLICY_PERSON_1 = "POLICY_COM_PERSON";
        String CERT_POLICY_PERSON_2 = "POLICY_QUA_PERSON";

        String CERT_POLICY_PERSON_TECH_1 = "POLICY_COM_PERSON_TECH_COMPONENT";
        String CERT_POLICY_PERSON_TECH_2 = "POLICY_QUA_PERSON_TECH_COMPONENT";

        String CERT_POLICY_PERSON_GROUP = "POLICY_COM_PERSON_GROUP";
        
        String CERT_POLICY_POLICY_DN = "POLICY_DN";

        // At most one flag is set by the chain below. An unknown policy leaves all of them false:
        // the subject table then has only its header row, and every spacing choice takes the 10pt
        // branch.
        boolean isEmployee = false;
        boolean isTech = false;
        boolean isGroup = false;
        boolean isPerson = false;
        boolean isPersonTech = false;
        boolean isPersonGroup = false;
        boolean isPolicyDN = false;

        if (certReqInfo.certPolicy.equals(CERT_POLICY_EMP_1)
                || certReqInfo.certPolicy.equals(CERT_POLICY_EMP_2)) {
            isEmployee = true;
        } else if (certReqInfo.certPolicy.equals(CERT_POLICY_EMP_TECH_1)
                || certReqInfo.certPolicy.equals(CERT_POLICY_EMP_TECH_2)) {
            isTech = true;
        } else if (certReqInfo.certPolicy.equals(CERT_POLICY_EMP_GROUP)) {
            isGroup = true;
        } else if (certReqInfo.certPolicy.equals(CERT_POLICY_PERSON_1)
                    || certReqInfo.certPolicy.equals(CERT_POLICY_PERSON_2)) {
            isPerson = true;
        } else if (certReqInfo.certPolicy.equals(CERT_POLICY_PERSON_TECH_1)
                || certReqInfo.certPolicy.equals(CERT_POLICY_PERSON_TECH_2)) {
            isPersonTech = true;
        } else if (certReqInfo.certPolicy.equals(CERT_POLICY_PERSON_GROUP)) {
            isPersonGroup = true;
        } else if (certReqInfo.certPolicy.equals(CERT_POLICY_POLICY_DN)) {
            isPolicyDN = true;
        }

        // The XML is built in a temporary file. It is deleted only after the PDF is produced
        // without error.
        File xml = FileUtils.createTempFile();
        // The UTF-8 writer matches the encoding given in the XML declaration written next.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8");
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<certreq>\n");
        
        // ******** hlavicka - nazev policy *******
        writer.write("<title>");
        // The title and the intro text are looked up by key, using the policy string as a suffix.
        // They are written without escaping, so their text enters the XML exactly as stored.
        writer.write(i18n.getMessages().getString("pdfTitle_" + certReqInfo.certPolicy));
        writer.write("</title>\n");
        // ******** konec - nazev policy *******

        if (isPerson || isPersonTech || isPolicyDN || isPersonGroup)
            writer.write("<space value=\"15pt\"/>");

        // ******** uvodni text ********
        writer.write(i18n.getMessages().getString("pdfUvod_" + certReqInfo.certPolicy));
        // ******** konec - uvodni text ********

        // ******** jmeno a prijmeni (cele jmeno) ********
        if (isPerson || isPersonTech || isPersonGroup || isPolicyDN)
            writer.write("<space value=\"15pt\"/>");
        else writer.write("<space value=\"10pt\"/>");
        // The label from GuiUtils.getString is followed directly by the escaped name.
        writer.write(GuiUtils.getString("TX_PRINTUTL_NAMESURNAME").concat(PrintUtils.xmlEscapeChars(certReqInfo.inputPrac)));
        // ******** konec - jmeno, prijmeni ********

        if (isPerson || isPersonTech || isPersonGroup || isPolicyDN)
            writer.write("<space value=\"15pt\"/>");
        else writer.write("<space value=\"10pt\"/>");
        // A line for handwriting the birth number: label, a 2 cm rule, a slash, then a 1 cm rule.
        writer.write("<textwithline>" + GuiUtils.getString("TX_PRINTUTL_BIRTHNUM_PDF") + "<hline style=\"rule\" length=\"2cm\"/>" + "/" + "<hline style=\"rule\" length=\"1cm\"/>" + "</textwithline>");


        writer.write("<footnote>" + GuiUtils.getString("TX_PRINTUTL_UNDERLINETIP") + "</footnote>");

        if (isPerson || isPersonTech || isPersonGroup || isPolicyDN) 
            writer.write("<space value=\"15pt\"/>");
        else writer.write("<space value=\"10pt\"/>");
        // A line with a 5 cm rule for writing the ID card number.
        writer.write("<textwithline>" + GuiUtils.getString("TX_PRINTUTL_CARDID_PDF") + "<hline style=\"rule\" length=\"5cm\"/>" + "</textwithline>");

        writer.write("<space value=\"15pt\"/>");
        writer.write(GuiUtils.getString("TX_PRINTUTL_CERTSUBJ"));
        writer.write("<space value=\"6pt\"/>");

        // ******** tabulka reprezentujici jednotlive casti subject DN ********
        if (isPolicyDN) {
            // For the DN policy, the subject is printed as one DN string instead of as a table.
            writer.write("<space value=\"9pt\"/>");
            writer.write(i18n.getMessages().getString("newDialogForm_DN") + ":");
            writer.write("<space value=\"1pt\"/>");
            // subjectDNEscaped is escaped again here, so an existing &lt; becomes &amp;lt; and
            // shows literally in the PDF.
            writer.write(xmlEscapeChars(certReqInfo.subjectDNEscaped));
            writer.write("<space value=\"15pt\"/>");
        } else {
            // Three columns: field name, requested value, and a corrected value that is left empty
            // on every row so it can be filled in on paper.
            writer.write("<table border=\"true\">\n<tabcol width=\"10pt\"/>\n<tabcol width=\"60pt\"/>\n<tabcol width=\"60pt\"/>\n");
            // The header row is marked header="true" so the stylesheet can tell it apart from data
            // rows.
            writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_FIELD"), GuiUtils.getString("TX_PRINTUTL_FIELDREQVALUE"), GuiUtils.getString("TX_PRINTUTL_FIELDCORRECTEDVALUE")}, true));
            // The escaped plain address is computed once and used as the L value by the three
            // person layouts.
            String loc = PrintUtils.xmlEscapeChars(certReqInfo.getComplexFyzAddrPlain());
            
            // Employee subjects list T, CN, three OU rows, O and C. The technical and group
            // layouts below drop T and take CN from the component or group name.
            if (isEmployee) {
                writer.write(PrintUtils.getPDFTableRow(new String[]{"T", PrintUtils.xmlEscapeChars(certReqInfo.inputPracFunc), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"CN", PrintUtils.xmlEscapeChars(certReqInfo.inputPrac), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"OU", PrintUtils.xmlEscapeChars(certReqInfo.inputPracCislo), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"OU", PrintUtils.xmlEscapeChars(certReqInfo.inputOrgUnit), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"OU", PrintUtils.xmlEscapeChars(certReqInfo.inputRozlisujiciOrgUnit), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"O", PrintUtils.xmlEscapeChars(certReqInfo.cmpOrgPlain), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"C", PrintUtils.xmlEscapeChars(certReqInfo.inputStat), ""}));
            } else if (isTech) {
                writer.write(PrintUtils.getPDFTableRow(new String[]{"CN", PrintUtils.xmlEscapeChars(certReqInfo.inputKomp), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"OU", PrintUtils.xmlEscapeChars(certReqInfo.inputOrgUnit), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"OU", PrintUtils.xmlEscapeChars(certReqInfo.inputRozlisujiciOrgUnit), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"O", PrintUtils.xmlEscapeChars(certReqInfo.cmpOrgPlain), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"C", PrintUtils.xmlEscapeChars(certReqInfo.inputStat), ""}));
            } else if (isGroup) {
                writer.write(PrintUtils.getPDFTableRow(new String[]{"CN", PrintUtils.xmlEscapeChars(certReqInfo.inputGroup), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"OU", PrintUtils.xmlEscapeChars(certReqInfo.inputOrgUnit), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"OU", PrintUtils.xmlEscapeChars(certReqInfo.inputRozlisujiciOrgUnit), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"O", PrintUtils.xmlEscapeChars(certReqInfo.cmpOrgPlain), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"C", PrintUtils.xmlEscapeChars(certReqInfo.inputStat), ""}));
            } else if (isPerson) {
                writer.write(PrintUtils.getPDFTableRow(new String[]{"CN", PrintUtils.xmlEscapeChars(certReqInfo.inputPrac), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"L", loc, ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"C", PrintUtils.xmlEscapeChars(certReqInfo.inputStat), ""}));
            } else if (isPersonTech) {
                writer.write(PrintUtils.getPDFTableRow(new String[]{"CN", PrintUtils.xmlEscapeChars(certReqInfo.inputKomp), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"L", loc, ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"C", PrintUtils.xmlEscapeChars(certReqInfo.inputStat), ""}));
            } else if (isPersonGroup) {
                writer.write(PrintUtils.getPDFTableRow(new String[]{"CN", PrintUtils.xmlEscapeChars(certReqInfo.inputGroup), ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"L", loc, ""}));
                writer.write(PrintUtils.getPDFTableRow(new String[]{"C", PrintUtils.xmlEscapeChars(certReqInfo.inputStat), ""}));
            }
            writer.write("</table>");
        }
        // ******** konec - tabulka subjektu ********

        if (isPerson || isPersonTech || isPolicyDN || isPersonGroup)
            writer.write("<space value=\"15pt\"/>");
        else writer.write("<space value=\"10pt\"/>");
        writer.write(GuiUtils.getString("TX_PRINTUTL_EXTCERTVALUES"));
        writer.write("<space value=\"6pt\"/>");

        // ******** tabulka s rozsirencimi ********
        writer.write("<table border=\"true\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
        writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_FIELD"), GuiUtils.getString("TX_PRINTUTL_FIELDREQVALUE"), GuiUtils.getString("TX_PRINTUTL_FIELDCORRECTEDVALUE")}, true));
        writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_EMPEMAIL"), PrintUtils.xmlEscapeChars(certReqInfo.inputEmail1), ""}));
        writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_EMPEMAIL"), PrintUtils.xmlEscapeChars(certReqInfo.inputEmail2), ""}));
        writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_EMPEMAIL"), PrintUtils.xmlEscapeChars(certReqInfo.inputEmail3), ""}));
        writer.write(PrintUtils.getPDFTableRow(new String[]{i18n.getMessages().getString("pdfIdentifikator"), PrintUtils.xmlEscapeChars(certReqInfo.getID()), ""}));
        writer.write("</table>");
        // ******** konec - tabulka s rozsirencimi ********

        if (isPerson || isPersonTech || isPersonGroup || isPolicyDN)
            writer.write("<space value=\"15pt\"/>");
        else writer.write("<space value=\"10pt\"/>");
        writer.write(GuiUtils.getString("TX_PRINTUTL_SHA"));
        if (isPolicyDN) writer.write("<space value=\"1pt\"/>");
        // The fingerprint is written as is, without going through xmlEscapeChars.
        writer.write(certReqInfo.publicKeyFingerprint);

        // ******** sekce revokacniho hesla ********
        if (isPerson || isPersonTech || isPersonGroup || isPolicyDN)
            writer.write("<space value=\"15pt\"/>");
        else writer.write("<space value=\"10pt\"/>");

        writer.write("<textwithline>" + GuiUtils.getString("TX_PRINTUTL_REVOKEPASSW_PDF") + "<hline style=\"rule\" length=\"5cm\"/>" + "</textwithline>");

        if (isPerson || isPersonTech || isPersonGroup || isPolicyDN)
            writer.write("<space value=\"15pt\"/>");
        else writer.write("<space value=\"10pt\"/>");

        writer.write(GuiUtils.getString("TX_PRINTUTL_REQFILENAME"));
        if (isPolicyDN) writer.write("<space value=\"1pt\"/>");
        // The file name printed comes from KeyFileName built on outRelP10, escaped and put in
        // double quotes.
        KeyFileName kfn = new KeyFileName(certReqInfo.outRelP10);
        writer.write("\"" + xmlEscapeChars(kfn.getExpReqName()) + "\"");
        // ******** konec - sekce revokacniho hesla ********

        if (isPerson || isPersonTech || isPersonGroup || isPolicyDN)
            writer.write("<space value=\"50pt\"/>");
        else writer.write("<space value=\"30pt\"/>");
        // A borderless table draws two dotted signature lines in columns 1 and 3 with their labels
        // under them. The middle column stays empty as a gap.
        writer.write("<table border=\"false\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
        writer.write(PrintUtils.getPDFTableRow(new String[]{"<hline style=\"dots\" length=\"5cm\"/>", "", "<hline style=\"dots\" length=\"5cm\"/>"}));
        writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_REQDATE"), "", GuiUtils.getString("TX_PRINTUTL_EMPSIGNATURE")}));
        writer.write("</table>");

        // Everything after this point is placed on a second page.
        writer.write("<newpage/>");
        
        writer.write(GuiUtils.getString("TX_PRINTUTL_CPEMPTEXT") + " ");
        writer.write( GuiUtils.getString("TX_PRINTUTL_CPEMPTEXT2"));


        writer.write("<space value=\"40pt\"/>");
        writer.write("<table border=\"false\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
        writer.write(PrintUtils.getPDFTableRow(new String[]{"<hline style=\"dots\" length=\"5cm\"/>", "", "<hline style=\"dots\" length=\"5cm\"/>"}));
        writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_CPEMPNAME"), "", GuiUtils.getString("TX_PRINTUTL_CPEMPSIGN")}));
        writer.write("</table>");

        writer.write("<space value=\"40pt\"/>");
        writer.write(GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT") + " " + GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT2"));

        writer.write("<space value=\"40pt\"/>");
        writer.write("<table border=\"false\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
        writer.write(PrintUtils.getPDFTableRow(new String[]{"<hline style=\"dots\" length=\"5cm\"/>", "", "<hline style=\"dots\" length=\"5cm\"/>"}));
        writer.write(PrintUtils.getPDFTableRow(new String[]{GuiUtils.getString("TX_PRINTUTL_REQDATE"), "", GuiUtils.getString("TX_PRINTUTL_EMPSIGNATURE")}));
        writer.write("</table>");

        writer.write("</certreq>");

        // Closing flushes the UTF-8 writer, so xmlToPDF reads a complete file. Without it the end
        // of the document could still be buffered.
        writer.close();
        xmlToPDF(xml, file);

        // Reached only when xmlToPDF returns normally.
        FileUtils.deleteFile(xml);
    }

    private static String getPDFTableRow(String[] values) {
        // Shorthand for a data row, not a header.
        return getPDFTableRow(values, false);
    }

    private static String getPDFTableRow(String[] values, boolean header) {
        // Values are inserted as given, so callers escape text themselves and can pass markup such
        // as hline elements. Example: {"CN","x"} gives
        // "<row>\n<field>\nCN\n</field>\n<field>\nx\n</field>\n</row>\n". An empty array gives
        // just the row tags.
        String result = "<row" + (header ? " header=\"true\">\n" : ">\n");
        for (int i = 0; i < values.length; i++) {
            result += "<field>\n" + values[i] + "\n</field>\n";
        }
        result += "</row>\n";
        return result;
    }

    private static void xmlToPDF(File xmlFile, File pdfFile) throws Exception {

        // One NullLogger quiets both FOP's MessageHandler output and the Driver below.
        NullLogger logger = new NullLogger();
        MessageHandler.setScreenLogger(logger);

        // ClassLoader.getSystemResource returns null for a missing resource, so a missing config
        // fails here with NullPointerException.
        InputStream configStream = ClassLoader.getSystemResource("cz/i/postsignum/requesttool/common/fop-config.xml").openStream();
        // The Options instance is not kept. It is built only to load the configuration into FOP's
        // global settings, which the next lines then add to.
        new Options(configStream);
        configStream.close();
        // Font paths in the configuration are resolved against the directory the program was
        // started from.
        Configuration.put("fontBaseDir", System.getProperty("user.dir"));
        
        InputStream is = ClassLoader.getSystemResource("cz/i/postsignum/requesttool/common/XMLCertReqToFOP.xsl").openStream();
        TransformerFactory tFac = TransformerFactory.newInstance();
        // The stylesheet is compiled from the stream before the stream is closed.
        Transformer transformer = tFac.newTransformer(new StreamSource(is));
        is.close();
        
        // The XSL-FO produced by the stylesheet goes into a second temporary file.
        File fopFile = FileUtils.createTempFile();      
        try {
            transformer.transform(new StreamSource(xmlFile), new StreamResult(fopFile));
        } catch (Exception e) {
            // The FO temp file is removed before the failure is rethrown to the caller.
            FileUtils.deleteFile(fopFile);
            throw e;
        }

        Driver driver = new Driver();
        driver.setLogger(logger);
        // The Driver is set to produce PDF from the FO input.
        driver.setRenderer(Driver.RENDER_PDF);
        // FileOutputStream creates pdfFile or overwrites it.
        OutputStream os = new FileOutputStream(pdfFile);
        try {
            driver.setOutputStream(os);
            InputStream fis = new FileInputStream(fopFile);
            try {
                driver.setInputSource(new InputSource(fis));
                driver.run();
            } finally {
                fis.close();
            }
        } finally {
            // The output is closed and the FO temp file deleted whether or not rendering succeeds.
            os.close();
            FileUtils.deleteFile(fopFile);
        }

    }

    /**
     * Escapes only <, > and & for element content; quotes pass through. Text without these three
     * is returned unchanged. Example: "A<B&C" becomes "A&lt;B&amp;C". Null text throws
     * NullPointerException.
     */
    private static String xmlEscapeChars(String text) {
        String result = text;
        // When none of the three characters is present, the same String object is returned and
        // nothing is copied.
        if (text.indexOf('<') >= 0 || text.indexOf('>')>=0 || text.indexOf('&')>=0) {
            StringBuffer tmp = new StringBuffer(result);
            StringBuffer parsedValue = new StringBuffer();
            char c;
            for (int i = 0; i < tmp.length(); i++) {
                c = tmp.charAt(i);
                if (c == '<') {
                    parsedValue.append("&lt;");
                } else if (c == '>') {
                    parsedValue.append("&gt;");
                } else if (c == '&') {
                    parsedValue.append("&amp;");
                } else {
                    parsedValue.append(c);
                }
            }
            result = parsedValue.toString();
        }
        return result;
    }
}
