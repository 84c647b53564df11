/*
 * Builds a modal Swing dialog where the user picks test settings (evening or morning, a database
 * option, a criterion and an apparition filter) and runs lunar test calculations whose results go
 * either to a chosen file or to the caller's text area. The constructor stores the shared
 * calculation objects, loads the localized messages, builds every control in createContents and
 * then shows the dialog, which blocks until it is disposed. Initial selections come from testPars,
 * and closeWindow is the only path that writes them back. The radio-button helpers databaseIndex,
 * setDatabaseIndex and setEvening translate between the buttons and the TestPars values used by
 * the calculation, reset and save paths.
 */
package Test;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.chem.nmr.astronomy.Moon;
import il.ac.velretro.chem.nmr.datetime.DeltaT;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.location.LocationData;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.ErrorHandler;
import il.ac.velretro.chem.nmr.utils.FileHandler;
import il.ac.velretro.chem.nmr.utils.GuiUtil;
import il.ac.velretro.chem.nmr.utils.StringUtils;
import il.ac.velretro.chem.nmr.weather.WeatherPars;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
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
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Modal window for tests.
 */

public class TestWindow extends JDialog {
    private static final long serialVersionUID = 101148077831613642L;

    /**
     * Content pane using the top-level SpringLayout; assigned in createContents before any control
     * is added to it.
     */
    private Container contentPane;
    /**
     * Localized strings for the locale's current Locale; every label, tooltip and option-dialog
     * text reads from it, so it has to be loaded before createContents runs.
     */
    private ResourceBundle messages;
    private LocaleSettings locale;

    /**
     * The caller's output area: the Delta T and criterion buttons replace its text, and it is also
     * handed to yearTable and to ErrorHandler.
     */
    private JTextArea textOutput;
    /**
     * Eleven apparition choices; the selected index goes unchanged to analyzeSightings and
     * testPars, so reordering the list changes the value those receive.
     */
    private JComboBox<Object> cbxApparition;

    /**
     * Index 0 is the new/evening choice and index 1 the old/morning one; only index 0 is ever
     * read, its selected state serving as the evening flag.
     */
    private JRadioButton[] btnNewOld;
    /**
     * Three exclusive buttons in the order NEW_MOON_SOC, SAAO, BOTH_DATABASES; databaseIndex,
     * setDatabaseIndex and the sightings handler all rely on that order.
     */
    private JRadioButton[] btnDatabase;
    /**
     * Three criterion choices whose selected index is passed to analyzeSightings and stored in
     * testPars.
     */
    private JComboBox<Object> cbxCriterion;

    /**
     * Caller-owned settings object: read while the controls are built, written only by
     * closeWindow.
     */
    private TestPars testPars;

    /**
     * radixDayInteger and moonCalcMode are used only by the year-table button.
     */
    private int radixDayInteger;
    private Moon moon;
    private LocationPars location;
    private WeatherPars weather;
    private CriterionPars criterion;
    private int precision;
    /**
     * Goes to yearTable and ErrorHandler; analyzeSightings gets its own default observer instead.
     */
    private ObserverPars observer;
    private int moonCalcMode;
    /**
     * Used by the sightings and criterion analyses.
     */
    private LocationData locationData;

    /**
     * Supplies the fonts, the font ratio handed to every layout call, and the settings passed to
     * DeltaT and ErrorHandler.
     */
    private OptionPars options;

    /**
     * Plain font for titled borders and combo boxes; boldFont styles the buttons and labels.
     */
    private Font font;
    private Font boldFont;

    /**
     * Keeps the shared calculation objects and the text area, so the buttons can run calculations
     * and show results without further arguments. The selections are read from testPars and
     * written back to it by OK and the close box.
     */
    public TestWindow(TestPars testPars,
                      JFrame frame,
                      LocaleSettings locale,
                      JTextArea textOutput,
                      int radixDayInteger,
                      Moon moon, LocationPars location,
                      WeatherPars weather, CriterionPars criterion,
                      int precision, ObserverPars observer, int moonCalcMode,
                      LocationData locationData, OptionPars options) {
        // The title is left empty here because the bundle can only be loaded after super;
        // DOCUMENT_MODAL blocks input to the owner frame's document while the dialog is shown.
        super(frame, "", Dialog.ModalityType.DOCUMENT_MODAL);
        this.testPars = testPars;
        this.radixDayInteger = radixDayInteger;
        this.locale = locale;
        this.moon = moon;
        this.location = location;
        this.weather = weather;
        this.criterion = criterion;
        this.precision = precision;
        this.observer = observer;
        this.moonCalcMode = moonCalcMode;
        this.locationData = locationData;
        // Must precede setTitle and createContents, which read every string from it; a missing
        // bundle or key throws MissingResourceException.
        messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
        this.textOutput = textOutput;
        this.options = options;

        // Fonts are read before createContents because every control is styled with them as it is
        // built.
        font = options.getFont();
        boldFont = options.getBoldFont();

        setTitle(messages.getString("test"));
        createContents();
        // For a modal dialog this call does not return until the dialog is hidden or disposed, so
        // the constructor finishes only after the user leaves the window.
        setVisible(true);
    }  // TestWindow constructor

    /**
     * Create the contents
     */
    private void createContents() {
        // Centers the window from its initial 350 by 328 size; on a 1920 by 1080 screen that gives
        // x = 960 - 175 = 785 and y = 540 - 164 = 376. jDialogSize at the end may still change the
        // size after this position is set.
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dim = tk.getScreenSize();
        setSize(350, 328);
        int xPos = dim.width / 2 - (this.getWidth()) / 2;
        int yPos = (dim.height) / 2 - (this.getHeight()) / 2;
        setLocation(xPos, yPos);

        // Every direct child is positioned with GuiUtil.addSprings against the content pane or an
        // earlier child, so each component has to be created before any later one that refers to
        // it.
        SpringLayout layout = new SpringLayout();
        contentPane = getContentPane();
        contentPane.setLayout(layout);
        // The orientation is applied to the pane now and again to each control, because
        // applyComponentOrientation only reaches components already present and everything here is
        // added later.
        boolean rtl = locale.isRtl();
        ComponentOrientation orientation =
                rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
        contentPane.applyComponentOrientation(orientation);

        // Routing the close box through closeWindow means closing the window never discards edits;
        // only Cancel does.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });

        //  Group morning/evening
        final SpringLayout newOldLayout = new SpringLayout();
        // Morning/evening group with its own SpringLayout; the titled border uses the plain font
        // while the buttons inside use the bold one.
        JPanel grpNewOld = new JPanel(newOldLayout);
        Border newOldBorder = BorderFactory.createTitledBorder(
                StringUtils.messagesCapFirst("morningEvening", messages));
        ((TitledBorder) newOldBorder).setTitleFont(font);
        grpNewOld.setBorder(newOldBorder);
        grpNewOld.setComponentOrientation(orientation);
        double fontRatio = options.fontRatio();
        GuiUtil.addSprings(layout, contentPane, grpNewOld, contentPane, contentPane,
                rtl, false, fontRatio);
        contentPane.add(grpNewOld);

        // Tooltip prefix shared by all controls: the capitalized clickTo text followed by a space
        // for left-to-right locales and by nothing for right-to-left ones.
        String strClickTo = new StringBuilder()
                .append(StringUtils.messagesCapFirst("clickTo", messages))
                .append(rtl ? "" : " ")
                .toString();
        // Both buttons join one ButtonGroup so at most one is on; setEvening then selects the one
        // matching testPars.
        btnNewOld = new JRadioButton[2];
        btnNewOld[0] = new JRadioButton(StringUtils.messagesCapFirst("newEvening", messages));
        btnNewOld[0].setFont(boldFont);
        btnNewOld[0].setComponentOrientation(orientation);
        btnNewOld[0].setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("select")).append(" ").append(messages.getString("newMoon"))
                .toString());
        grpNewOld.add(btnNewOld[0]);
        btnNewOld[1] = new JRadioButton(StringUtils.messagesCapFirst("oldMorning", messages));
        btnNewOld[1].setFont(boldFont);
        btnNewOld[1].setComponentOrientation(orientation);
        btnNewOld[1].setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("select")).append(" ").append(messages.getString("oldMoon"))
                .toString());
        grpNewOld.add(btnNewOld[1]);
        ButtonGroup newOldGroup = new ButtonGroup();
        newOldGroup.add(btnNewOld[0]);
        newOldGroup.add(btnNewOld[1]);
        // Has to run after both buttons exist and are grouped, since setEvening touches both.
        setEvening(testPars.isEvening());

        GuiUtil.arrangeItems(newOldLayout, grpNewOld, btnNewOld, rtl, true, 0, fontRatio);

        //  Choose database
        final SpringLayout databaseLayout = new SpringLayout();
        // The database group passes grpNewOld where the first group passed contentPane, so it is
        // laid out relative to the morning/evening group.
        JPanel grpDatabase = new JPanel(databaseLayout);
        Border databaseBorder = BorderFactory.createTitledBorder(
                StringUtils.messagesCapFirst("database", messages));
        ((TitledBorder) databaseBorder).setTitleFont(font);
        grpDatabase.setBorder(databaseBorder);
        grpDatabase.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, grpDatabase, contentPane, grpNewOld,
                rtl, false, fontRatio);
        contentPane.add(grpDatabase);

        // Keep this order, since the buttons are read and set by index elsewhere.
        btnDatabase = new JRadioButton[3];
        btnDatabase[0] = new JRadioButton(StringUtils.messagesCapFirst("newMoon", messages));
        btnDatabase[0].setFont(boldFont);
        btnDatabase[0].setComponentOrientation(orientation);
        btnDatabase[0].setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("select")).append(" ").append(messages.getString("inmsd"))
                .toString());
        grpDatabase.add(btnDatabase[0]);

        btnDatabase[1] = new JRadioButton(StringUtils.messagesCapFirst("saao", messages));
        btnDatabase[1].setFont(boldFont);
        btnDatabase[1].setComponentOrientation(orientation);
        btnDatabase[1].setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("select")).append(" ").append(messages.getString("saaod"))
                .toString());
        grpDatabase.add(btnDatabase[1]);

        btnDatabase[2] = new JRadioButton(StringUtils.messagesCapFirst("both", messages));
        btnDatabase[2].setFont(boldFont);
        btnDatabase[2].setComponentOrientation(orientation);
        btnDatabase[2].setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("select")).append(" ").append(messages.getString("bothDatabases"))
                .toString());
        grpDatabase.add(btnDatabase[2]);

        final ButtonGroup databaseGroup = new ButtonGroup();
        databaseGroup.add(btnDatabase[0]);
        databaseGroup.add(btnDatabase[1]);
        databaseGroup.add(btnDatabase[2]);
        // At this point no button is selected yet, so a stored value matching none of the three
        // constants leaves all three off, and databaseIndex would then report BOTH_DATABASES
        // through its last branch.
        setDatabaseIndex(testPars.getDataBase());

        GuiUtil.arrangeItems(databaseLayout, grpDatabase, btnDatabase, rtl,
                true, rtl ? 1 : 0, fontRatio);

        //  Criterion
        JLabel lblCriterion = new JLabel(StringUtils.messagesCapFirst("criterion", messages));
        lblCriterion.setComponentOrientation(orientation);
        lblCriterion.setFont(boldFont);
        // This label and the controls below it pass grpDatabase for right-to-left locales and
        // grpNewOld otherwise as their fourth layout argument.
        GuiUtil.addSprings(layout, contentPane, lblCriterion, rtl ? grpDatabase : grpNewOld,
                contentPane, rtl, false, fontRatio);
        contentPane.add(lblCriterion);

        // The default combo renderer is a JLabel subclass, which is what makes the casts below
        // work; its text is aligned right for right-to-left locales and left otherwise.
        final int cbxAlign = rtl ? SwingConstants.RIGHT : SwingConstants.LEFT;
        cbxCriterion = new JComboBox<>(new String[]{
                StringUtils.messagesCapFirst("noneTable", messages),
                StringUtils.messagesCapFirst("photometric", messages),
                StringUtils.messagesCapFirst("byCriterion", messages)
        });
        cbxCriterion.setFont(font);
        cbxCriterion.setComponentOrientation(orientation);
        ((JLabel) cbxCriterion.getRenderer()).setHorizontalAlignment(cbxAlign);
        cbxCriterion.setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("select")).append(" ").append(messages.getString("criterion"))
                .toString());
        GuiUtil.addSprings(layout, contentPane, cbxCriterion, lblCriterion,
                contentPane, rtl, false, fontRatio);
        contentPane.add(cbxCriterion);
        // For this three-item list setSelectedIndex accepts -1 to 2 and throws
        // IllegalArgumentException for anything else, so testPars has to hold a valid criterion
        // index.
        cbxCriterion.setSelectedIndex(testPars.getCriterion());

        JLabel lblApparition = new JLabel(StringUtils.messagesCapFirst("apparition", messages));
        lblApparition.setComponentOrientation(orientation);
        lblApparition.setFont(boldFont);
        GuiUtil.addSprings(layout, contentPane, lblApparition, rtl ? grpDatabase : grpNewOld,
                cbxCriterion, rtl, false, fontRatio);
        contentPane.add(lblApparition);
        // Eleven entries, indices 0 to 10; the stored apparition index set at the end of this
        // block must be in that range or -1.
        cbxApparition = new JComboBox<>(new String[]{
                StringUtils.messagesCapFirst("higher", messages),
                StringUtils.messagesCapFirst("lower", messages),
                StringUtils.messagesCapFirst("both", messages),
                StringUtils.messagesCapFirst("either", messages),
                StringUtils.messagesCapFirst("seen", messages),
                StringUtils.messagesCapFirst("notSeen", messages),
                StringUtils.messagesCapFirst("all", messages),
                StringUtils.messagesCapFirst("binocs", messages),
                StringUtils.messagesCapFirst("notBinocs", messages),
                StringUtils.messagesCapFirst("difficult", messages),
                StringUtils.messagesCapFirst("includeBad", messages)
        });
        cbxApparition.setFont(font);
        cbxApparition.setComponentOrientation(orientation);
        ((JLabel) cbxApparition.getRenderer()).setHorizontalAlignment(cbxAlign);
        cbxApparition.setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("select")).append(" ").append(messages.getString("apparition"))
                .toString());
        GuiUtil.addSprings(layout, contentPane, cbxApparition, lblApparition,
                cbxCriterion, rtl, false, fontRatio);
        contentPane.add(cbxApparition);
        cbxApparition.setSelectedIndex(testPars.getApparition());

        //  Analyze sightings
        JButton analyze = new JButton(StringUtils.messagesCapFirst("analyzeSightings", messages));
        analyze.setFont(boldFont);
        // Asks for an output file first, then runs analyzeSightings with the on-screen choices
        // rather than the saved testPars values and writes the returned lines to that file.
        analyze.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String filename = FileHandler.selectFile(
                        new JFrame(), true, locale);
                // A null name from the file chooser ends the action before any calculation.
                if (filename == null) {
                    return;
                }
                ArrayList<String> output = new ArrayList<>();
                try {
                    // Starts from NEW_MOON_SOC and overrides only for buttons 1 and 2, so with no
                    // database button selected this path uses NEW_MOON_SOC.
                    int dataBase = TestPars.NEW_MOON_SOC;
                    if (btnDatabase[1].isSelected()) {
                        dataBase = TestPars.SAAO;
                    } else if (btnDatabase[2].isSelected()) {
                        dataBase = TestPars.BOTH_DATABASES;
                    }
                    // A fresh observer built from false and 0.0 is used here instead of the
                    // observer field.
                    ObserverPars defaultObserver = new ObserverPars(false, 0.0);
                    output = moon.analyzeSightings(
                            criterion, locale, dataBase,
                            btnNewOld[0].isSelected(), locationData,
                            cbxCriterion.getSelectedIndex(),
                            cbxApparition.getSelectedIndex(),
                            precision, weather, defaultObserver);
                } catch (Exception e) {
                    // On failure the error is reported through ErrorHandler and the handler
                    // returns, so no file is written at all.
                    e.printStackTrace();
                    ErrorHandler.printError(e, messages, locale, location, weather, observer, options, criterion, textOutput);
                    return;
                }
                try {
                    // Reached only when the calculation succeeded.
                    FileHandler.writeStringArrayList(filename, output);
                } catch (IOException e) {
                    // JOptionPane takes its orientation from the parent component, so the warning
                    // is owned by a new frame given the locale's reading direction.
                    JFrame dummy = new JFrame();
                    dummy.applyComponentOrientation(
                            locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
                                    : ComponentOrientation.LEFT_TO_RIGHT);
                    // Inside this block the name options is this one-label array, which shadows
                    // the OptionPars field; because custom options are supplied, only that single
                    // button is shown despite YES_NO_OPTION.
                    Object[] options = {StringUtils.messagesCapFirst("ok", messages)};
                    JOptionPane.showOptionDialog(
                            dummy,
                            StringUtils.messagesCapFirst("writeFailed", messages) + ": " + e.getMessage(),
                            StringUtils.messagesCapFirst("error", messages),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                            null, options, options[0]);
                }
            }
        });
        analyze.setComponentOrientation(orientation);
        analyze.setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("analyzeSightings"))
                .toString());
        // Each control in this column passes the one above it as its fifth layout argument, a
        // chain running from cbxCriterion down to btnMoonStill; inserting a control means updating
        // the reference in the one after it.
        GuiUtil.addSprings(layout, contentPane, analyze, rtl ? grpDatabase : grpNewOld,
                cbxApparition, rtl, false, fontRatio);
        contentPane.add(analyze);

        //  Analyze criterion
        JButton analyzeCriterion
                = new JButton(StringUtils.messagesCapFirst("analyzeCriterion", messages));
        analyzeCriterion.setFont(boldFont);
        // Results go to the text area rather than a file, so no file is requested here.
        analyzeCriterion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    textOutput.setText(moon.analyzeCriterion(
                            locale, weather, criterion, 0, locationData));
                } catch (Exception e) {
                    // A failure only prints the stack trace; the text area keeps its previous
                    // content.
                    e.printStackTrace();
                }
            }
        });
        analyzeCriterion.setComponentOrientation(orientation);
        analyzeCriterion.setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("analyzeCriterion"))
                .toString());
        GuiUtil.addSprings(layout, contentPane, analyzeCriterion,
                rtl ? grpDatabase : grpNewOld, analyze, rtl, false, fontRatio);
        contentPane.add(analyzeCriterion);

        //  Make year table
        JButton btnYearTable = new JButton(StringUtils.messagesCapFirst("yearTable", messages));
        btnYearTable.setComponentOrientation(orientation);
        btnYearTable.setFont(boldFont);
        btnYearTable.setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("makeMoonTable"))
                .toString());
        // Same file-first flow as the sightings button, but yearTable receives the stored
        // location, observer, radix day and calculation mode, plus the text area itself.
        btnYearTable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String filename = FileHandler.selectFile(
                        new JFrame(), true, locale);
                if (filename == null) {
                    return;
                }
                ArrayList<String> output = new ArrayList<>();
                try {
                    output = moon.yearTable(locale, radixDayInteger,
                            location, weather, criterion, precision,
                            textOutput, observer, moonCalcMode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting output to an empty list lets the write below still run, so the
                    // chosen file is created with no lines when the calculation fails.
                    output = new ArrayList<>();
                }
                try {
                    FileHandler.writeStringArrayList(filename, output);
                } catch (IOException e) {
                    JFrame dummy = new JFrame();
                    dummy.applyComponentOrientation(
                            locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
                                    : ComponentOrientation.LEFT_TO_RIGHT);
                    Object[] options = {StringUtils.messagesCapFirst("ok", messages)};
                    JOptionPane.showOptionDialog(
                            dummy,
                            StringUtils.messagesCapFirst("writeFailed", messages) + ": " + e.getMessage(),
                            StringUtils.messagesCapFirst("error", messages),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                            null, options, options[0]);
                }
            }
        });
        GuiUtil.addSprings(layout, contentPane, btnYearTable, rtl ? grpDatabase : grpNewOld,
                analyzeCriterion, rtl, false, fontRatio);
        contentPane.add(btnYearTable);

        //  Delta T test
        JButton btnDeltaT = new JButton(StringUtils.messagesCapFirst("deltaTTest", messages));
        btnDeltaT.setComponentOrientation(orientation);
        btnDeltaT.setFont(boldFont);
        btnDeltaT.setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("carryOut")).append(" ").append(messages.getString("dtTest"))
                .toString());
        // Builds a tab-separated table directly in the text area: a header row, then one row every
        // 50 years from -3000 to 3000, 121 rows in all.
        btnDeltaT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                int year;
                String strDeltaT = " " + StringUtils.messagesCapFirst("year", messages)
                        + "\t\u0394T (" + messages.getString("secondsAbbrev") + ")";
                for (year = -3000; year <= 3000; year = year + 50) {
                    strDeltaT = strDeltaT + "\n" + year + "\t";
                    // The day argument is year * 365.25 - 365.25 - 14.25; for year 2000 that is
                    // 730500 - 365.25 - 14.25 = 730120.5. Each value is formatted with three
                    // decimals in a field at least six characters wide.
                    strDeltaT = strDeltaT
                            + String.format("%6.3f", DeltaT.deltaT((year * 365.25) - 365.25 - 14.25, true, options));
                }
                // Replaces, rather than appends to, whatever the text area held.
                textOutput.setText(strDeltaT);
            }
        });
        GuiUtil.addSprings(layout, contentPane, btnDeltaT, rtl ? grpDatabase : grpNewOld,
                btnYearTable, rtl, false, fontRatio);
        contentPane.add(btnDeltaT);

        //  Moon still
        JButton btnMoonStill = new JButton(StringUtils.messagesCapFirst("moonStill", messages));
        btnMoonStill.setFont(boldFont);
        // File-first like the year table, calling moonStill with only location, weather and
        // locale.
        btnMoonStill.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String filename = FileHandler.selectFile(
                        new JFrame(), true, locale);
                if (filename == null) {
                    return;
                }
                ArrayList<String> output = new ArrayList<>();
                try {
                    // Like the year table, a failed calculation still writes an empty file.
                    output = moon.moonStill(location, weather, locale);
                } catch (Exception e) {
                    e.printStackTrace();
                    output = new ArrayList<>();
                }
                try {
                    FileHandler.writeStringArrayList(filename, output);
                } catch (IOException e) {
                    JFrame dummy = new JFrame();
                    dummy.applyComponentOrientation(
                            locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
                                    : ComponentOrientation.LEFT_TO_RIGHT);
                    Object[] options = {StringUtils.messagesCapFirst("ok", messages)};
                    JOptionPane.showOptionDialog(
                            dummy,
                            StringUtils.messagesCapFirst("writeFailed", messages) + ": " + e.getMessage(),
                            StringUtils.messagesCapFirst("error", messages),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                            null, options, options[0]);
                }
            }
        });
        btnMoonStill.setComponentOrientation(orientation);
        btnMoonStill.setToolTipText(new StringBuilder()
                .append(strClickTo)
                .append(messages.getString("moonStillToolTip"))
                .toString());
        GuiUtil.addSprings(layout, contentPane, btnMoonStill, rtl ? grpDatabase : grpNewOld,
                btnDeltaT, rtl, false, fontRatio);
        contentPane.add(btnMoonStill);

        //  Default button
        JButton btnDefault = new JButton(StringUtils.messagesCapFirst("default", messages));
        btnDefault.setFont(boldFont);
        btnDefault.setToolTipText(StringUtils.messagesCapFirst("defaultToolTip", messages));
        // Resets the on-screen choices to the TestPars defaults after confirmation; testPars
        // itself is not touched until closeWindow runs.
        btnDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // When the current choices already equal the defaults there is nothing to reset,
                // so no dialog appears.
                if (testPars.isDefault(btnNewOld[0].isSelected(), databaseIndex(),
                        cbxCriterion.getSelectedIndex(), cbxApparition.getSelectedIndex())) {
                    return;
                }
                String[] textMessages = {
                        StringUtils.messagesCapFirst("yes", messages),
                        StringUtils.messagesCapFirst("no", messages)};
                JFrame dummy = new JFrame();
                dummy.applyComponentOrientation(
                        locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
                                : ComponentOrientation.LEFT_TO_RIGHT);
                // Index 0 is the yes label; choosing no, or closing the dialog, which returns
                // CLOSED_OPTION (-1), leaves the controls unchanged.
                if (JOptionPane.showOptionDialog(
                        dummy,
                        StringUtils.messagesCapFirst("discardYesNo", messages),
                        StringUtils.messagesCapFirst("confirmSelection", messages),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null, textMessages, textMessages[0]) == 0) {
                    // Evening is set by selecting button 0 of the morning/evening pair.
                    setEvening(true);
                    setDatabaseIndex(TestPars.DEFAULT_DATABASE);
                    cbxCriterion.setSelectedIndex(TestPars.DEFAULT_CRITERION);
                    cbxApparition.setSelectedIndex(TestPars.DEFAULT_APPARITION);
                }
            }
        });
        btnDefault.setComponentOrientation(orientation);
        // The bottom row chains Default, Cancel and OK, each passing the previous button as its
        // fourth argument and grpDatabase as its fifth.
        GuiUtil.addSprings(layout, contentPane, btnDefault, contentPane,
                grpDatabase, rtl, false, fontRatio);
        contentPane.add(btnDefault);

        //  Cancel button
        JButton btnCancel = new JButton(StringUtils.messagesCapFirst("cancel", messages));
        btnCancel.setFont(boldFont);
        btnCancel.setToolTipText(StringUtils.messagesCapFirst("cancelToolTip", messages));
        // testPars is left untouched in every branch, so any on-screen edits are dropped when the
        // dialog closes here.
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // With nothing changed there is nothing to lose, so the dialog closes without
                // asking.
                if (!testPars.isChanged(btnNewOld[0].isSelected(), databaseIndex(), cbxCriterion.getSelectedIndex(),
                        cbxApparition.getSelectedIndex())) {
                    dispose();
                    return;
                }
                String[] textMessages = {
                        StringUtils.messagesCapFirst("yes", messages),
                        StringUtils.messagesCapFirst("no", messages)};
                JFrame dummy = new JFrame();
                dummy.applyComponentOrientation(
                        locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
                                : ComponentOrientation.LEFT_TO_RIGHT);
                if (JOptionPane.showOptionDialog(
                        dummy,
                        StringUtils.messagesCapFirst("cancelYesNo", messages),
                        StringUtils.messagesCapFirst("confirmSelection", messages),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null, textMessages, textMessages[0]) == 0) {
                    // Only the yes answer at index 0 closes; otherwise the dialog stays open with
                    // the edits intact.
                    dispose();
                }
            }
        });
        btnCancel.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, btnCancel, btnDefault,
                grpDatabase, rtl, false, fontRatio);
        contentPane.add(btnCancel);

        //  Ok button
        JButton btnOk = new JButton(StringUtils.messagesCapFirst("ok", messages));
        btnOk.setFont(boldFont);
        btnOk.setToolTipText(StringUtils.messagesCapFirst("okToolTip", messages));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Shares closeWindow with the close box, so both save through the same path.
                closeWindow();
            }
        });
        btnOk.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, btnOk, btnCancel,
                grpDatabase, rtl, false, fontRatio);
        contentPane.add(btnOk);

        // Runs after every component is added and may replace the 350 by 328 size set at the top.
        GuiUtil.jDialogSize(this, new JComponent[]{cbxCriterion, btnOk}, rtl);

    }  // createContents

    /**
     * Get database option
     */
    private int databaseIndex() {
        // Checks buttons 0 and 1 and falls through to BOTH_DATABASES for everything else,
        // including no selection at all.
        if (btnDatabase[0].isSelected()) {
            return TestPars.NEW_MOON_SOC;
        } else if (btnDatabase[1].isSelected()) {
            return TestPars.SAAO;
        } else {
            return TestPars.BOTH_DATABASES;
        }
    }

    /**
     * Set database option to the given value
     *
     * @param database the database index
     */

    private void setDatabaseIndex(int database) {
        // Each button is compared with its own constant; inside the ButtonGroup, deselecting the
        // selected button has no effect, so a value matching none of the constants leaves the
        // existing selection in place.
        btnDatabase[0].setSelected(database == TestPars.NEW_MOON_SOC);
        btnDatabase[1].setSelected(database == TestPars.SAAO);
        btnDatabase[2].setSelected(database == TestPars.BOTH_DATABASES);
    }

    /**
     * Set morning/evening option to the given value
     *
     * @param evening true for evening
     */

    private void setEvening(boolean evening) {
        // Within the ButtonGroup only the true call takes effect, so exactly one of the two
        // buttons ends up selected.
        btnNewOld[0].setSelected(evening);
        btnNewOld[1].setSelected(!evening);
    }

    /**
     * Reads the evening flag from button 0, the database from databaseIndex and both combo
     * indices, hands them to testPars.setPars, then disposes; Cancel is the only exit that skips
     * this step.
     */
    private void closeWindow() {
        testPars.setPars(btnNewOld[0].isSelected(), databaseIndex(),
                cbxCriterion.getSelectedIndex(), cbxApparition.getSelectedIndex());
        dispose();
    }

}
