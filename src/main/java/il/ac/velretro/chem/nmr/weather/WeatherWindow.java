/*
 * Shows a modal dialog that edits a shared WeatherPars. It holds one basis selection among four
 * models and nine manual climate values: the mean, daily range and annual range of temperature,
 * pressure and humidity. The constructor copies display options and the locale, builds every
 * control in createContents, then shows the dialog, which blocks the caller until it is disposed.
 * The combo box drives setEnabled, which decides which text fields are editable. OK and the
 * window's close button both go through closeWindow, which writes back to the WeatherPars only
 * when validateClimate accepts all nine texts. Cancel and Default first compare the field texts
 * with the stored or default values and ask for confirmation only when something would be lost.
 */
package il.ac.velretro.chem.nmr.weather;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.GuiUtil;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.utils.StringUtils;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Dialog controller whose fields hold the text inputs that closeWindow, Cancel and Default read
 * back when the user acts.
 */
public class WeatherWindow extends JDialog {
    
    private static final long serialVersionUID = 5328214446672441552L;

    /**
     * Message keys for the basis choices; their order fixes the combo indices, so index 0 is
     * global, 1 local, 2 manual and 3 fixed, matching the index stored by
     * WeatherPars.setWeatherBasis, the Default button's index 1 and the cases in setEnabled.
     */
    public static final String[] BASIS_MODEL = 
        new String[] { "global", "local", "manual", "fixed" };
    
    protected Object result;
    
    /**
     * Shared settings object edited in place; it is changed only in closeWindow after validation
     * succeeds, so Cancel and Default never alter it.
     */
    private WeatherPars weather;
    /**
     * Precision from the options; every field is formatted with MathUtil.strRound using precision
     * + 1 and half-even rounding.
     */
    private int precision;
    /**
     * Right-to-left flag from the locale; it flips component orientation, picks alternative spring
     * anchors and changes tooltip word order and spacing.
     */
    private boolean rtl;
    private ResourceBundle messages;
    /**
     * Temperature row of text fields: mean, daily range and annual range columns; the pressure and
     * humidity rows below follow the same column order.
     */
    private JTextField tMean, tDaily, tAnnual;
    private JTextField pMean, pDaily, pAnnual;
    private JTextField hMean, hDaily, hAnnual;
    private JComboBox<Object> cbxBasis;
    
    private double fontRatio;
    private Font font;
    private Font boldFont;  
    
    /**
     * Every field must be assigned before createContents reads it, and setVisible comes last
     * because the dialog is document modal, so the call blocks until the dialog is disposed.
     */
    public WeatherWindow(JFrame frame, LocaleSettings locale, WeatherPars weather, OptionPars options) {
        super(frame, "", java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        // The close button does nothing by itself; the listener sends it through closeWindow, so
        // invalid input keeps the dialog open instead of silently closing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
        this.weather = weather;
        this.precision = options.getPrecision();
        this.font = options.getFont();
        this.boldFont = options.getBoldFont();
        fontRatio = options.fontRatio();
        this.messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
        this.rtl = locale.isRtl();
        setTitle (StringUtils.messagesCapFirst("weather", this.messages));
        createContents();
        this.setVisible(true);
    }
    
    
    /**
     * Builds and lays out every control, wires the listeners and applies the initial enabled
     * state. It must run after the constructor has set fonts, messages, weather and rtl.
     */
    private void createContents() {
        java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
        java.awt.Dimension dim = tk.getScreenSize ();
        // Initial size used only for centering. For a 1920x1080 screen, x = 960 - 174 = 786 and y
        // = 540 - 110 = 430.
        this.setSize(348, 220);
        int xPos = (dim.width / 2) - (this.getWidth() / 2);
        int yPos = (dim.height / 2) - (this.getHeight() / 2);
        this.setLocation(xPos, yPos);
        
        // Every component is placed by GuiUtil.addSprings against two reference components, often
        // the content pane. Changing a reference or the order of these calls moves the controls
        // relative to each other.
        SpringLayout layout = new SpringLayout();
        Container contentPane = this.getContentPane();
        contentPane.setLayout(layout);
        ComponentOrientation orientation = rtl ? 
                ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
        // Orientation is applied to the pane now and set again on each component after creation,
        // because components added later do not pick it up from this call.
        contentPane.applyComponentOrientation(orientation);
        
        this.addWindowListener(new WindowAdapter() {
            
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
        
        JLabel lblBasis = new JLabel(StringUtils.messagesCapFirst("basis", this.messages));
        lblBasis.setFont(boldFont);
        GuiUtil.addSprings(layout, contentPane, lblBasis, contentPane, contentPane, rtl, false, fontRatio);
        contentPane.add(lblBasis);
        
        // Combo items are the localized BASIS_MODEL entries in the same order. The stored basis
        // must lie within 0..3, since JComboBox.setSelectedIndex rejects an index outside the
        // list.
        this.cbxBasis = new JComboBox<>(StringUtils.messagesCapFirstArray(BASIS_MODEL, this.messages));
        this.cbxBasis.setFont(font);
        this.cbxBasis.setSelectedIndex(this.weather.getWeatherBasis());
        // The listener is added after the initial selection, so building the combo does not call
        // setEnabled before the text fields exist. Swing fires both a deselect and a select event
        // on a change, but setEnabled gives the same result each time.
        this.cbxBasis.addItemListener(new ItemListener() {
            
            public void itemStateChanged(ItemEvent e) {
                setEnabled();
            }
        });
        int cbxAlign = rtl ? SwingConstants.RIGHT : SwingConstants.LEFT;
        // The trailing space is added only in left-to-right mode, where the tooltip words that
        // follow are appended after it.
        final String strClickTo = StringUtils.messagesCapFirst("clickTo", this.messages) + (rtl ? "" : " ");
        this.cbxBasis.setToolTipText(strClickTo + this.messages.getString("select") + " " + this.messages.getString("weatherBasis"));
        ((JLabel) this.cbxBasis.getRenderer()).setHorizontalAlignment(cbxAlign);
        
        this.cbxBasis.setComponentOrientation(orientation);
        
        GuiUtil.addSprings(layout, contentPane, this.cbxBasis, lblBasis, contentPane, rtl, false, fontRatio);
        contentPane.add(this.cbxBasis);
        
        JLabel lblMean = new JLabel(StringUtils.messagesCapFirst("mean", this.messages));
        lblMean.setFont(boldFont);
        lblMean.setComponentOrientation(orientation);
        JLabel lblDailyRange = new JLabel(StringUtils.messagesCapFirst("dailyRange", this.messages));
        lblDailyRange.setFont(boldFont);
        lblDailyRange.setComponentOrientation(orientation);
        JLabel lblAnnualRange = new JLabel(StringUtils.messagesCapFirst("annualRange", this.messages));
        lblAnnualRange.setFont(boldFont);
        lblAnnualRange.setComponentOrientation(orientation);
        JLabel lblTemperature = new JLabel(StringUtils.messagesCapFirst("temperatureC", this.messages));
        lblTemperature.setFont(boldFont);
        lblTemperature.setComponentOrientation(orientation);
        
        GuiUtil.addSprings(layout, contentPane, lblBasis, contentPane, contentPane, rtl, false, fontRatio);
        
        GuiUtil.addSprings(layout, contentPane, lblMean, lblTemperature, cbxBasis, rtl, false, fontRatio);
        contentPane.add(lblMean);
        GuiUtil.addSprings(layout, contentPane, lblDailyRange, lblMean, cbxBasis, rtl, false, fontRatio);
        
        tMean = new JTextField(5);
        tMean.setFont(font);
        tMean.setComponentOrientation(orientation);
        // Fields always start from the manual climate stored in the WeatherPars, even when the
        // selected basis is not the manual one.
        tMean.setText(MathUtil.strRound(this.weather.getManualClimate().getTemperature().getMean(), precision + 1, MathUtil.HALF_EVEN));
        // Tooltip words are message keys that concatenateDefiniteRtlOrder joins in an order suited
        // to the text direction.
        tMean.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "mean", "temperature" }, rtl, messages)); 
        GuiUtil.addSprings(layout, contentPane, tMean, lblTemperature, lblAnnualRange, rtl, false, fontRatio);
        contentPane.add(tMean);
        
        GuiUtil.addSprings(layout, contentPane, lblDailyRange, tMean, cbxBasis, rtl, false, fontRatio);
        contentPane.add(lblDailyRange);
        
        contentPane.add(lblAnnualRange);
        GuiUtil.addSprings(layout, contentPane, lblTemperature, contentPane, lblAnnualRange, rtl, false, fontRatio);
        contentPane.add(lblTemperature);
        
        JLabel lblPressure = new JLabel(StringUtils.messagesCapFirst("pressureMbar", this.messages));
        lblPressure.setFont(boldFont);
        lblPressure.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, lblPressure, contentPane, lblTemperature, rtl, false, fontRatio);
        contentPane.add(lblPressure);
        
        JLabel lblHumidity = new JLabel(StringUtils.messagesCapFirst("humidityPC", this.messages));
        lblHumidity.setFont(boldFont);
        lblHumidity.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, lblHumidity, contentPane, lblPressure, rtl, false, fontRatio);
        contentPane.add(lblHumidity);
        
        tDaily = new JTextField(5);
        tDaily.setFont(font);
        tDaily.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, tDaily, tMean, lblAnnualRange, rtl, false, fontRatio);
        tDaily.setText(MathUtil.strRound(this.weather.getManualClimate().getTemperature().getDailyRange(), precision+1, MathUtil.HALF_EVEN));
        tDaily.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "daily", "temperature", "range" }, rtl, messages)); 
        contentPane.add(tDaily);
        // The annual column is anchored to the daily column: to its text field in right-to-left
        // mode and to its header label otherwise.
        GuiUtil.addSprings(layout, contentPane, lblAnnualRange, rtl ? tDaily : lblDailyRange, cbxBasis, rtl, false, fontRatio);
        
        tAnnual = new JTextField(5);
        tAnnual.setFont(font);
        tAnnual.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, tAnnual, rtl ? tDaily : lblDailyRange, lblAnnualRange, rtl, false, fontRatio);
        tAnnual.setText(MathUtil.strRound(this.weather.getManualClimate().getTemperature().getAnnualRange(), precision+1, MathUtil.HALF_EVEN));
        tAnnual.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "annual", "temperature", "range" }, rtl, messages)); 
        contentPane.add(tAnnual);
        
        pMean = new JTextField(5);
        pMean.setFont(font);
        pMean.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, pMean, lblTemperature, lblTemperature, rtl, false, fontRatio);
        pMean.setText(MathUtil.strRound(this.weather.getManualClimate().getPressure().getMean(), precision+1, MathUtil.HALF_EVEN));
        pMean.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "mean", "pressure" }, rtl, messages)); 
        contentPane.add(pMean);
        
        pDaily = new JTextField(5);
        pDaily.setFont(font);
        pDaily.setComponentOrientation(orientation);
        pDaily.setText(MathUtil.strRound(this.weather.getManualClimate().getPressure().getDailyRange(), precision+1, MathUtil.HALF_EVEN));
        pDaily.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "daily", "pressure", "range" }, rtl, messages)); 
        GuiUtil.addSprings(layout, contentPane, pDaily, tMean, lblTemperature, rtl, false, fontRatio);
        contentPane.add(pDaily);
        
        pAnnual = new JTextField(5);
        pAnnual.setFont(font);
        pAnnual.setComponentOrientation(orientation);
        pAnnual.setText(MathUtil.strRound(this.weather.getManualClimate().getPressure().getAnnualRange(), precision+1, MathUtil.HALF_EVEN));
        pAnnual.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "annual", "pressure", "range" }, rtl, messages)); 
        GuiUtil.addSprings(layout, contentPane, pAnnual, rtl ? tDaily : lblDailyRange, lblTemperature, rtl, false, fontRatio);
        contentPane.add(pAnnual);
        
        hMean = new JTextField(5);
        hMean.setFont(font);
        hMean.setComponentOrientation(orientation);
        hMean.setText(MathUtil.strRound(this.weather.getManualClimate().getHumidity().getMean(), precision+1, MathUtil.HALF_EVEN));
        hMean.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "mean", "humidity" }, rtl, messages)); 
        GuiUtil.addSprings(layout, contentPane, hMean, lblTemperature, lblPressure, rtl, false, fontRatio);
        contentPane.add(hMean);
        
        hDaily = new JTextField(5);
        hDaily.setFont(font);
        hDaily.setComponentOrientation(orientation);
        hDaily.setText(MathUtil.strRound(this.weather.getManualClimate().getHumidity().getDailyRange(), precision+1, MathUtil.HALF_EVEN));
        hDaily.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "daily", "humidity", "range" }, rtl, messages)); 
        GuiUtil.addSprings(layout, contentPane, hDaily, tMean, lblPressure, rtl, false, fontRatio);
        contentPane.add(hDaily);
        
        hAnnual = new JTextField(5);
        hAnnual.setFont(font);
        hAnnual.setComponentOrientation(orientation);
        hAnnual.setText(MathUtil.strRound(this.weather.getManualClimate().getHumidity().getAnnualRange(), precision+1, MathUtil.HALF_EVEN));
        hAnnual.setToolTipText(strClickTo + this.messages.getString("enter") + " " + 
                StringUtils.concatenateDefiniteRtlOrder(new String[] { "annual", "humidity", "range" }, rtl, messages)); 
        GuiUtil.addSprings(layout, contentPane, hAnnual, rtl ? tDaily : lblDailyRange, lblPressure, rtl, false, fontRatio);
        contentPane.add(hAnnual);
        
        JButton btnDefault = new JButton(StringUtils.messagesCapFirst("default", this.messages));
        btnDefault.setFont(boldFont);
        btnDefault.setToolTipText(StringUtils.messagesCapFirst("defaultToolTip", this.messages));
        // The Default button restores the local basis and the default climate constants, but only
        // into the controls; nothing reaches the WeatherPars until OK or close runs closeWindow.
        btnDefault.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent event) {
                boolean isDefault;
                try {
                    // The controls count as already default only when index 1 is selected and all
                    // nine texts parse to exactly the Climate constants. Because the texts are
                    // rounded, a constant with more digits than shown never matches, and the user
                    // is asked every time.
                    if (cbxBasis.getSelectedIndex() == 1 && (
                            Double.parseDouble(tMean.getText()) == Climate.DEFAULT_TEMPERATURE_MEAN) && (
                            Double.parseDouble(tDaily.getText()) == Climate.DEFAULT_TEMPERATURE_DAILY_RANGE) && (
                            Double.parseDouble(tAnnual.getText()) == Climate.DEFAULT_TEMPERATURE_ANNUAL_RANGE) && (
                            Double.parseDouble(pMean.getText()) == Climate.DEFAULT_PRESSURE_MEAN) && (
                            Double.parseDouble(pDaily.getText()) == Climate.DEFAULT_PRESSURE_DAILY_RANGE) && (
                            Double.parseDouble(pAnnual.getText()) == Climate.DEFAULT_PRESSURE_ANNUAL_RANGE) && (
                            Double.parseDouble(hMean.getText()) == Climate.DEFAULT_HUMIDITY_MEAN) && (
                            Double.parseDouble(hDaily.getText()) == Climate.DEFAULT_HUMIDITY_DAILY_RANGE) && (
                            Double.parseDouble(hAnnual.getText()) == Climate.DEFAULT_HUMIDITY_ANNUAL_RANGE)) isDefault = true;
                    else isDefault = false; 
                } catch (NumberFormatException e) {
                    // Any unparseable field counts as a change, so the confirmation dialog is
                    // shown.
                    isDefault = false;
                }
                // Nothing would be discarded, so no dialog is shown.
                if (isDefault) return;
                final String[] textMessages = StringUtils.messagesCapFirstArray(new String[] { "yes", "no" }, messages);
                // An invisible frame serves as parent only to give the option dialog the right
                // text direction.
                JFrame dummy = new JFrame();
                dummy.applyComponentOrientation(rtl ? 
                        ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
                // With a custom options array, the return value is the chosen option's index, so
                // "yes" at index 0 equals YES_OPTION. Closing the prompt returns CLOSED_OPTION,
                // which is handled like "no".
                if (JOptionPane.showOptionDialog(
                        dummy, 
                        StringUtils.messagesCapFirst("discardYesNo", messages), 
                        StringUtils.messagesCapFirst("confirmSelection", messages), 
                        JOptionPane.YES_NO_OPTION, // confirm selection
                        JOptionPane.ERROR_MESSAGE, 
                        null, // do not use a custom icon 
                        textMessages, 
                        textMessages[0]) 
                        == JOptionPane.YES_OPTION) {
                    // Selecting index 1 fires the item listener, which disables all nine fields
                    // before their texts are replaced.
                    cbxBasis.setSelectedIndex(1);
                    tMean.setText(MathUtil.strRound(Climate.DEFAULT_TEMPERATURE_MEAN, precision + 1, MathUtil.HALF_EVEN));
                    tDaily.setText(MathUtil.strRound(Climate.DEFAULT_TEMPERATURE_DAILY_RANGE, precision + 1, MathUtil.HALF_EVEN));
                    tAnnual.setText(MathUtil.strRound(Climate.DEFAULT_TEMPERATURE_ANNUAL_RANGE, precision + 1, MathUtil.HALF_EVEN));
                    pMean.setText(MathUtil.strRound(Climate.DEFAULT_PRESSURE_MEAN, precision + 1, MathUtil.HALF_EVEN));
                    pDaily.setText(MathUtil.strRound(Climate.DEFAULT_PRESSURE_DAILY_RANGE, precision + 1, MathUtil.HALF_EVEN));
                    pAnnual.setText(MathUtil.strRound(Climate.DEFAULT_PRESSURE_ANNUAL_RANGE, precision + 1, MathUtil.HALF_EVEN));
                    hMean.setText(MathUtil.strRound(Climate.DEFAULT_HUMIDITY_MEAN, precision+1, MathUtil.HALF_EVEN));
                    hDaily.setText(MathUtil.strRound(Climate.DEFAULT_HUMIDITY_DAILY_RANGE, precision+1, MathUtil.HALF_EVEN));
                    hAnnual.setText(MathUtil.strRound(Climate.DEFAULT_HUMIDITY_ANNUAL_RANGE, precision+1, MathUtil.HALF_EVEN));
                }
            }
        });
        btnDefault.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, btnDefault, contentPane, hMean, rtl, false, fontRatio);
        contentPane.add(btnDefault);
        
        JButton btnCancel = new JButton(StringUtils.messagesCapFirst("cancel", this.messages));
        btnCancel.setToolTipText(StringUtils.messagesCapFirst("cancelToolTip", this.messages));
        btnCancel.setFont(boldFont);
        // Cancel discards edits without touching the WeatherPars. It closes at once when the
        // controls still match the stored basis and climate, and otherwise asks first.
        btnCancel.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent event) {
                boolean isUnchanged;
                try {
                    // Exact double equality against the stored values works here because both
                    // sides came from the same stored doubles only when the text was not edited. A
                    // rounded initial text that differs from its stored value also counts as a
                    // change.
                    if (cbxBasis.getSelectedIndex() == weather.getWeatherBasis()
                            && (Double.parseDouble(tMean.getText()) == weather.getManualClimate().
                                    getTemperature().getMean()) && 
                            (Double.parseDouble(tDaily.getText())
                                    == weather.getManualClimate().getTemperature().getDailyRange()) &&
                            (Double.parseDouble(tAnnual.getText())
                                    == weather.getManualClimate().getTemperature().getAnnualRange()) &&
                            (Double.parseDouble(pMean.getText())
                                    == weather.getManualClimate().getPressure().getMean()) &&
                            (Double.parseDouble(pDaily.getText())
                                    == weather.getManualClimate().getPressure().getDailyRange()) &&
                            (Double.parseDouble(pAnnual.getText())
                                    == weather.getManualClimate().getPressure().getAnnualRange()) &&
                            (Double.parseDouble(hMean.getText())
                                    == weather.getManualClimate().getHumidity().getMean()) &&
                            (Double.parseDouble(hDaily.getText())
                                    == weather.getManualClimate().getHumidity().getDailyRange()) &&
                            (Double.parseDouble(hAnnual.getText())
                                    == weather.getManualClimate().getHumidity().getAnnualRange())) isUnchanged = true;
                    else isUnchanged = false;
                } catch (NumberFormatException e) {
                    // Unparseable text counts as an edit, so the user is asked before losing it.
                    isUnchanged = false;
                }
                if (isUnchanged) {
                    // Nothing was edited, so the dialog closes with no prompt.
                    dispose();
                    return;
                }
                final String[] textMessages = StringUtils.messagesCapFirstArray(new String[] { "yes", "no" }, messages);
                JFrame dummy = new JFrame();
                dummy.applyComponentOrientation(rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
                if (JOptionPane.showOptionDialog(
                        dummy, 
                        StringUtils.messagesCapFirst("cancelYesNo", messages), 
                        StringUtils.messagesCapFirst("confirmSelection", messages), 
                        JOptionPane.YES_NO_OPTION, // confirm selection
                        JOptionPane.ERROR_MESSAGE, 
                        null, // do not use a custom icon 
                        textMessages, 
                        textMessages[0]) 
                        == JOptionPane.YES_OPTION) {
                    // Only an explicit "yes" closes; "no" or dismissing the prompt leaves the
                    // dialog open with the edits intact.
                    dispose();
                }
            }
        });
        btnCancel.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, btnCancel, btnDefault, hMean, rtl, false, fontRatio);
        contentPane.add(btnCancel);
        
        JButton btnOk = new JButton(StringUtils.messagesCapFirst("ok", this.messages));
        btnOk.setFont(boldFont);
        btnOk.setToolTipText(StringUtils.messagesCapFirst("okToolTip", this.messages));
        // OK takes the same path as the window's close button, so validation and saving happen in
        // one place.
        btnOk.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent event) {
                closeWindow();
            }
        });
        btnOk.setComponentOrientation(orientation);
        GuiUtil.addSprings(layout, contentPane, btnOk, btnCancel, hMean, rtl, false, fontRatio);
        contentPane.add(btnOk);
        // Final dialog size is computed by GuiUtil.jDialogSize from these two components and
        // replaces the initial centering size.
        GuiUtil.jDialogSize(this, new JComponent[] { lblAnnualRange, btnOk }, rtl);
        // Applied once all nine fields exist, because setEnabled dereferences every one of them
        // and the initial selection fired no listener.
        setEnabled();
   }
    
    /**
     * Maps the selected basis index to which text fields are editable. Disabling a field keeps its
     * text, and closeWindow still validates and saves all nine values whatever the basis.
     */
    private void setEnabled() {
        switch (cbxBasis.getSelectedIndex()) {
        // Index 0 falls through to index 1, so the global and local bases both lock every field.
        case 0: // same as 1
        case 1: // disable all the text fields
            this.tMean.setEnabled(false);
            this.pMean.setEnabled(false);
            this.hMean.setEnabled(false);
            this.tDaily.setEnabled(false);
            this.pDaily.setEnabled(false);
            this.hDaily.setEnabled(false);
            this.tAnnual.setEnabled(false);
            this.pAnnual.setEnabled(false);
            this.hAnnual.setEnabled(false);
            break;
        case 2: // enable all the text fields
            this.tMean.setEnabled(true);
            this.pMean.setEnabled(true);
            this.hMean.setEnabled(true);
            this.tDaily.setEnabled(true);
            this.pDaily.setEnabled(true);
            this.hDaily.setEnabled(true);
            this.tAnnual.setEnabled(true);
            this.pAnnual.setEnabled(true);
            this.hAnnual.setEnabled(true);
            break;
        // Only the three means stay editable. For example, choosing index 3 lets the user change
        // the mean temperature while both temperature range fields stay greyed out.
        case 3: // enable mean T, P and H; disable the range fields
            this.tMean.setEnabled(true);
            this.pMean.setEnabled(true);
            this.hMean.setEnabled(true);
            this.tDaily.setEnabled(false);
            this.pDaily.setEnabled(false);
            this.hDaily.setEnabled(false);
            this.tAnnual.setEnabled(false);
            this.pAnnual.setEnabled(false);
            this.hAnnual.setEnabled(false);
            break;
        // An index outside 0..3, including -1 for no selection, only prints a message and leaves
        // every field in its previous state.
        default:
            System.out.println ("Invalid weather basis.");
        }
    }
    
    /**
     * Validates and saves. The nine texts go to the current manual climate's validateClimate, and
     * an empty result means all are acceptable. Only then are the basis and a new Climate of three
     * Range objects written into the shared WeatherPars and the dialog disposed. Otherwise an
     * error dialog appears and this dialog stays open.
     */
    void closeWindow() {
        // These locals shadow the text field members and hold their current strings for validation
        // and parsing.
        String tMean = this.tMean.getText();
        String tDaily = this.tDaily.getText();
        String tAnnual = this.tAnnual.getText();
        String pMean = this.pMean.getText();
        String pDaily = this.pDaily.getText();
        String pAnnual = this.pAnnual.getText();
        String hMean = this.hMean.getText();
        String hDaily = this.hDaily.getText();
        String hAnnual = this.hAnnual.getText();
        String errorMessage = this.weather.getManualClimate().validateClimate(tMean, tDaily, tAnnual,
                pMean, pDaily, pAnnual,
                hMean, hDaily, hAnnual);
        // The returned message must not be null. An empty string signals success, and a text such
        // as "abc" in any field yields a non-empty message and takes the else branch.
        if (errorMessage.equals("")) {
            this.weather.setWeatherBasis(this.cbxBasis.getSelectedIndex());
            // parseDouble runs only after validation has passed, so it relies on validateClimate
            // rejecting every text that Double.parseDouble cannot read.
            this.weather.setManualClimate(new Climate( 
                    new Range(
                            Double.parseDouble(tMean),
                            Double.parseDouble(tDaily),
                            Double.parseDouble(tAnnual)),
                    new Range(
                            Double.parseDouble(pMean),
                            Double.parseDouble(pDaily),
                            Double.parseDouble(pAnnual)),
                    new Range(
                            Double.parseDouble(hMean),
                            Double.parseDouble(hDaily),
                            Double.parseDouble(hAnnual)), 
                    this.messages 
                    ));
            // Disposing ends the modal block in the constructor's setVisible call, returning
            // control to whoever opened the dialog.
            this.dispose();
        }
        else {
            final JFrame dummy = new JFrame();
            // A single localized OK button; its return value is ignored, so the user returns to
            // the dialog to correct the fields.
            final String[] textMessages = new String[] { StringUtils.messagesCapFirst("ok", this.messages) };
            JOptionPane.showOptionDialog(
                    dummy, 
                    errorMessage, 
                    StringUtils.messagesCapFirst("error", this.messages), 
                    JOptionPane.OK_OPTION,
                    JOptionPane.ERROR_MESSAGE, 
                    null, // do not use a custom icon 
                    textMessages, 
                    textMessages[0]);
        }
    }
}
