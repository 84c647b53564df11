package il.ac.velretro.ch.nmr.criterion;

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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * CriterionWindow
 * ---------------
 * Permits the user to select the type of crescent visibility criterion.
 * For a user-defined criterion, the sky darkness, the point measured to,
 * the moon brightness, the point measured from and when to compute
 * may also be chosen.
 */

public class CriterionWindow extends JDialog {
   private static final long serialVersionUID = -458537176493384434L;

   /**
    * This value sets each component's orientation and decides whether trailing spaces go into the
    * tooltips and messages.
    */
   private boolean rtl;  // right-to-left

   /**
    * The dialog writes to this object only through setPars in closeWindow. Cancel and the Default
    * button never modify it.
    */
   private CriterionPars params;
     // Parameters associated with the criterion type.

   private ResourceBundle messages;
     // Resources for labels and tooltips.


   // Map Criterion Type
   private JLabel lblType;
     // Label concerning type of criterion.

   private JComboBox<Object> cbxType;
     // Combo box for criterion type.

   public static final String[] TYPE_MODEL = {"userDefined", "photometric", "daltWidth", "maimonides", "ilyas",
                                              "yallop", "saao", "karaite"};
   // Choices available for selection of criterion type in the combo box.
   // Only "userDefined" enables the remaining controls.


   // Sky Darkness
   private JLabel lblDarkness;
     // Label concerning sky darkness.

   private JComboBox<Object> cbxDarkness;
     // Combo box for sky darkness.

   public static final String[] DARKNESS_MODEL = {"lagTime", "keshetReiyah", "dalt", "skyBrightness"};
     // Defines choices in the sky darkness model in the combo box.


   // Measured To
   private JLabel lblMeasuredTo;
     // Label concerning the point on the moon to measure to.

   private JComboBox<Object> cbxMeasuredTo;
     // Combo box for the point on the moon to measure to.

   public static final String[] MEASURED_TO_MODEL = {"center", "limb", "midCrescent"};
     // Defines choices in the combo box concerning the point on the moon to measure
     // to.


   // Moon Brightness
   private JLabel lblBrightness;
     // Label concerning the definition to be used for moon brightness.

   private JComboBox<Object> cbxBrightness;
     // Combo box for the definition to be used for moon brightness

   public static final String[] BRIGHTNESS_MODEL = {"age", "orekhRishon", "elongation",
                                                    "crescentWidth", "illumination", "illuminationSqD", "magnitude"};
     // Defines choices in the combo box concerning the definition to be used for moon
     // brightness.


   // Measured From
   private JLabel lblMeasuredFrom;
     // Label concerning the point in the sky to measure the moon from.

   private JComboBox<Object> cbxMeasuredFrom;
     // Combo box for the point in the sky,for elongation, to measure the moon from.

   public static final String[] MEASURED_FROM_MODEL = {"geocentric", "topocentric", "yallop", "apparent"};
     // Defines choices in the combo box concerning the point in the sky, for
     // elongation, to measure the moon from.


   // When: time of computing the Yallop ARCV
   private JLabel lblWhen;
     // Label concerning when to compute the Yallop ARCV.

   private JTextField txtWhen;
     // When to compute the ARCV, in the units selected in cbxWhen.

   private JComboBox<Object> cbxWhen;
     // Combo box which specifies the units in which the value of when is entered.

   public static final String[] WHEN_MODEL = {"degBelow", "minAfter", "fractionLagGeo", "fractionLagApp"};
     // Defines possible units which for when; 0-3:
     // 0. whenProportion represents degrees below sunset.
     // 1  whenProporion represents minutes after sunset.
     // 2. whenProportion represents a fraction of the geocentric lag interval.
     // 3. whenProportion represents a fraction of the apparent lag interval.


   // Command buttons
   private JButton btnDefault;
   private JButton btnCancel;
   private JButton btnOk;

   /**
    * This scales the spacing that GuiUtil.addSprings places between components.
    */
   private double fontRatio;
   private Font font;
   private Font boldFont;

   /**
    * This is the base number of digits used when showing the when proportion.
    */
   private int precision;

   // Default values.
   public static final int DEFAULT_TYPE       = CriterionPars.DALT_WIDTH;
   public static final int DEFAULT_DARKNESS   = CriterionPars.DALT;
   public static final int DEFAULT_MEAS_TO    = CriterionPars.MID_CRESCENT;
   public static final int DEFAULT_BRIGHTNESS = CriterionPars.CRESCENT_WIDTH;
   public static final int DEFAULT_MEAS_FROM  = CriterionPars.APPARENT;
   public static final double DEFAULT_WHEN_PROPORTION = CriterionPars.BEST_WHEN;
   public static final int DEFAULT_WHEN_UNIT  = CriterionPars.FRACTION_OF_LAG_GEO;


  /**************************************************************************************
   * Constructor
   * -----------
   * Instantiate the dialog and make it visible.
   *
   **************************************************************************************
   * Arguments*
   * ---------
   * parentWindow: Parent window.
   *
   * messages: Resource bundle for internationalization.
   *
   * locale: Locale settings.
   *
   * params: Criterion Parameters
   *
   * options: Option Parameters.
   *
   **************************************************************************************/

   public CriterionWindow(JFrame parentWindow, ResourceBundle messages, LocaleSettings locale,
                          CriterionPars params, OptionPars options) {
      super(parentWindow, "", Dialog.ModalityType.DOCUMENT_MODAL);

      //***********
      // Constants
      //***********

      this.rtl = locale.isRtl();
      // The reference is kept so that closeWindow can write the accepted choices back into it.
      this.params = params;
      ComponentOrientation orientation =
            (rtl)
            ? ComponentOrientation.RIGHT_TO_LEFT
            : ComponentOrientation.LEFT_TO_RIGHT;

      this.messages = messages;
      fontRatio = options.fontRatio();
      font = options.getFont();
      boldFont = options.getBoldFont();
      precision = options.getPrecision();


      //******************************************
      // Processing for clicking the close icon
      //******************************************

      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            try {
               // The close icon takes the same path as OK, so valid input is saved rather than
               // discarded.
               closeWindow();
            } catch (Exception e1) {
               e1.printStackTrace();
               }
            }
      });


      //**********************************************
      // Position window in center without knowing the
      // dimensions of the dialog window.
      //**********************************************

      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension dim = tk.getScreenSize();
      // The dialog has not been sized yet, so getWidth() and getHeight() are 0 here and the
      // top-left corner lands at the screen centre. For example, a 1920x1080 screen gives (960,
      // 540).
      int xPos = dim.width / 2 - getWidth() / 2;
      int yPos = dim.height / 2 - getHeight() / 2;
      setLocation(xPos, yPos);


      //***********
      // Typicals
      //***********

      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      setTitle(StringUtils.messagesCapFirst("criterion", messages));

      SpringLayout layout = new SpringLayout(); //Convenient for figuring out constraints.
      Container contentPane = getContentPane();
      contentPane.setLayout(layout);
      contentPane.applyComponentOrientation(orientation);


      //***************
      // Criterion Type
      //***************

      lblType = new JLabel(StringUtils.messagesCapFirst("criterionType", messages));
      lblType.setFont(boldFont);
      lblType.setComponentOrientation(orientation);
      // Each row is attached below the component passed as "above". Rows must therefore be created
      // top to bottom in this order, and moving a row means changing the "above" argument of the
      // row beneath it.
      GuiUtil.addSprings(layout, contentPane,
            lblType,        //To position
            contentPane,    //In this container
            contentPane,    //Component above
            rtl,            //Is RTL?
            false,
            fontRatio);
      contentPane.add (lblType);


      // Items are the localized texts of the model keys. Only the selected index is read back.
      cbxType = new JComboBox<Object> (StringUtils.messagesCapFirstArray(TYPE_MODEL, messages));
      cbxType.setFont(font);
      // In right-to-left locales the trailing space is dropped. Left-to-right tooltips read
      // click-to, select, the, item name, then a full stop, with single spaces between.
      String strClickTo = StringUtils.messagesCapFirst("clickTo", messages) + ((rtl) ? "" : " ");
      String definite = " " + messages.getString("theD") + ((rtl) ? "" : " ");
      cbxType.setToolTipText(strClickTo + messages.getString("select") +
                                          definite +
                                          messages.getString("criterionType") + ".");
      cbxType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               // Enable or disable other controls appropriately
               if (cbxDarkness!= null)  //Guard for the time before the controls are initialized.
                  { boolean enable = (cbxType.getSelectedIndex() == CriterionPars.USER_DEFINED);
                    cbxDarkness.setEnabled(enable);
                    cbxMeasuredTo.setEnabled(enable);
                    cbxBrightness.setEnabled(enable);
                    cbxMeasuredFrom.setEnabled(enable);
                    txtWhen. setEnabled(enable);
                    cbxWhen.setEnabled(enable);
                  }
               }
            });

      cbxType.setComponentOrientation(orientation);
      cbxType.setSelectedIndex(params.getCriterionType());
      // The listener does nothing during construction, so each dependent control copies this flag
      // explicitly. Only index 0, "userDefined", enables them.
      boolean enable = (params.getCriterionType() == CriterionPars.USER_DEFINED);
      GuiUtil.addSprings(layout, contentPane,
            cbxType, //To position
            lblType, //Neighbor to position relative to
            contentPane, //Component above
            rtl, false, fontRatio);
      contentPane.add(cbxType);


      //*************************************************
      // Sky Darkness -- only used by a user-defined criterion
      //*************************************************

      lblDarkness = new JLabel(StringUtils.messagesCapFirst("skyDarkness", messages));
      lblDarkness.setFont(boldFont);
      lblDarkness.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblDarkness,    //To position
            contentPane,    //In this container
            cbxType,        //Component above
            rtl,            //Is RTL?
            false,
            fontRatio);
      contentPane.add (lblDarkness);


      cbxDarkness = new JComboBox<Object> (StringUtils.messagesCapFirstArray(DARKNESS_MODEL, messages));
      cbxDarkness.setFont(font);
      cbxDarkness.setToolTipText(strClickTo + messages.getString("select") +
            definite +
            messages.getString("skyDarkness") + ".");

      cbxDarkness.setComponentOrientation(orientation);
      cbxDarkness.setSelectedIndex(params.getSavedDarkness());
      cbxDarkness.setEnabled(enable);

      GuiUtil.addSprings(layout, contentPane,
            cbxDarkness, //To position
            lblDarkness, //Neighbor to position relative to
            cbxType,     //Component above
            rtl, false, fontRatio);
      contentPane.add(cbxDarkness);


      //****************
      // Measured To ...
      //****************

      lblMeasuredTo = new JLabel(StringUtils.messagesCapFirst("measuredTo", messages));
      lblMeasuredTo.setFont(boldFont);
      lblMeasuredTo.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblMeasuredTo,  //To position
            contentPane,    //In this container
            cbxDarkness,       //Component above
            rtl,            //Is RTL?
            false,
            fontRatio);
      contentPane.add (lblMeasuredTo);


      cbxMeasuredTo = new JComboBox<Object> (StringUtils.messagesCapFirstArray(MEASURED_TO_MODEL, messages));
      cbxMeasuredTo.setFont(font);
      cbxMeasuredTo.setToolTipText(strClickTo + messages.getString("select") +
            definite +
            messages.getString("measuredTo") + ".");

      cbxMeasuredTo.setComponentOrientation(orientation);
      cbxMeasuredTo.setSelectedIndex(params.getSavedMeasTo());
      cbxMeasuredTo.setEnabled(enable);

      GuiUtil.addSprings(layout, contentPane,
            cbxMeasuredTo, //To position
            lblMeasuredTo, //Neighbor to position relative to
            cbxDarkness,      //Component above
            rtl, false, fontRatio);
      contentPane.add(cbxMeasuredTo);


      //*****************
      // Moon Brightness
      //*****************

      lblBrightness = new JLabel(StringUtils.messagesCapFirst("moonBrightness", messages));
      lblBrightness.setFont(boldFont);
      lblBrightness.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblBrightness,    //To position
            contentPane,    //In this container
            cbxMeasuredTo,       //Component above
            rtl,            //Is RTL?
            false,
            fontRatio);
      contentPane.add (lblBrightness);


      cbxBrightness = new JComboBox<Object> (StringUtils.messagesCapFirstArray(BRIGHTNESS_MODEL, messages));
      cbxBrightness.setFont(font);
      cbxBrightness.setToolTipText(strClickTo + messages.getString("select") +
            definite +
            messages.getString("moonBrightness") + ".");

      cbxBrightness.setComponentOrientation(orientation);
      cbxBrightness.setSelectedIndex(params.getSavedBrightness());
      cbxBrightness.setEnabled(enable);

      GuiUtil.addSprings(layout, contentPane,
            cbxBrightness, //To position
            lblBrightness, //Neighbor to position relative to
            cbxMeasuredTo,    //Component above
            rtl, false, fontRatio);
      contentPane.add(cbxBrightness);


      //******************************************************
      // Measured From
      //******************************************************

      lblMeasuredFrom = new JLabel(StringUtils.messagesCapFirst("measuredFrom", messages));
      lblMeasuredFrom.setFont(boldFont);
      lblMeasuredFrom.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblMeasuredFrom,   //To position
            contentPane,       //In this container
            cbxBrightness,     //Component above
            rtl,               //Is RTL?
            false,
            fontRatio);
      contentPane.add (lblMeasuredFrom);


         cbxMeasuredFrom = new JComboBox<Object> (StringUtils.messagesCapFirstArray(MEASURED_FROM_MODEL, messages));
         cbxMeasuredFrom.setFont(font);
         cbxMeasuredFrom.setToolTipText(strClickTo + messages.getString("select") +
                                                     definite +
                                                     messages.getString("measuredFrom") + ".");

         cbxMeasuredFrom.setComponentOrientation(orientation);
         cbxMeasuredFrom.setSelectedIndex(params.getSavedMeasFrom());
         cbxMeasuredFrom.setEnabled(enable);

         GuiUtil.addSprings(layout, contentPane,
               cbxMeasuredFrom, //To position
               lblMeasuredFrom, //Neighbor to position relative to
               cbxBrightness,      //Component above
               rtl, false, fontRatio);
         contentPane.add(cbxMeasuredFrom);




      //**********************************************************************
      // When Proportion Label
      //**********************************************************************

      lblWhen = new JLabel(StringUtils.messagesCapFirst("when", messages));
      lblWhen.setFont(boldFont);
      lblWhen.setComponentOrientation(orientation);
      GuiUtil.addSprings(layout, contentPane,
            lblWhen,  //To position
            contentPane,    //In this container
            cbxMeasuredFrom,       //Component above
            rtl,            //Is RTL?
            false,
            fontRatio);
      contentPane.add (lblWhen);

      //****************************
      // When Proportion
      //****************************

      txtWhen = new JTextField(3);
      txtWhen.setFont(font);
      txtWhen.setToolTipText(strClickTo + messages.getString("change") +
            definite +
            messages.getString("whenCriterion") + ".");


      txtWhen.setComponentOrientation(orientation);

      // The number of digits shown depends on the saved unit. The displayed text may therefore be
      // rounded relative to the stored proportion.
      int extraP = params.extraWhenPrecision(params.getSavedWhenUnit());
      txtWhen.setText(MathUtil.strRound(params.getSavedWhenProportion(), precision + extraP, MathUtil.HALF_EVEN));
      txtWhen.setEnabled(enable);

      // The label, text field and unit combo box share one row below cbxMeasuredFrom. cbxWhen is
      // placed relative to txtWhen, not to the label.
      GuiUtil.addSprings(layout,
            contentPane,
            txtWhen, //To position
            lblWhen, //Neighbor to position relative to
            cbxMeasuredFrom,    //Component above
            rtl, false, fontRatio);

      contentPane.add (txtWhen);


      //**********************************************************************
      // When Proportion Units
      //
      // Units: Multiples of the lag interval; Degrees below the horizon; Minutes after sunset
      //**********************************************************************

      cbxWhen = new JComboBox<Object> (StringUtils.messagesCapFirstArray(WHEN_MODEL, messages));
      cbxWhen.setFont(font);
      cbxWhen.setToolTipText(strClickTo + messages.getString("select") +
            definite +
            messages.getString("whenUnits") + ".");

      cbxWhen.setComponentOrientation(orientation);
      cbxWhen.setSelectedIndex(params.getSavedWhenUnit());
      cbxWhen.setEnabled(enable);

      GuiUtil.addSprings(layout, contentPane,
            cbxWhen,    //To position
            txtWhen,    //Neighbor to position relative to
            cbxMeasuredFrom,    //Component above
            rtl, false, fontRatio);
      contentPane.add(cbxWhen);


      //*****************
      // Buttons
      //*****************


      //****************
      // Default Button
      //****************

      btnDefault = new JButton(StringUtils.messagesCapFirst("default", messages));
      btnDefault.setFont(boldFont);
      btnDefault.setToolTipText(StringUtils.messagesCapFirst("defaultToolTip", messages));
      btnDefault.addActionListener(new ActionListener() {

           // Click the default button.
           public void actionPerformed(ActionEvent event) {
              boolean isDefault;
              try {
                 // The check compares exact doubles. Text such as "0.640" parses to the same value
                 // as 0.64 and counts as default. Non-numeric text throws and counts as not
                 // default, so the confirmation is shown.
                 isDefault =
                    cbxType.getSelectedIndex() == DEFAULT_TYPE &&
                    cbxDarkness.getSelectedIndex() == DEFAULT_DARKNESS &&
                    cbxMeasuredTo.getSelectedIndex() == DEFAULT_MEAS_TO &&
                    cbxBrightness.getSelectedIndex() == DEFAULT_BRIGHTNESS &&
                    cbxMeasuredFrom.getSelectedIndex() == DEFAULT_MEAS_FROM &&
                    Double.parseDouble(txtWhen.getText()) == DEFAULT_WHEN_PROPORTION &&
                    cbxWhen.getSelectedIndex() == DEFAULT_WHEN_UNIT;
                 }
              catch (NumberFormatException e) {
                 isDefault = false;
                 }

              // No confirmation required if all the choices and parameters already equal
              // the default values.
              if (isDefault) return;

              // Put up a dialog box to confirm whether or not to set default parameter values.
              String[] textMessages = StringUtils.messagesCapFirstArray(new String[] {"yes", "no"}, messages );
              // This unshown frame serves only as the parent of the option dialog, so the dialog
              // takes the locale's component orientation.
              JFrame dummy = new JFrame();
              dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
              int val = JOptionPane.showOptionDialog (dummy,
                                                      StringUtils.messagesCapFirst("discardYesNo", messages),
                                                      StringUtils.messagesCapFirst("confirmSelection", messages),
                                                      JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                                                      null, textMessages, textMessages[0]);
              // Any other answer, including closing the confirmation, leaves every control as it
              // was.
              if (val == JOptionPane.YES_OPTION) {
                 // Re-initialize all the numeric controls to their default values.
                 cbxType.setSelectedIndex(DEFAULT_TYPE);
                 cbxDarkness.setSelectedIndex(DEFAULT_DARKNESS);
                 cbxMeasuredTo.setSelectedIndex(DEFAULT_MEAS_TO);
                 cbxBrightness.setSelectedIndex(DEFAULT_BRIGHTNESS);
                 cbxMeasuredFrom.setSelectedIndex(DEFAULT_MEAS_FROM);
                 // This writes String.valueOf(0.64), which is "0.64". It is not rounded to the
                 // precision used in the constructor. It parses back to exactly
                 // DEFAULT_WHEN_PROPORTION, so a second click finds isDefault true.
                 txtWhen.setText(String.valueOf(DEFAULT_WHEN_PROPORTION));
                 cbxWhen.setSelectedIndex(DEFAULT_WHEN_UNIT);
                 }
              }
           });
      // The three buttons share one row below cbxWhen. Cancel is placed next to Default, and OK
      // next to Cancel.
      GuiUtil.addSprings(layout, contentPane,
                         btnDefault,  //To position
                         contentPane, //In this container
                         cbxWhen,       //Component above
                         rtl,         //Is RTL?
                         false,
                         fontRatio);
      contentPane.add (btnDefault);



      //**************
      // Cancel Button
      //**************

      btnCancel = new JButton(StringUtils.messagesCapFirst("cancel", messages));
      btnCancel.setFont(boldFont);
      btnCancel.setToolTipText(StringUtils.messagesCapFirst("cancelToolTip", messages));

      btnCancel.addActionListener(new ActionListener() {

               // Click the cancel button.
               public void actionPerformed(ActionEvent event) {
                  // If no change from the settings in the text boxes, exit immediately on clicking cancel.
                  if  (isUnchanged(cbxType.getSelectedIndex(),
                                   cbxDarkness.getSelectedIndex(),
                                   cbxMeasuredTo.getSelectedIndex(),
                                   cbxBrightness.getSelectedIndex(),
                                   cbxMeasuredFrom.getSelectedIndex(),
                                   txtWhen.getText(),
                                   cbxWhen.getSelectedIndex()))
                  { dispose(); return; }

                  // At this point the user has made changes, so request confirmation before
                  // discarding them.
                  String[] textMessages = StringUtils.messagesCapFirstArray(new String[] {"yes", "no"}, messages );
                  JFrame dummy = new JFrame();
                  dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
                  int val = JOptionPane.showOptionDialog (dummy,
                                                          StringUtils.messagesCapFirst("cancelYesNo", messages),
                                                          StringUtils.messagesCapFirst("confirmSelection", messages),
                                                          JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                                                          null, textMessages, textMessages[0]);
                  // Answering no keeps the dialog open with the user's edits intact.
                  if (val == JOptionPane.YES_OPTION) dispose();
                  }
               });
      GuiUtil.addSprings(layout, contentPane,
                         btnCancel,   //To position
                         btnDefault,  //Neighbor to position relative to
                         cbxWhen,     //Component above
                         rtl,         //Is RTL?
                         false,
                         fontRatio);
      contentPane.add (btnCancel);



      //************
      // OK Button
      //************

      btnOk = new JButton(StringUtils.messagesCapFirst("ok", messages));
      btnOk.setFont(boldFont);
      btnOk.setToolTipText(StringUtils.messagesCapFirst("okToolTip", messages));

      btnOk.addActionListener(new ActionListener() {

               // Click the OK button.
               public void actionPerformed(ActionEvent event) {
                  try {
                     // Exceptions are only printed. The dialog then stays open unless closeWindow
                     // has already disposed it.
                     closeWindow();
                     }
                  catch (Exception e) {
                     e.printStackTrace();
                     }
                  }
               });
      GuiUtil.addSprings(layout, contentPane,
                         btnOk,       //To position
                         btnCancel,   //Neighbor to position relative to
                         cbxWhen,     //Component above
                         rtl,         //Is RTL?
                         false,
                         fontRatio);
      contentPane.add (btnOk);



      //***************
      // Finish setting
      // dimensions and
      // position
      // && display
      // the frame.
      //***************

      GuiUtil.jDialogSize(this, new JComponent[] {cbxWhen, cbxMeasuredTo, btnOk}, rtl);
      // The dialog is document-modal, so this call blocks until the dialog is disposed, and the
      // constructor returns only after the user has closed it. Every component must be added and
      // sized before this point.
      setVisible(true);
   }


  /***************************************************************************************************
   * isUnchanged
   * -----------
   * Returns true if the parameters specified match those in the params object; otherwise returns false.
   * Defined to deal with the special case that WhenProportion values typically entered in a text box.
   ***************************************************************************************************
   * Arguments*
   * ---------
   * type, ...whenUnit: Values representing the selected indices.
   *
   * whenProportion: Text entry for the proportion, compared with the stored one rounded as the box shows it;
   * an invalid number counts as changed.
   *
   ***************************************************************************************************/

   boolean isUnchanged(int type,
                       int darkness,
                       int measuredTo,
                       int brightness,
                       int measuredFrom,
                       String whenProportion,
                       int whenUnit) {
      try {
         if  ((params.getCriterionType() == type) &&
              (params.getDarkness() == darkness) &&
              (params.getMeasTo() == measuredTo) &&
              (params.getBrightness() == brightness) &&
              (params.getMeasFrom() == measuredFrom) &&
              (MathUtil.round(params.getWhenProportion(), precision + params.extraWhenPrecision(whenUnit), MathUtil.HALF_EVEN) == Double.parseDouble(whenProportion)) &&
              (params.getWhenUnit() == whenUnit))
              return true;
         else return false;
         }
      catch (NumberFormatException e) { // Not valid
         return false;
         }
      }


  /******************************************************************************************************
   * whenLimits
   * ----------
   * Returns the minimum and maximum values for When depending on the units.
   ******************************************************************************************************
   * Arguments
   * ---------
   * whenUnit: Index into WHEN_MODEL.
   *
   ******************************************************************************************************
   * Returns: The allowed range for valid values for When; {0, 0} for an unknown unit.
   * _______
   *
   ******************************************************************************************************/

   public static double[] whenLimits(int whenUnit) {
      int MIN = 0;
      int MAX = 1;
      double[] result = new double [2];
      // The cases are indices into WHEN_MODEL and must follow its order. For example, unit 1
      // (minutes after sunset) allows -15 to 45.
      switch(whenUnit) {
         case CriterionPars.SUN_DEGREES: // degBelow
            result[MIN] = CriterionPars.MIN_SUN_BELOW;
            result[MAX] = CriterionPars.MAX_SUN_BELOW;
            break;
         case CriterionPars.MINUTES: // minAfter
            result[MIN] = CriterionPars.MIN_MINUTES;
            result[MAX] = CriterionPars.MAX_MINUTES;
            break;
         case CriterionPars.FRACTION_OF_LAG_GEO: // fractionLagGeo
         // Both lag-fraction units fall through to the same range.
         case CriterionPars.FRACTION_OF_LAG_APP: // fractionLagApp
            result[MIN] = CriterionPars.MIN_FRACTION;
            result[MAX] = CriterionPars.MAX_FRACTION;
            break;
         }
      return result;
      }


  /**************************************************************************************
   * closeWindow
   * -----------
   * Ensures input is valid, saves the user's choices.
   *
   **************************************************************************************/

   private void closeWindow() throws Exception {

      // Indices are read straight from the combo boxes and passed unchanged to setPars.
      int type          = cbxType.getSelectedIndex();
      int darkness      = cbxDarkness.getSelectedIndex();
      int measTo        = cbxMeasuredTo.getSelectedIndex();
      int brightness    = cbxBrightness.getSelectedIndex();
      int measFrom      = cbxMeasuredFrom.getSelectedIndex();
      String whenProportion = txtWhen.getText();  // Is a text box
      int whenUnit      = cbxWhen.getSelectedIndex();
      // An index with no case in whenLimits, such as -1 when nothing is selected, gets the range
      // {0, 0}.
      double[] limits = whenLimits(whenUnit);

      // Double.parseDouble is reached only after MathUtil.between accepts the text against the
      // limits of the selected unit. Only that path calls setPars and disposes the dialog.
      if (MathUtil.between(whenProportion, limits[0], limits[1], true, true))
         { // Save the criterion parameters.
           params.setPars(type, darkness, measTo, brightness, measFrom,
                 Double.parseDouble(whenProportion), whenUnit);
           dispose();
           }
      else
         { // Provide an informative error message.
           String[] textMessages = new String [] {StringUtils.messagesCapFirst("ok", messages)};
           JFrame dummy = new JFrame();
           dummy.applyComponentOrientation(rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
           // The custom options array replaces the buttons that YES_NO_OPTION would give, so only
           // a single OK button appears. The result is ignored and the dialog stays open so the
           // value can be corrected. For unit 2 the message reads "When must be in range -0.5 and
           // 1.5".
           JOptionPane.showOptionDialog (dummy,
              StringUtils.messagesCapFirst("when", messages) + " " + messages.getString("mustBeInRange") + " " +
              limits[0] + " " + messages.getString("and") + ((rtl) ? "" : " ") + limits[1],
              messages.getString("error"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
              null, textMessages, textMessages[0]);
           }
      }
}
