/*
 * A modal Swing dialog for editing a shared DatePars, either as a plain day number (fixed, JD,
 * JDE, MJD) or as a Gregorian, Julian, Hebrew or Islamic calendar date. The constructor builds
 * every control from the current date and then shows the dialog. setMonths and enableSettings
 * switch which inputs are editable and refill the month list whenever the date type changes. OK,
 * or closing the window, runs closeWindow, which validates the inputs and writes them into the
 * same DatePars the caller passed in. Cancel and Default first compare the inputs with the current
 * or default date and ask for confirmation only when something would be lost.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.GuiUtil;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.utils.StringUtils;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Window for displaying and changing date parameters.
 */
public class DateWindow extends JDialog {

	/**
	 * Types of date supported - for combo box initialization.
	 */
	public static final String[] TYPE_MODEL = { "fixed", "jd", "jde", "mjd",
			"gregorian", "julian", "hebrew", "islamic" };

	private static final long serialVersionUID = -5638849355723853428L;

	private Container contentPane;
	/**
	 * Extra decimal places shown for the day number, added to DatePars.SECOND_PECISION_IN_DAYS
	 * when formatting and rounding.
	 */
	private int precision;
	/**
	 * Edited in place: closeWindow writes accepted values into this object, so the caller sees the
	 * result through its own reference.
	 */
	private DatePars date;
	/**
	 * Read only here; the Default button copies its values into the inputs, never into date.
	 */
	private DatePars defaultDate;;
	private LocaleSettings locale;
	private ResourceBundle messages;
	private JTextField txtDayNo;
	private JTextField txtDateOfMonth;
	private JTextField txtYear;
	private JComboBox<Object> cbxMonth;
	private JComboBox<Object> cbxDateType;
	private JLabel lblMonth;
	private JRadioButton btnCe;
	private JRadioButton btnBce;
	private OptionPars options;
	private Font font;
	private Font boldFont;

	/**
	 * Create the date parameters window.
	 */
	public DateWindow(final JFrame frame, final DatePars date,
			final DatePars defaultDate, final LocaleSettings locale,
			final int precision, final OptionPars options) {
		// Because the dialog is modal, the setVisible(true) call at the end of this constructor
		// blocks until the dialog is disposed, so the caller can read date as soon as construction
		// returns.
		super(frame, "", Dialog.ModalityType.DOCUMENT_MODAL);
		this.date = date;
		this.defaultDate = defaultDate;
		this.locale = locale;
		this.precision = precision;
		this.options = options;
		messages = ResourceBundle.getBundle("MessagesBundle",
				locale.getCurrentLocale());
		setTitle(StringUtils.messagesCapFirst("date", messages));
		font = options.getFont();
		boldFont = options.getBoldFont();
		createContents();
		setVisible(true);
	}

	/**
	 * Creates the date parameter editor window contents.
	 */
	private void createContents() {
		// Set size and location and other parameters of window.
		final Toolkit tk = Toolkit.getDefaultToolkit();
		final Dimension dim = tk.getScreenSize();
		final boolean rtl = locale.isRtl();
		// Initial size: 306 by 271 for right-to-left locales, 299 by 271 otherwise. The window is
		// then centred by subtracting half its size from half the screen size.
		setSize(rtl ? 306 : 299, 271);
		final int xPos = (dim.width / 2) - (getWidth() / 2);
		final int yPos = (dim.height / 2) - (getHeight() / 2);
		setLocation(xPos, yPos);
		final SpringLayout layout = new SpringLayout();
		contentPane = getContentPane();
		contentPane.setLayout(layout);
		final ComponentOrientation orientation = locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
				: ComponentOrientation.LEFT_TO_RIGHT;
		contentPane.applyComponentOrientation(orientation);
		// The default close action is disabled so the window-close button goes through
		// closeWindow; invalid input then keeps the dialog open, just as OK does.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		JLabel lblDateType = new JLabel(StringUtils.messagesCapFirst(
				"dateType", messages));
		lblDateType.setFont(boldFont);
		final double fontRatio = options.fontRatio();
		GuiUtil.addSprings(layout, contentPane, lblDateType, contentPane,
				contentPane, rtl, false, fontRatio);
		contentPane.add(lblDateType);
		cbxDateType = new JComboBox<Object>(
				StringUtils.messagesCapFirstArray(TYPE_MODEL, messages));
		cbxDateType.setFont(font);
		final String strClickTo = StringUtils.messagesCapFirst("clickTo",
				messages) + (rtl ? "" : " ");
		final String definite = " " + messages.getString("theD")
				+ (rtl ? "" : " ");
		cbxDateType.setToolTipText(strClickTo + messages.getString("select")
				+ definite + messages.getString("dateType") + ".");
		cbxDateType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// setSelectedIndex below fires this listener before txtYear, the month box and the
				// CE/BCE buttons exist; the null check skips setMonths then, and setMonths is
				// called explicitly once every control has been built.
				if (txtYear != null) {
					setMonths();
				}
			}
		});
		GuiUtil.addSprings(layout, contentPane, cbxDateType, lblDateType,
				contentPane, rtl, false, fontRatio);
		contentPane.add(cbxDateType);
		// The combo index doubles as the DatePars date type, so TYPE_MODEL must stay in the same
		// order as the DatePars type constants.
		cbxDateType.setSelectedIndex(date.getDateType());
		JLabel lblDayNo = new JLabel(StringUtils.messagesCapFirst("dayNumber",
				messages));
		lblDayNo.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, lblDayNo, contentPane,
				cbxDateType, rtl, false, fontRatio);
		contentPane.add(lblDayNo);
		txtDayNo = new JTextField(17);
		txtDayNo.setFont(font);
		txtDayNo.setToolTipText(strClickTo + messages.getString("change")
				+ definite + messages.getString("dayNumber") + ".");
		GuiUtil.addSprings(layout, contentPane, txtDayNo, lblDayNo,
				cbxDateType, rtl, false, fontRatio);
		contentPane.add(txtDayNo);
		// Shows the day number with SECOND_PECISION_IN_DAYS + precision decimals; for example, if
		// that sum is 5, the format is "%.5f".
		txtDayNo.setText(String.format(
				"%." + (precision + DatePars.SECOND_PECISION_IN_DAYS) + "f",
				date.getDayNumber()));
		JLabel lblDateOfMonth = new JLabel(StringUtils.messagesCapFirst(
				"dateOfMonth", messages));
		lblDateOfMonth.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, lblDateOfMonth, contentPane,
				txtDayNo, rtl, false, fontRatio);
		contentPane.add(lblDateOfMonth);
		txtDateOfMonth = new JTextField(2);
		txtDateOfMonth.setFont(font);
		txtDateOfMonth.setToolTipText(strClickTo + messages.getString("change")
				+ definite + messages.getString("dateOfMonth") + ".");
		GuiUtil.addSprings(layout, contentPane, txtDateOfMonth,
				lblDateOfMonth, txtDayNo, rtl, false, fontRatio);
		contentPane.add(txtDateOfMonth);
		txtDateOfMonth.setText(Integer.toString(date.getDateOfMonth()));
		lblMonth = new JLabel(StringUtils.messagesCapFirst("month", messages));
		lblMonth.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, lblMonth, contentPane,
				txtDateOfMonth, rtl, false, fontRatio);
		contentPane.add(lblMonth);
		cbxMonth = new JComboBox<Object>();
		cbxMonth.setFont(font);
		// txtYear is created here, ahead of its label, so the month and year controls exist before
		// setMonths can run.
		txtYear = new JTextField(6);
		cbxMonth.setToolTipText(strClickTo + messages.getString("select")
				+ definite + messages.getString("month") + ".");
		GuiUtil.addSprings(layout, contentPane, cbxMonth, lblMonth,
				txtDateOfMonth, rtl, false, fontRatio);
		contentPane.add(cbxMonth);
		JLabel lblYear = new JLabel(StringUtils
				.messagesCapFirst("year", messages));
		lblYear.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, lblYear, contentPane,
				cbxMonth, rtl, false, fontRatio);
		contentPane.add(lblYear);
		txtYear.setToolTipText(strClickTo + messages.getString("change")
				+ definite + messages.getString("year") + ".");
		txtYear.setFont(font);
		GuiUtil.addSprings(layout, contentPane, txtYear, lblYear, cbxMonth,
				rtl, false, fontRatio);
		contentPane.add(txtYear);
		txtYear.setText(Integer.toString(date.getYear()));
		btnBce = new JRadioButton(StringUtils.messagesCapFirst("bce", messages));
		btnBce.setFont(boldFont);
		btnBce.setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("bce") + ".");
		btnBce.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, btnBce, contentPane, txtYear,
				rtl, false, fontRatio);
		contentPane.add(btnBce);
		btnCe = new JRadioButton(StringUtils.messagesCapFirst("ce", messages));
		btnCe.setFont(boldFont);
		btnCe.setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("ce") + ".");
		btnCe.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, btnCe, btnBce, txtYear, rtl,
				false, fontRatio);
		contentPane.add(btnCe);
		final ButtonGroup group = new ButtonGroup();
		group.add(btnBce);
		group.add(btnCe);
		// The two buttons share a ButtonGroup, so at most one is selected; both are set explicitly
		// from date.isCe().
		btnCe.setSelected(date.isCe());
		btnBce.setSelected(!date.isCe());
		// Enables the fields for the initial date type and fills the month list now that all
		// controls exist.
		setMonths();
		final JButton btnDefault = new JButton(StringUtils
				.messagesCapFirst("default", messages));
		btnDefault.setFont(boldFont);
		btnDefault.setToolTipText(StringUtils.messagesCapFirst(
				"defaultToolTip", messages));
		btnDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				boolean isDefault = false;
				// Compares the default date with what is on screen. The default day number is
				// rounded half-even to the displayed number of decimals, and the month index is
				// shifted to 1-based. Any unparsable field means the screen is not the default.
				try {
					isDefault = defaultDate.isCe() == btnCe.isSelected()
							&& defaultDate.getDateType() == cbxDateType
									.getSelectedIndex()
							&& MathUtil.round(defaultDate.getDayNumber(),
									DatePars.SECOND_PECISION_IN_DAYS
											+ precision, MathUtil.HALF_EVEN) == Double
									.parseDouble(txtDayNo.getText())
							&& defaultDate.getDateOfMonth() == Integer
									.parseInt(txtDateOfMonth.getText())
							&& defaultDate.getMonth() == cbxMonth
									.getSelectedIndex() + 1
							&& defaultDate.getYear() == Integer
									.parseInt(txtYear.getText());
				} catch (NumberFormatException e) {
					isDefault = false;
				}
				if (isDefault){
					// Nothing to reset, so no confirmation is asked.
					return;
				}
				String[] textMessages = StringUtils.messagesCapFirstArray(
						new String[] { "yes", "no" }, messages);
				final JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				// showOptionDialog returns the index of the chosen option, and index 0 is "yes". A
				// fresh JFrame carries the locale's orientation as the dialog parent.
				if (JOptionPane
						.showOptionDialog(
								dummy,
								StringUtils.messagesCapFirst("discardYesNo",
										messages),
								StringUtils.messagesCapFirst(
										"confirmSelection", messages),
								JOptionPane.YES_NO_OPTION, 0, null,
								textMessages, textMessages[0]) == 0) {
					btnCe.setSelected(defaultDate.isCe());
					btnBce.setSelected(!defaultDate.isCe());
					// Changing the type fires the item listener, which refills the month list for
					// the default's calendar before the month is selected below.
					cbxDateType.setSelectedIndex(defaultDate.getDateType());
					txtDayNo.setText(String.valueOf(MathUtil.round(
							defaultDate.getDayNumber(),
							DatePars.SECOND_PECISION_IN_DAYS + precision, MathUtil.HALF_EVEN)));
					txtDateOfMonth.setText(String.valueOf(defaultDate
							.getDateOfMonth()));
					// The month is clamped to the number of entries. For example, month 13 with a
					// 12-month list gives min(13, 12) - 1 = 11, the last entry.
					cbxMonth.setSelectedIndex(Math.min(defaultDate.getMonth(), cbxMonth.getItemCount()) - 1);
					txtYear.setText(String.valueOf(defaultDate.getYear()));
				}
			}
		});
		GuiUtil.addSprings(layout, contentPane, btnDefault, contentPane,
				btnBce, rtl, false, fontRatio);
		contentPane.add(btnDefault);
		final JButton btnCancel = new JButton(StringUtils.messagesCapFirst(
				"cancel", messages));
		btnCancel.setFont(boldFont);
		btnCancel.setToolTipText(StringUtils.messagesCapFirst("cancelToolTip",
				messages));

		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// If nothing differs from the stored date, Cancel closes at once; otherwise it
				// asks whether to discard the edits. Either way date is left unchanged.
				if (isUnchanged(btnCe.isSelected(),
						cbxDateType.getSelectedIndex(), txtDayNo.getText(),
						txtDateOfMonth.getText(), cbxMonth.getSelectedIndex(),
						txtYear.getText())) {
					dispose();
					return;
				}
				String[] textMessages = StringUtils.messagesCapFirstArray(
						new String[] { "yes", "no" }, messages);
				final JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				if (JOptionPane
						.showOptionDialog(
								dummy,
								StringUtils.messagesCapFirst("cancelYesNo",
										messages),
								StringUtils.messagesCapFirst(
										"confirmSelection", messages),
								JOptionPane.YES_NO_OPTION, 0, null,
								textMessages, textMessages[0]) == 0) {
					dispose();
				}
			}
		});
		GuiUtil.addSprings(layout, contentPane, btnCancel, btnDefault, btnBce,
				rtl, false, fontRatio);
		contentPane.add(btnCancel);
		final JButton btnOk = new JButton(StringUtils.messagesCapFirst("ok",
				messages));
		btnOk.setFont(boldFont);
		btnOk.setToolTipText(StringUtils.messagesCapFirst("okToolTip",
				messages));

		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// OK applies the edits through the same path as closing the window.
				closeWindow();
			}
		});
		GuiUtil.addSprings(layout, contentPane, btnOk, btnCancel, btnBce, rtl,
				false, fontRatio);
		contentPane.add(btnOk);
		// Resizes the dialog using txtDayNo and btnOk after all components are laid out.
		GuiUtil.jDialogSize(DateWindow.this, new JComponent[] { txtDayNo,
				btnOk }, rtl);
	}

	/**
	 * Set month selection boxes according to date type.
	 */
	private void setMonths() {
		// The selected index is the DatePars date type, as set by TYPE_MODEL's order.
		switch (cbxDateType.getSelectedIndex()) {
		// For all types of day number, no day of month selection.
		case DatePars.FIXED:
		case DatePars.JD:
		case DatePars.JDE:
		case DatePars.MJD:
			// The day-number types use only the day-number field; the calendar inputs are disabled
			// but keep their content.
			enableSettings(true);
			break;
		// Gregorian and Julian dates.
		case DatePars.GREGORIAN:
		case DatePars.JULIAN:
			enableSettings(false);
			cbxMonth.removeAllItems();
			// Gregorian and Julian share the twelve month keys of Gregorian.MONTH_KEY.
			// removeAllItems first, so switching between calendars never leaves stale months.
			for (int m = 0; m < 12; m++) {
				cbxMonth.addItem(StringUtils.messagesCapFirst(
						Gregorian.MONTH_KEY[m], messages));
			}
			txtDayNo.setEnabled(false);
			// date may hold a Hebrew month 13; clamping maps it to the last of 12 entries, index
			// 11.
			cbxMonth.setSelectedIndex(Math.min(date.getMonth(), 12) - 1);
			txtDateOfMonth.setEnabled(true);
			cbxMonth.setEnabled(true);
			txtYear.setEnabled(true);
			break;
		// Hebrew date.
		case DatePars.HEBREW:
			enableSettings(false);
			cbxMonth.removeAllItems();
			// Hebrew gets 13 entries, so every month from 1 to 13 maps straight to index month - 1
			// without clamping.
			for (int m = 0; m < 13; m++) {
				cbxMonth.addItem(StringUtils.messagesCapFirst(
						Hebrew.MONTH_KEY[m], messages));
			}
			txtDayNo.setEnabled(false);
			cbxMonth.setSelectedIndex(date.getMonth() - 1);
			txtDateOfMonth.setEnabled(true);
			cbxMonth.setEnabled(true);
			txtYear.setEnabled(true);
			break;
		// Islamic date.
		case DatePars.ISLAMIC:
			enableSettings(false);
			cbxMonth.removeAllItems();
			for (int m = 0; m < 12; m++) {
				cbxMonth.addItem(StringUtils.messagesCapFirst(
						Islamic.MONTH_KEY[m], messages));
			}
			txtDayNo.setEnabled(false);
			cbxMonth.setSelectedIndex(Math.min(date.getMonth(), 12) - 1);
			txtDateOfMonth.setEnabled(true);
			cbxMonth.setEnabled(true);
			txtYear.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Enables the fields that apply to the selected date type.
	 * 
	 * @param radix
	 *            true if day number is used (fixed, JD, JDE or MJD), false for
	 *            other calendars
	 */
	private void enableSettings(final boolean radix) {
		// true makes only the day number editable; false makes the calendar date, month, year and
		// era editable and locks the day number.
		txtDayNo.setEnabled(radix);
		txtDateOfMonth.setEnabled(!radix);
		cbxMonth.setEnabled(!radix);
		txtYear.setEnabled(!radix);
		btnCe.setEnabled(!radix);
		btnBce.setEnabled(!radix);
	}

	/**
	 * Returns true only when every input matches date exactly. The month index is compared as
	 * month + 1. The day number text is compared with == after parsing, so a stored value with
	 * more digits than are displayed counts as changed. Any unparsable text returns false, which
	 * makes Cancel ask for confirmation.
	 */
	boolean isUnchanged(final boolean ce, final int dateType,
			final String dayNumber, final String dateOfMonth,
			final int month, final String year) {
		try {
			if (date.isCe() == ce && date.getDateType() == dateType
					&& date.getDayNumber() == Double.parseDouble(dayNumber)
					&& date.getDateOfMonth() == Integer.parseInt(dateOfMonth)
					&& date.getMonth() == month + 1
					&& date.getYear() == Integer.parseInt(year)) {
				return true;
			}
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Applies the settings selected and closes date parameter editor window.
	 */
	void closeWindow() {
		// Indices 4 and above in TYPE_MODEL are the calendar types (gregorian, julian, hebrew,
		// islamic); 0 to 3 are day numbers.
		int dateType = cbxDateType.getSelectedIndex();
		if (dateType >= 4) {
			// Calendar dates.
			final boolean ce = btnCe.isSelected();
			final String strYear = txtYear.getText();
			// The year must be an integer. A year below 1 is rejected only when BCE is selected;
			// with CE selected, a year of 0 or a negative year passes this check.
			if (!MathUtil.isInt(strYear)
					|| (Integer.parseInt(strYear) < 1 && !ce)) {
				String[] textMessages = { StringUtils.messagesCapFirst("ok",
						messages) };
				final JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				JOptionPane.showOptionDialog(dummy, StringUtils
						.messagesCapFirst("year", messages)
						+ " "
						+ messages.getString("mustBeIntegerInRange"),
						messages.getString("error"), JOptionPane.YES_NO_OPTION, 0,
						null, textMessages, textMessages[0]);
				// Each failed check returns without dispose, so the dialog stays open with the
				// user's input for correction.
				return;
			}
			int month = cbxMonth.getSelectedIndex() + 1;
			final String strDateOfMonth = txtDateOfMonth.getText();
			// The date of month is first checked against 1 to 31 for every calendar; whether that
			// day exists in the chosen month is left to the isInRange test below.
			if (!MathUtil.isInt(strDateOfMonth)
					|| !MathUtil.between(Integer.parseInt(strDateOfMonth), 1,
							31, true, true)) {
				String[] textMessages = { StringUtils.messagesCapFirst("ok",
						messages) };
				final JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				JOptionPane.showOptionDialog(
						dummy,
						StringUtils.messagesCapFirst("dateOfMonth", messages)
								+ " " + messages.getString("mustBeIntInRange")
								+ " " + 1 + " " + messages.getString("and")
								+ 31, messages.getString("error"),
						JOptionPane.YES_NO_OPTION, 0, null, textMessages,
						textMessages[0]);
				return;
			}
			// Test the date; if it is out of range, do not change.
			DatePars trialDate = new DatePars(dateType, 0.0,
					Integer.parseInt(strDateOfMonth), month,
					Integer.parseInt(strYear), ce, messages, options);
			if (!trialDate.isInRange()) {
				String[] textMessages = { StringUtils.messagesCapFirst("ok",
						messages) };
				final JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				JOptionPane.showOptionDialog(dummy, StringUtils
						.messagesCapFirst("date", messages)
						+ " "
						+ messages.getString("outOfRange"),
						messages.getString("error"), JOptionPane.YES_NO_OPTION, 0,
						null, textMessages, textMessages[0]);
				return;
			}
			// The calendar fields are stored first and the day number is derived last, after type,
			// era, year, month and date of month are in place.
			date.setDateType(dateType);
			date.setCe(ce);
			date.setYear(Integer.parseInt(strYear));
			date.setMonth(month);
			date.setDateOfMonth(Integer.parseInt(strDateOfMonth));
			date.setDayNumber(date.toRadixDayNumber(options));
		} else {
			// Day numbers.
			final String strDayNo = txtDayNo.getText();
			// Any text that parses as a double is accepted here; range limits come only from
			// isInRange.
			if (!MathUtil.isDouble(strDayNo)) {
				String[] textMessages = { StringUtils.messagesCapFirst("ok",
						messages) };
				final JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				JOptionPane.showOptionDialog(dummy, StringUtils
						.messagesCapFirst("dayNumber", messages)
						+ " "
						+ messages.getString("mustBeIntInRange"),
						messages.getString("error"), JOptionPane.YES_NO_OPTION, 0,
						null, textMessages, textMessages[0]);
				return;
			}
			// Test the date; if it is out of range, do not change.
			DatePars trialDate = new DatePars(dateType,
					Double.parseDouble(strDayNo), 1, 1, 1, true, messages,
					options);
			if (!trialDate.isInRange()) {
				String[] textMessages = { StringUtils.messagesCapFirst("ok",
						messages) };
				final JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
						: ComponentOrientation.LEFT_TO_RIGHT);
				JOptionPane.showOptionDialog(dummy, StringUtils
						.messagesCapFirst("date", messages)
						+ " "
						+ messages.getString("outOfRange"),
						messages.getString("error"), JOptionPane.YES_NO_OPTION, 0,
						null, textMessages, textMessages[0]);
				return;
			}
			// Only the type and day number are written; the calendar fields of date keep their
			// previous values.
			date.setDateType(dateType);
			date.setDayNumber(Double.parseDouble(strDayNo));

		}
		// Reached only after a successful write to date; disposing ends the modal wait in the
		// constructor.
		dispose();
	}

}
