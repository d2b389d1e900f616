/*
 * Sends a Printable to a printer after insetting the page format's imageable area by a 1.5 cm
 * margin on every side. The static printToDefault prints straight away with no dialog, while an
 * instance keeps a printable and format until start, which shows the print dialog first and
 * reports printer failures in an error dialog. Both paths change the caller's PageFormat, because
 * the inset paper is set back into it.
 */
package cz.i.postsignum.requesttool.print;

import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrintRequest {

    Printable printable            = null;
    PageFormat pageFormat          = null;

    public PrintRequest(Printable printable, PageFormat pageFormat ) {
        this.pageFormat  = pageFormat;
        this.printable   = printable;
    }

    public static final void printToDefault(Printable printable, PageFormat pageFormat    )         {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        if(printJob==null)
            return;

        // Margin in points from 1.5 cm, applied to all four sides below.
        double margin = PrintDocument.convertCm2Point(1.5);
        Paper paper = pageFormat.getPaper();
        // Insets the imageable area by the margin on all four sides of pageFormat's own paper.
        paper.setImageableArea(margin, margin, paper.getWidth() - 2 * margin, paper.getHeight() - 2 * margin);
        // PageFormat.getPaper returns a copy, so the new imageable area takes effect only after
        // setting that copy back.
        pageFormat.setPaper(paper);

        printJob.setPrintable(printable, pageFormat);
        try {
            printJob.print();
        } catch (PrinterException e) {
            // printing errors are ignored
        }
    }

    public void start() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        if(printJob==null)
            return;

        double margin = PrintDocument.convertCm2Point(1.5);
        Paper paper = pageFormat.getPaper();
        paper.setImageableArea(margin, margin, paper.getWidth() - 2 * margin, paper.getHeight() - 2 * margin);
        pageFormat.setPaper(paper);

        printJob.setPrintable(printable, pageFormat);
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (PrinterException e) {
                // The failure is shown to the user under the localized "Error" title.
                GuiUtils.error(e, i18n.getMessages().getString("Error"));
            }
        }
    }
}
