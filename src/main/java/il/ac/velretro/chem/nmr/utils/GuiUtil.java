package il.ac.velretro.chem.nmr.utils;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SpringLayout;

import org.eclipse.swt.graphics.Rectangle;

// Contains parameters and methods for creation and arrangement of GUI components
public class GuiUtil {
	
	// Default margin and other sizes of GUI components
	public static final int MARGIN = 8;
	public static final int SCROLL_BAR_WIDTH = 29;
	public static final int LABEL_HEIGHT = 15;
	public static final int COMBO_HEIGHT = 23;
	public static final int BUTTON_HEIGHT = 25;
	public static final int RADIO_HEIGHT = 19;
	public static final int BUTTON_PAD_WIDTH = 15;
	public static final int INVALID_INDEX = -1;
	
	// Right-hand and bottom margins to add to window size in jDialogSize
	public static final int RIGHT_MARGIN = 20;
	public static final int BOTTOM_MARGIN = 46;
	
	// Maximum window size and position as ratios of the screen size
	public static final double MAX_SIZE = 0.9;
	public static final double MAX_POSITION = 0.95;
	
	// Values for determining direction of size setting in jDialogSize
	private static final int LTR = 0;
	private static final int RTL = 1;
	private static final int HEIGHT = 2;
	
	// Calculates the coordinates of the next item in the window 
	// using the previous coordinates
	// The y-position is adjusted so the component is vertically centered
	public static Rectangle nextObject(Rectangle lastX, Rectangle lastY, int width, int height, int maxHeight, boolean horizontalMargin, double fontRatio) {
		// The margin scales with the font and is truncated; a fontRatio of 1.5 gives 12.
		int margin = (int) (MARGIN * fontRatio);
		int hMargin = horizontalMargin ? margin : 0;
		// Example: lastY at y=8 with height 23, margin 8, height 15 and maxHeight 23 give 8+23+8+4
		// = 43.
		return new Rectangle(
				(lastX == null ? 0 : lastX.x + lastX.width) + hMargin,
				(lastY == null ? 0 : lastY.y + lastY.height) + margin + (height < maxHeight ?
						(maxHeight - height) / 2 : 0),
				width, height);
	}
	
	// Calculates the margin-only size of the first object
	public static Rectangle margin(double fontRatio) {
		int margin = (int) (MARGIN * fontRatio);
		// A zero-size rectangle at (margin, margin) can seed lastX and lastY for the first item.
		return new Rectangle(margin, margin, 0, 0);
	}
	
	// Calculates the margin-only size of the next object
	public static Rectangle margin(Rectangle rect, double fontRatio) {
		int margin = (int) (MARGIN * fontRatio);
		return new Rectangle(rect.x + rect.width + margin, rect.y + rect.height + margin, 0, 0);
	}
	
	// Adds springs between parameters and/or lists, for either left-to-right
	// or right-to-left localized GUIs
	// Also assigns the largest components to the correct anchors
	public static void arrangeItems2D(SpringLayout layout, Container pane, JComponent[][] comp, boolean rtl,
			int largestH, int[] largestV, double fontRatio) {

		// Assigns the constraints on object locations on the GUI
		for (int v = 0; v < comp.length; v++) {
			
			// Gets the number of components up to the last visible one (working back, so as not to affect the order)
			int previous = -1;
			// This counts hidden components at the end of placement order; in RTL the array is
			// walked from index 0. For example, LTR with four items and the last two hidden gives
			// 2.
			int afterLastVisible = comp[v].length;
			while (afterLastVisible > 0 &&
					! comp[v][rtl ? comp[v].length - afterLastVisible : afterLastVisible - 1].isVisible()) {
				afterLastVisible--;
			}
			if (afterLastVisible == 0) {
				// A row with no visible component returns at once, so later rows and the container
				// edges get no constraints.
				return;
			}

			// Adds constraints for all visible components
			for (int h = 0; h < afterLastVisible; h++) {
				int revNo = rtl ? comp[v].length - 1 - h : h;
				if (! comp[v][revNo].isVisible()) {
					continue;
				}
				
				// Sets the position relative to the previous object and the row above, or the container,
				// if it is the first one in its row or column
				int prevRevNo = rtl ? comp[v].length - 1 - previous : previous;
				// Rows hang below the largest component of the row above, so largestV needs an
				// entry for every row.
				addSprings(layout, pane, comp[v][revNo], previous == -1 ? pane : comp[v][prevRevNo],
						v == 0 ? pane : comp[v - 1][largestV[v - 1]], false, false, fontRatio);
				previous = h;
			}
			if (v == largestH) {	// The largest row is anchored to the container after the loop
				continue;
			}
			layout.putConstraint(SpringLayout.WEST, pane, MARGIN, SpringLayout.WEST, comp[v][comp[v].length - 1]);
		}
		
		// Anchors the container's edges to the largest components
		if (rtl) {
			layout.putConstraint(SpringLayout.EAST, pane, MARGIN, SpringLayout.EAST, comp[largestH][0]);
			layout.putConstraint(SpringLayout.SOUTH, pane, MARGIN, SpringLayout.SOUTH, comp[comp.length - 1][largestV[comp.length - 1]]);
		}
		else {
			// Passing the pane as comp places its east and south edges one margin beyond the given
			// components.
			addSprings(layout, pane, pane, comp[largestH][comp[largestH].length - 1],
					comp[comp.length - 1][largestV[comp.length - 1]], false, false, fontRatio);
		}
	}
	
	// Single-row or single-column version of arrangeItems2D
	public static void arrangeItems(SpringLayout layout, Container pane, JComponent[] comp, boolean rtl,
			boolean vertical, int largest, double fontRatio) {
		
		// Horizontal RTL walks the array backwards, while vertical RTL keeps the order but
		// right-aligns the components.
		boolean revOrder = rtl && ! vertical;
		boolean reverse = rtl && vertical;
		
		// Gets the number of components up to the last visible one (working back, so as not to affect the order)
		int previous = -1;
		int afterLastVisible = comp.length;
		while (afterLastVisible > 0 &&
				! comp[revOrder ? comp.length - afterLastVisible : afterLastVisible - 1].isVisible()) {
			afterLastVisible--;
		}
		if (afterLastVisible == 0) {
			return;
		}
		
		for (int compNo = 0; compNo < afterLastVisible; compNo++) {
			
			int revNo = revOrder ? comp.length - 1 - compNo : compNo;
			if (! comp[revNo].isVisible()) {
				continue;
			}
			
			// Sets the position in relation to the previous component
			int prevRevNo = revOrder ? comp.length - 1 - previous : previous;
			addSprings(layout, pane, comp[revNo], vertical ? pane : previous == -1 ? pane :
					comp[prevRevNo], vertical ? previous == -1 ? pane : comp[prevRevNo] : pane,
					reverse && revNo == largest, reverse, fontRatio);
			previous = compNo;
		}

		// Assigns the constraints to the window edge
		if (rtl) {
			layout.putConstraint(SpringLayout.EAST, pane, MARGIN, SpringLayout.EAST, comp[vertical ? largest :
				comp.length - afterLastVisible]);
			layout.putConstraint(SpringLayout.SOUTH, pane, MARGIN, SpringLayout.SOUTH, comp[vertical ?
				afterLastVisible - 1 : largest]);
		}
		else {
			addSprings(layout, pane, pane, comp[vertical ? largest : afterLastVisible - 1],
					comp[vertical ? afterLastVisible - 1 : largest], false, false, fontRatio);
		}	
	}
	
	// Adds spring constraints between two containers, or outside containers
	// The reverse argument reverses the spring direction
	public static void addSprings(SpringLayout layout, Container pane, Container comp, Container previousX, Container previousY,
			boolean rtl, boolean reverse, double fontRatio) {

		// Each flag flips the direction, so true with true gives left-to-right.
		boolean directionReversed = rtl ^ reverse;
		int margin = (int) (MARGIN * fontRatio);
		int spacing = directionReversed ? -margin : margin;
		String start = directionReversed ? SpringLayout.EAST: SpringLayout.WEST;
		String end = directionReversed ? SpringLayout.WEST : SpringLayout.EAST;
		// When comp is the pane, its far edge is set beyond previous; when previous is the pane,
		// comp sits inside its near edge.
		String firstXDir = pane.equals(comp) ? end : start;
		String lastXDir = pane.equals(previousX) ? start : end;
		String firstYDir = pane.equals(comp) ? SpringLayout.SOUTH : SpringLayout.NORTH;
		String lastYDir = pane.equals(previousY) ? SpringLayout.NORTH : SpringLayout.SOUTH;
		
		layout.putConstraint(firstXDir, comp, spacing, lastXDir, previousX);
		layout.putConstraint(firstYDir, comp, margin, lastYDir, previousY);
	}
	
	// Sets the window size according to the components it holds, adding a margin,
	// determined as the size of the maximum edge of each component in that direction
	public static void jDialogSize(JDialog window, JComponent[] c, boolean isRtl) {
		
		// Packing first gives the components the bounds that getLength reads.
		window.pack();
		window.setSize(getLength(window, c, isRtl ? RTL : LTR) + RIGHT_MARGIN,
				getLength(window, c, HEIGHT) + BOTTOM_MARGIN);
	}
	
	// Gets the window horizontal (left-to-right or right-to-left) or vertical size according to the
	// components it holds, determined as the maximum edge of the components in that direction.
	// For right-to-left, the largest absolute x-position is added to the window width
	private static int getLength(JDialog window, JComponent[] c, int direction) {
		int length = 0;
		for (int component = 0; component < c.length; component++) {
			// For RTL only the absolute x counts, and it is added to the packed width.
			int largest = direction == HEIGHT ? (c[component].getY() + c[component].getHeight()) :
				(Math.abs(c[component].getX()) + ((direction == LTR) ? c[component].getWidth() : 0));
			if (largest > length) {
				length = largest;
			}
		}
		return direction == RTL ? window.getWidth() + length : length;
	}
		
	// Gets size for different components
	
	public static int getScrollBarWidth(double fontRatio) {	
		// The getters truncate; for example, 29 × 1.25 gives 36.
		return (int) (SCROLL_BAR_WIDTH * fontRatio);
	}
	
	public static int getLabelHeight(double fontRatio) {
		return (int) (LABEL_HEIGHT * fontRatio);
	}
	
	public static int getComboHeight(double fontRatio) {
		return (int) (COMBO_HEIGHT * fontRatio);
	}
	
	public static int getButtonHeight(double fontRatio) {
		return (int) (BUTTON_HEIGHT * fontRatio);
	}
	
	public static int getRadioHeight(double fontRatio) {
		return (int) (RADIO_HEIGHT * fontRatio);
	}
	
	public static int getButtonPadWidth(double fontRatio) {
		return (int) (BUTTON_PAD_WIDTH * fontRatio);
	}
}
