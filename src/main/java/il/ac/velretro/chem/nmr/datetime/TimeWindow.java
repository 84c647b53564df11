/*
 * Shows a modal Swing dialog that edits a TimePars: its time type, hours, minutes and seconds,
 * 12-hour or 24-hour mode, AM/PM (or night/day for seasonal time), which of two repeated instances
 * to take, and how to treat a time that falls inside a clock change. The constructor stores the
 * settings, builds every widget in createContents from the locale's resource bundle and
 * orientation, and then shows the dialog, so the call blocks until the dialog is disposed. OK and
 * the window's close box both go through closeWindow. closeWindow validates hours, minutes and
 * seconds in that order, and writes the values back into the same TimePars only when isUnchanged
 * reports a difference. Cancel compares the widgets with the settings as opened, and Default
 * compares them with the default settings; each asks for confirmation before it discards edits. An
 * item listener on the time-type combo relabels and re-lays out the AM/PM panel whenever seasonal
 * time is chosen or left.
 */
package il.ac.velretro.chem.nmr.datetime;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * TimeWindow is a dialog box which allows the user to set the time
 */
public class TimeWindow extends JDialog {
    /**
     * JDialog is Serializable, so a fixed serialization ID is declared; keeping it unchanged keeps
     * serialized forms of this class compatible.
     */
    private static final long serialVersionUID = -2129513076661291165L;

    /**
     * The type of time
     */
    public static final String[] TYPE_MODEL = {"utc", "localTime", "meanSolarTime",
        "trueSolarTime", "gmst", "lst", "seasonalTime"};
    /**
     * the place where everything goes for an orderly appearance
     */
    private Container contentPane;
    /**
     * the time variables
     */
    private TimePars time, defaultTime;
    /**
     * the local geographical area
     */
    private LocaleSettings locale;
    /**
     * the number of digits to round to after the decimal point
     */
    private int precision;
    /**
     * the resource bundle
     */
    private ResourceBundle messages;
    /**
     * input field for the number of hours in the time
     */
    private JTextField txtHours;
    /**
     * input field for the number of minutes in the time
     */
    private JTextField txtMinutes;
    /**
     * input field for the number of seconds in the time
     */
    private JTextField txtSeconds;
    /**
     * sets whether the time is in 12-hour or 24-hour mode, selected means the
     * 24-hours mode is used
     */
    private JRadioButton btnAmpm, btn24Hr;
    /**
     * a combo-box of the different types of time
     */
    private JComboBox<Object> cbxTimeType;
    /**
     * decides whether the uncertain time is in the AM or PM: true corresponds
     * to PM
     */
    private JRadioButton btnPm;
    /**
     * buttons to chose between the first and second instance of a time
     * which occurs twice
     */
    private JRadioButton[] btnOccurrence;
    /**
     * buttons to determine what happens in the event that the time occurs
     * during the period of transition from one time system to another: true
     * means replacing the time with a time in the second system
     */
    private JRadioButton[] btnTimeChange;
    /**
     * a panel containing radio buttons for choosing between 12-hr and 24-hr modes
     * of time
     */
    private JPanel grpMode;
    /**
     * For 12-hr time: a button chosen if the time is in the AM
     */
    private JRadioButton btnAm;
    /**
     * the titled border of the panel for choosing between AM and PM
     * or daytime and nighttime in seasonal time mode
     */
    private Border ampmBorder;
    /**
     * a group of buttons for choosing between AM and PM or Day and Night
     */
    private JPanel grpAmpm;
    /**
     * a layout for arranging the components of grpAmpm
     */
    private SpringLayout ampmLayout;
    /**
     * the ratio of the possibly user-modified font size to the default font size
     */
    private double fontRatio;
    /**
     * the default font for this window
     */
    private Font font;
    /**
     * the default bold font for selecting amongst several choices
     */
    private Font boldFont;

    /**
     * Constructor
     *
     * @param parent the JFrame that called this window
     * @param time the time object
     * @param defaultTime the time settings restored by the Default button
     * @param locale the locale settings
     * @param precision the number of digits to round to after the decimal point
     * @param options the current option values
     */
    public TimeWindow(JFrame parent, TimePars time, TimePars defaultTime, LocaleSettings locale, int precision,
            OptionPars options) {
        // DOCUMENT_MODAL blocks input to the parent's window tree while the dialog is open; the
        // empty title is replaced once the resource bundle has been loaded below.
        super(parent, "", Dialog.ModalityType.DOCUMENT_MODAL); // modal dialog
        this.time = time;
        this.defaultTime = defaultTime;
        this.locale = locale;
        this.precision = precision;
        // The bundle is looked up for the locale's current Locale, so every label, tooltip and
        // error message follows that locale; a key missing from the bundle makes getString throw
        // MissingResourceException.
        messages = ResourceBundle.getBundle("MessagesBundle",
                locale.getCurrentLocale());
        setTitle(StringUtils.messagesCapFirst("time", messages));
        // fontRatio scales the fixed pixel sizes in createContents and is passed to every GuiUtil
        // layout call, and the two fonts are applied to every widget, so all three must be set
        // before createContents runs.
        fontRatio = options.fontRatio();
        font = options.getFont();
        boldFont = options.getBoldFont();
        // createContents must run before setVisible. Because the dialog is modal, setVisible(true)
        // does not return until dispose is called from closeWindow or Cancel, so when the
        // constructor returns, time holds either the saved edits or its original values.
        createContents();
        setVisible(true);
    }

    /**
     * creates the visual appearance of the window
     */
    private void createContents() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dim = tk.getScreenSize();
        final boolean rtl = locale.isRtl();
        // The base width is larger for right-to-left locales, and both sizes scale by fontRatio;
        // for example, a ratio of 1.5 gives 489 by 627 pixels in a left-to-right locale.
        setSize((int) ((rtl ? 354 : 326) * fontRatio), (int) (418 * fontRatio)); // width, height
        // Centres the dialog on the screen from the size just set: half the screen width minus
        // half the dialog width, and the same for height.
        int xPos = dim.width / 2 - getWidth() / 2;
        int yPos = dim.height / 2 - getHeight() / 2;
        setLocation(xPos, yPos);
        SpringLayout layout = new SpringLayout();
        contentPane = getContentPane();
        contentPane.setLayout(layout);
        ComponentOrientation orientation = locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
                : ComponentOrientation.LEFT_TO_RIGHT;
        // applyComponentOrientation only reaches the container and the children it already has,
        // which is why each component added later also sets the same orientation on itself.
        contentPane.applyComponentOrientation(orientation);
        // The close box does nothing by itself; the listener sends it through closeWindow, so
        // closing with the box validates and saves just like OK, and invalid input keeps the
        // window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
        // title for type of time box
        JLabel lblTimeType = new JLabel(StringUtils.messagesCapFirst("timeType",
                messages));
        lblTimeType.setComponentOrientation(orientation);
        lblTimeType.setFont(boldFont);
        // Layout is chained: each addSprings call names earlier components as its anchors, so
        // components must be created in this order, and moving one means changing the anchors of
        // the ones placed after it.
        GuiUtil.addSprings(layout, contentPane, lblTimeType, contentPane,
                contentPane, rtl, false, fontRatio);
        contentPane.add(lblTimeType);
        // combo-box for type of time
        cbxTimeType = new JComboBox<>(
                StringUtils.messagesCapFirstArray(TYPE_MODEL, messages));
        cbxTimeType.setFont(font);
        // In right-to-left locales the trailing spaces are left off these phrase pieces. Tooltips
        // are then built as strClickTo, a verb, definite, a noun and a full stop.
        final String strClickTo = StringUtils.messagesCapFirst("clickTo",
                messages) + (rtl ? "" : " ");
        final String definite = " " + messages.getString("theD") + (rtl ? "" : " ");
        cbxTimeType.setToolTipText(strClickTo
                + messages.getString("select") + definite
                + messages.getString("timeType") + ".");
        cbxTimeType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // grpMode is only assigned further down in createContents, and grpAmpm, btnAm and
                // btnPm after that, so this guard makes the listener do nothing if it fires during
                // the setSelectedIndex call below, before those widgets exist.
                if (grpMode != null) {
                    // The combo index is compared with TimePars.SEASONAL, so the TYPE_MODEL order
                    // must stay aligned with the type constants of TimePars.
                    boolean seasonal = (cbxTimeType.getSelectedIndex() == TimePars.SEASONAL);
                    // In seasonal time the 12/24 choice affects neither the hour range checked in
                    // closeWindow (0 to 11 either way) nor the DMS type chosen there, so the mode
                    // panel is disabled while seasonal is selected.
                    grpMode.setEnabled(!seasonal);
                    // btnAm and btnPm keep their roles and only change text: btnAm reads night and
                    // btnPm reads day in seasonal time, so the single pm flag also records day
                    // versus night.
                    btnAm.setText(StringUtils.messagesCapFirst(seasonal ? "night" : "am", messages));
                    btnPm.setText(StringUtils.messagesCapFirst(seasonal ? "day" : "pm", messages));
                    btnAm.setToolTipText(strClickTo + messages.getString("select")
                    + " " + messages.getString(seasonal ? "night" : "am") + ".");
                    btnPm.setToolTipText(strClickTo + messages.getString("select")
                    + " " + messages.getString(seasonal ? "day" : "pm") + ".");
                    // The border is rebuilt rather than retitled, so the panel title reads
                    // day/night in seasonal mode and AM/PM otherwise.
                    ampmBorder = BorderFactory.createTitledBorder(seasonal
                            ? StringUtils.messagesCapFirst("dayNight", messages)
                            : messages.getString("amPm"));
                    grpAmpm.setBorder(ampmBorder);
                    // The springs are applied again after the text change so the panel can size
                    // itself to the new labels; these calls repeat the layout set up when the
                    // buttons were first built.
                    GuiUtil.addSprings(ampmLayout, grpAmpm, btnAm, grpAmpm, grpAmpm, rtl, rtl,
                            fontRatio);
                    GuiUtil.addSprings(ampmLayout, grpAmpm, btnPm, grpAmpm, btnAm, false, rtl,
                            fontRatio);
                    // In right-to-left mode the panel's east and south edges are set directly, 8
                    // pixels beyond btnAm's east edge and btnPm's south edge, instead of through
                    // the addSprings call used for left-to-right.
                    if (rtl) {
                        ampmLayout.putConstraint(SpringLayout.EAST, grpAmpm, 8,
                                SpringLayout.EAST, btnAm);
                        ampmLayout.putConstraint(SpringLayout.SOUTH, grpAmpm, 8,
                                SpringLayout.SOUTH, btnPm);
                    } else {
                        GuiUtil.addSprings(ampmLayout, grpAmpm, grpAmpm, btnPm, btnPm,
                            rtl, false, fontRatio);
                    }
                }
            }
        });
        cbxTimeType.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, cbxTimeType, lblTimeType,
                contentPane, rtl, false, fontRatio);
        contentPane.add(cbxTimeType);
        // The combo starts on index 0, so this fires the item listener only when the stored type
        // differs, and grpMode is still null at that point. The AM/PM labels are instead chosen
        // from this selection when those buttons are built further down.
        cbxTimeType.setSelectedIndex(time.getTimeType());
        // hours field
        JLabel lblHours = new JLabel(StringUtils.messagesCapFirst("hours",
                messages));
        lblHours.setComponentOrientation(orientation);
        lblHours.setFont(boldFont);
        GuiUtil.addSprings(layout, contentPane, lblHours, contentPane,
                cbxTimeType, rtl, false, fontRatio);
        contentPane.add(lblHours);
        // The column count only sets the field's preferred width and does not limit input;
        // closeWindow range-checks whatever text is entered.
        txtHours = new JTextField(2);
        txtHours.setFont(font);
        txtHours.setToolTipText(strClickTo + messages.getString("change")
                + definite + messages.getString("hours") + ".");
        // Hours are shown as the DMS value holds them; no 12-hour conversion is applied here.
        txtHours.setText(Integer.toString(time.getTimeValue().getHoursDegrees()));
        txtHours.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, txtHours, lblHours,
                cbxTimeType, rtl, false, fontRatio);
        contentPane.add(txtHours);
        // minutes field
        JLabel lblMinutes = new JLabel(StringUtils.messagesCapFirst("minutes",
                messages));
        lblMinutes.setComponentOrientation(orientation);
        lblMinutes.setFont(boldFont);
        GuiUtil.addSprings(layout, contentPane, lblMinutes, contentPane,
                txtHours, rtl, false, fontRatio);
        contentPane.add(lblMinutes);
        txtMinutes = new JTextField(2);
        txtMinutes.setFont(font);
        txtMinutes.setToolTipText(strClickTo + messages.getString("change")
                + definite + messages.getString("minutes") + ".");
        txtMinutes.setText(Integer.toString(time.getTimeValue().getMinutes()));
        txtMinutes.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, txtMinutes, lblMinutes,
                txtHours, rtl, false, fontRatio);
        contentPane.add(txtMinutes);
        // seconds field
        JLabel lblSeconds = new JLabel(StringUtils.messagesCapFirst("seconds",
                messages));
        lblSeconds.setComponentOrientation(orientation);
        lblSeconds.setFont(boldFont);
        GuiUtil.addSprings(layout, contentPane, lblSeconds, contentPane,
                txtMinutes, rtl, false, fontRatio);
        contentPane.add(lblSeconds);
        // The width allows two digits, plus a decimal point and precision digits when precision is
        // positive; for example, precision 3 gives 6 columns for text such as 07.125.
        txtSeconds = new JTextField(
                2 + precision + (precision > 0 ? 1 : 0));
        txtSeconds.setFont(font);
        txtSeconds.setToolTipText(strClickTo+ messages.getString("change")
                + definite + messages.getString("seconds") + ".");
        // Clamping negative precision to 0 keeps the format string valid, because a pattern such
        // as %02.-1f would be rejected by String.format.
        int effectivePrecistion = Math.max(precision, 0);
        // The value is rounded half-even to the precision, then taken mod 60, so a round-up to 60
        // wraps to 0; with precision 2, 59.996 becomes 60.00 and shows as 0.00. The 02 width only
        // pads when the result is shorter than two characters: with precision 0, 7.4 shows as 07.
        txtSeconds.setText(String.valueOf(
                String.format("%02." + effectivePrecistion + "f",
                    MathUtil.round(time.getTimeValue()
                    .getSeconds(),
                    effectivePrecistion, MathUtil.HALF_EVEN) % 60)));
        txtSeconds.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, txtSeconds, lblSeconds,
                txtMinutes, rtl, false, fontRatio);
        contentPane.add(txtSeconds);
        // choices for determining which of two instances to select between
        SpringLayout occurenceLayout = new SpringLayout();
        final JPanel grpOccurrence = new JPanel(occurenceLayout);
        grpOccurrence.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, grpOccurrence,
                contentPane, txtSeconds, rtl, false, fontRatio);
        final Border occurenceBorder = BorderFactory
                .createTitledBorder(StringUtils.messagesCapFirst("occurrence",
                messages));
        // Each group panel gets a titled border whose title font is set to the window font, so the
        // box titles match the rest of the dialog.
        grpOccurrence.setBorder(occurenceBorder);
        ((TitledBorder) occurenceBorder).setTitleFont(font);
        contentPane.add(grpOccurrence);
        btnOccurrence = new JRadioButton[2];
        btnOccurrence[0] = new JRadioButton(StringUtils.messagesCapFirst(
                "firstInstance", messages));
        btnOccurrence[0].setFont(boldFont);
        btnOccurrence[0].setToolTipText(strClickTo + messages.getString("select")
                + definite + messages.getString("firstInstance") + ".");
        btnOccurrence[0].setComponentOrientation(orientation);
        grpOccurrence.add(btnOccurrence[0]);
        btnOccurrence[1] = new JRadioButton(StringUtils.messagesCapFirst(
                "secondInstance", messages));
        btnOccurrence[1].setFont(boldFont);
        btnOccurrence[1].setToolTipText(strClickTo + messages.getString("select")
                + definite + messages.getString("secondInstance") + ".");
        btnOccurrence[1].setComponentOrientation(orientation);
        grpOccurrence.add(btnOccurrence[1]);
        // The ButtonGroup makes the two choices exclusive. Only index 1 is read back by
        // closeWindow, Cancel and Default, and selecting it means the second instance.
        ButtonGroup group = new ButtonGroup();
        group.add(btnOccurrence[0]);
        group.add(btnOccurrence[1]);
        // Inside a ButtonGroup a setSelected(false) call has no effect, so the single true call
        // among each pair decides which button starts selected.
        btnOccurrence[0].setSelected(!time.isSecondInstance());
        btnOccurrence[1].setSelected(time.isSecondInstance());
        GuiUtil.arrangeItems(occurenceLayout, grpOccurrence, btnOccurrence, rtl,
                true, 1, fontRatio);
        // choices for determining how to select if the requested time is between two systems
        SpringLayout timeChangeLayout = new SpringLayout();
        final JPanel grpTimeChange = new JPanel(timeChangeLayout);
        grpTimeChange.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, grpTimeChange,
                contentPane, grpOccurrence, rtl, false, fontRatio);
        final Border timeChangeBorder = BorderFactory.createTitledBorder(
                StringUtils.messagesCapFirst("duringTimeChange", messages));
        ((TitledBorder) timeChangeBorder).setTitleFont(font);
        grpTimeChange.setBorder(timeChangeBorder);
        contentPane.add(grpTimeChange);
        // Index 0 chooses standard time and index 1 chooses daylight-saving time for a time inside
        // a clock change; the selected state of index 1 is what gets stored as
        // dstDuringClockChange.
        btnTimeChange = new JRadioButton[2];
        btnTimeChange[0] = new JRadioButton(StringUtils.messagesCapFirst(
                "stDuring", messages));
        btnTimeChange[0].setFont(boldFont);
        btnTimeChange[0].setToolTipText(strClickTo + messages.getString("select")
                + definite + messages.getString("st") + ".");
        btnTimeChange[0].setComponentOrientation(orientation);
        grpTimeChange.add(btnTimeChange[0]);
        btnTimeChange[1] = new JRadioButton(StringUtils.messagesCapFirst(
                "dstDuring", messages));
        btnTimeChange[1].setFont(boldFont);
        btnTimeChange[1].setToolTipText(strClickTo + messages.getString("select")
                + definite + messages.getString("dst") + ".");
        btnTimeChange[1].setComponentOrientation(orientation);
        grpTimeChange.add(btnTimeChange[1]);
        ButtonGroup timeChangeGroup = new ButtonGroup();
        timeChangeGroup.add(btnTimeChange[0]);
        timeChangeGroup.add(btnTimeChange[1]);
        btnTimeChange[0].setSelected(!time.isDstDuringClockChange());
        btnTimeChange[1].setSelected(time.isDstDuringClockChange());
        GuiUtil.arrangeItems(timeChangeLayout, grpTimeChange, btnTimeChange, rtl,
                true, 1, fontRatio);
        // radio buttons for selecting between 12-hr view with AM and PM and 24-hr view
        // first the panel for containing both buttons
        SpringLayout modeLayout = new SpringLayout();
        // From this assignment onward the combo's item listener no longer returns early; it still
        // relies on grpAmpm, btnAm and btnPm, which are created below with no combo selection
        // change in between.
        grpMode = new JPanel(modeLayout);
        grpMode.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, grpMode, cbxTimeType, contentPane,
            rtl, false, fontRatio);
        Border modeBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst("mode", messages));
        ((TitledBorder) modeBorder).setTitleFont(font);
        grpMode.setBorder(modeBorder);
        contentPane.add(grpMode);
        // 12-hr mode button
        btnAmpm = new JRadioButton(messages.getString("amPm"));
        btnAmpm.setFont(boldFont);
        btnAmpm.setComponentOrientation(orientation);
        btnAmpm.setToolTipText(strClickTo + messages.getString("select") + " "
            + messages.getString("amPm") + ".");
        GuiUtil.addSprings(modeLayout, grpMode, btnAmpm, grpMode, grpMode,
            rtl, rtl, fontRatio);
        grpMode.add(btnAmpm);
        // 24-hr mode button
        btn24Hr = new JRadioButton(StringUtils.messagesCapFirst("hr24", messages));
        btn24Hr.setFont(boldFont);
        btn24Hr.setComponentOrientation(orientation);
        btn24Hr.setToolTipText(strClickTo + messages.getString("select") + " "
            + messages.getString("hr24") + ".");
        GuiUtil.addSprings(modeLayout, grpMode, btn24Hr, grpMode, btnAmpm,
            false, rtl, fontRatio);
        grpMode.add(btn24Hr);
        // the buttons as a group
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(btnAmpm);
        modeGroup.add(btn24Hr);
        btnAmpm.setSelected(!time.isHour24());
        btn24Hr.setSelected(time.isHour24());
        // Same right-to-left edge constraints as for the AM/PM panel: the panel ends 8 pixels past
        // btnAmpm on the east and btn24Hr on the south.
        if (rtl) {
            modeLayout.putConstraint(SpringLayout.EAST, grpMode, 8,
                SpringLayout.EAST, btnAmpm);
            modeLayout.putConstraint(SpringLayout.SOUTH, grpMode, 8,
                SpringLayout.SOUTH, btn24Hr);
        } else {
            GuiUtil.addSprings(modeLayout, grpMode, grpMode, btnAmpm,
                btn24Hr, rtl, false, fontRatio);
        }

        // radio buttons for choosing between AM and PM (if not 24-hr mode)
        // or between night and day (if seasonal time)
        // first the panel for containing both buttons
        ampmLayout = new SpringLayout();
        grpAmpm = new JPanel(ampmLayout);
        grpAmpm.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, grpAmpm, cbxTimeType, grpMode, rtl,
            false, fontRatio);
        // The combo already holds the stored type here, so this picks the same labels and border
        // title that the item listener would set for it.
        boolean seasonal = (cbxTimeType.getSelectedIndex() == TimePars.SEASONAL);
        ampmBorder = BorderFactory.createTitledBorder(seasonal
                ? StringUtils.messagesCapFirst("dayNight", messages)
                : messages.getString("amPm"));
        ((TitledBorder) ampmBorder).setTitleFont(font);
        grpAmpm.setBorder(ampmBorder);
        contentPane.add(grpAmpm);
        // AM (of night) button
        btnAm = new JRadioButton(seasonal ? StringUtils.messagesCapFirst("night", messages)
            : messages.getString("am"));
        btnAm.setFont(boldFont);
        btnAm.setComponentOrientation(orientation);
        btnAm.setToolTipText(strClickTo + messages.getString("select")
                + " " + messages.getString(seasonal ? "night" : "am") + ".");
        GuiUtil.addSprings(ampmLayout, grpAmpm, btnAm, grpAmpm,
            grpAmpm, rtl, rtl, fontRatio);
        grpAmpm.add(btnAm);
        // PM (of day) button
        btnPm = new JRadioButton(seasonal ? StringUtils.messagesCapFirst("day", messages)
            : messages.getString("pm"));
        btnPm.setFont(boldFont);
        btnPm.setComponentOrientation(orientation);
        btnPm.setToolTipText(strClickTo + messages.getString("select")
                + " " + messages.getString(seasonal ? "day" : "pm") + ".");
        GuiUtil.addSprings(ampmLayout, grpAmpm, btnPm, grpAmpm, btnAm,
            false, rtl, fontRatio);
        grpAmpm.add(btnPm);
        // the buttons as a group
        ButtonGroup ampmGroup = new ButtonGroup();
        ampmGroup.add(btnAm);
        ampmGroup.add(btnPm);
        // A true isPm selects btnPm, which is the day button in seasonal time, so the same flag
        // restores either PM or day.
        btnAm.setSelected(!time.isPm());
        btnPm.setSelected(time.isPm());
         if (rtl) {
            ampmLayout.putConstraint(SpringLayout.EAST, grpAmpm, 8,
                SpringLayout.EAST, btnAm);
            ampmLayout.putConstraint(SpringLayout.SOUTH, grpAmpm, 8,
                SpringLayout.SOUTH, btnPm);
        } else {
            GuiUtil.addSprings(ampmLayout, grpAmpm, grpAmpm, btnPm,
                btnPm, rtl, false, fontRatio);
        }
        // "Default" button
        JButton btnDefault = new JButton(StringUtils.messagesCapFirst("default",
                messages));
        btnDefault.setFont(boldFont);
        btnDefault.setToolTipText(StringUtils.messagesCapFirst("defaultToolTip", messages));
        btnDefault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean isDefault;
                try {
                    // Compares every widget with defaultTime; seconds are rounded the same way as
                    // when the field is filled, so a field just filled by this button compares
                    // equal on a second press, and nothing happens when all settings already
                    // match.
                    isDefault = defaultTime.isHour24() == btn24Hr.isSelected()
                            && defaultTime.isPm() == btnPm.isSelected()
                            && defaultTime.isSecondInstance() == btnOccurrence[1].isSelected()
                            && defaultTime.isDstDuringClockChange() == btnTimeChange[1].isSelected()
                            && defaultTime.getTimeType() == cbxTimeType.getSelectedIndex()
                            && defaultTime.getTimeValue().getHoursDegrees()
                            == Integer.parseInt(txtHours.getText())
                            && defaultTime.getTimeValue().getMinutes()
                            == Integer.parseInt(txtMinutes.getText())
                            && MathUtil.round(defaultTime.getTimeValue().getSeconds(),
                                    precision, MathUtil.HALF_EVEN) % 60
                            == Double.parseDouble(txtSeconds.getText());
                } catch (NumberFormatException nfe) {
                    // Text that does not parse counts as differing from the defaults, so the
                    // confirmation is still shown.
                    isDefault = false;
                }
                if (!isDefault) {
                    String[] textMessages = new String[2];
                    textMessages[0] = StringUtils.messagesCapFirst("yes", messages);
                    textMessages[1] = StringUtils.messagesCapFirst("no", messages);
                    // An undisplayed frame carries the locale's orientation as the owner of the
                    // option dialog so its buttons follow the locale direction.
                    JFrame dummy = new JFrame();
                    dummy.applyComponentOrientation(!locale.isRtl()
                            ? ComponentOrientation.LEFT_TO_RIGHT
                            : ComponentOrientation.RIGHT_TO_LEFT);
                    int ans = JOptionPane.showOptionDialog(dummy,
                            StringUtils.messagesCapFirst("discardYesNo", messages),
                            StringUtils.messagesCapFirst("confirmSelection", messages),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE, null, textMessages,
                            textMessages[0]);
                    // Index 0 is the first option, yes; closing the prompt returns
                    // JOptionPane.CLOSED_OPTION (-1), which is treated like no.
                    if (ans == 0) {
                        // a grouped radio button is only changed by selecting it, so select the matching one
                        btnAmpm.setSelected(!defaultTime.isHour24());
                        btn24Hr.setSelected(defaultTime.isHour24());
                        btnAm.setSelected(!defaultTime.isPm());
                        btnPm.setSelected(defaultTime.isPm());
                        btnOccurrence[0].setSelected(!defaultTime.isSecondInstance());
                        btnOccurrence[1].setSelected(defaultTime.isSecondInstance());
                        btnTimeChange[0].setSelected(!defaultTime.isDstDuringClockChange());
                        btnTimeChange[1].setSelected(defaultTime.isDstDuringClockChange());
                        // Changing the combo selection fires the item listener when the index
                        // differs, which relabels the AM/PM panel for the default type.
                        cbxTimeType.setSelectedIndex(defaultTime.getTimeType());
                        txtHours.setText(String.valueOf(
                                defaultTime.getTimeValue().getHoursDegrees()));
                        txtMinutes.setText(String.valueOf(
                                defaultTime.getTimeValue().getMinutes()));
                        // The seconds are written in Double's own string form, for example 5.0,
                        // not in the zero-padded pattern used at construction; closeWindow parses
                        // either form.
                        txtSeconds.setText(String.valueOf(
                                MathUtil.round(defaultTime.getTimeValue()
                                .getSeconds(), precision, MathUtil.HALF_EVEN) % 60));
                    }
                }
            }
        });
        btnDefault.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, btnDefault,
                contentPane, grpTimeChange, rtl, false, fontRatio);
        contentPane.add(btnDefault);
        // Cancel button
        JButton btnCancel = new JButton(StringUtils.messagesCapFirst("cancel", messages));
        btnCancel.setFont(boldFont);
        btnCancel.setToolTipText(StringUtils.messagesCapFirst("cancelToolTip", messages));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // time is only changed by closeWindow, so this compares the widgets with the
                // settings as they were when the dialog opened; an unchanged dialog closes without
                // a prompt.
                if (isUnchanged(cbxTimeType.getSelectedIndex(),
                        txtHours.getText(), txtMinutes.getText(),
                        txtSeconds.getText(), btn24Hr.isSelected(),
                        btnPm.isSelected(), btnOccurrence[1].isSelected(),
                        btnTimeChange[1].isSelected())) {
                    // Disposing without writing anything leaves time exactly as passed in, and
                    // lets the modal setVisible call in the constructor return.
                    dispose();
                    return;
                }
                // if there have been changes--check that the user really wants them discarded
                String[] textMessages = new String[2];
                textMessages[0] = StringUtils.messagesCapFirst("yes", messages);
                textMessages[1] = StringUtils.messagesCapFirst("no", messages);
                JFrame dummy = new JFrame();
                dummy.applyComponentOrientation(locale.isRtl()
                        ? ComponentOrientation.RIGHT_TO_LEFT
                        : ComponentOrientation.LEFT_TO_RIGHT);
                int ans = JOptionPane.showOptionDialog(dummy,
                        StringUtils.messagesCapFirst("cancelYesNo", messages),
                        StringUtils.messagesCapFirst("confirmSelection", messages),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, textMessages,
                        textMessages[0]);
                // Only an explicit yes discards the edits; no or closing the prompt leaves the
                // dialog open with its current entries.
                if (ans == 0) {
                    dispose();
                }
            }
        });
        btnCancel.setComponentOrientation(orientation);
        // Cancel is anchored after Default and OK after Cancel, all below the time-change panel,
        // so the three buttons form one row.
        GuiUtil.addSprings(layout, contentPane, btnCancel, btnDefault,
                grpTimeChange, rtl, false, fontRatio);
        contentPane.add(btnCancel);
        // set time and close the window
        JButton btnOk = new JButton(StringUtils.messagesCapFirst("ok", messages));
        btnOk.setFont(boldFont);
        btnOk.setToolTipText(StringUtils.messagesCapFirst("okToolTip", messages));
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        btnOk.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, btnOk, btnCancel,
                grpTimeChange, rtl, false, fontRatio);
        contentPane.add(btnOk);
        // set the width big enough to show a full display
        GuiUtil.jDialogSize(this, new JComponent[] {grpMode, btnOk}, rtl);
    }

    /**
     * checks whether user has changed time settings
     * @param timeType the index of the time type in the type combo-box
     * @param hours the hours portion of the time
     * @param minutes the minutes portion of the time
     * @param seconds the seconds portion of the time
     * @param hr24Selected <code>true</code> if the user has selected the 24-hr mode
     * @param pm <code>true</code> if a 12-hr mode time is a PM time
     * @param secondInstance <code>true</code> if the time is the second instance of the time
     * @param dstDuringClockChange <code>true</code> if, for a time which occurs during the time change period,
     * the program should use the daylight-saving system
     * @return <code>true</code> if the time settings are unchanged;
     * <code>false</code> otherwise
     */
    boolean isUnchanged(int timeType, String hours, String minutes,
            String seconds, boolean hr24Selected, boolean pm,
            boolean secondInstance, boolean dstDuringClockChange) {
        // Every setting must match time exactly for a true result. Hours and minutes are compared
        // as parsed integers, so 07 equals 7, and seconds are compared as doubles against the
        // stored, unrounded value; for example, a stored 12.5 matches the text 12.50. Unparsable
        // text counts as changed.
        boolean selectionUnchanged;
        try {
            selectionUnchanged = time.isHour24() == hr24Selected
                    && time.isPm() == pm
                    && time.isSecondInstance() == secondInstance
                    && time.isDstDuringClockChange() == dstDuringClockChange
                    && time.getTimeType() == timeType
                    && time.getTimeValue().getHoursDegrees()
                    == Integer.parseInt(hours)
                    && time.getTimeValue().getMinutes()
                    == Integer.parseInt(minutes)
                    && time.getTimeValue().getSeconds()
                    == Double.parseDouble(seconds);
        } catch (NumberFormatException nfe) {
            selectionUnchanged = false;
        }
        return selectionUnchanged;
    }

    /**
     * closes the window if entries have been validated
     */
    void closeWindow() {
        // Validation runs hours, minutes, then seconds; the first failure shows an error and
        // returns, leaving the dialog open with the entries intact.
        String strHours = txtHours.getText();
        int timeType = cbxTimeType.getSelectedIndex();
        boolean hr24Selected = btn24Hr.isSelected();
        boolean hr24 = (hr24Selected && timeType != TimePars.SEASONAL);
        // Hour ranges: 24-hour non-seasonal allows 0 to 23 (minHour 0 plus 23), 12-hour
        // non-seasonal allows 1 to 12 (minHour 1 plus 11), and seasonal allows 0 to 11 whichever
        // mode is selected, since hr24 is false and minHour is 0.
        int minHour = (hr24Selected || timeType == TimePars.SEASONAL ? 0 : 1);
        int maxHour = minHour + (hr24 ? 23 : 11);
        // Because && short-circuits, parseInt is only reached after isInt accepts the text, so a
        // non-numeric entry leads to the error message rather than an exception.
        if (MathUtil.isInt(strHours)
                && MathUtil.between(Integer.parseInt(strHours), minHour, maxHour,
                true, true)) {
            String strMinutes = txtMinutes.getText();
            if (MathUtil.isInt(strMinutes)
                    && MathUtil.between(Integer.parseInt(strMinutes), 0, 60, true, false)) {
                String strSeconds = txtSeconds.getText();
                if (MathUtil.isDouble(strSeconds)
                            && MathUtil.between(Double.parseDouble(strSeconds), 0, 60, true, false)) {
                    boolean pm = btnPm.isSelected();
                    boolean secondInstance = btnOccurrence[1].isSelected();
                    boolean dstDuringClockChange = btnTimeChange[1].isSelected();
                    // time is only written when something differs from it; in either case the
                    // dialog is then disposed.
                    if (!isUnchanged(timeType, strHours, strMinutes,
                            strSeconds, hr24Selected, pm, secondInstance,
                            dstDuringClockChange)) {
                        time.setTimeType(timeType);
                        int dmsType;
                        // The DMS type depends first on seasonal time, which gives 2 whatever mode
                        // is selected; otherwise 24-hour mode gives 0 and 12-hour mode gives 1.
                        if (timeType == TimePars.SEASONAL) {
                            dmsType = 2;
                        } else if (hr24Selected) {
                            dmsType = 0;
                        } else {
                            dmsType = 1;
                        }
                        // Hours are stored as entered, so a 12-hour time keeps a value from 1 to
                        // 12 and the AM/PM choice is carried separately by setPm.
                        time.setTimeValue(new DMS(Integer.parseInt(strHours),
                                Integer.parseInt(strMinutes),
                                Double.parseDouble(strSeconds),
                                dmsType, messages));
                        // The 24-hour choice is stored even in seasonal time, where it did not
                        // affect validation, so reopening the dialog restores the same radio
                        // button.
                        time.setHour24(hr24Selected);
                        time.setPm(pm);
                        time.setSecondInstance(secondInstance);
                        time.setDstDuringClockChange(dstDuringClockChange);
                    }
                    dispose();
                } else {
                    String[] textMessages = new String[1];
                    textMessages[0] = StringUtils.messagesCapFirst("ok", messages);
                    JFrame dummy = new JFrame();
                    dummy.applyComponentOrientation(locale.isRtl()
                            ? ComponentOrientation.RIGHT_TO_LEFT
                            : ComponentOrientation.LEFT_TO_RIGHT);
                   // The single-option dialog only offers OK; the window stays open so the user
                   // can correct the seconds.
                   JOptionPane.showOptionDialog(dummy,
                            StringUtils.messagesCapFirst("seconds", messages) + " "
                            + messages.getString("mustBeIntInRange") + " 0 "
                            + messages.getString("and") + (59.999),
                            messages.getString("error"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE, null,
                            textMessages, textMessages[0]);
                }
            } else {
                String[] textMessages = new String[1];
                textMessages[0] = StringUtils.messagesCapFirst("ok", messages);
                JFrame dummy = new JFrame();
                dummy.applyComponentOrientation(locale.isRtl()
                        ? ComponentOrientation.RIGHT_TO_LEFT
                        : ComponentOrientation.LEFT_TO_RIGHT);
                // Same error pattern for minutes, naming 0 and 59 as the bounds.
                JOptionPane.showOptionDialog(dummy,
                        StringUtils.messagesCapFirst("minutes", messages) + " "
                        + messages.getString("mustBeIntInRange") + " 0 "
                        + messages.getString("and") + 59,
                        messages.getString("error"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE, null,
                        textMessages, textMessages[0]);
            }
        } else {
            String[] textMessages = new String[1];
            textMessages[0] = StringUtils.messagesCapFirst("ok", messages);
            JFrame dummy = new JFrame();
            dummy.applyComponentOrientation(locale.isRtl()
                    ? ComponentOrientation.RIGHT_TO_LEFT
                    : ComponentOrientation.LEFT_TO_RIGHT);
            // The hour bounds in the message come from minHour and maxHour, so the user sees the
            // range for the current mode, for example 1 and 12 in 12-hour mode.
            JOptionPane.showOptionDialog(dummy,
                    StringUtils.messagesCapFirst("hours", messages) + " "
                    + messages.getString("mustBeIntInRange") + " "
                    + minHour + " " + messages.getString("and") + maxHour,
                    messages.getString("error"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null,
                    textMessages, textMessages[0]);
        }
    }

}
