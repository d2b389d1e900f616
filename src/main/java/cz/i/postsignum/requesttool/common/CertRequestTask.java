/*
 * Generates the key pair and the PKCS#10 request for one CertRequestInfo and exposes the progress
 * for polling. makeRequests starts the package's SwingWorker, whose construct builds an
 * ActualTask, and that constructor performs the whole job. Progress advances in fixed steps up to
 * lengthOfTask, 100, each paired with a localized status message. done() becomes true once the job
 * ends, and getErrorExists tells failure from success. The progress and status fields are
 * volatile, so reads from another thread see the latest values.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.crypto.CardCrypto;
import cz.i.crypto.PSCrypto;
import cz.i.postsignum.requesttool.util.i18n;

import java.io.File;
import java.security.KeyPair;

public class CertRequestTask
{
    /**
     * Shared with the caller; the job writes publicKeyFingerprint and p10 into it.
     */
    private final CertRequestInfo cri;
    private int lengthOfTask;
    private volatile int current;
    private volatile String statMessage;
    private volatile boolean bFinished;
    private volatile boolean bErrorExists;

    public CertRequestTask(CertRequestInfo cri)
    {
        lengthOfTask = 100;
        current = 0;
        statMessage = null;
        bFinished = false;
        bErrorExists = false;
        this.cri = cri;
    }

    /**
     * Resets only current; bFinished and bErrorExists keep their previous values.
     */
    public void makeRequests()
    {
        current = 0;
        final SwingWorker worker = new SwingWorker()
        {
            public Object construct()
            {
                return new CertRequestTask.ActualTask();
            }
        };
        worker.start();
    }

    public int getLengthOfTask()
    {
        return lengthOfTask;
    }

    public int getCurrent()
    {
        return current;
    }

    private void stop()
    {
        bFinished = true;
    }

    public boolean done()
    {
        return bFinished;
    }

    public String getMessage()
    {
        return statMessage;
    }

    public boolean getErrorExists()
    {
        return bErrorExists;
    }

    class ActualTask implements ProgressDoneIF
    {

        ActualTask()
        {
            try
            {
                progressDone(i18n.getMessages().getString("progressKeyPairs"), 1);
                KeyPair keyPair = null;
                // Without a chip card the pair is made in software and makes a round trip through
                // the PEM file; with a card, CardCrypto creates it from cardKeyLabel and
                // cardWorkaround, and no file is written.
                if (cri.useChipCard == false){
                    keyPair = PSCrypto.genRSAKeyPair(cri.keyPairLength);
                }else{
                    keyPair = CardCrypto.genRSAKeyPair(new Long(cri.keyPairLength), cri.cardKeyLabel, cri.cardWorkaround);
                }

                progressDone(i18n.getMessages().getString("progressKeyPairsDone"), 25);

                String privateKeyPEMFile = null;
                if (cri.useChipCard == false)
                {
                    progressDone(i18n.getMessages().getString("progressWrite"), 26);
                    privateKeyPEMFile = PSCrypto.writePrivateKeyPEM(cri.outRelPK, cri.outDir, keyPair, cri.passPhrase);
                    // The in-memory pair is dropped, so the request below is built from the key as
                    // read back from the file.
                    keyPair = null;
                    progressDone(i18n.getMessages().getString("progressWriteDone"), 35);
                    progressDone(i18n.getMessages().getString("progressRead"), 36);

                    // klic se nacte zpet ze zapsaneho souboru
                    keyPair = PSCrypto.readKey(new File(privateKeyPEMFile), cri.passPhrase);

                    progressDone(i18n.getMessages().getString("progressReadDone"), 49);
                }

                //vygenerovat otisk verejneho klice
                cri.publicKeyFingerprint = PSCrypto.getPublicKeyFingerprint(keyPair.getPublic());

                progressDone(i18n.getMessages().getString("progressReq"), 50);
                // The returned request is kept in cri.p10; getID supplies the identifier, and the
                // DN comes from the CertRequestInfo constructor.
                cri.p10 = PSCrypto.genPKCS10(cri.outRelP10, cri.outDir, keyPair, cri.subjectDNEscaped, "", cri.getID(), cri.inputEmail1, cri.inputEmail2, cri.inputEmail3, cri.format, cri.useChipCard, cri.sigAlg);
                progressDone(i18n.getMessages().getString("progressReqDone"), 75);

                progressDone(i18n.getMessages().getString("progressAllDone"), 100);


            }
            catch (Exception e) {
                // Any failure in key generation, file handling or request creation ends here; the
                // flag is set before the error is shown, and finally still marks the task done.
                bErrorExists = true;
                GuiUtils.error(e,GuiUtils.getString("TX_CERTREQTASK_REQERR"));
            }
            finally
            {
                stop();
            }
        }

        /**
         * Publishes progress to the outer task's fields; despite the throws clause, it throws
         * nothing itself.
         */
        public void progressDone(String message, int current) throws Exception
        {
            CertRequestTask.this.current = current;
            statMessage = message;
        }
    }
}
