package cz.i.postsignum.requesttool.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PrintDocument implements Printable {
    /**
     * convertCm2Point multiplies centimetres by this factor and floors the result. For example,
     * 2.5 cm gives 72 points and 1 cm gives 28.
     */
    public static final double points_per_cm = 28.8;

    // Font types selectable for the following print objects:
    static final int FONT_NORMAL = 1;
    static final int FONT_H1 = 2;
    static final int FONT_H2 = 3;
        
    // Lists of print pages, both user specified and the one that is actually
    // printed - prepared from those above - to handle automatic page breaks etc:
    private final ArrayList printPages = new ArrayList(); // User specified
    /**
     * Derived from printPages by ensurePreparePages, and the only list that print() reads. Edits
     * to printPages show up in print output only after setChanged().
     */
    private final ArrayList printPages_Prepared = new ArrayList(); //for printing prepared from above
    private PrintPage currentPage = null;
    private PrintPage currentPage_Prepared = null; // like above
    private boolean bShowPageNumbers = false;
    private boolean bShowDatePrinted = false;
    private boolean bPagesPrepared = false;
    // Attributes for currently used fonts:
    private Font font_h1 = new Font("Arial", Font.BOLD, 18);
    private Font font_h2 = new Font("Times New Roman", Font.BOLD, 16);
    private Font font_normal = new Font("Times New Roman", Font.PLAIN, 12);
    private Font font_bold = font_normal.deriveFont(Font.BOLD);
    private Font font_italic = font_normal.deriveFont(Font.ITALIC);
    private Font font_italic_bold = font_normal.deriveFont(Font.BOLD|Font.ITALIC);
    int currentFontType = FONT_NORMAL;
    // These attributes apply only to Font FONT_NORMAL
    boolean bCurrentFontNormalBold = false;
    boolean bCurrentFontNormalItalic = false;
    boolean bCurrentFontNormalUnderlined = false;
    /**
     * These table settings are copied into every table object when it is added. A later
     * defineTable call does not change objects that already exist.
     */
    int nTableColumnsPD = 1;
    int[] tableColumnWidthsPD = {1};
    int xTableOffsetPD = 0;
    boolean bShowTableGridPD = true;

    public PrintDocument() {
        // Makes sure a page always exists, so the add methods never meet a null currentPage.
        ensureCurrentPage();
    }
    
    public void setShowPageNumbers() {
        bShowPageNumbers = true;
    }
    
    public void setShowDatePrinted() {
        bShowDatePrinted = true;
    }

    /**
     * Objects added after this call go to the new page. At preparation time each user page also
     * starts a new printed page.
     */
    public void startNewPage() {
        currentPage = new PrintPage();
        printPages.add(currentPage);
    }
    
    public void addText(String printLabel) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.printLabel = printLabel;
        po.setType(PrintObject.TEXT);
        po.setFontCurrent();
    }

    /**
     * pos_x_cm is converted to points with convertCm2Point. The text goes on the same line as the
     * last non-appended item and does not move the vertical position.
     */
    public void appendText(String printLabel, double pos_x_cm) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.printLabel = printLabel;
        po.pos_x = PrintDocument.convertCm2Point(pos_x_cm);
        po.setType(PrintObject.TEXT_APPENDED);
        po.setFontCurrent();
    }

    /**
     * At preparation the label is split at line breaks and wrapped to the page width. Only the
     * resulting one-line copies are placed, never this object.
     */
    public void addMultiLineText(String printLabel) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.printLabel = printLabel;
        po.setType(PrintObject.TEXT_MULTILINE);
        po.setFontCurrent();
    }
    
    /**
     * Only advances the vertical position during preparation. The object itself is never put on a
     * prepared page.
     */
    public void addVerticalSpace(double height_cm) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.setType(PrintObject.VERT_SPACE);
        po.height = PrintDocument.convertCm2Point(height_cm); //points
        po.setFontCurrent();
    }
    
    /**
     * Spans the full imageable width and takes 5 points of height.
     */
    public void addHorizontalLine() {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.setType(PrintObject.HORIZ_LINE);
        po.setFontCurrent();
    }

    public void addTableHeader(String[] columnsTexts) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.setType(PrintObject.TABLE_HEADER);
        po.columnsTexts = columnsTexts;
        po.setFontCurrent();
        po.setTableAttribs(); 
    }

    /**
     * The first part draws a top border but no bottom one, and the second part draws a bottom
     * border but no top one. Together they read as one taller row.
     */
    public void addFirstMultilinePart(String[] columnsTexts) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.setType(PrintObject.TABLE_DOUBLE_ROW1);
        po.columnsTexts = columnsTexts;
        po.setFontCurrent();
        po.setTableAttribs();
    }
    
    public void addSecondMultilinePart(String[] columnsTexts) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.setType(PrintObject.TABLE_DOUBLE_ROW2);
        po.columnsTexts = columnsTexts;
        po.setFontCurrent();
        po.setTableAttribs();
    }

    /**
     * Unlike addTableRow, this row also draws a top border.
     */
    public void addFirstTableRow(String[] columnsTexts) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.setType(PrintObject.FIRST_ROW);
        po.columnsTexts = columnsTexts;
        po.setFontCurrent();
        po.setTableAttribs();
    }
    
    public void addTableRow(String[] columnsTexts) {
        PrintObject po = new PrintObject();
        addObjectToPage(po);
        po.setType(PrintObject.TABLE_ROW);
        po.columnsTexts = columnsTexts;
        po.setFontCurrent();
        po.setTableAttribs();
    }
    
    /**
     * Fonts are captured when an object is added, so these setters affect only objects added
     * afterward.
     */
    public void setFontH1() {
        currentFontType = FONT_H1;
    }

    public void setFontH2() {
        currentFontType = FONT_H2;
    }

    public void setFontNormal() {
        currentFontType = FONT_NORMAL;
    }

    public void setFontNormalBold(boolean value) {
        bCurrentFontNormalBold = value;
    }
    
    public void setFontNormalUnderlined(boolean value) {
        bCurrentFontNormalUnderlined = value;
    }
    
    public void setFontNormalItalic(boolean value) {
        bCurrentFontNormalItalic = value;
    }
    
    /**
     * Widths and offset are counted in units of page width divided by nTableColumns. The widths
     * array is stored by reference and shared with every later table object.
     */
    public void defineTable(int nTableColumns, int[] tableColumnWidths, int xTableOffset, boolean bShowTableGrid) {
        bShowTableGridPD = bShowTableGrid;
        nTableColumnsPD = nTableColumns;
        tableColumnWidthsPD = tableColumnWidths;
        xTableOffsetPD = xTableOffset;
        // Keeps the column unit finite in drawTableGrid, which divides by this count.
        if (nTableColumnsPD < 1) nTableColumnsPD = 1;
        // Only prints a warning. The questionable values are still kept.
        if (nTableColumns < 1 || tableColumnWidths == null || xTableOffset >= nTableColumns) {
            System.out.println("Check: PrintTable.defineTable(...) parameters.");      
        }
    }

    /**
     * A null argument keeps the current font. The bold and italic variants are always rebuilt from
     * the new normal font, and objects already added keep their old fonts.
     */
    public void setAllFonts(Font font_h1, Font font_h2, Font font_normal) {
        if (font_h1 != null)
            this.font_h1 = font_h1;
        if (font_h2 != null)
            this.font_h2 = font_h2;
        if (font_normal != null) {
            this.font_normal = font_normal;
            font_bold = font_normal.deriveFont(Font.BOLD);
            font_italic = font_normal.deriveFont(Font.ITALIC);
            font_italic_bold = font_normal.deriveFont(Font.BOLD|Font.ITALIC);
        }
    }

    /**
     * Call this whenever any of the document pages needs repagination
     */
    public void setChanged() {
        // Needed because ensurePreparePages returns at once while bPagesPrepared is true.
        bPagesPrepared = false;
    }

    private void addObjectToPage(PrintObject po) {
        currentPage.addObjectToPage(po);
    }

    private void ensureCurrentPage() {
        if (currentPage == null) {
            currentPage = new PrintPage();
            printPages.add(currentPage);
        }
    }
    
    /**
     * Creates a prepared page on first use, so callers always get a page to add to.
     */
    private PrintPage getCurrentPage_Prepared() {
        if (currentPage_Prepared == null) {
            currentPage_Prepared = new PrintPage();
            printPages_Prepared.add(currentPage_Prepared);
        }
        return currentPage_Prepared;
    }
    
    /** Add new page for pages repaginated by the emitter. **/
    private void addCurrentPage_Prepared() {
        // Always starts a fresh page, even when the current prepared page is empty.
        currentPage_Prepared = new PrintPage();
        printPages_Prepared.add(currentPage_Prepared);
    }

    /** All the document pages are repaginated and the results
     * are written to list printPages_Prepared[]. 
     */
    private void ensurePreparePages(Graphics2D g2, PageFormat pf) {
        // If the document has not been changed since last repagination,
        // there isn't anything to do:
        if (bPagesPrepared) {
            return;
        }
        printPages_Prepared.clear();
        // for every page in this.printPages
        //         for every object in the page
        //                 if it is VERT_SPACE
        //                 else if doesnt fit in the page
        //                         close the page
        //                         create new page
        PrintPage currentPage = null; // Page as specified by the user
        PrintPage currentPage_Prepared = null;
        PrintObject po_Prepared = null;
        PrintObject po = null;
        // Following will be needed when splitting page contents
        // into appropriate hight to fit the pages:
        double imageableWidth = pf.getImageableWidth();
        double imageableHeight = pf.getImageableHeight();
        // Reserve room at the top of the page for the date printed:
        double header_height = 0.0;
        // Reserves 25 points at the top for the date. Space is taken off the bottom only when page
        // numbers are shown, and then it includes the top reserve. For example, a height of 700
        // with both flags set leaves content between y=25 and y=650.
        if (bShowDatePrinted)
            header_height += 25.0;
        // Reserve room at the bottom of the page for the page number:
        if (bShowPageNumbers)
            imageableHeight -= header_height + 25.0;
        
        double pos_x = 0.0;
        double pos_y = header_height;
        double pos_y_multiline_start = 0;
        
        // Prepare the temporary list: 
        ArrayList printObjects_oneLine = new ArrayList(); // Of PrintObjects received
        ArrayList printObjects = null;
        // Each user page begins a new prepared page, so user page breaks are always kept.
        for (int i=0; i < printPages.size(); i++) { // Take one user page
            // Add new page to the result:
            currentPage = (PrintPage)printPages.get(i);
            addCurrentPage_Prepared();
            currentPage_Prepared = getCurrentPage_Prepared();
            // reset starting positions:
            pos_y = header_height;
            pos_y_multiline_start = header_height;

            printObjects = currentPage.getPrintObjects();
            for (int j=0; j < printObjects.size(); j++) { // Take one object from the page
                po = (PrintObject)printObjects.get(j);
                // For the PrintObject, carry out the preparatory work to fit them within their pages:
                switch (po.getType()) {
                    case PrintObject.HORIZ_SPACE : {
                        pos_x += po.getWidth();
                        break; // case PrintObject.HORIZ_SPACE
                    }
                    case PrintObject.VERT_SPACE : {
                        pos_y += po.getHeight();
                        break; // case PrintObject.VERT_SPACE
                    }
                    case PrintObject.HORIZ_LINE : {
                        pos_x = 0;
                        po.pos_x = 0;
                        po.pos_y = pos_y;
                        po.wrappingWidth = imageableWidth - po.pos_x;
                        po.deriveDimensions(g2);
                        pos_x += po.getWidth();
                        printObjects_oneLine.add(po);
                        break;
                    }
                    case PrintObject.TEXT: {
                        pos_x = 0;
                        po.pos_x = 0;
                        po.pos_y = pos_y;
                        po.wrappingWidth = imageableWidth - po.pos_x;
                        po.deriveDimensions(g2);
                        pos_x += po.getWidth();
                        printObjects_oneLine.add(po);
                        break;
                    }
                    // Keeps the x position given by the caller and may wrap only in the width to
                    // its right.
                    case PrintObject.TEXT_APPENDED: {
                        po.pos_y = pos_y_multiline_start;
                        po.wrappingWidth = imageableWidth - po.pos_x;
                        po.deriveDimensions(g2);
                        pos_x += po.getWidth();
                        printObjects_oneLine.add(po);
                        break;
                    }
                    case PrintObject.TEXT_MULTILINE: {
                        pos_x = 0;
                        po.pos_x = 0;
                        po.pos_y = pos_y;
                        po.wrappingWidth = imageableWidth - po.pos_x;
                        po.deriveDimensions(g2);
                        pos_x += imageableWidth;
                        // Fills printObjects_oneLine with one TEXT copy per wrapped segment. Those
                        // copies go through the fitting loop below one by one.
                        po.deriveOneLinePrintObjects(g2, printObjects_oneLine);
                        break;
                    }
                    // Table objects always use the full imageable width, because column widths are
                    // derived from it at drawing time.
                    case PrintObject.TABLE_HEADER:
                    case PrintObject.FIRST_ROW:
                    case PrintObject.TABLE_DOUBLE_ROW1:
                    case PrintObject.TABLE_DOUBLE_ROW2:
                    case PrintObject.TABLE_ROW: {
                        pos_x = 0;
                        po.pos_x = 0;
                        po.pos_y = pos_y;
                        po.wrappingWidth = imageableWidth;
                        po.deriveDimensions(g2);
                        pos_x += po.getWidth();
                        printObjects_oneLine.add(po);
                        break;
                    }
                }
                // Fit the current line items to this or some other page:
                for (int k=0; k < printObjects_oneLine.size(); k++) {
                    // Take first line item appended from the current object:
                    po_Prepared = (PrintObject)printObjects_oneLine.get(k);
                    // Check if it fits in the prepared page:
                    if (pos_y + po_Prepared.getHeight() >= imageableHeight) { // Won't fit in the page any more!
                        // Short page in case the po is of a type visible only as part of a table or table row:
                        switch (po_Prepared.getType()) {
                            // A table row that no longer fits starts a new page with the last
                            // table header copied to its top.
                            case PrintObject.FIRST_ROW:
                            case PrintObject.TABLE_DOUBLE_ROW1:
                            case PrintObject.TABLE_DOUBLE_ROW2:
                            case PrintObject.TABLE_ROW: {
                                // Print table header again on the next page:
                                PrintObject po_helper = null;
                                // Searches only the current prepared page, from the end backward.
                                // If no header is there, no new page starts and the row stays on
                                // this page past the limit.
                                for (int k2 = getCurrentPage_Prepared().getPrintObjects().size()-1; k2 >=0; k2--) {
                                    po_helper = (PrintObject)getCurrentPage_Prepared().getPrintObjects().get(k2);
                                    if (po_helper.getType() == PrintObject.TABLE_HEADER) {
                                        // Header found, print it on the next page and fix positioning:
                                        po_helper = po_helper.getCopy();
                                        // The copied header sits right under the date reserve, and
                                        // the overflowing row follows it.
                                        po_helper.pos_y = header_height;
                                        pos_y = po_helper.pos_y + po_helper.getHeight();
                                        // But don't forget to repeat the ROW itself on the next page:
                                        addCurrentPage_Prepared();
                                        currentPage_Prepared = getCurrentPage_Prepared();
                                        currentPage_Prepared.addObjectToPage(po_helper);
                                        break; // from 'for' searching for table header to print
                                    }
                                }
                                break; // case ...
                            }
                            // Any other object that doesn't fit starts a new page at the top of
                            // the content area.
                            default: { // Not a table row, go on:
                                // Ship prepared page and add new page to the result:
                                addCurrentPage_Prepared();
                                currentPage_Prepared = getCurrentPage_Prepared();
                                // reset starting position:
                                pos_y = header_height;
                                break;
                            }
                        }
                    } // if (pos_y + po_Prepared.height >= imageableHeight)
                    
                    // put the po_Prepared on page (in situ adjusting the positions):
                    if (po_Prepared.getType() == PrintObject.TEXT_APPENDED) {
                        // Appended text shares the y of the previous line and does not move pos_y
                        // down.
                        po_Prepared.pos_y = pos_y_multiline_start;
                    } else {
                        po_Prepared.pos_y = pos_y;
                        // Remembered so that later TEXT_APPENDED items line up with this line.
                        pos_y_multiline_start = pos_y;
                        pos_y += po_Prepared.getHeight(); // line height
                    }

                    // Prevent drawing invisibles and oversized prepared po on empty lines:
                    if (po_Prepared.getType() != PrintObject.VERT_SPACE &&
                        po_Prepared.getHeight() < imageableHeight)  {
                        // An object taller than the whole content area is positioned but never put
                        // on a page. It still moves pos_y down.
                        currentPage_Prepared.addObjectToPage(po_Prepared);
                    }
                } // for k : printObjects_oneLine
                // The set of objects of the current po has been worked through. Clean the list:
                if (!printObjects_oneLine.isEmpty()) {
                    // Must be emptied before the next user object, or its items would be placed
                    // again.
                    printObjects_oneLine.clear();
                }
            } // for printObjects
        } //for printPages
        // Runs only after all pages are prepared, because page labels need the total count, for
        // example "3/10".
        for (int i = 0; i < printPages_Prepared.size(); i++) {
            currentPage_Prepared = (PrintPage)printPages_Prepared.get(i);
            if (bShowDatePrinted) {
                po_Prepared = new PrintObject();
                // The date is measured after the label is set, so that right-alignment can use its
                // width.
                po_Prepared.setType(PrintObject.DATE_PRINTED);
                po_Prepared.printLabel = getTimePrintedString();
                po_Prepared.deriveDimensions(g2);
                // Right-aligned at y=0. drawOneLineText treats pos_y as the top of the line, so
                // the text stays inside the 25-point reserve.
                po_Prepared.pos_x = imageableWidth - po_Prepared.getWidth();
                po_Prepared.pos_y = 0.0;
                currentPage_Prepared.addObjectToPage(po_Prepared);
            }
            if (bShowPageNumbers) {
                po_Prepared = new PrintObject();
                // Uses the DATE_PRINTED type so the page number is measured and drawn as plain
                // one-line text.
                po_Prepared.setType(PrintObject.DATE_PRINTED);
                po_Prepared.setPageNumber(i+1, printPages_Prepared.size());
                po_Prepared.deriveDimensions(g2);
                po_Prepared.pos_x = imageableWidth/2 - po_Prepared.getWidth()/2;
                // Placed 25 points above the bottom of the full imageable area, inside the bottom
                // reserve.
                po_Prepared.pos_y = pf.getImageableHeight() - 25;
                currentPage_Prepared.addObjectToPage(po_Prepared);
            }
        } // printPages_Prepared

        // Prepared pages are valid, keeping down the number of repaginations:
        bPagesPrepared= true;

    }

    @Override
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
        Graphics2D g2 = (Graphics2D)g;
        // All object positions are relative to the imageable origin, so this translation must
        // happen before any drawing.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Pagination is built once from the first Graphics and PageFormat seen. Later calls reuse
        // it until setChanged().
        ensurePreparePages(g2, pf);
        // Per the Printable contract, this tells the print job that no pages remain.
        if (printPages_Prepared.size() <= pi) {
            // End of print requested, last page already printed:
            return NO_SUCH_PAGE;
        }
        PrintPage page = (PrintPage)printPages_Prepared.get(pi);
        page.print(g2);
        return PAGE_EXISTS;
    }
    
    public static final int convertCm2Point(double point_cm) {
        return (int)Math.floor(point_cm * points_per_cm);
    }

    /**
     * Helper function
     * @return now in format for printing
     */
    public static String getTimePrintedString() {
        
        // Day and month without leading zeros, 24-hour time, then the abbreviated weekday in the
        // default locale.
        return (new SimpleDateFormat("d.M.yyyy H:mm E")).format(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Class to capture user specified contents of a page.
     */
    class PrintPage {
        /**
         * Objects are drawn in the order they were added.
         */
        final ArrayList printObjects = new ArrayList();
        
        void print(Graphics2D g2) {
            for (int i = 0; i < printObjects.size(); i++) {
                ((PrintObject)printObjects.get(i)).drawObject(g2);
            }
        }

        void addObjectToPage(PrintObject po) {
            printObjects.add(po);
        }

        ArrayList getPrintObjects() {
            return printObjects;
        }
    }
    
    /** Class to capture independent items to print. **/
    class PrintObject {
        // Constants for message type:
        // Plain text (one line):
        static final int TEXT = 1;
        // Horizontal line:
        static final int HORIZ_LINE = 2;
        // Page number:
        static final int PAGE_NUMBER = 3;
        // Date printed:
        static final int DATE_PRINTED = 4;
        // Vertical space:
        static final int VERT_SPACE = 5;
        static final int HORIZ_SPACE = 6;
        static final int TEXT_APPENDED = 7;
        static final int TEXT_MULTILINE = 8;
        static final int TABLE_HEADER = 9;
        static final int TABLE_ROW = 10;
        static final int FIRST_ROW = 11;
        static final int TABLE_DOUBLE_ROW1 = 12;
        static final int TABLE_DOUBLE_ROW2 = 13;
        int type = TEXT;
        boolean isBold = false;
        boolean isUnderlined = false;
        boolean isItalic = false;
        double pos_x = 0.0;
        double pos_y = 0.0;
        double width = 0.0;
        double height = 0.0;
        double wrappingWidth = 0.0;
        Font textFont = null;
        String printLabel = null;
        // Stroke used for drawing lines:
        private final BasicStroke lineStroke = new BasicStroke(1.0f); 
        // Table attributes:
        int nTableColumns;
        int[] tableColumnWidths;
        int xTableOffset;
        boolean bShowTableGrid;
        String[] columnsTexts;

        /**
         * Returns a shallow copy i.e. basic parameters copied of this object.
         * @return copy of this PrintObject
         */
        PrintObject getCopy() {
            // The copy shares arrays and the font with the original. Width is not copied and
            // starts at 0, while height is copied so a repeated header keeps its measured height.
            PrintObject po = new PrintObject();
            po.type = this.type;
            po.isBold = this.isBold;
            po.isUnderlined = this.isUnderlined;
            po.isItalic = this.isItalic;
            po.pos_x = this.pos_x;
            po.pos_y = this.pos_y;
            po.height = this.height;
            po.wrappingWidth = this.wrappingWidth;
            po.textFont = this.textFont;
            po.printLabel = this.printLabel;
            po.nTableColumns = this.nTableColumns;
            po.tableColumnWidths = this.tableColumnWidths;
            po.xTableOffset = this.xTableOffset;
            po.bShowTableGrid = this.bShowTableGrid;
            po.columnsTexts = this.columnsTexts;
            return po;
        }
        
        void setPageNumber(int page_number, int page_count) {
            // Builds labels such as "3/10" for page 3 of 10.
            printLabel = Integer.toString(page_number).concat("/").concat(Integer.toString(page_count));
        }

        void drawObject(Graphics2D g2) {
            switch (type) {
                case PAGE_NUMBER:
                case DATE_PRINTED:
                case TEXT_APPENDED:
                case TEXT: {
                    drawOneLineText(g2);
                    break;
                }
                case TABLE_HEADER: {
                    drawTableHeader(g2);
                    break;
                }
                case TABLE_DOUBLE_ROW1:
                case TABLE_DOUBLE_ROW2:
                case FIRST_ROW:
                case TABLE_ROW: {
                    drawTableRow(g2);
                    break;
                }
                case HORIZ_LINE: {
                    drawHorizLine(g2);
                    break;
                }
            }
        }
        
        void setType(int type) {
            this.type = type;
        }

        int getType() {
            return this.type;
        }
        
        double getWidth() {
            return width;
        }
        
        double getHeight() {
            return height;
        }
        
        /**
         * Reads the document's font state when called. Bold, italic and underline apply only with
         * FONT_NORMAL, and the heading fonts ignore them.
         */
        private void setFontCurrent() {
            if (currentFontType == FONT_NORMAL) {
                isUnderlined = bCurrentFontNormalUnderlined;
                if (!bCurrentFontNormalBold && !bCurrentFontNormalItalic)
                    textFont = font_normal;
                else if (bCurrentFontNormalBold && bCurrentFontNormalItalic)
                    textFont = font_italic_bold;
                else if (bCurrentFontNormalBold)
                    textFont = font_bold;
                else if (bCurrentFontNormalItalic)
                    textFont = font_italic;
            } else if (currentFontType == FONT_H1) {
                textFont = font_h1;
            } else if (currentFontType == FONT_H2) {
                textFont = font_h2;
            }
        }
        
        /**
         * Copies the document's current table settings. The widths array is shared by reference,
         * not copied.
         */
        private void setTableAttribs() {
            nTableColumns = nTableColumnsPD;
            tableColumnWidths = tableColumnWidthsPD;
            xTableOffset = xTableOffsetPD;
            bShowTableGrid = bShowTableGridPD;
        }

        void drawHorizLine(Graphics2D g2) {
            g2.setColor(Color.black);
            g2.setStroke(lineStroke);
            // Coordinates are truncated to int before drawing.
            g2.drawLine((int)pos_x, (int)pos_y, (int)(pos_x+wrappingWidth), (int)pos_y);
        }

        void drawTableHeader(Graphics2D g2) {
            drawTableGrid(g2);
        }
        
        void drawTableRow(Graphics2D g2) {
            drawTableGrid(g2);
        }
        
        /** Method does not modify document object's coordinates. Works
         * for Table head and row.
         * @param g2
         */
        void drawTableGrid(Graphics2D g2) {
            g2.setColor(Color.black);
            g2.setStroke(lineStroke);
            
            // For example, a wrappingWidth of 480 with 6 columns gives an 80-point unit. Widths
            // {1,2,3} at offset 0 then give columns of 80, 160 and 240 points, ending at 480.
            double column_width = wrappingWidth / nTableColumns;
            double x = this.pos_x + column_width * xTableOffset;
            double y = pos_y;
            // table_right adds up all width units. A top border is drawn only for the header, the
            // first row and the first part of a double row. A bottom border is drawn for every
            // type except that first part, so the two parts show no line between them.
            double table_right = x;
            for (int i = 0; i < tableColumnWidths.length; i++)
                table_right += tableColumnWidths[i] * column_width;
            // horizontal line on top of the row:
            if ((type == TABLE_HEADER || type == FIRST_ROW
                || type == TABLE_DOUBLE_ROW1) && bShowTableGrid)
                g2.drawLine((int)x, (int)y, (int)table_right, (int)y);
            // horizontal line on bottom of the row:
            if (bShowTableGrid && type != TABLE_DOUBLE_ROW1)
                g2.drawLine((int)x, (int)(y+this.height), (int)table_right, (int)(y+this.height));
            // vertical lines in the table header/row for every column 
            double x1 = this.pos_x;
            // Runs one step past the last column to draw the right edge of the table.
            for (int i = 0; i <= tableColumnWidths.length; i++) {
                if (bShowTableGrid)
                    g2.drawLine((int)x, (int)y, (int)x, (int)(y+this.height));
                if (tableColumnWidths.length != i) { // Check if this column marker doesn't end the table
                    // Width and printLabel are overwritten for each column so drawOneLineText can
                    // center its text. After drawing, they keep the last column's values.
                    this.width = tableColumnWidths[i] * column_width;
                    if (columnsTexts != null && columnsTexts.length > i) { // There is a label set for this column, too
                        this.printLabel = columnsTexts[i];
                        // pos_x is moved for each column and set back after the loop. A repeated
                        // print then starts from the same x.
                        pos_x = x;
                        this.drawOneLineText(g2);
                    }
                    // Repeat vertical lines and columns contents
                    // for as many columns as there are:
                    x += this.width;
                }
            }
            // Keep x the same as originated in the document
            // for the table head or row in case document was repainted again:
            pos_x = x1;
        }
        
        /**
         * Draws only The PrintObject message and nothing else. 
         */
        void drawOneLineText(Graphics2D g2) {
            // A null or empty label draws nothing, which leaves table cells without text blank.
            if (printLabel == null || printLabel.length() == 0) {
                return;
            }
            // The font is put back at the end because the same Graphics2D is used for every
            // object.
            Font oldFont = g2.getFont();
            if (this.textFont != null)
                g2.setFont(this.textFont);
            FontMetrics fontMetrics = g2.getFontMetrics();
            double width = fontMetrics.stringWidth(printLabel);
            double height = fontMetrics.getHeight();
            double x = this.pos_x;
            // pos_y is the top of the line, and the baseline goes height minus descent lower. For
            // example, a height of 15 and a descent of 3 put the baseline 12 points below pos_y.
            double y = this.pos_y;
            // Special adjusting for tables:
            if (type == TABLE_HEADER || type == TABLE_ROW || type == FIRST_ROW ||
                    type == TABLE_DOUBLE_ROW1 || type == TABLE_DOUBLE_ROW2) { // Center
                // Centered in this.width, which drawTableGrid has set to the current column's
                // width.
                x = this.pos_x + this.width/2 - width/2;
            }
            // align with the baseline:
            y = this.pos_y +height - fontMetrics.getDescent();

            AttributedCharacterIterator aci = null;
            AttributedString as = null;
            g2.setColor(Color.black);
            as = new AttributedString(printLabel);
            if (this.textFont != null) as.addAttribute(TextAttribute.FONT, this.textFont);
            else as.addAttribute(TextAttribute.FONT, g2.getFont());
            if (this.isUnderlined) {
                as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, printLabel.length());
            }
            aci = as.getIterator();
            // Drawn through TextLayout so that the underline attribute is rendered.
            TextLayout layout = new TextLayout(
                    aci,
                    g2.getFontRenderContext());
            layout.draw(g2, (float) x, (float) y);
            g2.setFont(oldFont);
        }

        /**
         * Must run before pagination reads getWidth and getHeight. Types not listed keep their
         * earlier sizes.
         */
        void deriveDimensions(Graphics2D g2) {
            switch (type) {
                case PAGE_NUMBER:
                case DATE_PRINTED:
                case TEXT_APPENDED:
                case TEXT:
                case TABLE_DOUBLE_ROW2:
                case FIRST_ROW:
                case TABLE_DOUBLE_ROW1:
                case TABLE_HEADER:
                case TABLE_ROW: {
                    String label = printLabel;
                    // A missing label is measured as "X", so an empty row still takes one line of
                    // height.
                    if (label == null)
                        label = "X";
                    Font oldFont = g2.getFont();
                    if (this.textFont != null)
                        g2.setFont(this.textFont);
                    FontMetrics fontMetrics = g2.getFontMetrics();
                    width = fontMetrics.stringWidth(label);
                    height = fontMetrics.getHeight();
                    g2.setFont(oldFont);
                    // The extra 4 points leave room between the text and the grid lines.
                    if (type == TABLE_HEADER || type == TABLE_ROW || type == FIRST_ROW ||
                            type == TABLE_DOUBLE_ROW1 || type == TABLE_DOUBLE_ROW2) {
                        // Extra room for table rows:
                        height += 4;
                    }
                    break;
                }
                case HORIZ_LINE: {
                    width = this.wrappingWidth;
                    // Fixed height so that a horizontal line uses vertical space like one short
                    // line.
                    height = 5.0;
                    break;
                }
            } // switch message type
        }

        /**
         * A null label adds nothing, so the object takes no vertical space.
         */
        void deriveOneLinePrintObjects(Graphics2D g2, ArrayList oneLine) {
            if (printLabel == null)
                return;
            BufferedReader bufReader = new BufferedReader(
                    new StringReader(printLabel));
            String line = null;
            // Measure each line, if neccessary, split it into more objects and add them to oneLine:
            AttributedString as = null;
            AttributedCharacterIterator aci = null;
            PrintObject poLine = null;
            FontRenderContext renderContext = null;
            LineBreakMeasurer lineMeasurer = null;
            int lineBegin = 0;
            try {
                // readLine splits at \n, \r or \r\n. Each source line is measured separately.
                for (int lineNumber = 0; (line = bufReader.readLine()) != null; lineNumber++) {
                    // Use 'X' for measuring the empty strings
                    if (line.length() == 0) { // empty line
                        as = new AttributedString("X");
                    } else {
                        as = new AttributedString(line);
                    }
                    Font oldFont = g2.getFont();
                    if (this.textFont != null)
                        g2.setFont(this.textFont);
                    if (this.textFont != null)
                        as.addAttribute(TextAttribute.FONT, this.textFont);
                    else
                        as.addAttribute(TextAttribute.FONT, oldFont);
                    
                    if (this.isUnderlined)
                        as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                    aci = as.getIterator();
                    renderContext = g2.getFontRenderContext();
                    lineMeasurer = new LineBreakMeasurer(aci, renderContext);
                    lineBegin = 0;
                    // Each wrapped segment becomes a TEXT copy of this object with its own height.
                    // A blank line, measured as "X", gives one segment.
                    while (lineMeasurer.getPosition() < aci.getEndIndex()) {
                        TextLayout layout = lineMeasurer.nextLayout((float) wrappingWidth);
                        // Create message for the segment:
                        poLine = this.getCopy();
                        // Add it to the list:
                        oneLine.add(poLine);
                        // Much the same as original message from the user has:
                        poLine.type = TEXT;
                        poLine.printLabel = line.length() == 0 ? line : line.substring(lineBegin, lineMeasurer.getPosition());
                        lineBegin = lineMeasurer.getPosition();
                        // The line height includes leading, so consecutive segments don't touch.
                        poLine.height = layout.getAscent() + layout.getDescent() + layout.getLeading();
                    }
                    g2.setFont(oldFont);
                } // for each line
            } catch (IOException ignore) {
            }

        }
    }
    
}
