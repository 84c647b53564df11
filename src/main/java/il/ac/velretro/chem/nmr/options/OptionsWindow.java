/*
 * Builds a modal dialog that shows the values held in an OptionPars object as editable controls
 * and writes them back when the user confirms. The constructor loads localized strings, lays out
 * every control in createContents and then shows the dialog. Editing the witness count, the
 * population or the women box refreshes an estimate of likely observers through evaluateObservers.
 * The OK button and the window's close button both go through closeWindow, which validates with
 * validEntries, clamps the font size, stores every value and disposes the dialog. Cancel and
 * Default compare the controls with stored or default values and ask for confirmation before
 * discarding edits.
 */
package il.ac.velretro.chem.nmr.options;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Shows the options window.
 */
public class OptionsWindow extends JDialog {

   private static final long serialVersionUID = -7861381788685459456L;

   /**
    * Shared settings object: the controls are filled from it at startup and written back to it
    * only by closeWindow, so Cancel leaves it untouched.
    */
   private OptionPars options;
   /**
    * Localized strings for the current locale; every label, tooltip and message shown by the
    * dialog is looked up here.
    */
   private ResourceBundle messages;
   private LocaleSettings locale;

   private Container contentPane;
   /**
    * The precision combo box is offset by one from the stored precision value: stored precision p
    * is shown at index p + 1, and read back as the index minus 1.
    */
   private JComboBox<Object> cbxPrecision;
   private JComboBox<Object> cbxMoonCalcMode;
   private JComboBox<Object> cbxPlotMode;
   private JTextField txtFontSize;
   private JComboBox<Object> cbxDeltaTVersion;
   private JTextField txtTableStart;
   private JTextField txtTableEnd;
   private JRadioButton btnGregorian;
   private JTextField txtRequiredWitnesses;
   private JCheckBox chkWomen;
   private JTextField txtPopulation;
   private JButton btnDefault;
   private JButton btnCancel;
   private JButton btnOk;
   /**
    * Holds the likely-observer estimate; evaluateObservers rewrites its text and blanks it
    * whenever the witness or population text fails validation.
    */
   private JLabel lblLikely;
   private JCheckBox chkDefaultToNow;
   private JCheckBox chkAllowRandom;

   /**
    * Prevents updating the observers while the initialization and default
    * settings are being done.
    */
   boolean listenerInactive;

   /**
    * Maximal allowed font size.
    */
   private int maxFontSize;

   private Font font;

   private Font boldFont;

   /**
    * Upper bound for the required-witness count, used both in validEntries and in the error
    * message closeWindow shows for that field.
    */
   private static final int MAX_WITNESSES = 99;

   /**
    * Maximal allowed entry for the size of the population.
    */
   private static final long MAX_POPULATION = 99999999999L;


   /**
    * Witness proportion used to estimate the number of likely observers.
    */
   private static final double WITNESS_PROPORTION = 46.e-6;


   /**
    * Creates the options window.
    * @param frame main frame.
    * @param options all the options.
    * @param locale locale settings.
    */
   public OptionsWindow(JFrame frame, OptionPars options,
         LocaleSettings locale) {
      // Document-modal dialog owned by the main frame; the title is set below once the message
      // bundle for the locale is loaded.
      super(frame, "", Dialog.ModalityType.DOCUMENT_MODAL);
      this.locale = locale;
      this.options = options;
      // Must be loaded before createContents, which reads every label from this bundle.
      messages = ResourceBundle.getBundle("MessagesBundle",
            locale.getCurrentLocale());
      setTitle(StringUtils.messagesCapFirst("options", messages));
      font = options.getFont();
      boldFont = options.getBoldFont();
      createContents();
      // Because the dialog is modal, showing it blocks here until the dialog is disposed, so the
      // caller gets control back only after OK, close or Cancel has finished.
      setVisible(true);
   }

   /**
    * Builds all controls in top-to-bottom rows, fills them from options, wires the listeners and
    * finally sizes the dialog; listenerInactive stays true for the whole build.
    */
   private void createContents() {
      // Suppresses listener-driven estimates while controls are filled in; lblLikely is created
      // only further down, so an earlier evaluateObservers call would have no label to write to.
      listenerInactive = true;
      boolean rtl = locale.isRtl();
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension dim = tk.getScreenSize();
      double fontRatio = options.fontRatio();
      // Initial size scales with the font ratio; right-to-left layouts start narrower, for example
      // a ratio of 1.5 gives 450 by 709 pixels for right-to-left and 522 by 709 otherwise.
      setSize((int)((rtl ? 300 : 348) * fontRatio),
            (int)(473. * fontRatio));
      // Centers the dialog using this initial size, before GuiUtil.jDialogSize adjusts the size at
      // the end.
      int xPos = dim.width / 2 - getWidth() / 2;
      int yPos = dim.height / 2 - getHeight() / 2;
      setLocation(xPos, yPos);
      // Closing is not left to Swing; the listener routes the close button through closeWindow, so
      // invalid input keeps the window open just as it does for OK.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         /**
          * Closing with the X button validates and stores the options
          * like the OK button.
          */
         @Override
         public void windowClosing(WindowEvent e) {
            closeWindow();
         }
      });

      // Set layout.
      SpringLayout layout = new SpringLayout();
      contentPane = getContentPane();
      contentPane.setLayout(layout);
      ComponentOrientation orientation =
            locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT :
               ComponentOrientation.LEFT_TO_RIGHT;
      contentPane.applyComponentOrientation(orientation);

      // A space separates the prefix from the following word only for left-to-right locales;
      // right-to-left locales get the bare phrase.
      String strClickTo =
            StringUtils.messagesCapFirst("clickTo", messages)
            + (rtl ? "" : " ");

      // ====== Precision
      JLabel lblPrecision = new JLabel(
            StringUtils.messagesCapFirst("precision", messages));
      lblPrecision.setFont(boldFont);
      lblPrecision.setComponentOrientation(orientation);
      // Rows are chained through the anchor arguments: the first item of a row passes contentPane
      // where later items pass the item before them, and every item in a row passes the same item
      // from the row above, so a new row must be threaded into the anchors of the row beneath it.
      GuiUtil.addSprings(layout, contentPane,
            lblPrecision, contentPane, contentPane, rtl, false, fontRatio);
      contentPane.add(lblPrecision);

      cbxPrecision = new JComboBox<Object>(
            StringUtils.messagesCapFirstArray(new String[] { "approximate",
                  "normal", "overprecise", "wayOverprecise"},
                  messages));
      cbxPrecision.setFont(font);
      // Stored precision p selects index p + 1; for example p = 0 selects index 1, the second of
      // the four entries.
      cbxPrecision.setSelectedIndex(options.getPrecision() + 1);
      GuiUtil.addSprings(layout, contentPane, cbxPrecision, lblPrecision,
            contentPane, rtl, false, fontRatio);
      contentPane.add(cbxPrecision);

      // ====== MOON
      JLabel lblMoonCalcMode = new JLabel(
            StringUtils.messagesCapFirst("moonCalcMode", messages));
      lblMoonCalcMode.setComponentOrientation(orientation);
      lblMoonCalcMode.setFont(boldFont);
      GuiUtil.addSprings(layout, contentPane,
            lblMoonCalcMode, contentPane, cbxPrecision, rtl, false, fontRatio);
      contentPane.add(lblMoonCalcMode);

      cbxMoonCalcMode = new JComboBox<Object>(StringUtils.messagesCapFirstArray(
            new String[] {"photometric", "byCriterion"}, messages));
      cbxMoonCalcMode.setFont(font);
      cbxMoonCalcMode.setSelectedIndex(options.getMoonCalcMode());
      GuiUtil.addSprings(layout, contentPane, cbxMoonCalcMode, lblMoonCalcMode,
            cbxPrecision, rtl, false, fontRatio);
      contentPane.add(cbxMoonCalcMode);

      // ====== PLOT MODE
      JLabel lblPlotMode = new JLabel(
            StringUtils.messagesCapFirst("plotMode", messages));
      lblPlotMode.setFont(boldFont);
      lblPlotMode.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblPlotMode, contentPane, cbxMoonCalcMode, rtl, false, fontRatio);
      contentPane.add(lblPlotMode);

      cbxPlotMode = new JComboBox<Object>(StringUtils.messagesCapFirstArray(
            new String[] {"fullGraph", "proportional", "sketch"}, messages));
      cbxPlotMode.setFont(font);
      cbxPlotMode.setSelectedIndex(options.getPlotMode());
      GuiUtil.addSprings(layout, contentPane, cbxPlotMode, lblPlotMode,
            cbxMoonCalcMode, rtl, false, fontRatio);
      contentPane.add(cbxPlotMode);

      // ====== FONT SIZE
      JLabel lblFontSize = new JLabel(
            StringUtils.messagesCapFirst("fontSize", messages));
      lblFontSize.setFont(boldFont);
      lblFontSize.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblFontSize, contentPane, cbxPlotMode, rtl, false, fontRatio);
      contentPane.add(lblFontSize);

      // Free text; it is parsed and clamped only in closeWindow, so any entry is accepted while
      // editing.
      txtFontSize = new JTextField(3);
      txtFontSize.setFont(font);
      txtFontSize.setText(String.valueOf(options.getFontSize()));
      GuiUtil.addSprings(layout, contentPane, txtFontSize, lblFontSize,
            cbxPlotMode, rtl, false, fontRatio);
      contentPane.add(txtFontSize);

      // ====== DELTA-T version.
      JLabel lblDeltaTVersion = new JLabel(
            StringUtils.messagesCapFirst("deltaTVersion", messages));
      lblDeltaTVersion.setFont(boldFont);
      lblDeltaTVersion.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblDeltaTVersion, contentPane, txtFontSize, rtl, false, fontRatio);
      contentPane.add(lblDeltaTVersion);

      cbxDeltaTVersion = new JComboBox<Object>(StringUtils.messagesCapFirstArray(
            new String[] {"2000", "2020"}, messages));
      cbxDeltaTVersion.setFont(font);
      cbxDeltaTVersion.setSelectedIndex(options.getDeltaTVersion());
      GuiUtil.addSprings(layout, contentPane, cbxDeltaTVersion, lblDeltaTVersion,
            txtFontSize, rtl, false, fontRatio);
      contentPane.add(cbxDeltaTVersion);

      // ====== DEFAULT NOW
      chkDefaultToNow = new JCheckBox(
            StringUtils.messagesCapFirst("defaultToNow", messages));
      chkDefaultToNow.setFont(font);
      chkDefaultToNow.setSelected(options.isDefaultToNow());
      GuiUtil.addSprings(layout, contentPane,
            chkDefaultToNow, contentPane, cbxDeltaTVersion, rtl, false, fontRatio);
      contentPane.add(chkDefaultToNow);

      // ====== TABLE START
      JLabel lblTableStart = new JLabel(
            StringUtils.messagesCapFirst("makeTableStart", messages));
      lblTableStart.setComponentOrientation(orientation);
      lblTableStart.setFont(boldFont);
      GuiUtil.addSprings(layout, contentPane, lblTableStart, contentPane,
            chkDefaultToNow, rtl, false, fontRatio);
      contentPane.add(lblTableStart);

      txtTableStart = new JTextField(5);
      txtTableStart.setFont(font);
      txtTableStart.setText(String.valueOf(options.getTableStart()));
      GuiUtil.addSprings(layout, contentPane, txtTableStart, lblTableStart,
            chkDefaultToNow, rtl, false, fontRatio);
      contentPane.add(txtTableStart);

      // ====== TABLE END
      JLabel lblTableEnd = new JLabel(
            StringUtils.messagesCapFirst("makeTableEnd", messages));
      lblTableEnd.setComponentOrientation(orientation);
      lblTableEnd.setFont(boldFont);
      // Placed after the start field on the same row, so both table limits share one row under the
      // default-to-now box.
      GuiUtil.addSprings(layout, contentPane, lblTableEnd, txtTableStart,
            chkDefaultToNow, rtl, false, fontRatio);
      contentPane.add(lblTableEnd);

      txtTableEnd = new JTextField(5);
      txtTableEnd.setFont(font);
      txtTableEnd.setText(String.valueOf(options.getTableEnd()));
      GuiUtil.addSprings(layout, contentPane, txtTableEnd, lblTableEnd,
            chkDefaultToNow, rtl, false, fontRatio);
      contentPane.add(txtTableEnd);

      // ====== JULIAN/GREGORIAN
      JRadioButton btnJulian = new JRadioButton(
            StringUtils.messagesCapFirst("julian", messages));
      btnJulian.setToolTipText(strClickTo
            + messages.getString("select") + " "
            + messages.getString("bce") + ".");
      btnJulian.setFont(boldFont);
      btnJulian.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane, btnJulian, contentPane,
            txtTableStart, rtl, false, fontRatio);
      contentPane.add(btnJulian);

      btnGregorian = new JRadioButton(
            StringUtils.messagesCapFirst("gregorian", messages));
      btnGregorian.setFont(boldFont);
      btnGregorian.setToolTipText(strClickTo
            + messages.getString("select") + " "
            + messages.getString("ce") + ".");
      btnGregorian.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane, btnGregorian, btnJulian,
            txtTableStart, rtl, false, fontRatio);
      contentPane.add(btnGregorian);

      // The group keeps the two calendar buttons mutually exclusive; both are set explicitly so
      // the stored Boolean decides which one starts selected.
      ButtonGroup group = new ButtonGroup();
      group.add(btnJulian);
      group.add(btnGregorian);
      btnGregorian.setSelected(options.getTableGregorian());
      btnJulian.setSelected(!options.getTableGregorian());

      // ======= Allow random
      chkAllowRandom = new JCheckBox(
            StringUtils.messagesCapFirst("allowRandom", messages));
      chkAllowRandom.setFont(boldFont);
      chkAllowRandom.setSelected(options.isAllowRandom());
      GuiUtil.addSprings(layout, contentPane, chkAllowRandom, contentPane,
            btnGregorian, rtl, false, fontRatio);
      contentPane.add(chkAllowRandom);

      // ====== REQUIRED WITNESSES
      JLabel lblRequiredWitnesses = new JLabel(
            StringUtils.messagesCapFirst("requiredWitnesses", messages));
      lblRequiredWitnesses.setComponentOrientation(orientation);
      lblRequiredWitnesses.setFont(boldFont);
      GuiUtil.addSprings(layout, contentPane,
            lblRequiredWitnesses, contentPane, chkAllowRandom, rtl, false, fontRatio);
      contentPane.add(lblRequiredWitnesses);

      txtRequiredWitnesses = new JTextField(2);
      txtRequiredWitnesses.setFont(font);
      txtRequiredWitnesses.setText(String.valueOf(
            options.getRequiredWitnesses()));
      // Any insert, removal or attribute change in the witness text refreshes the estimate, unless
      // listeners are suspended during setup or a reset.
      txtRequiredWitnesses.getDocument().addDocumentListener(
            new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {update();}
         public void removeUpdate(DocumentEvent e) {update();}
         public void insertUpdate(DocumentEvent e) {update();}
         public void update() {
            if (listenerInactive) return;
            evaluateObservers();
         }
      });
      GuiUtil.addSprings(layout, contentPane, txtRequiredWitnesses,
            lblRequiredWitnesses, chkAllowRandom, rtl, false, fontRatio);
      contentPane.add(txtRequiredWitnesses);

      // ====== INCLUDE WOMEN.
      chkWomen = new JCheckBox(
            StringUtils.messagesCapFirst("includeWomen", messages));
      chkWomen.setFont(font);
      chkWomen.setSelected(options.isIncludeWomen());
      // Toggling the women box changes the estimate factor between 1.0 and 0.5, so it also
      // triggers a refresh.
      chkWomen.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            if (listenerInactive) return;
            evaluateObservers();
         }
      });
      GuiUtil.addSprings(layout, contentPane, chkWomen, contentPane,
            txtRequiredWitnesses, rtl, false, fontRatio);
      contentPane.add(chkWomen);

      // ====== POPULATION
      JLabel lblPopulation = new JLabel(
            StringUtils.messagesCapFirst("population", messages));
      lblPopulation.setComponentOrientation(orientation);
      lblPopulation.setFont(boldFont);
      GuiUtil.addSprings(layout, contentPane, lblPopulation, contentPane,
            chkWomen, rtl, false, fontRatio);
      contentPane.add(lblPopulation);

      txtPopulation = new JTextField(11);
      txtPopulation.setFont(font);
      txtPopulation.setText(String.valueOf(options.getPopulation()));
      txtPopulation.getDocument().addDocumentListener(
            new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {update();}
         public void removeUpdate(DocumentEvent e) {update();}
         public void insertUpdate(DocumentEvent e) {update();}
         public void update() {
            if (listenerInactive) return;
            evaluateObservers();
         }
      });
      GuiUtil.addSprings(layout, contentPane, txtPopulation, lblPopulation,
            chkWomen, rtl, false, fontRatio);
      contentPane.add(txtPopulation);

      // Created with only the caption; the count is appended by evaluateObservers once all
      // controls exist.
      lblLikely = new JLabel(
            StringUtils.messagesCapFirst("likelyObs", messages));
      lblLikely.setFont(boldFont);
      lblLikely.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane, lblLikely, contentPane,
            txtPopulation, rtl, false, fontRatio);
      contentPane.add(lblLikely);

      btnDefault = new JButton(
            StringUtils.messagesCapFirst("default", messages));
      btnDefault.setFont(boldFont);
      btnDefault.setToolTipText(
            StringUtils.messagesCapFirst("defaultToolTip", messages));
      btnDefault.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            boolean isDefault;
            try {
               // The controls already match the defaults only if every compared field equals its
               // OptionPars default, with the precision index shifted back by one and Gregorian
               // selected; text that does not parse counts as differing.
               isDefault = !chkWomen.isSelected() &&
                     cbxMoonCalcMode.getSelectedIndex() == OptionPars.DEFAULT_MOON_CALC_MODE &&
                     Integer.parseInt(txtRequiredWitnesses.getText()) == OptionPars.DEFAULT_REQUIRED_WITNESSES &&
                     cbxPlotMode.getSelectedIndex() == OptionPars.DEFAULT_PLOT_MODE &&
                     cbxDeltaTVersion.getSelectedIndex() == OptionPars.DEFAULT_DELTAT_VERSION &&
                     Long.parseLong(txtPopulation.getText()) == OptionPars.DEFAULT_POPULATION &&
                     cbxPrecision.getSelectedIndex() - 1 == OptionPars.DEFAULT_PRECISION &&
                     Integer.parseInt(txtTableStart.getText()) == OptionPars.DEFAULT_TABLE_START &&
                     Integer.parseInt(txtTableEnd.getText()) == OptionPars.DEFAULT_TABLE_END &&
                     btnGregorian.isSelected();
            } catch (NumberFormatException e) {
               // A witness, population or table field that is not a number cannot equal a default,
               // so the user is asked before it is overwritten.
               isDefault = false;
            }
            // Nothing would change, so no confirmation is shown.
            if (isDefault) return;
            String[] textMessages = new String[] {
                  StringUtils.messagesCapFirst("yes", messages),
                  StringUtils.messagesCapFirst("no", messages)};
            // A throwaway frame carrying the locale's orientation serves as the parent of the
            // confirmation dialog, so its layout follows the locale; it is disposed after the
            // answer.
            JFrame dummy = new JFrame();
            dummy.applyComponentOrientation(locale.isRtl() ?
                  ComponentOrientation.RIGHT_TO_LEFT :
                     ComponentOrientation.LEFT_TO_RIGHT);
            // With custom button labels the dialog returns the index of the chosen label, so "yes"
            // at index 0 matches YES_OPTION; closing the dialog without choosing counts as no.
            if (JOptionPane.showOptionDialog(dummy,
                  StringUtils.messagesCapFirst("discardYesNo", messages),
                  StringUtils.messagesCapFirst("confirmSelection", messages),
                  JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                  null, textMessages, textMessages[0])
                        == JOptionPane.YES_OPTION) {
               // User answers yes. Reset to the defaults.
               listenerInactive = true;
               // Listeners are suspended during the reset, so the intermediate states between
               // these assignments do not each trigger an estimate; a single refresh follows once
               // all defaults are in place.
               chkWomen.setSelected(false);
               cbxMoonCalcMode.setSelectedIndex(OptionPars.DEFAULT_MOON_CALC_MODE);
               txtRequiredWitnesses.setText(String.valueOf(OptionPars.DEFAULT_REQUIRED_WITNESSES));
               cbxPlotMode.setSelectedIndex(OptionPars.DEFAULT_PLOT_MODE);
               cbxDeltaTVersion.setSelectedIndex(OptionPars.DEFAULT_DELTAT_VERSION);
               txtPopulation.setText(String.valueOf(OptionPars.DEFAULT_POPULATION));
               // The default precision goes through the same plus-one index offset used at
               // startup.
               cbxPrecision.setSelectedIndex(OptionPars.DEFAULT_PRECISION + 1);
               txtTableStart.setText(String.valueOf(OptionPars.DEFAULT_TABLE_START));
               txtTableEnd.setText(String.valueOf(OptionPars.DEFAULT_TABLE_END));
               btnGregorian.setSelected(true);
               btnJulian.setSelected(false);
               // Must run before listeners are re-enabled, because the suspended listeners did not
               // update the label during the reset.
               evaluateObservers();
               listenerInactive = false;
            }
            dummy.dispose();
         }
      });
      contentPane.add(btnDefault);
      GuiUtil.addSprings(layout, contentPane, btnDefault, contentPane,
            lblLikely, rtl, false, fontRatio);

      btnCancel = new JButton(StringUtils.messagesCapFirst("cancel", messages));
      btnCancel.setFont(boldFont);
      btnCancel.setToolTipText(
            StringUtils.messagesCapFirst("cancelToolTip", messages));
      btnCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            boolean unchanged;
            try {
               // Compares the controls with the values currently stored in options, not with the
               // defaults; the fields compared are the same as in the Default check, with the
               // calendar compared to the stored choice.
               unchanged = (chkWomen.isSelected() == options.isIncludeWomen()) &&
                     cbxMoonCalcMode.getSelectedIndex() == options.getMoonCalcMode()
                     && Integer.parseInt(txtRequiredWitnesses.getText()) ==
                     options.getRequiredWitnesses()
                     && cbxPlotMode.getSelectedIndex() == options.getPlotMode()
                     && cbxDeltaTVersion.getSelectedIndex() ==
                     options.getDeltaTVersion()
                     && Long.parseLong(txtPopulation.getText()) ==
                     options.getPopulation()
                     && cbxPrecision.getSelectedIndex() - 1== options.getPrecision()
                     && Integer.parseInt(txtTableStart.getText()) ==
                     options.getTableStart()
                     && Integer.parseInt(txtTableEnd.getText()) ==
                     options.getTableEnd()
                     && btnGregorian.isSelected() == options.getTableGregorian();
            } catch (NumberFormatException e) {
               // An unparsable entry is treated as an edit, so the user is asked before it is
               // discarded.
               unchanged = false;
            }
            if (unchanged) {
               // User has not changed anything. Simply close window.
               dispose();
               return;
            }
            String[] textMessages = new String[] {
                  StringUtils.messagesCapFirst("yes", messages),
                  StringUtils.messagesCapFirst("no", messages)};
            JFrame dummy = new JFrame();
            dummy.applyComponentOrientation(locale.isRtl() ?
                  ComponentOrientation.RIGHT_TO_LEFT :
                     ComponentOrientation.LEFT_TO_RIGHT);
            // Disposes this dialog only on "yes"; any other answer leaves it open, while the
            // temporary parent frame is released in every case.
            if (JOptionPane.showOptionDialog(dummy,
                  StringUtils.messagesCapFirst("cancelYesNo", messages),
                  StringUtils.messagesCapFirst("confirmSelection", messages),
                  JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                  null, textMessages, textMessages[0])
                        == JOptionPane.YES_OPTION) {
               // User answers yes. Close window.
               dispose();
            }
            // User answers no. The dialog stays open.
            dummy.dispose();
         }
      });
      GuiUtil.addSprings(layout, contentPane, btnCancel, btnDefault,
            lblLikely, rtl, false, fontRatio);
      contentPane.add(btnCancel);

      btnOk = new JButton(StringUtils.messagesCapFirst("ok", messages));
      btnOk.setFont(boldFont);
      btnOk.setToolTipText(StringUtils.messagesCapFirst("okToolTip", messages));
      btnOk.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            // OK and the window's close button share this path, so both validate before storing.
            closeWindow();
         }
      });
      GuiUtil.addSprings(layout, contentPane, btnOk, btnCancel,
            lblLikely, rtl, false, fontRatio);
      contentPane.add(btnOk);

      // Fills the estimate once every control exists, since the listeners were silent during
      // construction.
      evaluateObservers();

      // From here on, edits to the witness text, the population text or the women box update the
      // estimate.
      listenerInactive = false;

      // Final sizing is handed to GuiUtil with these three components and the layout direction,
      // after the initial centering.
      GuiUtil.jDialogSize(this,
            new JComponent[] {chkDefaultToNow, txtTableEnd, btnOk}, rtl);
   }


   /**
    * Close window.
    */
   void closeWindow() {
      // Reads the four numeric text fields once, so validation and storing use the same strings.
      String numberOfWitnesses = txtRequiredWitnesses.getText();
      String population = txtPopulation.getText();
      String tableStart = txtTableStart.getText();
      String tableEnd = txtTableEnd.getText();
      if (!validEntries(numberOfWitnesses, population, tableStart, tableEnd)) {
         // Report which input is invalid.
         if (!MathUtil.between(numberOfWitnesses, 1, MAX_WITNESSES, true, true)) {
            // The witness field is checked first because the population range depends on it; the
            // error dialog has a single localized OK button, and returning leaves the dialog open
            // with nothing stored.
            String[] textMessages = new String[] {
                  StringUtils.messagesCapFirst("ok", messages)} ;
            JFrame dummy = new JFrame();
            dummy.applyComponentOrientation(locale.isRtl() ?
                  ComponentOrientation.RIGHT_TO_LEFT :
                     ComponentOrientation.LEFT_TO_RIGHT);
            JOptionPane.showOptionDialog(dummy,
                  StringUtils.messagesCapFirst("requiredWitnesses", messages)
                  + " " + messages.getString("mustBeIntInRange")
                  + " " + 1 + " " + messages.getString("and") + MAX_WITNESSES,
                  messages.getString("error"), JOptionPane.YES_NO_OPTION,
                  JOptionPane.ERROR_MESSAGE, null, textMessages, textMessages[0]);
            dummy.dispose();
            return ;
         } else if (!MathUtil.between(population, Integer.parseInt(
               numberOfWitnesses), MAX_POPULATION, true,true)) {
            // Reaching this branch means the witness text passed its check, so parsing it here
            // supplies the population's lower bound, for example 5 witnesses makes 5 the lower
            // limit.
            String[] textMessages = new String[] {
                  StringUtils.messagesCapFirst("ok", messages)} ;
            JFrame dummy = new JFrame();
            dummy.applyComponentOrientation(locale.isRtl() ?
                  ComponentOrientation.RIGHT_TO_LEFT :
                     ComponentOrientation.LEFT_TO_RIGHT);
            JOptionPane.showOptionDialog(dummy,
                  StringUtils.messagesCapFirst("population", messages)
                  + " " + messages.getString("mustBeIntInRange")
                  + " " + Integer.parseInt(numberOfWitnesses) + " "
                  + messages.getString("and") + MAX_POPULATION,
                  messages.getString("error"), JOptionPane.YES_NO_OPTION,
                  JOptionPane.ERROR_MESSAGE, null, textMessages, textMessages[0]);
            dummy.dispose();
            return ;
         } else {
            // Both witness and population passed their checks, so the failure lies in one of the
            // table limits; one message covers both.
            String[] textMessages = new String[] {
                  StringUtils.messagesCapFirst("ok", messages)} ;
            JFrame dummy = new JFrame();
            dummy.applyComponentOrientation(locale.isRtl() ?
                  ComponentOrientation.RIGHT_TO_LEFT :
                     ComponentOrientation.LEFT_TO_RIGHT);
            JOptionPane.showOptionDialog(dummy,
                  StringUtils.messagesCapFirst("tableLimits", messages)
                  + " " + messages.getString("mustBeIntInRange"),
                  messages.getString("error"), JOptionPane.YES_NO_OPTION,
                  JOptionPane.ERROR_MESSAGE, null, textMessages, textMessages[0]);
            dummy.dispose();
            return ;
         }
      }
      // fontSize
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // The largest allowed font size scales the default size by screen height: on a 1080-pixel
      // screen, (1080 - 260) / 522 × 0.9 ≈ 1.41, so the cap is about 1.41 times the default,
      // floored and never below the minimum size.
      maxFontSize = Math.max(
            (int)(Math.floor(OptionPars.DEFAULT_FONT_SIZE * (screenSize.getHeight() - 260.) /
                  522. * 0.9)), OptionPars.MIN_FONT_SIZE);
      int fontSize = options.getFontSize();
      try {
         // Text that does not parse leaves the stored size in place, and that value is still
         // clamped below.
         fontSize = Integer.parseInt(txtFontSize.getText());
      } catch (Exception e) {
         /* Keep the current font size. */
      }
      // Because maxFontSize is at least MIN_FONT_SIZE, the clamp always has a non-empty range.
      if (fontSize > maxFontSize) {
         fontSize = maxFontSize;
      } else if (fontSize < OptionPars.MIN_FONT_SIZE) {
         fontSize = OptionPars.MIN_FONT_SIZE;
      }
      options.setFontSize(fontSize);

      // Every entry has passed validEntries by now, so these parses cannot fail; all controls are
      // written to options before the dialog is disposed.
      options.setIncludeWomen(chkWomen.isSelected());
      options.setMoonCalcMode(cbxMoonCalcMode.getSelectedIndex());
      options.setNumberOfWitnesses(Integer.parseInt(numberOfWitnesses));
      options.setPlotMode(cbxPlotMode.getSelectedIndex());
      options.setDeltaTVersion(cbxDeltaTVersion.getSelectedIndex());
      options.setPopulation(Long.parseLong(population));
      // Undoes the plus-one offset used when filling the combo box.
      options.setPrecision(cbxPrecision.getSelectedIndex() - 1);
      options.setTableStart(Integer.parseInt(tableStart));
      options.setTableEnd(Integer.parseInt(tableEnd));
      options.setTableGregorian(btnGregorian.isSelected());
      options.setDefaultToNow(chkDefaultToNow.isSelected());
      options.setAllowRandom(chkAllowRandom.isSelected());
      dispose();
   }


   /**
    * The number of observations is displayed for estimation.
    */
   private void evaluateObservers() {
      // Produces likely observers as population × WITNESS_PROPORTION, halved when the women box is
      // clear, truncated to an integer.
      String numberOfWitnesses = txtRequiredWitnesses.getText();
      String population = txtPopulation.getText();
      // Fixed "0" table limits are passed so that the table fields' current text plays no part in
      // whether the estimate is shown.
      if (!validEntries(numberOfWitnesses, population, "0", "0")) {
         lblLikely.setText("");
         return;
      }

      // For example, a population of 1,000,000 gives 1,000,000 × 46e-6 = 46 with women included,
      // or 23 without.
      lblLikely.setText(StringUtils.messagesCapFirst("likelyObs", messages) +
            ": " + ((int)(Long.parseLong(population) * WITNESS_PROPORTION *
            (chkWomen.isSelected() ? 1.0 : 0.5))));
   }


   /**
    * Checks that the entries are integers within their allowed ranges.
    */
   private boolean validEntries(String numberOfWitnesses, String population,
         String tableStart, String tableEnd) {
      // The checks run in order, and each later bound relies on an earlier one: the population's
      // lower bound is the witness count, and the table end's lower bound is the table start.
      if (!MathUtil.between(numberOfWitnesses, 1, MAX_WITNESSES, true, true)) {
         return false;
      } else if (!MathUtil.between(population,
            Integer.parseInt(numberOfWitnesses), MAX_POPULATION, true,true)) {
         // Parsing the witness text is reached only after the first check accepted it; the
         // population must lie between the witness count and MAX_POPULATION.
         return false;
      } else if (!MathUtil.between(tableStart, -30000, 30000, true , true) ||
            !MathUtil.between(tableEnd, Integer.parseInt(tableStart), 30000,
                  true, true)) {
         // The table start lies within -30000 to 30000 and the end within the start to 30000, so
         // an end earlier than the start, such as a start of 100 and an end of 50, fails.
         return false;
      }
      return true;
   }
}
