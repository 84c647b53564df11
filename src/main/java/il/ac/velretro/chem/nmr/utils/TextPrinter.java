package il.ac.velretro.chem.nmr.utils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

public class TextPrinter implements Printable {
    
    private ArrayList<String> text;
    
    public TextPrinter(ArrayList<String> text) {
        this.text = text;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        // lineWidth is the imageable width less this margin. For example, 468 gives 458.
        final int MARGIN = 10;
        int xPos, yPos, lineWidth, pageWidth, lineHeight;
        // top margin for the text
        final int TOP_MARGIN = MARGIN;
               
        // Everything is drawn on page 0, so any later page index ends the job.
        if (page > 0) { /* We have only one page, and 'page' is zero-based */
            return NO_SUCH_PAGE;
        }

        // User (0,0) is typically outside the imageable area, so we must
        // translate by the X and Y values in the PageFormat to avoid clipping
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(pf.getImageableX(), pf.getImageableY());

        // define Serif font size 12 as the standard font for output
        Font font = new Font("Serif", Font.PLAIN, 12);
        g.setFont(font);
        // Widths are measured with the same font used for drawing, so the wrap points match the
        // printed text.
        FontMetrics metrics = g.getFontMetrics(font);
        // Get line height in pixels
        lineHeight = metrics.getHeight();
        // find starting points for X and Y
        xPos = 0;
        yPos = 0;
        // the width of the entire page
        pageWidth = (int)pf.getImageableWidth();
        // Y position cursor, which will start below the top margin
        yPos += TOP_MARGIN;
        // the width of the printable area
        lineWidth = pageWidth - MARGIN;
        // an element may hold several lines (the output text): each is printed as a line of its own
        for (String currLine : String.join("\n", text).split("\n", -1)) {
            // if display of line is on multiple lines split the line to adjust with page width
            int currPos = 0;
            int nChars = currLine.length();
            // an empty line is drawn too, so it moves the next line down
            do {
                // by default - display the entire remaining string
                int endPos = nChars;
                // Shrinks the candidate back to the last space until it fits lineWidth. The space
                // stays at the start of the remainder.
                while (metrics.stringWidth(currLine.substring(0, endPos)) > lineWidth) {
                    // break at the last space before the end position, or cut a word wider than the line
                    int space = currLine.substring(0, endPos).lastIndexOf(' ');
                    endPos = space > 0 ? space : endPos - 1;
                }
                g.drawString(currLine.substring(0, endPos), xPos, yPos);
                yPos += lineHeight;
                // the next iteration will display the rest of the line
                currLine = currLine.substring(endPos);
                currPos = 0;
                nChars = currLine.length();
            } while (currPos < nChars);
        }
        
        /* tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }
}
