package il.ac.velretro.chem.nmr.utils;

import java.awt.Graphics2D;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.JPanel;

/** Prints the output text and the graph after the print dialog. */
public class PrinterHandler {

	public static void printText(ArrayList<String> text) {
		print(new TextPrinter(text));
	}

	// Prints the panel on one page, scaled down to fit the imageable area.
	public static void printComponenet(JPanel panel) {
		print((graphics, pageFormat, page) -> {
			if (page > 0) {
				return Printable.NO_SUCH_PAGE;
			}
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			double scale = Math.min(1.0, Math.min(pageFormat.getImageableWidth() / panel.getWidth(),
					pageFormat.getImageableHeight() / panel.getHeight()));
			g2d.scale(scale, scale);
			panel.printAll(g2d);
			return Printable.PAGE_EXISTS;
		});
	}

	// A cancelled dialog prints nothing; a failed job is reported in a separate window.
	private static void print(Printable printable) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(printable);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				ErrorHandler.makeSimpleTextOutput(e.toString(), null, null);
			}
		}
	}
}
