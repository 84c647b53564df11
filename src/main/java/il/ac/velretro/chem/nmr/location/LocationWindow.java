/*
 * Shows a document-modal Swing dialog for editing a location. The place can be picked by name from
 * linked country, city and neighborhood lists drawn from LocationData, or typed as latitude and
 * longitude, together with height and a time-zone offset with its DST settings. Listeners write
 * every edit into currentLocation, a clone of the LocationPars passed in. The passed object
 * changes only when closeWindow accepts every field, and Cancel or a failed check leaves it as it
 * was. Two flags stop listeners from feeding back into each other: listenerInactive mutes the
 * combo listeners while lists are rebuilt, and watchChange mutes the text readers while
 * updatePosition writes fields.
 */
package il.ac.velretro.chem.nmr.location;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.locale.LocalizedList;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.utils.DMS;
import il.ac.velretro.chem.nmr.utils.GuiUtil;
import il.ac.velretro.chem.nmr.utils.MathUtil;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The constructor builds every widget and shows the dialog straight away. A modal setVisible(true)
 * returns only after the dialog is hidden or disposed, so the caller can read the edited
 * LocationPars as soon as the constructor returns.
 */
public class LocationWindow extends JDialog {

	private static final long serialVersionUID = 4370816633082142307L;
	/**
	 * Slot positions inside cLat and cLong as latLong fills them: the text fields for degrees,
	 * minutes and seconds sit at 0, 2 and 4, each followed by its unit label, and the two
	 * hemisphere radio buttons take 6 and 7.
	 */
	private static final int DEGREES = 0;
	private static final int MINUTES = 2;
	private static final int SECONDS = 4;
	private static final int NORTH_EAST = 6;
	private static final int SOUTH_WEST = 7;
	protected Object result;
	private Container contentPane;
	/**
	 * The caller's object, written only by a successful closeWindow, so Cancel and failed
	 * validation leave it unchanged.
	 */
	private LocationPars location;
	/**
	 * Working copy that every listener updates. isUnchanged compares it with location, and
	 * closeWindow copies it into location.
	 */
	private LocationPars currentLocation;
	private WeatherPars weather;
	/**
	 * Number of decimals used for seconds, height and rounding. It also widens fields: with
	 * precision 2 the height field gets 6 + 2 + 1 = 9 columns, the extra column holding the
	 * decimal point.
	 */
	private int precision;
	private LocaleSettings locale;
	private ResourceBundle messages;
	private JTextField txtHeight;
	/**
	 * Kept as a field so the decimal-mode button listeners can lay the time-zone panel out again
	 * after setHMMode changes field widths and visibility.
	 */
	JPanel grpTimeZone;
	SpringLayout tzLayout;
	/**
	 * Two rows. Row 0 holds the hours field, hours label, minutes field, minutes label and the
	 * ST/DST panel. Row 1 holds the ahead/behind panel and the auto/manual panel.
	 */
	private JComponent[][] timeZone;
	private LocationData locationData;
	/**
	 * Sorted views of the names shown in the combos. getIndex turns a combo position into the data
	 * index LocationData expects, and getReverseIndex turns a data index into the combo position.
	 */
	private LocalizedList countryNames;
	private LocalizedList cityNames;
	private LocalizedList neighborhoodNames;
	private JComboBox<Object> cbxCountry;
	/**
	 * Combo positions, not data indices, last seen by the item listeners. A listener ignores an
	 * event whose selection equals the stored position, so reselecting the same entry does
	 * nothing.
	 */
	private int lastCountryIndex;
	private int lastCityIndex;
	private int lastNeighborhoodIndex;
	private JLabel lblCity;
	private JComboBox<Object> cbxCity;
	private JLabel lblNeighborhood;
	private JComboBox<Object> cbxNeighborhood;
	/**
	 * Index 0 means degrees-minutes-seconds for coordinates and hours-minutes for the zone. Index
	 * 1 means a single decimal value for each.
	 */
	private JRadioButton[] btnDecimalMode;
	private JComponent[] cLat;
	private JComponent[] cLong;
	private JPanel grpLatitude;
	private JPanel grpDecimalMode;
	/**
	 * Index 0 selects entry by name and index 1 entry by coordinates. setNameMode looks only at
	 * index 0.
	 */
	private JRadioButton[] btnEntry;
	private JPanel grpLongitude;
	/**
	 * Index 0 is the N or ahead-of-UT side, which gives a positive value; index 1 gives a negative
	 * one.
	 */
	private JRadioButton[] btnDirection;
	/**
	 * For btnStDst, index 1 is daylight saving time. For btnAutoTz, index 0 is automatic.
	 */
	private JRadioButton[] btnStDst;
	private JRadioButton[] btnAutoTz;
	/**
	 * Cleared while code writes field text. Document listeners fire on every setText, and the flag
	 * stops them from reading half-updated fields back into currentLocation.
	 */
	private boolean watchChange = true;
	/**
	 * Set while combos are filled or rebuilt. removeAllItems, addItem and setSelectedIndex all
	 * fire item events, which would otherwise start the cascades again partway through.
	 */
	private boolean listenerInactive;
	/**
	 * Localized "click to" prefix shared by the tooltips. It gets a trailing space only for
	 * left-to-right text.
	 */
	private String strClickTo;
	private SpringLayout latitudeLayout;
	private SpringLayout longitudeLayout;
	private double fontRatio;
	private Font font;
	private Font boldFont;

      /**
       * Stores the inputs, loads MessagesBundle for the current locale, builds the widgets and
       * shows the dialog. Because the dialog is modal, the final setVisible call blocks until the
       * user closes it.
       */
      public LocationWindow(JFrame frame, LocaleSettings locale, LocationData locationData,
		  LocationPars location, int precision, WeatherPars weather, OptionPars options) {
            super(frame, "", Dialog.ModalityType.DOCUMENT_MODAL);
		this.locale = locale;
                this.locationData = locationData;
                this.location = location;
                // Edits go to a clone so the caller's object stays untouched until the values are
                // accepted.
                currentLocation = location.clone();
		this.precision = precision;
                this.weather = weather;
		messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());
		setTitle(StringUtils.messagesCapFirst("location", messages));
		
		font = options.getFont();
		boldFont = options.getBoldFont();
		
		// The contents must exist before setVisible, because the modal show does not return until
		// the dialog is closed.
		createContents();
		setVisible(true);
                
            }

            
		/**
         * Create the dialog.
         */
    private void createContents() {
		// Mutes the combo listeners for the whole build. The initial setSelectedIndex calls below
		// would otherwise start cascades and position lookups before every widget exists. The flag
		// is cleared near the end, after the last combo is set.
		listenerInactive = true;

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
	
		boolean rtl = locale.isRtl();
		
		// Starts at height 758, with width 298 for right-to-left locales and 285 otherwise.
		// GuiUtil.jDialogSize is called again once all components exist.
		setSize((rtl ? 133 + 165 : 285), 758);
		// Centers the dialog on the screen, with integer division dropping halves. On a 1920×1080
		// screen with width 285 and height 758, x = 960 − 142 = 818 and y = 540 − 379 = 161.
		int xPos = (dim.width / 2) - (this.getWidth() / 2);
		int yPos = (dim.height / 2) - (this.getHeight() / 2);
		
		setLocation(xPos, yPos);

		SpringLayout layout = new SpringLayout();
        contentPane = getContentPane();
		contentPane.setLayout(layout);
		ComponentOrientation orientation = (rtl ? ComponentOrientation.RIGHT_TO_LEFT
					: ComponentOrientation.LEFT_TO_RIGHT);
		contentPane.applyComponentOrientation(orientation);
		
		
		// Closing from the title bar is routed through closeWindow. It therefore saves exactly
		// like OK, and it keeps the dialog open when a field is invalid.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		
        		SpringLayout modeLayout = new SpringLayout();

		final JPanel grpEntryMode = new JPanel(modeLayout);
		grpEntryMode.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, grpEntryMode, contentPane, contentPane, rtl,
				false, fontRatio);
		Border modeBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst("entryMode",
				messages));
		((TitledBorder) modeBorder).setTitleFont(boldFont);
		grpEntryMode.setBorder(modeBorder);
		grpEntryMode.setComponentOrientation(orientation);

		btnEntry = new JRadioButton[2];
		btnEntry[0] = new JRadioButton(StringUtils.messagesCapFirst("byName", messages));
		btnEntry[0].setFont(boldFont);
		btnEntry[0].setComponentOrientation(orientation);
		strClickTo = StringUtils.messagesCapFirst("clickTo", messages) + (rtl ? "" : " ");
		// Definite article placed before object names in the combo tooltips. Like strClickTo, it
		// gets a trailing space only for left-to-right text.
		String definite = " " + messages.getString("theD") + (rtl ? "" : " ");
		btnEntry[0]
				.setToolTipText(strClickTo + messages.getString("select") + " "
						+ messages.getString("byName") + ".");
		// Both entry-mode buttons call setNameMode, which decides by which button is selected
		// rather than by which one sent the event.
		btnEntry[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setNameMode();	
			}
		});
		btnEntry[0].setComponentOrientation(orientation);
		grpEntryMode.add(btnEntry[0]);
		btnEntry[1] = new JRadioButton(StringUtils.messagesCapFirst("byCoordinates", messages));
		btnEntry[1].setFont(boldFont);
		btnEntry[1].setComponentOrientation(orientation);
		btnEntry[1].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("byCoordinates") + ".");
		btnEntry[1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setNameMode();
			}
		});
		grpEntryMode.add(btnEntry[1]);
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(btnEntry[0]);
		modeGroup.add(btnEntry[1]);
		// Starts in name mode when the stored location says its name is valid, and in coordinate
		// mode otherwise.
		btnEntry[0].setSelected(location.isNameValid());
		btnEntry[1].setSelected(!location.isNameValid());
		GuiUtil.arrangeItems(modeLayout, grpEntryMode, btnEntry, rtl, false, 1, fontRatio);
		contentPane.add(grpEntryMode);
		
		final JLabel lblCountry = new JLabel(StringUtils.messagesCapFirst("country", messages));
		lblCountry.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, lblCountry, contentPane, grpEntryMode, rtl, false,
				fontRatio);
		contentPane.add(lblCountry);

		// Aligns the combo renderer's text to the reading side of the locale.
		int cbxAlign = (rtl ? JLabel.RIGHT : JLabel.LEFT); 
		cbxCountry = new JComboBox<>();
		cbxCountry.setFont(font);
		cbxCountry
				.setToolTipText(strClickTo + messages.getString("select") + definite
						+ messages.getString("countryOrState") + ".");
		((JLabel) cbxCountry.getRenderer()).setHorizontalAlignment(cbxAlign);
		// Acts only when not muted, on a SELECTED event, and at a new combo position. JComboBox
		// fires a DESELECTED event for the old item before the SELECTED one for the new item, and
		// the position check drops reselection of the same country.
		cbxCountry.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!listenerInactive 
				&& e.getStateChange() != ItemEvent.DESELECTED
				&& cbxCountry.getSelectedIndex() != lastCountryIndex) {
					// Stays muted while the city and neighborhood combos are rebuilt, because
					// their own item events would otherwise run their listeners partway through
					// the rebuild.
					listenerInactive = true;
					updateCbxCity();
					// In coordinate mode a new country only changes the stored names, and the
					// typed coordinates are kept.
					if (btnEntry[0].isSelected()) {
						// getPosition resolves the three displayed names to stored coordinates,
						// and updatePosition then copies them into the text fields.
						currentLocation.setPosition(locationData.getPosition(
								String.valueOf(cbxCountry.getSelectedItem()),
								String.valueOf(cbxCity.getSelectedItem()),
								String.valueOf(cbxNeighborhood.getSelectedItem()), false));
						updatePosition();
					}
					listenerInactive = false;
				}
			}
		});
		cbxCountry.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, cbxCountry, lblCountry, grpEntryMode, rtl,
				false, fontRatio);
		contentPane.add(cbxCountry);
		// Raw names are collected in data-index order. LocalizedList then supplies the sorted
		// order that the combo displays.
		int nCountries = locationData.getNCountries();
		String[] countryList = new String[nCountries];
		for (int country = 0; country < nCountries; country++) {
			countryList[country] = locationData.getName(country);
		}
		countryNames = new LocalizedList(countryList);
		for (int country = 0; country < nCountries; country++) {
			cbxCountry.addItem(countryNames.getSortedItem(country));
		}
		// Holds a data index for now. getCityIndex and getNeighborhoodIndex below need the data
		// index, and it is turned into a combo position only after the neighborhood has been
		// selected.
		lastCountryIndex = locationData.getIndex(location.getCountryState());
		cbxCountry.setSelectedIndex(countryNames.getReverseIndex(lastCountryIndex));

		lblCity = new JLabel(StringUtils.messagesCapFirst("townCity", messages));
		lblCity.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, lblCity, contentPane, cbxCountry, rtl, false,
				fontRatio);
		contentPane.add(lblCity);

		int countryNo = location.getCountryNo();
		cbxCity = new JComboBox<>();
			cbxCity.setFont(font);
		cbxCity.setToolTipText(strClickTo + messages.getString("select") + definite
				+ messages.getString("townCity") + ".");
		((JLabel) cbxCity.getRenderer()).setHorizontalAlignment(cbxAlign);
		cbxCity.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {

				// Uses the same guard as the country combo. setNameMode enables this combo only in
				// name mode, so a user change here always moves the position to the chosen place.
				if (!listenerInactive && e.getStateChange() != ItemEvent.DESELECTED
				&& cbxCity.getSelectedIndex() != lastCityIndex) {
					listenerInactive = true;
					// Rebuilds the neighborhoods for the new city and records the new city and
					// neighborhood positions before the lookup reads the combos.
					updateCbxNeighborhood();
					currentLocation.setPosition(locationData.getPosition(
							String.valueOf(cbxCountry.getSelectedItem()),
							String.valueOf(cbxCity.getSelectedItem()),
							String.valueOf(cbxNeighborhood.getSelectedItem()), false));
					updatePosition();				
					listenerInactive = false;
				}
			}
		});
		// updateCityList reads the country combo's current selection, so the country must already
		// be selected above. It selects data index 0 at first, and the stored city replaces that
		// selection on the next lines.
		cityNames = updateCityList(countryNames);
		lastCityIndex = locationData.getCityIndex(lastCountryIndex,
				location.getTownCity());
		cbxCity.setSelectedIndex(cityNames.getReverseIndex(lastCityIndex));
		cbxCity.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, cbxCity, lblCity, cbxCountry, rtl, false,
				fontRatio);
		contentPane.add(cbxCity);
		
		lblNeighborhood = new JLabel(StringUtils.messagesCapFirst("neighborhood", messages));
		lblNeighborhood.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, lblNeighborhood, contentPane, cbxCity, rtl,
				false, fontRatio);
		contentPane.add(lblNeighborhood);

		int cityNo = location.getCityNo();
		int nNeighborhoods = locationData.getNNeighborhoods(countryNo, cityNo);
		String[] neighborhoodList = new String[nNeighborhoods];
		for (int neighborhoodNo = 0; neighborhoodNo < nNeighborhoods; neighborhoodNo++) {
			neighborhoodList[neighborhoodNo] = locationData.getNeighborhoodName(countryNo, cityNo,
				neighborhoodNo);
		}
		cbxNeighborhood = new JComboBox<>();
		cbxNeighborhood.setFont(font);
		cbxNeighborhood.setComponentOrientation(orientation);
		cbxNeighborhood
				.setToolTipText(strClickTo + messages.getString("select") + definite
						+ messages.getString("neighborhood") + ".");
		((JLabel) cbxNeighborhood.getRenderer()).setHorizontalAlignment(cbxAlign);
		cbxNeighborhood.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!listenerInactive && e.getStateChange() != ItemEvent.DESELECTED
				&& cbxNeighborhood.getSelectedIndex() != lastNeighborhoodIndex) {
					listenerInactive = true;
					// Recorded here directly, because a neighborhood change runs no rebuild that
					// would record it.
					lastNeighborhoodIndex = cbxNeighborhood.getSelectedIndex();
					currentLocation.setPosition(locationData.getPosition(
							String.valueOf(cbxCountry.getSelectedItem()),
							String.valueOf(cbxCity.getSelectedItem()),
							String.valueOf(cbxNeighborhood.getSelectedItem()), false));
					updatePosition();
					listenerInactive = false;
				}
			}
		});
		// Depends on the country and city selections made above. The stored neighborhood is then
		// looked up by data index and selected by its sorted position.
		neighborhoodNames = updateNeighborhoodList(countryNames, cityNames);
		lastNeighborhoodIndex = locationData.getNeighborhoodIndex(lastCountryIndex,
					lastCityIndex, location.getNeighborhood());
		cbxNeighborhood.setSelectedIndex(neighborhoodNames.getReverseIndex(lastNeighborhoodIndex));
		// The item listeners compare these with combo positions, not with data indices.
		lastCountryIndex = cbxCountry.getSelectedIndex();
		lastCityIndex = cbxCity.getSelectedIndex();
		lastNeighborhoodIndex = cbxNeighborhood.getSelectedIndex();
		GuiUtil.addSprings(layout, contentPane, cbxNeighborhood, lblNeighborhood, cbxCity, rtl, false,
				fontRatio);
		contentPane.add(cbxNeighborhood);

		SpringLayout decimalLayout = new SpringLayout();
		grpDecimalMode = new JPanel(decimalLayout);
		GuiUtil.addSprings(layout, contentPane, grpDecimalMode, contentPane, cbxNeighborhood,
				rtl, false, fontRatio);
		Border decimalBorder = BorderFactory.createTitledBorder(StringUtils
				.messagesCapFirst("decimalMode", messages));
		((TitledBorder) decimalBorder).setTitleFont(boldFont);
		grpDecimalMode.setBorder(decimalBorder);
		grpDecimalMode.setFont(boldFont);
		grpDecimalMode.setComponentOrientation(orientation);
		contentPane.add(grpDecimalMode);
		btnDecimalMode = new JRadioButton[2];
		btnDecimalMode[0] = new JRadioButton(StringUtils.messagesCapFirst("hm", messages));
		btnDecimalMode[0].setFont(boldFont);
		btnDecimalMode[0].setComponentOrientation(orientation);
		btnDecimalMode[0].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("hmFull") + ".");
		btnDecimalMode[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Ignored while code is itself rewriting fields. After setHMMode changes column
				// widths and hides or shows the minute and second parts, the latitude, longitude
				// and time-zone panels are laid out again to match.
				if (watchChange) {
					setHMMode();
					GuiUtil.arrangeItems(latitudeLayout, grpLatitude, cLat, locale.isRtl(), false, 0, fontRatio);
					GuiUtil.arrangeItems(longitudeLayout, grpLongitude, cLong, locale.isRtl(), false, 0, fontRatio);
					GuiUtil.arrangeItems2D(tzLayout, grpTimeZone, timeZone, rtl, 1, new int[] { 4, 0 },
							fontRatio);
				}
			}
		});

		grpDecimalMode.add(btnDecimalMode[0]);
		btnDecimalMode[1] = new JRadioButton(StringUtils.messagesCapFirst("degsHoursOnly",
				messages));
		btnDecimalMode[1].setFont(boldFont);
		btnDecimalMode[1].setComponentOrientation(orientation);
		btnDecimalMode[1].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("degsHoursOnlyFull") + ".");
		grpDecimalMode.add(btnDecimalMode[1]);
		btnDecimalMode[1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (watchChange) {
					setHMMode();
					GuiUtil.arrangeItems(latitudeLayout, grpLatitude, cLat, locale.isRtl(), false, 0, fontRatio);
					GuiUtil.arrangeItems(longitudeLayout, grpLongitude, cLong, locale.isRtl(), false, 0, fontRatio);
					GuiUtil.arrangeItems2D(tzLayout, grpTimeZone, timeZone, rtl, 1, new int[] { 4, 0 },
							fontRatio);
				}
			}
		});

		ButtonGroup decimalGroup = new ButtonGroup();
		decimalGroup.add(btnDecimalMode[0]);
		decimalGroup.add(btnDecimalMode[1]);
		// Stored DMS mode selects the degrees-minutes-seconds button, and otherwise the decimal
		// button.
		btnDecimalMode[0].setSelected(location.isDmsMode());
		btnDecimalMode[1].setSelected(!location.isDmsMode());
		GuiUtil.arrangeItems(decimalLayout, grpDecimalMode, btnDecimalMode, rtl, false, 1,
				fontRatio);
		
		latitudeLayout = new SpringLayout();
		grpLatitude = new JPanel(latitudeLayout);
		grpLatitude.setFont(boldFont);
		GuiUtil.addSprings(layout, contentPane, grpLatitude, contentPane, grpDecimalMode, rtl, false,
				fontRatio);
		grpLatitude.setComponentOrientation(orientation);
		Border latitudeBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst(
				"latitude", messages));
		((TitledBorder) latitudeBorder).setTitleFont(boldFont);
		grpLatitude.setBorder(latitudeBorder);
		// Eight slots, filled by latLong in the order the DEGREES to SOUTH_WEST constants expect.
		cLat = new JComponent[8];
		latLong(grpLatitude, cLat, true);
		contentPane.add(grpLatitude);
		longitudeLayout = new SpringLayout();
		grpLongitude = new JPanel(longitudeLayout);
		grpLongitude.setFont(boldFont);
		grpLongitude.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, grpLongitude, contentPane, grpLatitude,
				rtl, false, fontRatio);
		Border longitudeBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst(
				"longitude", messages));
		((TitledBorder) longitudeBorder).setTitleFont(boldFont);
		grpLongitude.setBorder(longitudeBorder);
		cLong = new JComponent[8];
		latLong(grpLongitude, cLong, false);
		contentPane.add(grpLongitude);
		
		JLabel lblHeight = new JLabel(StringUtils.messagesCapFirst("heightAboveSea", messages));
		lblHeight.setFont(boldFont);
		lblHeight.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, lblHeight, contentPane, grpLongitude, rtl,
				false, fontRatio);
		contentPane.add(lblHeight);
		txtHeight = new JTextField(6 + precision + (precision > 0 ? 1 : 0));
		txtHeight.setFont(font);
		txtHeight.setComponentOrientation(orientation);
		txtHeight.setToolTipText(strClickTo + messages.getString("enter") + " "
				+ messages.getString("heightAboveSea"));
		GuiUtil.addSprings(layout, contentPane, txtHeight, lblHeight, grpLongitude, rtl,
				false, fontRatio);
		// Every insert or removal calls updateHeight, which stores the value only when the whole
		// text parses as a number.
		txtHeight.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateHeight();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateHeight();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateHeight();
			}
		});
		contentPane.add(txtHeight);
		JLabel lblMeters = new JLabel(messages.getString("meters"));
		lblMeters.setFont(font);
		lblMeters.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, lblMeters, txtHeight, grpLongitude, rtl,
				false, fontRatio);
		contentPane.add(lblMeters);

		tzLayout = new SpringLayout();
		grpTimeZone = new JPanel(tzLayout);
		grpTimeZone.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, grpTimeZone, contentPane, txtHeight,
				rtl, false, fontRatio);
		Border tzBorder = BorderFactory.createTitledBorder(StringUtils
				.messagesCapFirst("timeZone", messages));
		((TitledBorder) tzBorder).setTitleFont(boldFont);
		grpTimeZone.setBorder(tzBorder);
		contentPane.add(grpTimeZone);
		timeZone = new JComponent[2][];
		timeZone[0] = new JComponent[5];
		// Whole hours in hours-minutes mode and decimal hours otherwise. setHMMode changes its
		// width between the two.
		timeZone[0][0] = new JTextField(2);
		timeZone[0][0].setFont(font);
		timeZone[0][0].setComponentOrientation(orientation);
		timeZone[0][0].setToolTipText(strClickTo + messages.getString("enter")
				+ " " + messages.getString("timeZone") + " "
				+ messages.getString("hours"));
		((JTextField) timeZone[0][0]).getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateTz();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateTz();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateTz();
			}
		});
		grpTimeZone.add(timeZone[0][0]);
		timeZone[0][1] = new JLabel(messages.getString("hoursAbbrev"));
		timeZone[0][1].setFont(font);
		timeZone[0][1].setComponentOrientation(orientation);
		grpTimeZone.add(timeZone[0][1]);
		// Minutes of the offset. They are read only in hours-minutes mode and hidden otherwise.
		timeZone[0][2] = new JTextField(2);
		timeZone[0][2].setFont(font);
		timeZone[0][2].setComponentOrientation(orientation);
		timeZone[0][2]
				.setToolTipText(strClickTo + messages.getString("enter")
						+ " " + messages.getString("timeZone") + " "
						+ messages.getString("minutes"));
		((JTextField) timeZone[0][2]).getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateTz();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateTz();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateTz();
			}
		});
		grpTimeZone.add(timeZone[0][2]);
		timeZone[0][3] = new JLabel(messages.getString("minutesAbbrev"));
		timeZone[0][3].setFont(font);
		timeZone[0][3].setComponentOrientation(orientation);
		grpTimeZone.add(timeZone[0][3]);
		SpringLayout stDstLayout = new SpringLayout();
		// The ST/DST choice sits in its own panel as the last cell of row 0.
		timeZone[0][4] = new JPanel(stDstLayout);
		timeZone[0][4].setComponentOrientation(orientation);
		Border stDstBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst("stDst",
				messages));
		((TitledBorder) stDstBorder).setTitleFont(boldFont);
		timeZone[0][4].setBorder(stDstBorder);
		grpTimeZone.add(timeZone[0][4]);
		btnStDst = new JRadioButton[2];
		btnStDst[0] = new JRadioButton(StringUtils.messagesCapFirst("st", messages));
		btnStDst[0].setFont(boldFont);
		btnStDst[0].setComponentOrientation(orientation);
		btnStDst[0].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("st") + ".");
		timeZone[0][4].add(btnStDst[0]);
		btnStDst[1] = new JRadioButton(StringUtils.messagesCapFirst("dst", messages));
		btnStDst[1].setFont(boldFont);
		btnStDst[1].setComponentOrientation(orientation);
		btnStDst[1].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("dst") + ".");
		timeZone[0][4].add(btnStDst[1]);
		ButtonGroup stDstGroup = new ButtonGroup();
		stDstGroup.add(btnStDst[0]);
		stDstGroup.add(btnStDst[1]);
		btnStDst[0].setSelected(!location.isDst());
		btnStDst[1].setSelected(location.isDst());
		timeZone[1] = new JComponent[2];
		
		SpringLayout directionLayout = new SpringLayout();
		timeZone[1][0] = new JPanel(directionLayout);
		timeZone[1][0].setComponentOrientation(orientation);
		Border directionBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst("direction",
				messages));
		((TitledBorder) directionBorder).setTitleFont(boldFont);
		timeZone[1][0].setBorder(directionBorder);
		grpTimeZone.add(timeZone[1][0]);
		btnDirection = new JRadioButton[2];
		btnDirection[0] = new JRadioButton(StringUtils.messagesCapFirst("aheadUt",
				messages));
		btnDirection[0].setFont(boldFont);
		btnDirection[0].setComponentOrientation(orientation);
		btnDirection[0].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("aheadUt") + ".");
		// Both direction buttons re-run updateTz, so the sign of currentLocation's offset follows
		// the chosen side as soon as it is clicked.
		btnDirection[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateTz();
			}
		});
		timeZone[1][0].add(btnDirection[0]);
		btnDirection[1] = new JRadioButton(StringUtils.messagesCapFirst("behindUt",
				messages));
		btnDirection[1].setFont(boldFont);
		btnDirection[1].setComponentOrientation(orientation);
		btnDirection[1].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("behindUt") + ".");
		btnDirection[1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateTz();
			}
		});
		timeZone[1][0].add(btnDirection[1]);
		ButtonGroup aheadGroup = new ButtonGroup();
		aheadGroup.add(btnDirection[0]);
		aheadGroup.add(btnDirection[1]);
		// A zero offset counts as ahead of UT.
		btnDirection[0].setSelected(location.getTz() >= 0);
		btnDirection[1].setSelected(!btnDirection[0].isSelected());

		SpringLayout autoTzLayout = new SpringLayout();
		timeZone[1][1] = new JPanel(autoTzLayout);
		timeZone[1][1].setComponentOrientation(orientation);
		Border autoTzBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst("autoTz",
				messages));
		((TitledBorder) autoTzBorder).setTitleFont(boldFont);
		timeZone[1][1].setBorder(autoTzBorder);
		grpTimeZone.add(timeZone[1][1]);
		btnAutoTz = new JRadioButton[2];
		btnAutoTz[0] = new JRadioButton(StringUtils.messagesCapFirst("auto",
				messages));
		btnAutoTz[0].setFont(boldFont);
		btnAutoTz[0].setComponentOrientation(orientation);
		btnAutoTz[0].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("auto") + ".");
		timeZone[1][1].add(btnAutoTz[0]);
		btnAutoTz[1] = new JRadioButton(StringUtils.messagesCapFirst("manual",
				messages));
		btnAutoTz[1].setFont(boldFont);
		btnAutoTz[1].setComponentOrientation(orientation);
		btnAutoTz[1].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString("manual") + ".");
		timeZone[1][1].add(btnAutoTz[1]);
		ButtonGroup autoGroup = new ButtonGroup();
		autoGroup.add(btnAutoTz[0]);
		autoGroup.add(btnAutoTz[1]);
		btnAutoTz[0].setSelected(location.isDstAuto());
		btnAutoTz[1].setSelected(!location.isDstAuto());
		
		// The order matters. setHMMode sets field widths and calls updatePosition to fill the
		// fields from the clone. setNameMode then, in name mode only, replaces the clone's
		// position with the one looked up for the selected names and refreshes the fields again.
		setHMMode();
		setNameMode();
		
		// Laid out only after setHMMode has decided which latitude and longitude parts are
		// visible.
		GuiUtil.arrangeItems(latitudeLayout, grpLatitude, cLat, locale.isRtl(), false, 0, fontRatio);
		GuiUtil.arrangeItems(longitudeLayout, grpLongitude, cLong, locale.isRtl(), false, 0, fontRatio);
		
		GuiUtil.arrangeItems(directionLayout, timeZone[1][0], btnDirection, rtl, true, rtl ? 1 : 0, fontRatio);
		GuiUtil.arrangeItems(stDstLayout, timeZone[0][4], btnStDst, rtl, true, rtl ? 0 : 1, fontRatio);
		GuiUtil.arrangeItems(autoTzLayout, timeZone[1][1], btnAutoTz, rtl, true, rtl ? 0 : 1, fontRatio);

		GuiUtil.arrangeItems2D(tzLayout, grpTimeZone, timeZone, rtl, 1, new int[] { 4, 0 },
				fontRatio);

		JButton btnDefault = new JButton(StringUtils.messagesCapFirst("default", messages));
		btnDefault.setFont(boldFont);
		btnDefault.setToolTipText(StringUtils.messagesCapFirst("defaultToolTip", messages));
		btnDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				boolean isDefault;
				try {
					// The dialog counts as already showing defaults only if all of these hold:
					// name mode is on; the three selected names equal the default names; DMS mode
					// is on; the clone's latitude, longitude, height and offset equal the defaults
					// exactly; automatic zone and standard time are selected; and the field texts
					// pass validation.
					isDefault =
						btnEntry[0].isSelected() &&
						LocationPars.DEFAULT_COUNTRY.equals(locationData.getName(countryNames.getIndex(cbxCountry
							.getSelectedIndex()), 0)) &&
						LocationPars.DEFAULT_CITY.equals(locationData.getCityName(
							countryNames.getIndex(cbxCountry.getSelectedIndex()),
							cityNames.getIndex(cbxCity.getSelectedIndex()), 0)) &&
						LocationPars.DEFAULT_NEIGHBORHOOD.equals(locationData.getNeighborhoodName(
							countryNames.getIndex(cbxCountry.getSelectedIndex()),
							cityNames.getIndex(cbxCity.getSelectedIndex()),
							neighborhoodNames.getIndex(cbxNeighborhood.getSelectedIndex()),
							0)) &&
						btnDecimalMode[0].isSelected() &&
						LocationPars.DEFAULT_LATITUDE == currentLocation.getLatitude() &&
						LocationPars.DEFAULT_LONGITUDE == currentLocation.getLongitude() &&
						LocationPars.DEFAULT_HEIGHT == currentLocation.getHeight() && 
						LocationPars.DEFAULT_TZ == currentLocation.getTz() &&
						btnAutoTz[0].isSelected() &&
						!btnStDst[1].isSelected() &&					
						validateAngle(((JTextField) cLat[DEGREES]).getText(),
							((JTextField) cLat[MINUTES]).getText(),
							((JTextField) cLat[SECONDS]).getText(),
							((JRadioButton) cLat[NORTH_EAST]).isSelected(), true,
							btnDecimalMode[0].isSelected()) &&
						validateAngle(((JTextField) cLong[DEGREES]).getText(),
							((JTextField) cLong[MINUTES]).getText(),
							((JTextField) cLong[SECONDS]).getText(),
							((JRadioButton) cLong[NORTH_EAST]).isSelected(), false,
							btnDecimalMode[0].isSelected())
						&& validateTz(((JTextField) timeZone[0][0]).getText(),
							((JTextField) timeZone[0][2]).getText(),
							btnDirection[0].isSelected(),
							btnDecimalMode[0].isSelected());
				} catch (NumberFormatException e2) {
					// Any parse failure counts as not default, so the user is asked to confirm the
					// reset.
					isDefault = false;
				}
				// Everything already matches the defaults, so there is nothing to reset and no
				// question to ask.
				if (isDefault) {
					return;
				}
				else {
					String[] textMessages = { StringUtils.messagesCapFirst("yes", messages),
							StringUtils.messagesCapFirst("no", messages) };
					// An invisible frame whose orientation JOptionPane copies, so the Yes/No
					// question follows right-to-left locales.
					JFrame dummy = new JFrame();
					dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
							: ComponentOrientation.LEFT_TO_RIGHT);
					if (JOptionPane.showOptionDialog(dummy,
							StringUtils.messagesCapFirst("discardYesNo", messages),
							StringUtils.messagesCapFirst("confirmSelection", messages),
							JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
							textMessages, textMessages[0]) == JOptionPane.YES_OPTION) {
							// Name mode is switched on first so the changes below go through the
							// name cascade. Selecting the default country fires the country
							// listener. The explicit updateCbxCity and updateCbxNeighborhood calls
							// then rebuild the lists for the defaults and record the new
							// positions.
							btnEntry[0].setSelected(true);
							setNameMode();
							cbxCountry.setSelectedIndex(countryNames
									.getReverseIndex(locationData.getIndex(LocationPars.DEFAULT_COUNTRY, 0)));
							updateCbxCity();
							cbxCity.setSelectedIndex(cityNames.getReverseIndex(
									locationData.getCityIndex(LocationPars.DEFAULT_COUNTRY, LocationPars.DEFAULT_CITY, 0)));
							updateCbxNeighborhood();
							cbxNeighborhood.setSelectedIndex(neighborhoodNames.getReverseIndex(
									locationData.getNeighborhoodIndex(LocationPars.DEFAULT_COUNTRY,
											LocationPars.DEFAULT_CITY, LocationPars.DEFAULT_NEIGHBORHOOD, 0)));
							// setSelected fires no action event, so setHMMode does not run here.
							// updatePosition below still rewrites every field in DMS format and
							// shows the minute and second parts.
							btnDecimalMode[0].setSelected(true);
							// These explicit defaults override whatever position the name lookups
							// above just stored in the clone.
							currentLocation.setLatitude(LocationPars.DEFAULT_LATITUDE);							
							currentLocation.setLongitude(LocationPars.DEFAULT_LONGITUDE);							
							currentLocation.setHeight(LocationPars.DEFAULT_HEIGHT);							
							currentLocation.setTz(LocationPars.DEFAULT_TZ);							
							btnAutoTz[0].setSelected(true);
							btnStDst[1].setSelected(false);
							// Writes the default values back into every field and button while
							// watchChange is cleared.
							updatePosition();
						}				
				}
			}
		});
		btnDefault.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, btnDefault, contentPane, grpTimeZone, rtl, false,
				fontRatio);
		contentPane.add(btnDefault);

		JButton btnCancel = new JButton(StringUtils.messagesCapFirst("cancel", messages));
		btnCancel.setFont(boldFont);
		btnCancel.setToolTipText(StringUtils.messagesCapFirst("cancelToolTip", messages));
		// Cancel never writes to location, it only disposes. It asks for confirmation first when
		// isUnchanged reports a difference.
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// If no changes were done closes the window.
				if (isUnchanged(
						btnEntry[0].isSelected(),
						countryNames.getSortedItem(cbxCountry.getSelectedIndex()),
						cityNames.getSortedItem(cbxCity.getSelectedIndex()),
						neighborhoodNames.getSortedItem(cbxNeighborhood.getSelectedIndex()),
						btnDecimalMode[0].isSelected(),
						((JTextField) cLat[DEGREES]).getText(),
						((JTextField) cLat[MINUTES]).getText(),
						((JTextField) cLat[SECONDS]).getText(),
						((JRadioButton) cLat[NORTH_EAST]).isSelected(),
						((JTextField) cLong[DEGREES]).getText(),
						((JTextField) cLong[MINUTES]).getText(),
						((JTextField) cLong[SECONDS]).getText(),
						((JRadioButton) cLong[NORTH_EAST]).isSelected(),
						txtHeight.getText(),
						((JTextField) timeZone[0][0]).getText(),
						((JTextField) timeZone[0][2]).getText(),
						btnDirection[0].isSelected(),
						btnAutoTz[0].isSelected(),
						btnStDst[1].isSelected()))
					dispose();
				else { // Displays message and ask the user to confirm cancelling.
					String[] textMessages = { StringUtils.messagesCapFirst("yes", messages),
							StringUtils.messagesCapFirst("no", messages) };
					// Same invisible right-to-left-aware parent as the Default question.
					JFrame dummy = new JFrame();
					dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
							: ComponentOrientation.LEFT_TO_RIGHT);
					if (JOptionPane.showOptionDialog(dummy,
							StringUtils.messagesCapFirst("cancelYesNo", messages),
							StringUtils.messagesCapFirst("confirmSelection", messages),
							JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
							textMessages, textMessages[0]) == JOptionPane.YES_OPTION) {
						dispose();
					}					
				}				
			}
		});
		btnCancel.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, btnCancel, btnDefault, grpTimeZone, rtl,
				false, fontRatio);
		contentPane.add(btnCancel);
		JButton btnOk = new JButton(StringUtils.messagesCapFirst("ok", messages));
		btnOk.setFont(boldFont);
		btnOk.setToolTipText(StringUtils.messagesCapFirst("okToolTip", messages));
		// OK shares closeWindow with the title-bar close, so both paths validate and save the same
		// way.
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				closeWindow();
			}
		});
		btnOk.setComponentOrientation(orientation);
		GuiUtil.addSprings(layout, contentPane, btnOk, btnCancel, grpTimeZone, rtl, false,
				fontRatio);
		contentPane.add(btnOk);
		// From here on the combos react to the user.
		listenerInactive = false;
		// Final sizing is left to GuiUtil, given lblMeters and btnOk.
		GuiUtil.jDialogSize(this, new JComponent[] { lblMeters, btnOk }, rtl);
    }

	/**
	 * Rebuilds cbxCity for the country selected in cbxCountry. The combo position is mapped to a
	 * data index, the city names are collected in data order, wrapped in a new LocalizedList
	 * stored in cityNames, and added in sorted order. The city with data index 0 is then selected
	 * by its sorted position: if it sorts third, position 2 is selected. Callers from listeners
	 * keep listenerInactive set, because clearing and filling the combo fires item events.
	 */
	private LocalizedList updateCityList(LocalizedList countryList) {
		int countryNo = cbxCountry.getSelectedIndex();
		int nCities = locationData.getNCities(countryList.getIndex(countryNo));
		String[] cityList = new String[nCities];
		for (int cityNo = 0; cityNo < nCities; cityNo++) {
			cityList[cityNo] = locationData.getCityName(countryList.getIndex(countryNo), cityNo);
		}
		cityNames = new LocalizedList(cityList);
		cbxCity.removeAllItems();
		for (int cityNo = 0; cityNo < nCities; cityNo++) {
			cbxCity.addItem(cityNames.getSortedItem(cityNo));
		}
		cbxCity.setSelectedIndex(cityNames.getReverseIndex(0));
		return cityNames;
	}

	/**
	 * Rebuilds cbxNeighborhood for the selected country and city in the same way as
	 * updateCityList. Both combo positions are mapped to data indices, and the neighborhood with
	 * data index 0 is selected by its sorted position. Because it reads cbxCity's selection, it
	 * must run after the city list is rebuilt and selected.
	 */
	private LocalizedList updateNeighborhoodList(LocalizedList countryList, LocalizedList cityList) {
		int countryNo = cbxCountry.getSelectedIndex();
		int cityNo = cbxCity.getSelectedIndex();
		int nNeighborhoods = locationData.getNNeighborhoods(countryList.getIndex(countryNo),
			cityList.getIndex(cityNo));
		String[] neigborhoodList = new String[nNeighborhoods];
		for (int neighborhoodNo = 0; neighborhoodNo < nNeighborhoods; neighborhoodNo++) {
			neigborhoodList[neighborhoodNo] = locationData.getNeighborhoodName(
					countryList.getIndex(countryNo), cityList.getIndex(cityNo), neighborhoodNo);
		}
		neighborhoodNames = new LocalizedList(neigborhoodList);
		cbxNeighborhood.removeAllItems();
		for (int neighborhoodNo = 0; neighborhoodNo < nNeighborhoods; neighborhoodNo++) {
			cbxNeighborhood.addItem(neighborhoodNames.getSortedItem(neighborhoodNo));
		}
		cbxNeighborhood.setSelectedIndex(neighborhoodNames.getReverseIndex(0));
		return neighborhoodNames;
	}

	/**
	 * Applies the chosen decimal mode to field widths, visibility and the zone texts, then
	 * refreshes every field from currentLocation.
	 */
	private void setHMMode() {
		// Cleared so the setText calls on the zone fields below do not run updateTz on values that
		// are only half converted.
		watchChange = false;
		boolean hm = btnDecimalMode[0].isSelected();
		// With precision 2, the degree fields get 2 columns in DMS mode and 9 in decimal mode.
		int degColumns = hm ? 2 : 7 + precision;
		((JTextField) cLat[DEGREES]).setColumns(degColumns);
		((JTextField) cLong[DEGREES]).setColumns(degColumns);
		// Slots 2 to 5 are the minutes field, its label, the seconds field and its label, so they
		// show only in DMS mode.
		for (int c = 2; c < 6; c++) {
			cLat[c].setVisible(hm);
			cLong[c].setVisible(hm);
		}
		((JTextField) timeZone[0][0]).setColumns(hm ? 2 : 5 + precision);
		String h = ((JTextField) timeZone[0][0]).getText();
		String m = ((JTextField) timeZone[0][2]).getText();
		// Converts the zone text only when both parts are integers. Switching to hours-minutes,
		// hours "5" becomes "5.0" and minutes become the fraction of the hours times 60, here
		// "0.0". Switching to decimal, "5" and "30" become 5 + 30/60 = "5.5". Absolute values drop
		// the sign, because the direction buttons hold it. updatePosition at the end rewrites both
		// fields from currentLocation's offset.
		if (hm && MathUtil.isInt(h) && MathUtil.isInt(m)) {
			((JTextField) timeZone[0][0]).setText(Double.toString(Math.floor(Math
					.abs(Double.parseDouble(h)))));
			((JTextField) timeZone[0][2]).setText(Double.toString(MathUtil.round(Math
					.abs(Double.parseDouble(h)) % 1 * 60, 0, MathUtil.HALF_EVEN)));
		} else if (!hm && MathUtil.isInt(h) && MathUtil.isInt(m)) {
			((JTextField) timeZone[0][0]).setText(Double.toString(Math.abs(Integer
					.parseInt(h)) + Integer.parseInt(m) / 60.));
		}
		timeZone[0][2].setVisible(hm);
		timeZone[0][3].setVisible(hm);
		// Rewrites all fields in the format of the new mode.
		updatePosition();
		watchChange = true;
	}

	/**
	 * Writes the clone's latitude, longitude, zone offset and height into the fields in the
	 * current format, then sets the hemisphere and direction buttons from the signs. watchChange
	 * is cleared so the document listeners skip reading back. Otherwise each setText would call
	 * readLatitude with new degrees next to old minutes and store a mixed angle.
	 */
	private void updatePosition() {
		watchChange = false;
		if (btnDecimalMode[0].isSelected()) {
			// In DMS mode, DMS.toUnsignedString splits the value into degree, minute and second
			// strings for the given limit and decimals. The zone call passes −1 and uses only the
			// first two strings. In decimal mode, absolute values are rounded half-even to
			// precision + 4 decimals for angles and precision + 2 for the zone, which is 6 and 4
			// with precision 2.
			String[] latText = DMS.toUnsignedString(currentLocation.getLatitude(), 90, precision);
			((JTextField) cLat[DEGREES]).setText(latText[0]);
			((JTextField) cLat[MINUTES]).setText(latText[1]);
			((JTextField) cLat[SECONDS]).setText(latText[2]);
			String[] longText = DMS.toUnsignedString(currentLocation.getLongitude(), 180, precision);
			((JTextField) cLong[DEGREES]).setText(longText[0]);
			((JTextField) cLong[MINUTES]).setText(longText[1]);
			((JTextField) cLong[SECONDS]).setText(longText[2]);
			String[] hText = DMS.toUnsignedString(currentLocation.getTz(), 24, -1);
			((JTextField) timeZone[0][0]).setText(hText[0]);
			((JTextField) timeZone[0][2]).setText(hText[1]);
		} else {
			((JTextField) cLat[DEGREES]).setText(MathUtil.strRound(Math.abs(currentLocation.getLatitude()),
					precision + 4, MathUtil.HALF_EVEN));
			((JTextField) cLong[DEGREES]).setText(MathUtil.strRound(
					Math.abs(currentLocation.getLongitude()), precision + 4, MathUtil.HALF_EVEN));
			((JTextField) timeZone[0][0]).setText(MathUtil.strRound(Math.abs(currentLocation.getTz()),
					precision + 2, MathUtil.HALF_EVEN));
		}
		((JRadioButton) cLat[NORTH_EAST]).setSelected(currentLocation.getLatitude() >= 0);
		((JRadioButton) cLat[SOUTH_WEST]).setSelected(currentLocation.getLatitude() < 0);
		((JRadioButton) cLong[NORTH_EAST]).setSelected(currentLocation.getLongitude() >= 0);
		((JRadioButton) cLong[SOUTH_WEST]).setSelected(currentLocation.getLongitude() < 0);
		// A zero offset shows as ahead of UT, matching the constructor.
		btnDirection[0].setSelected(currentLocation.getTz() >= 0);
		btnDirection[1].setSelected(currentLocation.getTz() < 0);
		// Height is rounded half-even to precision decimals.
		txtHeight.setText(MathUtil.strRound(currentLocation.getHeight(), precision, MathUtil.HALF_EVEN));
		// Visibility is set here too, so callers other than setHMMode, such as the Default button,
		// also get fields that match the mode.
		boolean dms = btnDecimalMode[0].isSelected();
		for (int c = 2; c < 6; c++) {
			cLat[c].setVisible(dms);
			cLong[c].setVisible(dms);
		}
		watchChange = true;
	}

	/**
	 * Stores the height only when the whole text parses as a double. Partial or invalid text
	 * leaves the last stored value. The HEIGHT_MIN to HEIGHT_MAX range is checked only by
	 * closeWindow, and the guard skips the call while code is writing the field.
	 */
	private void updateHeight() {
		if (!watchChange) {
			return;
		}
		watchChange = false;
		String h = txtHeight.getText();
		if (MathUtil.isDouble(h)) {
			currentLocation.setHeight(Double.parseDouble(h));
		}
		watchChange = true;
	}

	/**
	 * Builds the signed offset from the zone fields. For example, hours "5" and minutes "30" with
	 * behind UT selected give −(5 + 30/60) = −5.5, and decimal "5.75" with ahead selected gives
	 * 5.75. Text that does not fit the current mode leaves the offset unchanged, and the range is
	 * checked by validateTz only when closing.
	 */
	private void updateTz() {
		if (!watchChange) {
			return;
		}
		watchChange = false;
		String h = ((JTextField) timeZone[0][0]).getText();
		String m = ((JTextField) timeZone[0][2]).getText();
		if ((btnDecimalMode[0].isSelected() && MathUtil.isInt(h) && MathUtil.isInt(m))
				|| (!btnDecimalMode[0].isSelected() && MathUtil.isDouble(h))) {
			currentLocation
					.setTz((btnDirection[0].isSelected() ? 1 : -1)
							* (btnDecimalMode[0].isSelected() ? Integer.parseInt(h)
									+ Integer.parseInt(m) / 60. : Double.parseDouble(h)));
		}
		watchChange = true;
	}

	/**
	 * Re-reads all three latitude parts on any edit and stores the signed angle only when
	 * validateAngle accepts them, so incomplete typing keeps the previous value. For example, 31,
	 * 46 and 12.5 with south selected give −(31 + 46/60 + 12.5/3600) = −31.770139.
	 */
	private void readLatitude() {
		if (!watchChange) {
			return;
		}
		watchChange = false;
		String d = ((JTextField) cLat[DEGREES]).getText();
		String m = ((JTextField) cLat[MINUTES]).getText();
		String s = ((JTextField) cLat[SECONDS]).getText();
		boolean north = ((JRadioButton) cLat[NORTH_EAST]).isSelected();
		boolean hM = btnDecimalMode[0].isSelected();
		if (validateAngle(d, m, s, north, true, hM)) {
			double angle;
		if (hM) {
			angle = Integer.parseInt(d) + Integer.parseInt(m) / 60. +
					Double.parseDouble(s) / 3600.;
			}
			else {
			   angle = Double.parseDouble(d);
			}
			if (!north) {
				angle = -angle;
			}
			currentLocation.setLatitude(angle);
		}
		watchChange = true;
	}

	/**
	 * Works like readLatitude, with the east button giving the sign and the longitude limits
	 * applied through validateAngle. For example, 34, 30 and 0 with west selected store −34.5.
	 */
	private void readLongitude() {
		if (!watchChange) {
			return;
		}
		watchChange = false;
		String d = ((JTextField) cLong[DEGREES]).getText();
		String m = ((JTextField) cLong[MINUTES]).getText();
		String s = ((JTextField) cLong[SECONDS]).getText();
		boolean east = ((JRadioButton) cLong[NORTH_EAST]).isSelected();
		boolean hM = btnDecimalMode[0].isSelected();
		if (validateAngle(d, m, s, east, false, hM)) {
			double angle;
			if (hM) {
				angle = Integer.parseInt(d) + Integer.parseInt(m) / 60. +
					Double.parseDouble(s) / 3600.;
			}
			else {
				angle = Double.parseDouble(d);
			}
			if (!east) {
				angle = -angle;
			}
			currentLocation.setLongitude(angle);
		}
		watchChange = true;
	}

	/**
	 * Checks the format and range of each typed part, then the signed total. In DMS mode, degrees
	 * must be an integer in [0, 360), minutes an integer in [0, 60), and seconds a number from 0
	 * to 59.99999999 floored to precision decimals (59.99 with precision 2). In decimal mode,
	 * degrees must be a number from 0 to 359.99999999 floored to precision + 4 decimals. The
	 * signed angle must then lie in [−90, 90] for latitude or (−180, 180] for longitude, so
	 * 90°0'0.01" N fails, 180° W fails and 180° E passes.
	 */
	private boolean validateAngle(String d, String m, String s, boolean positive,
			boolean latitude, boolean hMMode) {
		double angle;
		if (hMMode) {
			if (!MathUtil.isInt(d) ||
					!MathUtil.between(Integer.parseInt(d), 0, 360, true, false) ||
					!MathUtil.isInt(m) ||
					!MathUtil.between(Integer.parseInt(m), 0, 60, true, false) ||
					!MathUtil.isDouble(s) ||
					!MathUtil.between(Double.parseDouble(s), 0,
					         MathUtil.round(59.99999999, precision, MathUtil.FLOOR),
					         true, true)) {
				return false;
			} else {
				angle = Integer.parseInt(d) + Integer.parseInt(m) / 60. +
						Double.parseDouble(s) / 3600.;
			}
		} else {
			if (!MathUtil.isDouble(d) ||
			!MathUtil.between(Double.parseDouble(d), 0,
					 MathUtil.round(359.99999999, precision + 4, MathUtil.FLOOR),
					 true, true)) {
				return false;
			} else {
				angle = Double.parseDouble(d);
			}
		}
		if (!positive) {
			angle = -angle;
		}
		if (latitude) {
			if (!MathUtil.between(angle, -90, 90, true, true)) {
				return false;
			}
		}
		else {
			if (!MathUtil.between(angle, -180, 180, false, true)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * In hours-minutes mode both parts must be integers and are combined as h + m/60. In decimal
	 * mode the hours must be a number. Only the signed total is range-checked, inclusively,
	 * against ±LocationPars.TZ_MAX, so the minutes are not bounded on their own: "5" and "90" give
	 * 6.5.
	 */
	private boolean validateTz(String h, String m, boolean positive, boolean hMMode) {
		double hour;
		if (hMMode) {
			if (!MathUtil.isInt(h) || !MathUtil.isInt(m)) {
				return false;
			} else {
				hour = Integer.parseInt(h) + Integer.parseInt(m) / 60.;
			}
		} else {
			if (!MathUtil.isDouble(h)) {
				return false;
			} else {
				hour = Double.parseDouble(h);
			}
		}
		if (!positive) {
			hour = -hour;
		}
		if (!MathUtil.between(hour, -LocationPars.TZ_MAX, LocationPars.TZ_MAX, true, true)) {
			return false;
		}
		return true;
	}

	/**
	 * In name mode the city and neighborhood combos are usable and the coordinate and height
	 * inputs are disabled; coordinate mode reverses this. The country combo and the time-zone
	 * inputs stay enabled in both modes. Entering name mode moves the clone to the stored position
	 * of the selected names and refreshes the fields.
	 */
	private void setNameMode() {
		boolean nameMode = btnEntry[0].isSelected();
		cbxCity.setEnabled(nameMode);
		cbxNeighborhood.setEnabled(nameMode);
		((JTextField) cLat[DEGREES]).setEnabled(!nameMode);
		((JTextField) cLat[MINUTES]).setEnabled(!nameMode);
		((JTextField) cLat[SECONDS]).setEnabled(!nameMode);
		((JRadioButton) cLat[NORTH_EAST]).setEnabled(!nameMode);
		((JRadioButton) cLat[SOUTH_WEST]).setEnabled(!nameMode);
		((JTextField) cLong[DEGREES]).setEnabled(!nameMode);
		((JTextField) cLong[MINUTES]).setEnabled(!nameMode);
		((JTextField) cLong[SECONDS]).setEnabled(!nameMode);
		((JRadioButton) cLong[NORTH_EAST]).setEnabled(!nameMode);
		((JRadioButton) cLong[SOUTH_WEST]).setEnabled(!nameMode);
		txtHeight.setEnabled(!nameMode);
		if (nameMode) {
			currentLocation.setPosition(locationData.getPosition(
					String.valueOf(cbxCountry.getSelectedItem()),
					String.valueOf(cbxCity.getSelectedItem()),
					String.valueOf(cbxNeighborhood.getSelectedItem()), false));
			updatePosition();
		}
	}

	/**
	 * Cascade after a country change: rebuild the cities, record the new country position, then
	 * rebuild the neighborhoods, which records the city and neighborhood positions.
	 */
	private void updateCbxCity() {
		cityNames = updateCityList(countryNames);
		lastCountryIndex = cbxCountry.getSelectedIndex();
		updateCbxNeighborhood();
	}
	
	/**
	 * Rebuilds the neighborhoods for the current city and records both combo positions the item
	 * listeners compare against.
	 */
	private void updateCbxNeighborhood() {
		neighborhoodNames = updateNeighborhoodList(countryNames, cityNames);
		lastCityIndex = cbxCity.getSelectedIndex();
		lastNeighborhoodIndex = cbxNeighborhood.getSelectedIndex();
	}
	
	/**
	 * Reports whether the dialog still matches the original location. It checks the entry mode,
	 * names and DMS mode; the clone's latitude, longitude and offset against the originals
	 * exactly, with the matching texts still valid; the height text parsing to the original
	 * height; and the auto and DST flags. Height text that is not a number throws
	 * NumberFormatException and counts as changed, so Cancel asks before discarding.
	 */
	boolean isUnchanged(boolean nameValid, String country, String city, String neighborhood,
			boolean dmsMode, String degreeLat, String minuteLat, String SecondLat,
			boolean north, String degreeLong, String minuteLong, String SecondLong, boolean east,
			String height, String tzh, String tzm, boolean ahead, boolean dstAuto, boolean dst) {
		try {
			if (location.isNameValid() == nameValid
					&& country.equals(location.getCountryState())
					&& city.equals(location.getTownCity())
					&& neighborhood.equals(location.getNeighborhood())
					&& dmsMode == location.isDmsMode()
					&& location.getLatitude() == currentLocation.getLatitude()
					&& validateAngle(degreeLat, minuteLat, SecondLat, north, true, dmsMode)
					&& location.getLongitude() == currentLocation.getLongitude()
					&& validateAngle(degreeLong, minuteLong, SecondLong, east, false, dmsMode)
					&& Double.parseDouble(height) == location.getHeight()
					&& location.getTz() == currentLocation.getTz()
					&& validateTz(tzh, tzm, ahead, dmsMode)
					&& location.isDstAuto() == dstAuto
					&& location.isDst() == dst) {
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException e2) {
			return false;
		}
	}

	/**
	 * Fills comp with the eight controls in the order the DEGREES to SOUTH_WEST constants expect,
	 * and adds each to panel. Every text field and both radio buttons report to readLatitude or
	 * readLongitude according to the flag, so any edit re-reads the whole angle. The degrees field
	 * starts at 2 columns and is resized later by setHMMode.
	 */
	void latLong(final JPanel panel, final JComponent[] comp, boolean latitude) {
		boolean rtl = locale.isRtl();
		ComponentOrientation orientation = (rtl ? ComponentOrientation.RIGHT_TO_LEFT
				: ComponentOrientation.LEFT_TO_RIGHT);
		String latLongText = (latitude ? "latitude" : "longitude");
		comp[0] = new JTextField(2);
		comp[0].setFont(font);
		if (latitude) {
			((JTextField) comp[0]).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					readLatitude();
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					readLatitude();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					readLatitude();
				}
			});
		} else {
			((JTextField) comp[0]).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					readLongitude();
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					readLongitude();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					readLongitude();
				}
			});
		}
		comp[0]
				.setToolTipText(strClickTo
						+ messages.getString("select")
						+ " "
						+ StringUtils.concatenateRtlOrder(new String[] { latLongText,
								"degrees" }, rtl, messages) + ".");
		panel.add(comp[0]);
		// Degree sign that follows the degrees field.
		comp[1] = new JLabel("\u00B0");
		comp[1].setFont(font);
		comp[1].setComponentOrientation(orientation);
		panel.add(comp[1]);
		comp[2] = new JTextField(2);
		comp[2].setFont(font);
		if (latitude) {
			((JTextField) comp[2]).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					readLatitude();
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					readLatitude();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					readLatitude();
				}
			});
		} else {
			((JTextField) comp[2]).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					readLongitude();
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					readLongitude();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					readLongitude();
				}
			});
		}
		comp[2]
				.setToolTipText(strClickTo
						+ messages.getString("select")
						+ " "
						+ StringUtils.concatenateRtlOrder(new String[] { latLongText,
								"minutes" }, rtl, messages) + ".");
		panel.add(comp[2]);

		comp[3] = new JLabel("\'");
		comp[3].setFont(font);
		comp[3].setComponentOrientation(orientation);
		panel.add(comp[3]);
		// Room for two digits, the decimals and the decimal point: 5 columns with precision 2.
		comp[4] = new JTextField(2 + precision + (precision > 0 ? 1 : 0));
		comp[4].setFont(font);
		if (latitude) {
			((JTextField) comp[4]).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					readLatitude();
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					readLatitude();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					readLatitude();
				}
			});
		} else {
			((JTextField) comp[4]).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					readLongitude();
				}
				@Override
				public void insertUpdate(DocumentEvent e) {
					readLongitude();
				}
				@Override
				public void removeUpdate(DocumentEvent e) {
					readLongitude();
				}
			});
		}
		comp[4]
				.setToolTipText(strClickTo
						+ messages.getString("select")
						+ " "
						+ StringUtils.concatenateRtlOrder(new String[] { latLongText,
								"seconds" }, rtl, messages) + ".");
		panel.add(comp[4]);
		comp[5] = new JLabel("\"");
		comp[5].setFont(font);
		comp[5].setComponentOrientation(orientation);

		panel.add(comp[5]);
		// The N or E button marks the positive side. The readers negate the angle whenever it is
		// not selected.
		comp[6] = new JRadioButton(StringUtils.messagesCapFirst((latitude ? "northAbb"
				: "eastAbb"), messages));
		comp[6].setFont(font);
		if (latitude) {
			((JRadioButton) comp[6]).addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					readLatitude();
				}
			});
		} else {
			((JRadioButton) comp[6]).addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					readLongitude();
				}
			});
		}
		comp[6].setComponentOrientation(orientation);
		comp[6].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString(latitude ? "north" : "east") + ".");
		panel.add(comp[6]);
		comp[7] = new JRadioButton(StringUtils.messagesCapFirst((latitude ? "southAbb"
				: "westAbb"), messages));
		if (latitude) {
			((JRadioButton) comp[7]).addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					readLatitude();
				}
			});
		} else {
			((JRadioButton) comp[7]).addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					readLongitude();
				}
			});
		}
		comp[7].setComponentOrientation(orientation);
		comp[7].setFont(font);
		comp[7].setToolTipText(strClickTo + messages.getString("select") + " "
				+ messages.getString(latitude ? "south" : "west") + ".");
		panel.add(comp[7]);
		// Grouped so that selecting one hemisphere deselects the other.
		ButtonGroup directionGroup = new ButtonGroup();
		directionGroup.add((JRadioButton) comp[6]);
		directionGroup.add((JRadioButton) comp[7]);
	}

	/**
	 * Called by OK and by the title-bar close. If every field passes, it copies the combo names,
	 * the clone's numbers and the button states into location, refreshes the weather and disposes.
	 * Otherwise it builds one localized message listing each failed part, shows it, and leaves the
	 * dialog open for correction.
	 */
	void closeWindow() {

		String degreesLat = ((JTextField) cLat[DEGREES]).getText();
		String minutesLat = ((JTextField) cLat[MINUTES]).getText();
		String secondsLat = ((JTextField) cLat[SECONDS]).getText();
		String degreesLong = ((JTextField) cLong[DEGREES]).getText();
		String minutesLong = ((JTextField) cLong[MINUTES]).getText();
		String secondsLong = ((JTextField) cLong[SECONDS]).getText();

		boolean east = ((JRadioButton) cLong[NORTH_EAST]).isSelected();
		boolean north = ((JRadioButton) cLat[NORTH_EAST]).isSelected();

		String height = txtHeight.getText();
		String hours = ((JTextField) timeZone[0][0]).getText();
		String minutesTime = ((JTextField) timeZone[0][2]).getText();
		boolean ahead = btnDirection[0].isSelected();
		boolean hm = btnDecimalMode[0].isSelected();		
		
		
		// The height must parse and lie inclusively within HEIGHT_MIN to HEIGHT_MAX. isDouble is
		// tested first, so parseDouble only ever sees valid text.
		if (validateAngle(degreesLat, minutesLat, secondsLat, north, true, hm)
				&& validateAngle(degreesLong, minutesLong, secondsLong, east, false, hm)
				&& MathUtil.isDouble(height)
				&& MathUtil.between(Double.parseDouble(height), LocationPars.HEIGHT_MIN, LocationPars.HEIGHT_MAX, true, true)
				&& validateTz(hours, minutesTime, ahead, hm)) {
			// The names are stored from the combos even in coordinate mode.
			location.setNameValid(btnEntry[0].isSelected());
			location.setCountryState(String.valueOf(cbxCountry.getSelectedItem()));
			// The zone data is looked up from the country name just stored, so setCountryState
			// must come first.
			location.setTzs(locationData.getTimeZone(location.getCountryState()));
			location.setTownCity(String.valueOf(cbxCountry.getSelectedItem()),
					String.valueOf(cbxCity.getSelectedItem()));
			location.setNeighborhood(String.valueOf(cbxCountry.getSelectedItem()),
					String.valueOf(cbxCity.getSelectedItem()), String.valueOf(cbxNeighborhood.getSelectedItem()));
			location.setDmsMode(btnDecimalMode[0].isSelected());
			location.setLatitude(currentLocation.getLatitude());
			location.setLongitude(currentLocation.getLongitude());
			location.setHeight(currentLocation.getHeight());
			location.setTz(currentLocation.getTz());
			location.setDst(btnStDst[1].isSelected());
			location.setDstAuto(btnAutoTz[0].isSelected());
			// Runs after every name and value has been written.
			location.setArrayNos();
			
			// The weather is updated only after location holds the new values.
			weather.setLocalClimate(location, locationData);
			
			dispose();
		} else {
			// Message parts are appended, each ending with a space, and the trailing space is
			// trimmed before display.
			String errorMessage = "";
			String[] textMessages = { StringUtils.messagesCapFirst("ok", messages) };
			JFrame dummy = new JFrame();
			dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT
					: ComponentOrientation.LEFT_TO_RIGHT);
			if (!validateAngle(degreesLat, minutesLat, secondsLat, north, true, hm)) {
				// In decimal mode the latitude message checks only the degrees, against 0 to 90
				// inclusive.
				if (hm == false && (!MathUtil.isDouble(degreesLat) || !MathUtil.between(Double.parseDouble(degreesLat), 0, 90, true, true))) {
					// When the localized "to" ends with a hyphen, no space is put before the upper
					// bound; the other messages below follow the same rule.
					errorMessage = errorMessage
							+ StringUtils.messagesCapFirst("invalidLatitudeDegrees",
									messages)
							+ " "
							+ messages.getString("mustBe")
							+ " "
							+ messages.getString("aNumber")
							+ " "
							+ messages.getString("from") + " 0 "
							+ messages.getString("to")
							+ (messages.getString("to").endsWith("-") ? "" : " ")
							+ "90. ";
				} else if (hm) {
					// Each DMS part is checked on its own with the bounds shown to the user, so
					// several messages can accumulate for one latitude.
					if (!MathUtil.isInt(degreesLat)
							|| !MathUtil.between(Integer.parseInt(degreesLat), 0, 90, true,
									true)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidLatitudeDegrees",
										messages)
								+ " "
								+ messages.getString("mustBe")
								+ " "
								+ messages.getString("anInteger")
								+ " "
								+ messages.getString("from")
								+ " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ")
								+ "90. ";
					}
					if (!MathUtil.isInt(minutesLat)
							|| !MathUtil.between(Integer.parseInt(minutesLat), 0, 59, true,
									true)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidLatitudeMinutes",
										messages) + " " + messages.getString("mustBe") + " "
								+ messages.getString("anInteger") + " "
								+ messages.getString("from") + " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ") + "59. ";
					}
					if (!MathUtil.isDouble(secondsLat)
							|| !MathUtil.between(
									Double.parseDouble(secondsLat),
									0,
									MathUtil.round(59.99999999, precision, MathUtil.FLOOR), true,
									true)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidLatitudeSeconds",
										messages)
								+ " "
								+ messages.getString("mustBe")
								+ " "
								+ messages.getString("aNumber")
								+ " "
								+ messages.getString("from")
								+ " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ")
								+ MathUtil
										.strRound(59.99999999, precision, MathUtil.FLOOR) + ". ";
					}
					// Exactly 90 degrees with any nonzero minutes or seconds goes past the pole,
					// for example 90°0'1".
					if (MathUtil.isInt(degreesLat) && MathUtil.isInt(minutesLat) && MathUtil.isDouble(secondsLat)
							&& Integer.parseInt(degreesLat) == 90
							&& (Integer.parseInt(minutesLat) > 0 || Double
									.parseDouble(secondsLat) > 0)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("latitude", messages) + " "
								+ messages.getString("latitudeOver90");
					}
				}
			}

			if (!validateAngle(degreesLong, minutesLong, secondsLong, east, true, hm)) {
				// In decimal mode the degrees are checked against 0 to 180. A value of exactly 180
				// to the west gets its own message, because the valid longitude range excludes
				// −180.
				if (!hm) {
					if (!MathUtil.isDouble(degreesLong)
							|| !MathUtil.between(Double.parseDouble(degreesLong), 0, 180,
									true, true)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidLongitudeDegrees",
										messages)
								+ " "
								+ messages.getString("mustBe")
								+ " "
								+ messages.getString("aNumber")
								+ " "
								+ messages.getString("from")
								+ " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ")
								+ "180. ";
					}
					else if (Double.parseDouble(degreesLong) == 180 && !east) {
						// 180 degrees is accepted only to the east.
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("longitude180West",
										messages) + " ";
					}
				}
				else {
					// In DMS mode each longitude part is checked on its own, as for latitude.
					if (!MathUtil.isInt(degreesLong)
							|| !MathUtil.between(Integer.parseInt(degreesLong), 0, 180, true,
									true)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidLongitudeDegrees",
										messages)
								+ " "
								+ messages.getString("mustBe")
								+ " "
								+ messages.getString("anInteger")
								+ " "
								+ messages.getString("from")
								+ " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ")
								+ "180. ";
					}
					if (!MathUtil.isInt(minutesLong)
							|| !MathUtil.between(Integer.parseInt(minutesLong), 0, 59, true,
									true)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidLongitudeMinutes",
										messages) + " " + messages.getString("mustBe") + " "
								+ messages.getString("anInteger") + " "
								+ messages.getString("from") + " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ") + "59. ";
					}
					if (!MathUtil.isDouble(secondsLong)
							|| !MathUtil.between(
									Double.parseDouble(secondsLong),
									0,
									MathUtil.round(59.99999999, precision, MathUtil.FLOOR), true,
									true)) {
						errorMessage = errorMessage
							+ StringUtils.messagesCapFirst("invalidLongitudeSeconds",
									messages)
							+ " "
							+ messages.getString("mustBe")
							+ " "
							+ messages.getString("aNumber")
							+ " "
							+ messages.getString("from")
							+ " 0 "
							+ messages.getString("to")
							+ (messages.getString("to").endsWith("-") ? "" : " ")
							+ MathUtil.strRound(59.99999999, precision, MathUtil.FLOOR) + ". ";
					}
					// 180 degrees plus any minutes or seconds is past the limit. Otherwise exactly
					// 180 with west selected gets the west-specific message.
					if (MathUtil.isInt(degreesLong) && MathUtil.isInt(minutesLong) && MathUtil.isDouble(secondsLong)
							&& Integer.parseInt(degreesLong) == 180
							&& (Integer.parseInt(minutesLong) > 0 || Double
									.parseDouble(secondsLong) > 0)) {
						errorMessage = errorMessage
							+ StringUtils.messagesCapFirst("longitudeOver180", messages) + " ";
					}
					else if (MathUtil.isInt(degreesLong) && Integer.parseInt(degreesLong) == 180 && !east) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("longitude180West",
									messages) + " ";
					}
				}
			}
			// The height message shows the LocationPars bounds themselves.
			if (!MathUtil.isDouble(height)
					|| !MathUtil.between(Double.parseDouble(height), LocationPars.HEIGHT_MIN, LocationPars.HEIGHT_MAX, true, true)) {
				errorMessage = errorMessage + StringUtils.messagesCapFirst("height", messages)
						+ " " + messages.getString("mustBe") + " " + messages.getString("aNumber")
						+ " " + messages.getString("from") + " " + LocationPars.HEIGHT_MIN + " "
						+ messages.getString("to")
						+ (messages.getString("to").endsWith("-") ? "" : " ") + LocationPars.HEIGHT_MAX + ". ";
			}
			// Zone messages are built only when validateTz rejects the current texts.
			if (!validateTz(((JTextField) timeZone[0][0]).getText(),
					((JTextField) timeZone[0][2]).getText(),
					btnDirection[0].isSelected(),
					btnDecimalMode[0].isSelected())) {
				// These checks use fixed bounds, hours 0 to 14 and minutes 0 to 59, each tested on
				// its own; validateTz itself compares the signed total with LocationPars.TZ_MAX.
				if (hm) {
					if (!MathUtil.isInt(hours)
							|| !MathUtil.between(Integer.parseInt(hours), 0, 14, true,
									true)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidTzHours",
										messages)
								+ " "
								+ messages.getString("mustBe")
								+ " "
								+ messages.getString("anInteger")
								+ " "
								+ messages.getString("from")
								+ " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ")
								+ "14. ";
					}
					if (!MathUtil.isInt(minutesTime)
							|| !MathUtil.between(Integer.parseInt(minutesTime), 0, 60, true,
									false)) {
						errorMessage = errorMessage
								+ StringUtils.messagesCapFirst("invalidTzMinutes",
										messages) + " " + messages.getString("mustBe") + " "
								+ messages.getString("anInteger") + " "
								+ messages.getString("from") + " 0 "
								+ messages.getString("to")
								+ (messages.getString("to").endsWith("-") ? "" : " ") + "59. ";
					}
				}
				else {
					// The upper bound 14.9833333333333 equals 14 + 59/60, the decimal form of 14
					// hours 59 minutes.
					if (!MathUtil.isDouble(hours)
							|| !MathUtil.between(Double.parseDouble(hours), 0, 14.9833333333333,
									true, true)) {
							errorMessage = errorMessage
									+ StringUtils.messagesCapFirst("invalidTzHours",
											messages)
									+ " "
									+ messages.getString("mustBe")
									+ " "
									+ messages.getString("aNumber")
									+ " "
									+ messages.getString("from")
									+ " 0 "
									+ messages.getString("to")
									+ (messages.getString("to").endsWith("-") ? "" : " ")
									+ "14.9833333333333. ";
					}
				}
			}
			// Fallback text for when validation failed but none of the specific checks above
			// matched.
			if (errorMessage.equals("")) {
				errorMessage = "Formatting error.";
			}
			if (errorMessage.endsWith(" ")) {
				errorMessage = errorMessage.substring(0, errorMessage.length() - 1);
			}
			// Shows the collected message with a single localized OK button. The dialog stays open
			// so the fields can be corrected.
			JOptionPane.showOptionDialog(dummy, errorMessage, messages.getString("error"),
					JOptionPane.YES_OPTION, JOptionPane.ERROR_MESSAGE, null, textMessages,
					textMessages[0]);

		}
	}
}
