package cz.i.postsignum.requesttool.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Pages of a PrintDocument drawn into images through its print method, as a print job calls it. */
public class PrintTest {
    private static final PageFormat LETTER = new PageFormat();

    /** Draws every page of doc on a white Letter sheet. */
    private static List<BufferedImage> pages(PrintDocument doc) throws Exception {
        List<BufferedImage> pages = new ArrayList<BufferedImage>();
        while (true) {
            BufferedImage img = new BufferedImage((int) LETTER.getWidth(), (int) LETTER.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            int result = doc.print(g, LETTER, pages.size());
            g.dispose();
            if (result == Printable.NO_SUCH_PAGE)
                return pages;
            pages.add(img);
        }
    }

    /** A paragraph wider than the page wraps inside the imageable width; setChanged repaginates to the same pages. */
    @Test
    public void longTextWrapsInsidePageAndRepaginatesOnce() throws Exception {
        PrintDocument doc = new PrintDocument();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++)
            text.append("slovo ");
        doc.addMultiLineText(text.toString());
        List<BufferedImage> first = pages(doc);
        int right = (int) (LETTER.getImageableX() + LETTER.getImageableWidth());
        for (BufferedImage page : first)
            for (int x = right + 1; x < page.getWidth(); x++)
                for (int y = 0; y < page.getHeight(); y++)
                    assertEquals("ink right of the imageable area", 0xFFFFFF, page.getRGB(x, y) & 0xFFFFFF);
        doc.setChanged();
        assertEquals(first.size(), pages(doc).size());
    }

    /** Underlining set before adding text underlines it, also a multiline text with a blank line. */
    @Test
    public void underlinedTextIsDrawnUnderlined() throws Exception {
        PrintDocument plain = new PrintDocument();
        PrintDocument underlined = new PrintDocument();
        underlined.setFontNormalUnderlined(true);
        for (PrintDocument doc : new PrintDocument[] { plain, underlined }) {
            doc.addText("Podtrženo");
            doc.addMultiLineText("první\n\ntřetí");
        }
        BufferedImage a = pages(plain).get(0);
        BufferedImage b = pages(underlined).get(0);
        assertFalse(Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
                b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth())));
    }

    /** Printing on A4 landscape keeps the A4 paper and insets its imageable area by the 1.5 cm margin. */
    @Test
    public void defaultPrintKeepsPaperSize() {
        Paper a4 = new Paper();
        a4.setSize(595, 842);
        PageFormat pf = new PageFormat();
        pf.setPaper(a4);
        pf.setOrientation(PageFormat.LANDSCAPE);
        PrintRequest.printToDefault((g, f, i) -> Printable.NO_SUCH_PAGE, pf);
        double margin = PrintDocument.convertCm2Point(1.5);
        Paper paper = pf.getPaper();
        assertEquals(595, paper.getWidth(), 0);
        assertEquals(842, paper.getHeight(), 0);
        assertEquals(595 - 2 * margin, paper.getImageableWidth(), 0);
        assertEquals(842 - 2 * margin, paper.getImageableHeight(), 0);
    }
}
