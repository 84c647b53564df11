import Graph.DrawGraph;

import Test.TestPars;
import Test.TestWindow;

import il.ac.velretro.ch.nmr.criterion.CriterionPars;
import il.ac.velretro.ch.nmr.criterion.CriterionWindow;
import il.ac.velretro.chem.nmr.astronomy.HeavenlyBody;
import il.ac.velretro.chem.nmr.astronomy.Moon;
import il.ac.velretro.chem.nmr.astronomy.Planet;
import il.ac.velretro.chem.nmr.astronomy.Star;
import il.ac.velretro.chem.nmr.astronomy.StarList;
import il.ac.velretro.chem.nmr.astronomy.Sun;
import il.ac.velretro.chem.nmr.datetime.DatePars;
import il.ac.velretro.chem.nmr.datetime.DateTime;
import il.ac.velretro.chem.nmr.datetime.DateWindow;
import il.ac.velretro.chem.nmr.datetime.DeltaTTables;
import il.ac.velretro.chem.nmr.datetime.TimePars;
import il.ac.velretro.chem.nmr.datetime.TimeWindow;
import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.locale.LocalizedList;
import il.ac.velretro.chem.nmr.location.LocationData;
import il.ac.velretro.chem.nmr.location.LocationPars;
import il.ac.velretro.chem.nmr.location.LocationWindow;
import il.ac.velretro.chem.nmr.location.Position;
import il.ac.velretro.chem.nmr.observer.ObserverPars;
import il.ac.velretro.chem.nmr.observer.ObserverWindow;
import il.ac.velretro.chem.nmr.options.OptionPars;
import il.ac.velretro.chem.nmr.options.OptionsWindow;
import il.ac.velretro.chem.nmr.utils.ClipboardHandler;
import il.ac.velretro.chem.nmr.utils.ErrorHandler;
import il.ac.velretro.chem.nmr.utils.FileHandler;
import il.ac.velretro.chem.nmr.utils.GuiUtil;
import il.ac.velretro.chem.nmr.utils.MathUtil;
import il.ac.velretro.chem.nmr.utils.PrinterHandler;
import il.ac.velretro.chem.nmr.utils.StringUtils;
import il.ac.velretro.chem.nmr.weather.Climate;
import il.ac.velretro.chem.nmr.weather.Range;
import il.ac.velretro.chem.nmr.weather.WeatherPars;
import il.ac.velretro.chem.nmr.weather.WeatherWindow;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Main window of the LunaCal astronomical calculator.
 */

public class LunaCal5 extends JFrame {
	private static final long serialVersionUID = 8895669291293973661L;

	/**
	 * The key strings below name preference entries, but readPreferences and writePreferences
	 * spell the same names as literals, so a renamed key has to be changed in those methods as
	 * well.
	 */
	public static final String SMP_KEY = "sunMoonPlanets"; //$NON-NLS-1$
	public static final boolean DEFAULT_SMP =  true;
	public static final String BODY_KEY = "body"; //$NON-NLS-1$
	/**
	 * The default body 1 is the MOON position in the body combo.
	 */
	public static final int DEFAULT_BODY = 1;
	public static final String SUN_PARAM_KEY = "sunParam"; //$NON-NLS-1$
	/**
	 * The default parameter 7 is the FINDER_CHART position in the parameter list built by
	 * bodyOptionsCombo; sun, moon and the shared planet/star index all start there.
	 */
	public static final int DEFAULT_SUN_PARAM = 7;
	public static final String MOON_PARAM_KEY = "moonParam"; //$NON-NLS-1$
	public static final int DEFAULT_MOON_PARAM = 7;
	public static final String STAR_PARAM_KEY = "starParam"; //$NON-NLS-1$
	public static final int DEFAULT_STAR_PARAM = 7;
	public static final String DATE_INDEX_KEY = "dateIndex"; //$NON-NLS-1$
	/**
	 * In dateCombo the entries run fixed 0, jd 1, jde 2, mjd 3, gregorian 4, so the default date
	 * type 4 is the Gregorian entry.
	 */
	public static final int DEFAULT_DATE_INDEX = 4;
	public static final String TIME_INDEX_KEY = "timeIndex"; //$NON-NLS-1$
	/**
	 * In timeCombo the entries run utc 0, localTime 1, so the default time type is local time.
	 */
	public static final int DEFAULT_TIME_INDEX = 1;
	/**
	 * This key stores the radix day number of the last evaluated instant, which is read back into
	 * defaultDateTime.
	 */
	public static final String DATE_TIME_KEY = "dateTime"; //$NON-NLS-1$

	/**
	 * The column count shared by every input summary area; the row counts differ per area.
	 */
	private static final int TEXT_AREA_WIDTH = 15;
	
	/**
	 * Combo positions 0 to 6 hold the sun, the moon and five planets, and stars start at position
	 * 7. In bodyIndex a star is kept as FIRST_STAR plus its catalogue index, not its sorted combo
	 * position.
	 */
	private final int FIRST_STAR = 7;
	/**
	 * Parameters 0 to 9 (horizon coordinates to light curve) are offered for every body. Higher
	 * indices exist only in the extra entries that bodyOptionsCombo adds for the sun or the moon.
	 */
	private final int MAX_COMMON_SMP_INDEX = 9;
	/**
	 * These parameter indices must match the order in which bodyOptionsCombo adds items, because
	 * evaluate switches on the selected combo position.
	 */
	final int HORIZON_COORDINATES = 0;
	final int MAGNITUDE = 1;
	final int DISTANCE = 2;
	final int RISE = 3;
	final int SET = 4;
	final int ECLIPTIC_COORDINATES = 5;
	final int EQUATORIAL_COORDINATES = 6;
	final int FINDER_CHART = 7;
	final int PROBABILITY = 8;
	final int LIGHT_CURVE = 9;
	/**
	 * Index 10 means the next equinox or solstice for the sun and the visibility criterion for the
	 * moon. Indices 11 to 15 exist only in the moon's list.
	 */
	final int CRITERION_EQUINOX = 10;
	final int NEXT_NEW_MOON = 11;
	final int NEXT_OLD_MOON = 12;
	final int CONJUNCTION = 13;
	final int FULL_MOON = 14;
	final int BACK_TO_BACK_MOON = 15;
	/**
	 * These body indices follow the order of the first seven items in bodyNameCombo.
	 */
	final int SUN = 0;
	final int MOON = 1;
	final int MERCURY = 2;
	final int VENUS = 3;
	final int MARS = 4;
	final int JUPITER = 5;
	final int SATURN = 6;
	/**
	 * The five planets occupy the contiguous indices MERCURY (2) to SATURN (6), which the random
	 * test relies on when it draws MERCURY plus 0 to 4.
	 */
	final int N_PLANETS = 5;
	/**
	 * List lengths used by the random test as exclusive upper bounds: 11 is the 10 common
	 * parameters plus one sun item, 16 is the 10 plus six moon items, 8 matches dateCombo and 7
	 * matches timeCombo.
	 */
	final int N_SUN_PARAMS = 11;
	final int N_MOON_PARAMS = 16;
	final int N_STAR_PARAMS = 10;
	final int N_DATE_TYPES = 8;
	final int N_TIME_TYPES = 7;

	/**
	 * main assigns the shared window after the constructor returns, so it is still null while the
	 * constructor runs. Listeners pass it as the owner of the dialogs they open.
	 */
	public static LunaCal5 frame;

	// First row is the window width, second row the height: a fixed part plus a part scaled by the font ratio
	public static final double[][] DEFAULT_SIZE = {
			{ 260,510
			}, // width
			{ 26,690
			}}; // height

	/**
	 * The input panel has its own SpringLayout (inputLayout) and is emptied and refilled by each
	 * fillGrpInput call.
	 */
	private JPanel grpInput;
	/**
	 * The SpringLayout of the content pane; fillContentPane attaches every top-level component to
	 * it again after removeAll.
	 */
	private SpringLayout layout;
	private SpringLayout inputLayout;
	private SpringLayout outputLayout;
	/**
	 * The scroll pane wrapping textOutput; it is what the output panel places, not the text area
	 * itself.
	 */
	private static JScrollPane textPane;
	private Border inputBorder;
	private Border outputBorder;

	private JButton btnTime;
	private JTextArea txtTime;
	private JButton btnDate;
	private JTextArea txtDate;
	private JButton btnLocation;
	private JTextArea txtLocation;
	private JButton btnWeather;
	private JTextArea txtWeather;
	private JButton btnObserver;
	private JTextArea txtObserver;
	private JButton btnCriterion;
	private JTextArea txtCriterion;
	
	private JPanel grpOutput;
	private JLabel lblBodyOrDateType;
	/**
	 * This combo serves two roles. It lists bodies when the sun/moon/planets mode is selected and
	 * date types in conversion mode, so its selected index means different things depending on
	 * btnSunMoonPlanets.
	 */
	private JComboBox<Object> cbxBodyOrDateType;
	private JLabel lblParameterOrTimeType;
	/**
	 * Likewise it holds parameters in body mode and time types in conversion mode.
	 */
	private JComboBox<Object> cbxParameterOrTimeType;
	/**
	 * The result area is shared. evaluate, the graph, the moon's table and search methods, the
	 * test dialog and ErrorHandler all write into it, and outputText reads it back for printing,
	 * saving and copying.
	 */
	private static JTextArea textOutput;
	/**
	 * main treats a null value here as a failed start, because the constructor returns before
	 * creating this button when resource files cannot be opened.
	 */
	private static JRadioButton btnSunMoonPlanets;
	private JRadioButton btnConvert;
	private JButton btnOptions;
	private JButton btnPrint;
	private JButton btnSaveToFile;
	private JButton btnCopy;
	private JButton btnCRight;
	private JLabel lblLanguage;
	private JComboBox<Object> cbxLanguage;
	private JButton btnTest;
	private JButton btnDefault;
	private JButton btnExit;
	private JButton btnRandom;
	private JButton btnTable;
	private JButton btnHelp;
	/**
	 * A new panel is created on every fillContentPane. resizeWindows relies on this, because a
	 * fresh panel has no preferred size set.
	 */
	private JPanel pnlGraph;

	/**
	 * A new graph is created on each fillContentPane and reused by evaluate, which clears it and
	 * then either leaves it clear or gives it bodies to draw.
	 */
	private DrawGraph graph;
	/**
	 * The size the window was last fitted to. resizeWindows compares the graph's current size
	 * against it and against DrawGraph's default size to decide whether to refit.
	 */
	private Dimension graphSize = new Dimension(DrawGraph.DEFAULT_X,DrawGraph.DEFAULT_Y);

	private Container contentPane;
	private ResourceBundle messages;
	/**
	 * The stored radix day number. The constructor restores it instead of the current moment when
	 * the options say not to default to now.
	 */
	private double defaultDateTime;
	/**
	 * The catalogue read at start. The star array below is indexed in the same catalogue order.
	 */
	private StarList stars;
	/**
	 * For stars this holds FIRST_STAR plus the catalogue index. The body listener derives it from
	 * the sorted combo position, and bodyNameCombo turns it back into a position.
	 */
	private int bodyIndex;
	private int sunParamIndex;
	private int moonParamIndex;
	private int starParamIndex;
	/**
	 * Selected date and time types for conversion mode; they index the lists of dateCombo and
	 * timeCombo.
	 */
	private int dateIndex;	
	private int timeIndex;
	/**
	 * The working time and date, edited by the dialogs and randomised by the random test.
	 * defaultTime and defaultDate below are separate objects built from the same startup moment,
	 * so editing the working ones leaves the defaults intact.
	 */
	private TimePars time;
	/**
	 * The restore action clones this default rather than sharing it, so later edits of time cannot
	 * change it.
	 */
	private TimePars defaultTime;
	private DatePars date;
	private DatePars defaultDate;
	private LocationPars location;
	private WeatherPars weather;
	private LocaleSettings locale;
	private ObserverPars observer;
	private CriterionPars criterion;
	private OptionPars options;
	private TestPars testPars;
	private LocationData locationData;
	private LocalDateTime now;
	private Sun sun;
	private Moon moon;
	private Planet mercury;
	private Planet venus;
	private Planet earth;
	private Planet mars;
	private Planet jupiter;
	private Planet saturn;
	private DateTime dateTime;
	private Star[] star;
	/**
	 * The localized, sorted star names of the current language, rebuilt by bodyNameCombo. getIndex
	 * maps a sorted position back to a catalogue index.
	 */
	private LocalizedList starNames;
	/**
	 * While true, the combo and random listeners return at once and evaluate does nothing. Code
	 * that refills combos sets it first, because adding the first item to an empty JComboBox
	 * selects that item and fires an item event.
	 */
	private boolean listenerInactive;

	/**
	 * The main method
	 * 
	 * @param args
	 *            command-line parameters
	 */
	public static void main(String args[]) {
		// Create the GUI on the event-dispatching thread
		EventQueue.invokeLater(new Runnable() {
			// The frame is built on the event-dispatch thread, as Swing requires for creating and
			// changing components.
			@Override public void run() {
				try {
					frame = new LunaCal5();
					// When the constructor returned early, the window is never shown.
					if( LunaCal5.btnSunMoonPlanets != null ) { // Successfully opened
						// Display it.
						frame.setVisible(true);
						// Resizing runs after setVisible, because layOut lays out a shown frame at
						// its own size instead of packing it.
						frame.resizeWindows();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//==============================
	// Method to construct a driver
	//==============================

	/**
	 * Constructor
	 */
	protected LunaCal5() {
		// Listeners stay off from the start, so combo refills during construction do not call
		// evaluate before the bodies, dateTime and graph exist. The flag is cleared only just
		// before the final setLanguage call.
		listenerInactive = true;
		//====================================================
		// Place window in center and call superclass method
		//====================================================

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		
		// Place window in center of screen
		setSize((int)(DEFAULT_SIZE[0][0]+DEFAULT_SIZE[0][1]),(int)(DEFAULT_SIZE[1][0]+DEFAULT_SIZE[1][1]));
		// The window is centred on the screen. With the default size of 260+510 by 26+690 (770 by
		// 716) on a 1920 by 1080 screen, x is 960-385=575 and y is 540-358=182; resizeFrame later
		// re-centres it at its fitted size.
		int xPos = (dim.width / 2) - (this.getWidth() / 2);
		int yPos = (dim.height / 2) - (this.getHeight() / 2);
		setLocation(xPos, yPos);
		
		// A single timestamp feeds both the working and the default time and date, so they start
		// out equal and the restore check compares them with isEqualTo.
		now = LocalDateTime.now();
		
		locale = new LocaleSettings();
		// Locale 0 is provisional: readPreferences replaces it with the stored language, and
		// setLanguage applies that language.
		locale.setCurrentLocaleNo(0);
		
		try {
			// The delta-T tables and the location database are read from resource files here.
			// readPreferences needs locationData to validate the stored place names.
			DeltaTTables.deltaTTables();
			locationData = new LocationData(locale, options);
		}
		catch(IOException e) {
			// An error message containing "Cannot open" is taken to mean the resource directory is
			// missing. The constructor then reports it and returns before any widget is built,
			// which main detects through btnSunMoonPlanets.
			if( e.getMessage().contains("Cannot open") ) {
				ErrorHandler.makeSimpleTextOutput("Resource files not found. Did you extract the files from the zip file before running? " //$NON-NLS-1$
						+ "Please exctract the lunacal java program and the resource directory before running."  //$NON-NLS-1$
					+e.getMessage()+" in directory "+System.getProperty("user.dir"), messages, textOutput); //$NON-NLS-1$ //$NON-NLS-2$
					
				return;
			}
			else {
				// Any other read error is reported and construction continues.
				ErrorHandler.printError(e, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
						testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
			}
		}
		// Widgets start left to right; fillContentPane and its helpers later apply the orientation
		// of the chosen locale.
		ComponentOrientation orientation = ComponentOrientation.LEFT_TO_RIGHT;

		//====================
		// Prepare the window
		//====================

		// Terminate run-time environment on window close
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// This literal title holds only until setLanguage sets the localized title.
		setTitle("LunaCal 5.0"); //$NON-NLS-1$

		// Prepare layout
		layout = new SpringLayout();
		contentPane = this.getContentPane();
		contentPane.setLayout(layout);
		contentPane.setComponentOrientation(orientation);

		// Add window adapter
		addWindowListener(new WindowAdapter() {
			// Preferences are saved when the window is closing. EXIT_ON_CLOSE then ends the
			// program, and the Exit button sends this same event so that it goes through the save
			// too.
			@Override public void windowClosing(WindowEvent e) {
				writePreferences();
			}
			
		});  

		//=======================
		// Setup all the widgets
		//=======================

		// I. Set language-sensitive widgets
		messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());  //$NON-NLS-1$

		// 1. Input
		inputLayout = new SpringLayout();
		// The input panel gets its own SpringLayout, so its children are positioned relative to
		// the panel rather than to the content pane.
		grpInput = new JPanel(inputLayout);
		btnTime = new JButton("Change"); //$NON-NLS-1$
		// The dialog receives the working time and its default. Afterwards evaluate rebuilds
		// dateTime, and updateTextboxes, which reads dateTime's day number, refreshes the
		// summaries; that is why evaluate comes first.
		btnTime.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				new TimeWindow(frame, time, defaultTime, locale, options.getPrecision(), options);
				evaluate();
				updateTextboxes();
			}
		});
		// The summary areas are read-only and wrap at word boundaries, so long localized texts
		// break across their rows instead of widening the panel.
		txtTime = new JTextArea(2, TEXT_AREA_WIDTH); 
		txtTime.setEditable(false);
		txtTime.setLineWrap(true);
		txtTime.setWrapStyleWord(true);
		txtTime.setComponentOrientation(orientation);
		// Time and date are created here rather than in readPreferences, so they always start at
		// the current moment. The constructor may later move them to the saved instant.
		time = new TimePars(now, 0, messages);
		defaultTime = new TimePars(now, 0, messages);
		defaultDate = new DatePars(now, messages, options);
		date = new DatePars(now, 0, messages, options);
		btnDate = new JButton("Change"); //$NON-NLS-1$
		btnDate.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				new DateWindow(frame, date, defaultDate, locale, options.getPrecision(), options);
				evaluate();
				updateTextboxes();
			}
		});
		txtDate = new JTextArea(2, TEXT_AREA_WIDTH); 
		txtDate.setEditable(false);
		txtDate.setLineWrap(true);
		txtDate.setWrapStyleWord(true);	
		txtDate.setComponentOrientation(orientation);
		btnLocation = new JButton("Change"); //$NON-NLS-1$
		btnLocation.setComponentOrientation(orientation);
		btnLocation.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				// The location dialog also receives the weather object, because weather is tied to
				// the chosen location's climate.
				new LocationWindow(frame, locale, locationData, location, options.getPrecision(), weather, options);
				evaluate();
				updateTextboxes();
			}
		});
		txtLocation = new JTextArea(5, TEXT_AREA_WIDTH); 
		txtLocation.setEditable(false);
		txtLocation.setLineWrap(true);
		txtLocation.setWrapStyleWord(true);	
		btnWeather = new JButton("Change"); //$NON-NLS-1$
		btnWeather.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				new WeatherWindow(frame, locale, weather, options);
				evaluate();
				updateTextboxes();
			}
		});
		txtWeather = new JTextArea(2, TEXT_AREA_WIDTH); 
		txtWeather.setEditable(false);
		txtWeather.setLineWrap(true);
		txtWeather.setWrapStyleWord(true);	
		btnObserver = new JButton("Change"); //$NON-NLS-1$
		btnObserver.addActionListener(new ActionListener() {
			// The observer and criterion dialogs refresh only their own summary, because
			// updateTextboxes covers only time, date, location and weather.
			@Override public void actionPerformed(ActionEvent event) {
				new ObserverWindow(frame, messages, locale, observer, options);
				txtObserver.setText(StringUtils.messagesCapFirst("observer", messages)+": "+observer.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
				evaluate();
			}
		});
		txtObserver = new JTextArea(2, TEXT_AREA_WIDTH); 
		txtObserver.setEditable(false);
		txtObserver.setLineWrap(true);
		txtObserver.setWrapStyleWord(true);			
		btnCriterion = new JButton("Change"); //$NON-NLS-1$
		btnCriterion.setComponentOrientation(orientation);
		btnCriterion.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				// The criterion summary is refreshed before evaluate, so a failure in evaluate
				// still leaves the new settings visible.
				new CriterionWindow(frame, messages, locale, criterion, options);
				txtCriterion.setText(StringUtils.messagesCapFirst("criterion", messages)+": "+criterion.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
				evaluate();
			}
		});
		txtCriterion = new JTextArea(8, TEXT_AREA_WIDTH); 
		txtCriterion.setEditable(false);
		txtCriterion.setLineWrap(true);
		txtCriterion.setWrapStyleWord(true);	
		txtCriterion.setComponentOrientation(orientation);

		// 2. Output
		outputLayout = new SpringLayout();
		grpOutput = new JPanel(outputLayout);
		// Both radio buttons share this sequence: relabel and refill the two combos with listeners
		// off, then compute once for the newly selected mode.
		btnSunMoonPlanets = new JRadioButton("Radio Button"); //$NON-NLS-1$
		btnSunMoonPlanets.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				listenerInactive = true;
				setOutputOptions();
				listenerInactive = false;
				evaluate();
			}
		});
		btnConvert = new JRadioButton("Radio Button"); //$NON-NLS-1$
		btnConvert.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				listenerInactive = true;
				setOutputOptions();
				listenerInactive = false;
				evaluate();
			}
		});
		// The group lets only one of the two modes be selected at a time. readPreferences and the
		// restore and random actions choose one of them explicitly.
		ButtonGroup group = new ButtonGroup();
		group.add(btnSunMoonPlanets);
		group.add(btnConvert);

		lblBodyOrDateType = new JLabel("Body"); //$NON-NLS-1$
		cbxBodyOrDateType = new JComboBox<Object>();
		// This listener ignores the DESELECTED half of each change, because JComboBox reports a
		// deselect and then a select, and it also ignores events raised while code refills the
		// combo.
		cbxBodyOrDateType.addItemListener(new ItemListener() {
			@Override public void itemStateChanged(ItemEvent e) {
				if(listenerInactive||e.getStateChange() == ItemEvent.DESELECTED) {
					return;
				}
				listenerInactive = true;
				if( btnSunMoonPlanets.isSelected() ) {
					bodyIndex = cbxBodyOrDateType.getSelectedIndex();
					// The combo lists stars sorted by localized name, so their positions are
					// turned into catalogue order. For example, combo position 9 is sorted star 2,
					// and getIndex(2) returns its catalogue index k, giving bodyIndex 7+k.
					if( bodyIndex >= FIRST_STAR ) {
						bodyIndex = FIRST_STAR + starNames.getIndex(bodyIndex-FIRST_STAR);
					}
					// The parameter list differs between the sun, the moon and the other bodies,
					// so it is rebuilt for the new body and the parameter stored for that body is
					// preselected.
					bodyOptionsCombo(getParamIndex());
				}
				else {
					// In conversion mode the same combo holds the date types.
					dateIndex = cbxBodyOrDateType.getSelectedIndex();
				}
				listenerInactive = false;
				evaluate();
			}
		});
		lblParameterOrTimeType = new JLabel("Parameter"); //$NON-NLS-1$
		cbxParameterOrTimeType = new JComboBox<Object>();
		// The guard works as in the body listener: refills and deselect events are skipped.
		cbxParameterOrTimeType.addItemListener(new ItemListener() {
			@Override public void itemStateChanged(ItemEvent e) {
				if(listenerInactive||e.getStateChange() == ItemEvent.DESELECTED) {
					return;
				}
				listenerInactive = true;
				// The stored index to update is chosen from the body's combo position, which
				// equals the body index for the sun (0) and the moon (1).
				int currentIndex = cbxBodyOrDateType.getSelectedIndex();
				if ( btnSunMoonPlanets.isSelected() ) {
					int paramIndex = cbxParameterOrTimeType.getSelectedIndex();
					if( currentIndex == SUN) {
						sunParamIndex = paramIndex;
					}
					else if ( currentIndex == MOON) {
						moonParamIndex = paramIndex;
					}
					else {
						// Planets and stars share one stored parameter index.
						starParamIndex = paramIndex;
					}
				}
				else {
					// In conversion mode this combo holds the time types.
					timeIndex = cbxParameterOrTimeType.getSelectedIndex();
				}
				listenerInactive = false;
				evaluate();
			}
		});
		// The result area is 10 rows by 30 columns and read-only; the scroll pane lets long
		// results scroll instead of growing the panel.
		textOutput = new JTextArea(10, 30); 
		textOutput.setEditable(false);
		textOutput.setLineWrap(true);
		textOutput.setWrapStyleWord(true);		
		textOutput.setComponentOrientation(orientation);
		textPane = new JScrollPane( textOutput );		
		textOutput.setEditable(false);
		btnOptions = new JButton("Options"); //$NON-NLS-1$
		btnOptions.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				// Listeners stay off through the dialog and the rebuild, so the combo refills
				// inside fillContentPane do not run evaluate; evaluate runs once after the
				// rebuild.
				listenerInactive = true;
				new OptionsWindow(frame, options, locale);
				// The chosen precision is pushed into the objects that keep their own copy of it,
				// so their text output follows the new setting.
				dateTime.setPrecision(options.getPrecision());
				location.setPrecision(options.getPrecision());
				weather.setPrecision(options.getPrecision());
				// The random-test button is shown only when the options allow it.
				btnRandom.setVisible(options.isAllowRandom());
				// Resizing happens before the rebuild, while the old components are still in
				// place.
				resizeWindows();
				try {
					// fillContentPane rebuilds every widget, so a new font size or layout takes
					// effect.
					fillContentPane();
					listenerInactive = false;
					evaluate();
				}
				catch( Exception e2) {
					ErrorHandler.printError(e2, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
							testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
				}
				// Listeners are enabled again even when the rebuild threw, so the window still
				// responds afterwards.
				listenerInactive = false;
			}
		});
		btnPrint = new JButton("Print"); //$NON-NLS-1$
		btnPrint.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				// The text lines are printed first and then the graph panel, as two separate print
				// jobs through PrinterHandler.
				PrinterHandler.printText(outputText());
				PrinterHandler.printComponenet(pnlGraph);
			}
		});
		btnSaveToFile = new JButton("Save to file"); //$NON-NLS-1$
		btnSaveToFile.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				// A null name means no file was chosen, and nothing is written.
				String filename = FileHandler.selectFile(new JFrame(),true,locale);
				if( filename == null ) {
					return;
				}
				// Printing, saving and copying use the same lines from outputText.
				ArrayList<String> output = outputText();
				try {
					FileHandler.writeStringArrayList(filename, output);
				}
				catch(IOException e2) {
					JFrame dummy = new JFrame();
					// The hidden owner frame carries the locale's orientation, so the dialog is
					// laid out right to left for RTL languages.
					dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);

					// Inside this block, the local array named options hides the field of the same
					// name.
					final Object[] options = { StringUtils.messagesCapFirst("ok", messages) //$NON-NLS-1$
				    };

					// Although the option type is YES_NO_OPTION, the custom array supplies the
					// buttons, so only one localized OK button appears.
					JOptionPane.showOptionDialog(
							dummy,
							StringUtils.messagesCapFirst("writeFailed", messages)+": "+e2.getMessage(),  //$NON-NLS-1$
							StringUtils.messagesCapFirst("error", messages),  //$NON-NLS-1$
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,     // do not use a custom Icon
							options,
							options[0] //the title of the first button
							);
				}
			}
		});
		btnCopy = new JButton("Copy"); //$NON-NLS-1$
		btnCopy.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				ClipboardHandler.copyArrayString(outputText());
			}
		});
		btnCRight = new JButton("(C) Dana Example 2000-15"); //$NON-NLS-1$
		btnCRight.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);

				final Object[] options = { StringUtils.messagesCapFirst("ok", messages) //$NON-NLS-1$
				    };

					JOptionPane.showOptionDialog(
							dummy,
							StringUtils.messagesCapFirst("cRightFull", messages), //$NON-NLS-1$
							StringUtils.messagesCapFirst("cRight", messages), //$NON-NLS-1$
							JOptionPane.YES_NO_OPTION,
							JOptionPane.PLAIN_MESSAGE,
							null,     // do not use a custom Icon
							options,
							options[0] //the title of the first button
							);
			}
		});

		lblLanguage = new JLabel("Language"); //$NON-NLS-1$
		cbxLanguage = new JComboBox<Object>();
		cbxLanguage.addItemListener(new ItemListener() {
			@Override public void itemStateChanged(ItemEvent e) {
				// Events raised while fillContentPane refills this combo are ignored. setLanguage
				// itself does nothing when the index equals the current locale.
				if( listenerInactive || e.getStateChange() == ItemEvent.DESELECTED) {
					return;
				}
				try {
					// The whole window is rebuilt in the new language, then shown and fitted
					// again.
					setLanguage(cbxLanguage.getSelectedIndex());
					frame.setVisible(true); 
					frame.resizeWindows();
				} catch (Exception e1) {
					ErrorHandler.printError(e1, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
							testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
				}
				
			}
		});
		btnTest = new JButton("Test"); //$NON-NLS-1$
		btnTest.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
			try {
				// The test dialog gets its day number from a DateTime built freshly from the
				// current inputs, so it does not depend on when evaluate last ran.
				new TestWindow(testPars, frame, locale, textOutput,new DateTime(time,date,location,weather,sun, locale.isRtl(), options).getDayInteger(),
						moon,location, weather, criterion, options.getPrecision(), observer, options.getMoonCalcMode(), locationData, options);
			} catch (Exception e1) {
				ErrorHandler.printError(e1, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
						testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
			}
			}
		});
		btnExit = new JButton("Exit"); //$NON-NLS-1$
		btnExit.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				// Sending WINDOW_CLOSING runs the window listener, so the preferences are saved
				// before EXIT_ON_CLOSE ends the program.
				dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});

		btnRandom = new JButton("Random test"); //$NON-NLS-1$
		btnRandom.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				try {
					// The listenerInactive guard skips a second run while an update is already in
					// progress.
					if(listenerInactive) {
						return;
					}
					listenerInactive = true;
					options.setRandom();
					// Time and date are taken over from dateTime before each parameter object
					// draws its own random settings.
					date = dateTime.getDate();
					time = dateTime.getTime();
					location.setRandomPars(options.getPrecision());
					weather.setRandomPars(location, locationData, options.getPrecision());
					observer.setRandomPars();
					criterion.setRandomPars();
					testPars.setRandomPars();
					dateTime.setRandomPars(options);
					// The draw splits as follows: from 0.5 up is the moon (half the runs), above
					// 1/3 is the sun, above 1/6 is one of the five planets and the rest is a star.
					// Each of the last three gets about one run in six.
					double rnd = Math.random();
					if( rnd >= 0.5) {
						bodyIndex = MOON;
					}
					else if( rnd > 0.333333333333333 ) {
						bodyIndex = SUN;
					}
					else if ( rnd > 0.166666666666667 ) {
						// For example, a second draw of 0.73 gives (int)3.65 = 3, and 3 + MERCURY
						// = 5 = JUPITER.
						bodyIndex = (int) (Math.random()*N_PLANETS) + MERCURY;
					}
					else {
						// Stars are drawn in catalogue order, the same convention bodyIndex uses,
						// so bodyNameCombo can map the result back to a combo position.
						bodyIndex = (int) (Math.random()*(stars.getNStars())) + FIRST_STAR;
					}					
					// Each stored index is drawn independently, below the length of that body's
					// list: the sun 0 to 10, the moon 0 to 15, planets and stars 0 to 9.
					sunParamIndex = (int) (Math.random() * (N_SUN_PARAMS));
					moonParamIndex = (int) (Math.random() * (N_MOON_PARAMS));
					starParamIndex = (int) (Math.random() * (N_STAR_PARAMS));
					// setSelected does not fire the radio buttons' action listeners, so the mode
					// changes here without an extra evaluate.
					if( Math.random() >= 0.5 ) {
						btnSunMoonPlanets.setSelected(true);
					}
					else {
						btnConvert.setSelected(true);
					}
					dateIndex = (int) (Math.random() * (N_DATE_TYPES));
					timeIndex = (int) (Math.random() * (N_TIME_TYPES));
					// The combos are refilled from the new indices while listeners are still off,
					// and only then are listeners enabled and the result computed.
					setOutputOptions();
					listenerInactive = false;
					resizeWindows();
					evaluate();
					// updateTextboxes comes after evaluate because it reads the dateTime that
					// evaluate has just rebuilt.
					updateTextboxes();
					txtObserver.setText(StringUtils.messagesCapFirst("observer", messages)+": "+observer.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
					txtCriterion.setText(StringUtils.messagesCapFirst("criterion", messages)+": "+criterion.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
				} catch( Exception e2) {
					ErrorHandler.printError(e2, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
							testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
				}
			}
		});
		btnTable = new JButton("Make table"); //$NON-NLS-1$
		btnTable.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				try {
					// The moon writes its new-moon table straight into the result area, over the
					// start, end and calendar settings held in the options.
					moon.newMoonTable(location,weather, locale, options.getPrecision(),textOutput, 
							options.getTableStart(), options.getTableEnd(), options.getTableGregorian());
				} catch (Exception e1) {
					ErrorHandler.printError(e1, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
							testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
				}
			}
		});
		btnHelp = new JButton("Help"); //$NON-NLS-1$
		btnHelp.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				try {
				// Help opens a PDF through the desktop's default application. Where the separator
				// is "/" the path starts at a Desktop/lunaCal subfolder, elsewhere at resource\,
				// both relative to the working directory.
				if(Desktop.isDesktopSupported()) //checks support platform
				{
				    try
				    {
				        // RTL locales open the variant with an extra h before .pdf, from the folder
				        // that ResourceReader reads. A failure to open is ignored.
				        File myFile = new File((File.separator.equals("/") ? "Desktop/lunaCal/resource/" : "resource\\") + "instructions"+(locale.isRtl() ? "h" : "")+".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
				        Desktop.getDesktop().open(myFile);
				    }
				    catch (IOException e1) {}
				}
				}
				catch(Exception e1) {
					ErrorHandler.printError(e1, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
							testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
				}
			}
		});


		//========================
		// Read preferences data
		//========================
		readPreferences();
		// The location summary gets only its label until fillGrpInput adds the full text.
		txtLocation.setText(StringUtils.messagesCapFirst("location", messages)+": "); //$NON-NLS-1$
		try {
			// The bodies are built in dependency order. The sun starts without moon and earth, the
			// moon needs the sun, earth needs both, setMoonEarth then links them into the sun, and
			// the other planets take earth as their reference.
			sun = new Sun(null, null, options);
			moon = new Moon(sun, options);
			earth = new Planet("earth", sun, moon, null, options); //$NON-NLS-1$
			sun.setMoonEarth(moon,earth);
			// The planets are built after readPreferences, because they take options, which
			// readPreferences creates.
			mercury = new Planet("mercury", sun, moon, earth, options); //$NON-NLS-1$
			venus = new Planet("venus", sun, moon, earth, options); //$NON-NLS-1$
			mars = new Planet("mars", sun, moon, earth, options); //$NON-NLS-1$
			jupiter = new Planet("jupiter", sun, moon, earth, options); //$NON-NLS-1$
			saturn = new Planet("saturn", sun, moon, earth, options);  //$NON-NLS-1$

			//========================
			// Setup catalogue of stars
			//========================
			try {
				// Each catalogue row supplies its names and the eight numeric fields 2 to 9,
				// parsed as doubles; the sun, moon and options are passed to every star.
				stars = new StarList();
				int nStars = stars.getNStars();
				star = new Star[nStars];
				for (int starNo = 0; starNo < nStars; starNo++) {
					star[starNo] = new Star(stars.getAllNames(starNo), Double.parseDouble(stars.getPar(starNo, 2)),
							Double.parseDouble(stars.getPar(starNo, 3)),Double.parseDouble(stars.getPar(starNo, 4)),Double.parseDouble(stars.getPar(starNo, 5)),
							Double.parseDouble(stars.getPar(starNo, 6)),Double.parseDouble(stars.getPar(starNo, 7)),Double.parseDouble(stars.getPar(starNo, 8)),
							Double.parseDouble(stars.getPar(starNo, 9)),sun,moon,options);
				}
			} catch (Exception e) {
				// A failure while reading the catalogue is printed to standard output, and
				// construction continues with the stars built before it.
				System.out.println(e.getMessage());
			}

			// A first dateTime from the current inputs is needed before the summaries, because
			// they read its day number and its eve and night flags.
			dateTime = new DateTime(time, date, location, weather, sun, locale.isRtl(), options);
			// When the options say not to default to now, the saved instant is converted back
			// using the current time and date types. On any failure the current moment stays.
			if( !options.isDefaultToNow() ) {
				try {
					dateTime.fromRadix(defaultDateTime, time.getTimeType(), time.isHour24(), date.getDateType(), location, weather, sun, messages, options, locale.isRtl(), 0);
					time = dateTime.getTime();
					date = dateTime.getDate();
				} catch( Exception e) {
					// Keep the current date and time
				}
			}

			// The moon's position is computed for the starting instant before the first evaluate.
			moon.truePosition(dateTime.getRadixDayNumber(), location,weather);
			// The date summary is set only after dateTime exists, because it needs dateTime's eve
			// and night flags.
			txtDate.setText(StringUtils.messagesCapFirst("date", messages)+": "+date.toString(options.getPrecision(), dateTime.isEve(), dateTime.isNight(), locale.isRtl(), true, false, true)); //$NON-NLS-1$ //$NON-NLS-2$
			txtWeather.setText(StringUtils.messagesCapFirst("weather", messages)+": "+weather.toString(dateTime.getRadixDayNumber(),sun)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(Exception e2) {
			ErrorHandler.printError(e2, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
			testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
		}
		
		// 3. Fill content pane
		// setLanguage only acts on a change of locale, so reset the locale number to force it.
		int language = locale.getCurrentLocaleNo();
		locale.setCurrentLocaleNo(LocaleSettings.INVALID_INDEX);
		// setLanguage acts only while listeners are on, so the flag is cleared here; setLanguage
		// switches it off again for its own rebuild.
		listenerInactive = false;
		try {
			// This call builds the whole layout and computes the first result.
			setLanguage(language);
		} catch (Exception e2) {
			ErrorHandler.printError(e2, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
					testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
		}
	}

	//=====================
	// Organize all boxes
	//=====================
	private void fillContentPane() throws Exception {
		
		// The content pane is rebuilt from scratch each time: removeAll empties it, and every
		// component is added again with springs for the current orientation and font ratio. Each
		// addSprings call anchors the new component to components placed earlier in this method,
		// so the blocks below keep their anchors ahead of them.
		ComponentOrientation rtlMode = locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
		contentPane.setComponentOrientation(rtlMode);

		// Input
		contentPane.removeAll();
		// The font ratio scales the spring distances, so the layout grows with the font size
		// chosen in the options.
		double fontRatio = options.fontRatio();
		// The input group goes first; every other top-level component is anchored directly or
		// indirectly to it.
		GuiUtil.addSprings(layout, contentPane, grpInput, contentPane, contentPane, locale.isRtl(), false, fontRatio);		
		contentPane.add(grpInput);
		fillGrpInput();

		// Output
		GuiUtil.addSprings(layout, contentPane, grpOutput, grpInput, contentPane, locale.isRtl(), false, fontRatio);
		contentPane.add(grpOutput);
		fillGrpOutput();

		Font font = options.getFont();
		Font boldFont = options.getBoldFont();
		
		// Options
		btnOptions.setFont(boldFont);
		btnOptions.setText(StringUtils.messagesCapFirst("options", messages)); //$NON-NLS-1$
		btnOptions.setComponentOrientation(rtlMode);
		boolean rtl = locale.isRtl();
		// The separating space is added only for left-to-right languages; in RTL the prefix is
		// used as it is.
		String strClickToChange = StringUtils.messagesCapFirst("clickToChange", messages) + (rtl ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnOptions.setToolTipText(strClickToChange+messages.getString("options")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GuiUtil.addSprings(layout, contentPane, btnOptions, contentPane, grpInput, locale.isRtl(), false, fontRatio);
		contentPane.add(btnOptions);

		// Print
		btnPrint.setFont(boldFont);
		btnPrint.setText(StringUtils.messagesCapFirst("print", messages));	 //$NON-NLS-1$
		btnPrint.setComponentOrientation(rtlMode);
		String strClickTo = StringUtils.messagesCapFirst("clickTo", messages)+(rtl ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnPrint.setToolTipText(strClickTo+messages.getString("printV")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GuiUtil.addSprings(layout, contentPane, btnPrint, btnOptions, grpInput, locale.isRtl(), false, fontRatio);
		contentPane.add(btnPrint);
		
		// Save to file
		btnSaveToFile.setFont(boldFont);
		btnSaveToFile.setText(StringUtils.messagesCapFirst("saveToFile", messages)); //$NON-NLS-1$
		btnSaveToFile.setComponentOrientation(rtlMode);
		btnSaveToFile.setToolTipText(strClickTo+messages.getString("save")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GuiUtil.addSprings(layout, contentPane, btnSaveToFile, btnPrint, grpInput, locale.isRtl(), false, fontRatio);
		contentPane.add(btnSaveToFile);
		
		// Copy
		btnCopy.setFont(boldFont);
		btnCopy.setText(StringUtils.messagesCapFirst("copy", messages)); //$NON-NLS-1$
		btnCopy.setComponentOrientation(rtlMode);
		btnCopy.setToolTipText(strClickTo+messages.getString("copyV")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GuiUtil.addSprings(layout, contentPane, btnCopy, contentPane, btnOptions, locale.isRtl(), false, fontRatio);
		contentPane.add(btnCopy);
		
		// (c)
		btnCRight.setFont(boldFont);
		btnCRight.setText(StringUtils.messagesCapFirst("cRight", messages)); //$NON-NLS-1$
		btnCRight.setComponentOrientation(rtlMode);
		btnCRight.setToolTipText(strClickTo+messages.getString("cRightInfo")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GuiUtil.addSprings(layout, contentPane, btnCRight, btnCopy, btnOptions, locale.isRtl(), false, fontRatio);
		contentPane.add(btnCRight);
		
		// Test
		btnTest.setFont(boldFont);
		btnTest.setComponentOrientation(rtlMode);
		btnTest.setToolTipText(strClickTo+messages.getString("runTests")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnTest.setText(StringUtils.messagesCapFirst("test", messages)); //$NON-NLS-1$
		GuiUtil.addSprings(layout, contentPane, btnTest, btnCRight, btnOptions, locale.isRtl(), false, fontRatio);
		contentPane.add(btnTest);

		// Language
		lblLanguage.setFont(boldFont);
		lblLanguage.setText(StringUtils.messagesCapFirst("language", messages)); //$NON-NLS-1$
		lblLanguage.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(layout, contentPane, lblLanguage, contentPane, btnTest, locale.isRtl(), false, fontRatio);
		contentPane.add(lblLanguage);
		cbxLanguage.setFont(font);
		cbxLanguage.setComponentOrientation(rtlMode);		
		cbxLanguage.setToolTipText(strClickToChange+messages.getString("language")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The language names are looked up in the current language's bundle. Selecting the current
		// entry by that same string matches the list just built.
		String [] languageItems = new String[LocaleSettings.NUMBER_OF_LOCALES];
		for (int lang=0; lang<LocaleSettings.NUMBER_OF_LOCALES; lang++) {
			languageItems[lang] = messages.getString(LocaleSettings.getLocalString(lang));
		}		
		// Listeners are off here (setLanguage and the options action both set the flag), so
		// refilling this combo does not trigger a language change.
		cbxLanguage.removeAllItems();
		for( String str : languageItems ) {
			cbxLanguage.addItem(str);
		}
		cbxLanguage.setSelectedItem(messages.getString(LocaleSettings.getLocalString(locale.getCurrentLocaleNo())));
		int cbxAlign = rtl ? JLabel.RIGHT : JLabel.LEFT;
		((JLabel) cbxLanguage.getRenderer()).setHorizontalAlignment(cbxAlign);
		GuiUtil.addSprings(layout, contentPane, cbxLanguage, lblLanguage, btnTest, locale.isRtl(), false, fontRatio);
		contentPane.add(cbxLanguage);

		//Default
		btnDefault = new JButton(StringUtils.messagesCapFirst("restoreAll", messages)); //$NON-NLS-1$
		// A new restore button with a new listener is made on every rebuild; the previous one
		// leaves the pane with removeAll.
		btnDefault.setFont(boldFont);
		btnDefault.setToolTipText(strClickTo+StringUtils.messagesCapFirst("restoreAll", messages)); //$NON-NLS-1$
		// If every setting already equals its default, the action returns without asking.
		// Otherwise the user confirms, and everything is reset and recomputed.
		btnDefault.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent event) {
				
				// Default test
				boolean isDefault;
				try {
					isDefault = false;
					// The check compares each parameter object's isDefault, the built-in default
					// place and coordinates, time and date against the startup values, and each
					// stored index against its default constant.
					isDefault = observer.isDefault() 
							&& weather.isDefault() 							
							&& location.isDmsMode() 
							&& location.isNameValid()
							&& location.getCountryState0().equals("Israel")
							&& location.getTownCity0().equals("Jerusalem")
							&& location.getNeighborhood0().equals("Temple Mount")
							&& location.getLatitude() == LocationPars.DEFAULT_LATITUDE
							&& location.getLongitude() == LocationPars.DEFAULT_LONGITUDE
							&& location.getHeight() == LocationPars.DEFAULT_HEIGHT
							&& location.getTz() == LocationPars.DEFAULT_TZ
							&& !location.isDst()
							&& location.isDstAuto()							
							&& time.isEqualTo(defaultTime)
							&& date.isEqualTo(defaultDate)
							&& options.isDefault()
							&& criterion.isDefault()
							&& btnSunMoonPlanets.isSelected()
							&& bodyIndex == MOON
							&& sunParamIndex == DEFAULT_SUN_PARAM
							&& moonParamIndex == DEFAULT_MOON_PARAM
							&& starParamIndex == DEFAULT_STAR_PARAM
							&& dateIndex == DEFAULT_DATE_INDEX
							&& timeIndex == DEFAULT_TIME_INDEX
							&& testPars.isDefault()
							;
				} catch(NumberFormatException e2) {
					// A number that cannot be parsed while checking counts as not default, so the
					// confirmation dialog is shown.
					isDefault = false;
				}
				// Nothing differs from the defaults, so there is nothing to discard.
				if( isDefault ) {
					return;
				}
				
				// The localized yes and no labels replace the standard buttons; the first one,
				// yes, is the initial choice.
				String[] textMessages = { StringUtils.messagesCapFirst("yes", messages), StringUtils.messagesCapFirst("no", messages) };
				JFrame dummy = new JFrame();
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
				// The dialog returns the position of the chosen label, so yes compares equal to
				// YES_OPTION (0). Closing the dialog returns neither choice and leaves the
				// settings unchanged.
				int choices = JOptionPane.showOptionDialog(dummy,
                        StringUtils.messagesCapFirst("discardYesNo", messages), StringUtils.messagesCapFirst("confirmSelection", messages), //$NON-NLS-1$ //$NON-NLS-2$
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null, textMessages, textMessages[0]);
				// Only an explicit yes resets the settings.
				if(choices == JOptionPane.YES_OPTION) {
					listenerInactive = true;
					// options is reset first, because the location precision and the weather
					// defaults below use its precision.
					options.setDefault();
					// Clones keep the defaults unchanged by later edits, and setMessages gives
					// them the current language.
					time = defaultTime.clone();
					date = defaultDate.clone();
					time.setMessages(messages);
					date.setMessages(messages);
					location.setPrecision(options.getPrecision());
					// The location's precision is set from the already reset options before the
					// location is replaced by its default parameters.
					location = location.defaultPars();
					observer = new ObserverPars();
					// Weather defaults are built with the new precision, and then the local
					// climate is taken from the default location.
					weather = weather.defaultPars(locationData, locale, options.getPrecision(), options);
					weather.setLocalClimate(location, locationData);
					try {
						// A new dateTime ties the default inputs together before any text is built
						// from them.
						dateTime = new DateTime(time, date, location, weather, sun, locale.isRtl(), options);
						criterion = new CriterionPars();
					} catch (Exception e) {					
						ErrorHandler.printError(e, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
								testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
					}
					btnSunMoonPlanets.setSelected(true);
					bodyIndex = MOON;
					sunParamIndex = DEFAULT_SUN_PARAM;
					moonParamIndex = DEFAULT_MOON_PARAM;
					starParamIndex = DEFAULT_STAR_PARAM;
					// With listeners off this only positions the combo; setOutputOptions below
					// rebuilds both lists from the reset indices anyway.
					cbxBodyOrDateType.setSelectedIndex(bodyIndex); 
					dateIndex = DEFAULT_DATE_INDEX;
					timeIndex = DEFAULT_TIME_INDEX;
					testPars = new TestPars();
					// The combos are refilled for body mode while listeners are still off.
					setOutputOptions();

					// Listeners are enabled before evaluate, because evaluate does nothing while
					// they are off.
					listenerInactive = false;
					evaluate();
					resizeWindows();
					updateTextboxes();
					txtObserver.setText(StringUtils.messagesCapFirst("observer", messages)+": "+observer.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
					txtCriterion.setText(StringUtils.messagesCapFirst("criterion", messages)+": "+criterion.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
					btnRandom.setVisible(options.isAllowRandom());
				}
			}
		});
		GuiUtil.addSprings(layout, contentPane, btnDefault, contentPane, cbxLanguage, locale.isRtl(), false, fontRatio);
		contentPane.add(btnDefault);


		// Table
		btnTable.setFont(boldFont);
		btnTable.setComponentOrientation(rtlMode);
		btnTable.setToolTipText(strClickTo+messages.getString("tableV")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnTable.setText(StringUtils.messagesCapFirst("table", messages)); //$NON-NLS-1$
		GuiUtil.addSprings(layout, contentPane, btnTable, cbxLanguage, btnTest, locale.isRtl(), false, fontRatio);
		contentPane.add(btnTable);

		// Exit
		btnExit.setFont(boldFont);
		btnExit.setComponentOrientation(rtlMode);
		btnExit.setToolTipText(strClickTo+messages.getString("exit")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnExit.setText(StringUtils.messagesCapFirst("exit", messages)); //$NON-NLS-1$
		GuiUtil.addSprings(layout, contentPane, btnExit, contentPane, btnDefault, locale.isRtl(), false, fontRatio);
		contentPane.add(btnExit);		

		// Help
		btnHelp.setFont(boldFont);
		btnHelp.setComponentOrientation(rtlMode);
		btnHelp.setToolTipText(StringUtils.messagesCapFirst("clickFor", messages)+" "+messages.getString("help")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		btnHelp.setText(StringUtils.messagesCapFirst("help", messages)); //$NON-NLS-1$
		GuiUtil.addSprings(layout, contentPane, btnHelp, btnExit, btnDefault, locale.isRtl(), false, fontRatio);
		contentPane.add(btnHelp);	

		// Random test
		btnRandom.setFont(boldFont);
		btnRandom.setComponentOrientation(rtlMode);
		btnRandom.setToolTipText(strClickTo+messages.getString("randomV")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnRandom.setText(StringUtils.messagesCapFirst("random", messages)); //$NON-NLS-1$
		GuiUtil.addSprings(layout, contentPane, btnRandom, btnDefault, cbxLanguage, locale.isRtl(), false, fontRatio);
		contentPane.add(btnRandom);
		btnRandom.setVisible(options.isAllowRandom());
		
		// graph
		pnlGraph = new JPanel();
		// Laying out gives every component its position, which the placement test below reads.
		layOut();
		// The graph is anchored below whichever of the input group and the Test button reaches
		// further toward the graph's side. In LTR, for example, an input group at x=10 with width
		// 300 ends at 310; a Test button at 200 with width 80 ends at 280, so the input group is
		// the anchor. In RTL the left edges are compared.
		boolean group;
		group = rtl 
				? grpInput.getX() < btnTest.getX() 
				: grpInput.getX()+grpInput.getWidth() > (btnTest.getX()+btnTest.getWidth());
		// The positions compared above come from the layOut call just before, which lays out the
		// components added so far.
		GuiUtil.addSprings(layout, contentPane, pnlGraph, (group ? grpInput : btnTest), grpOutput, rtl, false, fontRatio);
		contentPane.add(pnlGraph);		
		// A new graph with the current locale and font ratio replaces the previous one, whose
		// panel left the pane with removeAll.
		graph = new DrawGraph(locale, options.fontRatio());
		// The panel starts at the graph's size; resizeWindows later sets the preferred sizes once
		// a graph is drawn.
		pnlGraph.setSize(graph.getSize());
		pnlGraph.add(graph);

		// The frame is fitted to the rebuilt content.
		resizeFrame();
	}

	/**
	 * The input panel is emptied and refilled in the current language and orientation. Its
	 * summaries read dateTime, location and weather, so those must exist before the first call.
	 */
	private void fillGrpInput() throws Exception {
		// A new titled border carries the localized heading in the current font.
		inputBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst("input", messages)); //$NON-NLS-1$
		Font font = options.getFont();
		Font boldFont = options.getBoldFont();
		((TitledBorder) inputBorder).setTitleFont(font);
		grpInput.setBorder(inputBorder);
		grpInput.setFont(font);
		
		boolean rtl = locale.isRtl();
		ComponentOrientation rtlMode = rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;

		// Set up subcomponents and layout inputLayout
		grpInput.setComponentOrientation(rtlMode);
		// The old children and their springs go away, so the rows below can be anchored again for
		// a possibly changed orientation.
		grpInput.removeAll();
		String strChange = StringUtils.messagesCapFirst("change", messages); //$NON-NLS-1$
		
		// Time
		btnTime.setText( strChange );
		btnTime.setFont(boldFont);
		// The space after the prefix is added only for left-to-right text, as in fillContentPane.
		String strClickToChange = StringUtils.messagesCapFirst("clickToChange", messages) + (rtl ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnTime.setToolTipText( strClickToChange+messages.getString("time")+"." ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnTime.setComponentOrientation(rtlMode);
		double fontRatio = options.fontRatio();
		GuiUtil.addSprings(inputLayout, grpInput, btnTime, grpInput, grpInput, rtl, false, fontRatio);
		grpInput.add(btnTime);		
		// The time object gets the current bundle, so its text comes out in the selected language.
		time.setMessages(messages);
		txtTime.setFont(font);
		// The time text also needs the instant's day number and the location, which dateTime and
		// location supply.
		txtTime.setText(StringUtils.messagesCapFirst("time", messages)+": "+time.toString(options.getPrecision(), true, rtl, dateTime.getRadixDayNumber(),location)); //$NON-NLS-1$ //$NON-NLS-2$
		txtTime.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, txtTime, btnTime, grpInput, rtl, false, fontRatio);
		grpInput.add(txtTime);

		//----
		// Date		
		btnDate.setFont(boldFont);
		btnDate.setText(strChange);
		btnDate.setToolTipText(strClickToChange+messages.getString("date")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnDate.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, btnDate, grpInput, txtTime, rtl, false, fontRatio);
		grpInput.add(btnDate);		
		date.setMessages(messages);
		txtDate.setFont(font);
		// The date text depends on dateTime's eve and night flags for the current instant.
		txtDate.setText(StringUtils.messagesCapFirst("date", messages)+": "+date.toString(options.getPrecision(), dateTime.isEve(), dateTime.isNight(), locale.isRtl(), true, false, true)); //$NON-NLS-1$ //$NON-NLS-2$
		txtDate.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, txtDate, btnDate, txtTime, rtl, false, fontRatio);
		grpInput.add(txtDate);

		//----
		// Location
		btnLocation.setText(strChange);
		btnLocation.setFont(boldFont);
		btnLocation.setToolTipText(strClickToChange+messages.getString("location")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnLocation.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, btnLocation, grpInput, txtDate, rtl, false, fontRatio);
		grpInput.add(btnLocation);		
		// The location gets the new locale before its text is built, so place names follow the
		// language.
		location.setLocale(locale);
		txtLocation.setFont(font);
		// The location text takes the day number of the current instant.
		txtLocation.setText(StringUtils.messagesCapFirst("location", messages)+": "+location.toString(dateTime.getRadixDayNumber())); //$NON-NLS-1$ //$NON-NLS-2$
		txtLocation.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, txtLocation, btnLocation, txtDate, rtl, false, fontRatio);
		grpInput.add(txtLocation);

		//----
		// Weather
		btnWeather.setText(strChange);
		btnWeather.setFont(boldFont);
		btnWeather.setToolTipText(strClickToChange+messages.getString("weatherPars")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnWeather.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, btnWeather, grpInput, txtLocation, rtl, false, fontRatio);
		grpInput.add(btnWeather);
		txtWeather.setFont(font);
		txtWeather.setText(StringUtils.messagesCapFirst("weather", messages)+": "+weather.toString(dateTime.getRadixDayNumber(),sun)); //$NON-NLS-1$ //$NON-NLS-2$
		txtWeather.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, txtWeather, btnWeather, txtLocation, rtl, false, fontRatio);
		grpInput.add(txtWeather);

		//----
		// Observer
		btnObserver.setText(strChange);
		btnObserver.setFont(boldFont);
		btnObserver.setToolTipText(strClickToChange+messages.getString("observerPars")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnObserver.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, btnObserver, grpInput, txtWeather, rtl, false, fontRatio);
		grpInput.add(btnObserver);
		txtObserver.setFont(font);
		txtObserver.setText(StringUtils.messagesCapFirst("observer", messages)+": "+observer.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
		txtObserver.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(inputLayout, grpInput, txtObserver, btnObserver, txtWeather, rtl, false, fontRatio);
		grpInput.add(txtObserver);

		//----
		// Criterion
		btnCriterion.setText(strChange);
		btnCriterion.setFont(boldFont);
		btnCriterion.setToolTipText(strClickToChange+messages.getString("lunarVisibilityCriterion")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		btnCriterion.setComponentOrientation(rtlMode);
		txtCriterion.setFont(font);
		txtCriterion.setText(StringUtils.messagesCapFirst("criterion", messages)+": "+criterion.toString(options.getPrecision(), messages)); //$NON-NLS-1$ //$NON-NLS-2$
		txtCriterion.setComponentOrientation(rtlMode);
		// The last row differs by direction. In RTL the flag true is passed, and explicit EAST and
		// SOUTH constraints end the panel 8 pixels beyond btnCriterion and txtCriterion. In LTR, a
		// spring on grpInput itself anchored to txtCriterion sizes the panel. Either way the
		// panel's extent comes from these final constraints.
		if( rtl ) { // RTL layout
			GuiUtil.addSprings(inputLayout, grpInput, btnCriterion, txtCriterion, txtObserver, rtl, true, fontRatio);
			grpInput.add(txtCriterion);
			GuiUtil.addSprings(inputLayout, grpInput, txtCriterion, grpInput, txtObserver, rtl, true, fontRatio);
			grpInput.add(btnCriterion);		
			// These two constraints set the right and bottom edges of the panel from its last row.
			inputLayout.putConstraint(SpringLayout.EAST, grpInput,8, SpringLayout.EAST, btnCriterion);
			inputLayout.putConstraint(SpringLayout.SOUTH, grpInput,8, SpringLayout.SOUTH, txtCriterion);
		}
		else { // LTR layout
			// In LTR the text area is anchored beside the button, so the button's springs follow
			// it.
			GuiUtil.addSprings(inputLayout, grpInput, txtCriterion, btnCriterion, txtObserver, false, false, fontRatio);
			grpInput.add(txtCriterion);
			GuiUtil.addSprings(inputLayout, grpInput, btnCriterion, grpInput, txtObserver, false, false, fontRatio);
			grpInput.add(btnCriterion);
			// Passing the panel as the component ties its size to txtCriterion, which closes the
			// panel around its content.
			GuiUtil.addSprings(inputLayout, grpInput, grpInput, txtCriterion, txtCriterion, false, false, fontRatio);
		}
		
	}

	/**
	 * The output panel is rebuilt the same way as the input panel: border, then the mode buttons,
	 * the two label and combo rows, and the result area, which closes the panel's extent.
	 */
	private void fillGrpOutput() {
		outputBorder = BorderFactory.createTitledBorder(StringUtils.messagesCapFirst("output", messages)); //$NON-NLS-1$
		Font font = options.getFont();
		Font boldFont = options.getBoldFont();
		((TitledBorder) outputBorder).setTitleFont(font);
		grpOutput.setBorder(outputBorder);
		boolean rtl = locale.isRtl();
		ComponentOrientation rtlMode = rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
		grpOutput.setComponentOrientation(rtlMode);
		// Emptying the panel removes the old children and their springs before everything is added
		// again.
		grpOutput.removeAll();
		btnSunMoonPlanets.setFont(boldFont);
		btnSunMoonPlanets.setText(StringUtils.messagesCapFirst("sunMoonPlanets", messages)); //$NON-NLS-1$
		String strClickFor = StringUtils.messagesCapFirst("clickFor", messages)+" "; //$NON-NLS-1$ //$NON-NLS-2$
		btnSunMoonPlanets.setComponentOrientation(rtlMode);
		btnSunMoonPlanets.setToolTipText(strClickFor+messages.getString("hbFuncs")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		double fontRatio = options.fontRatio();
		GuiUtil.addSprings(outputLayout, grpOutput, btnSunMoonPlanets, grpOutput, grpOutput, rtl, false, fontRatio);		
		grpOutput.add(btnSunMoonPlanets);

		btnConvert.setFont(boldFont);
		btnConvert.setText(StringUtils.messagesCapFirst("convert", messages)); //$NON-NLS-1$
		btnConvert.setComponentOrientation(rtlMode);
		btnConvert.setToolTipText(strClickFor+messages.getString("dateConversion")+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The labels and combo contents are refreshed before the rows are placed, so their sizes
		// reflect the current mode and language. Callers keep listeners off during this refill.
		setOutputOptions();
		GuiUtil.addSprings(outputLayout, grpOutput, btnConvert, btnSunMoonPlanets, grpOutput, rtl, false, fontRatio);		
		grpOutput.add(btnConvert);
		
		// Body or date type
		lblBodyOrDateType.setFont(boldFont);
		lblBodyOrDateType.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(outputLayout, grpOutput, lblBodyOrDateType, grpOutput, btnSunMoonPlanets, rtl, false, fontRatio);
		grpOutput.add(lblBodyOrDateType);
		cbxBodyOrDateType.setFont(font);
		cbxBodyOrDateType.setComponentOrientation(rtlMode);
		int cbxAlign = rtl ? JLabel.RIGHT : JLabel.LEFT;
		((JLabel) cbxBodyOrDateType.getRenderer()).setHorizontalAlignment(cbxAlign);
		GuiUtil.addSprings(outputLayout, grpOutput, cbxBodyOrDateType, lblBodyOrDateType, btnSunMoonPlanets, rtl, false, fontRatio);
		grpOutput.add(cbxBodyOrDateType);

		// Parameter or time type
		lblParameterOrTimeType.setFont(boldFont);
		lblParameterOrTimeType.setComponentOrientation(rtlMode);
		GuiUtil.addSprings(outputLayout, grpOutput, lblParameterOrTimeType, grpOutput, cbxBodyOrDateType, rtl, false, fontRatio);
		grpOutput.add(lblParameterOrTimeType);
		cbxParameterOrTimeType.setFont(font);
		cbxParameterOrTimeType.setComponentOrientation(rtlMode);
		((JLabel) cbxParameterOrTimeType.getRenderer()).setHorizontalAlignment(cbxAlign);
		GuiUtil.addSprings(outputLayout, grpOutput, cbxParameterOrTimeType, lblParameterOrTimeType, cbxBodyOrDateType, rtl, false, fontRatio);
		grpOutput.add(cbxParameterOrTimeType);

		textPane.setComponentOrientation(rtlMode);
		textOutput.setFont(font);
		textOutput.setComponentOrientation(rtlMode);
		// As in the input panel, the result area closes the layout: in RTL explicit EAST and SOUTH
		// constraints set the panel's edges 8 pixels past it, and in LTR a spring on the panel
		// itself does.
		if( rtl ) { // RTL layout
			GuiUtil.addSprings(outputLayout, grpOutput, textPane, grpOutput, cbxParameterOrTimeType, true, true, fontRatio);
			grpOutput.add(textPane);
			outputLayout.putConstraint(SpringLayout.EAST, grpOutput,8, SpringLayout.EAST, textPane);
			outputLayout.putConstraint(SpringLayout.SOUTH, grpOutput,8, SpringLayout.SOUTH, textPane);
		}
		else { // LTR layout
			GuiUtil.addSprings(outputLayout, grpOutput, textPane, grpOutput, cbxParameterOrTimeType, false, false, fontRatio);
			grpOutput.add(textPane);
			GuiUtil.addSprings(outputLayout, grpOutput, grpOutput, textPane, textPane, false, false, fontRatio);
		}

	}

	/**
	 * Returns the stored parameter of the current body: the sun and the moon have their own, and
	 * every planet and star shares starParamIndex.
	 */
	private int getParamIndex() {
		int currentIndex;
		if( bodyIndex == SUN) {
			currentIndex = sunParamIndex;
		}
		else if ( bodyIndex == MOON) {
			currentIndex = moonParamIndex;
		}
		else {
			currentIndex = starParamIndex;
		}
		return currentIndex;
	}

	/**
	 * Read program preferences
	 */
	private void readPreferences() {
		// The node is chosen per package of this class, so all keys below share one store with
		// writePreferences.
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		// Get language information
		try {
			// A stored language number outside the range accepted by MathUtil.between, or one that
			// cannot be read, falls back to LOCALE_DEFAULT.
			locale.setCurrentLocaleNo( prefs.getInt("language", LocaleSettings.LOCALE_DEFAULT) ); //$NON-NLS-1$
			// MathUtil.between is given the range 0 to NUMBER_OF_LOCALES with the flags true and
			// false.
			if( !MathUtil.between(locale.getCurrentLocaleNo(), 0, LocaleSettings.NUMBER_OF_LOCALES, true, false) ) {
				locale.setCurrentLocaleNo(LocaleSettings.LOCALE_DEFAULT);
			}
		}
		catch(NumberFormatException e) {
			locale.setCurrentLocaleNo(LocaleSettings.LOCALE_DEFAULT);
		}

		// Get location information
		boolean dmsMode = prefs.getBoolean("dmsMode", true); //$NON-NLS-1$
		boolean nameValid = prefs.getBoolean("nameValid", true); //$NON-NLS-1$
		String country = prefs.get("country", "Israel"); //$NON-NLS-1$ //$NON-NLS-2$
		String city = prefs.get("city", "Jerusalem"); //$NON-NLS-1$ //$NON-NLS-2$
		String neighborhood = prefs.get("neighborhood", "Temple Mount"); //$NON-NLS-1$ //$NON-NLS-2$
		// If any of country, city or neighborhood is not found in locationData, all three are
		// reset together to the built-in default place, so a partly valid combination is never
		// used.
		if( locationData.getIndex(country, 0) == -1 || locationData.getCityIndex(country, city, 0) == -1
				|| locationData.getNeighborhoodIndex(country, city, neighborhood, 0) == -1) {
			country = "Israel"; //$NON-NLS-1$
			city = "Jerusalem"; //$NON-NLS-1$
			neighborhood = "Temple Mount"; //$NON-NLS-1$
		}
		Position position;
		// A valid name takes its position from the location database. Otherwise the stored
		// coordinates are used, falling back to the defaults if they cannot be read.
		if (nameValid) {
			position = locationData.getPosition(country, city, neighborhood, true);
		} else {
			try {
				position = new Position(
						prefs.getDouble("latitude", LocationPars.DEFAULT_LATITUDE),  //$NON-NLS-1$
						prefs.getDouble("longitude", LocationPars.DEFAULT_LONGITUDE), //$NON-NLS-1$
						prefs.getDouble("height", LocationPars.DEFAULT_HEIGHT), //$NON-NLS-1$
						locale);
			} catch (NumberFormatException e) {
				position = new Position(LocationPars.DEFAULT_LATITUDE, LocationPars.DEFAULT_LONGITUDE, LocationPars.DEFAULT_HEIGHT,locale);
			}
		}
		// The time zone falls back to the default when its stored value cannot be read.
		double tz;
		try {
			tz = prefs.getDouble("tz", LocationPars.DEFAULT_TZ); //$NON-NLS-1$
		}
		catch (NumberFormatException e) {
			tz = LocationPars.DEFAULT_TZ;
		}

		boolean dst = prefs.getBoolean("dst", false); //$NON-NLS-1$
		boolean dstAuto = prefs.getBoolean("dstAuto", true); //$NON-NLS-1$
		try {
			if( !MathUtil.between(locale.getCurrentLocaleNo(), 0, LocaleSettings.NUMBER_OF_LOCALES, true, false) ) {
				locale.setCurrentLocaleNo(LocaleSettings.LOCALE_DEFAULT);
			}
		}
		catch(NumberFormatException e) {
			locale.setCurrentLocaleNo(LocaleSettings.LOCALE_DEFAULT);
		}
		location = new LocationPars(dmsMode, nameValid,
				locationData.getCountryNameArray(country, 0),locationData.getCityNameArray(country, city, 0),locationData.getNeighborhoodNameArray(country, city, neighborhood, 0),
				position, tz, dst, dstAuto, locationData.getTimeZone(country, 0),locationData, 0, locale);

		// Weather data
		int weatherBasis = prefs.getInt("weatherBasis", WeatherPars.DEFAULT_WEATHER_BASIS); //$NON-NLS-1$
		double temperatureMean = prefs.getDouble("temperatureMean", Climate.DEFAULT_TEMPERATURE_MEAN); //$NON-NLS-1$
		double temperatureDailyRange = prefs.getDouble("temperatureDailyRange", Climate.DEFAULT_TEMPERATURE_DAILY_RANGE); //$NON-NLS-1$
		// These key strings must match writePreferences character for character, including
		// capitalisation, or a saved value would be read as its default.
		double temperatureAnnualRange = prefs.getDouble("temperatureAnuualRange", Climate.DEFAULT_TEMPERATURE_ANNUAL_RANGE); //$NON-NLS-1$
		Range temperature = new Range(temperatureMean,temperatureDailyRange,temperatureAnnualRange);
		double pressureMean = prefs.getDouble("pressureMean", Climate.DEFAULT_PRESSURE_MEAN); //$NON-NLS-1$
		double pressureDailyRange = prefs.getDouble("pressureDailyRange", Climate.DEFAULT_PRESSURE_DAILY_RANGE); //$NON-NLS-1$
		double pressureAnnualRange = prefs.getDouble("pressureAnnualRange", Climate.DEFAULT_PRESSURE_ANNUAL_RANGE); //$NON-NLS-1$
		Range pressure = new Range(pressureMean,pressureDailyRange,pressureAnnualRange);
		double humidityMean = prefs.getDouble("humidityMean", Climate.DEFAULT_HUMIDITY_MEAN); //$NON-NLS-1$
		double humidityDailyRange = prefs.getDouble("HumidityDailyRange", Climate.DEFAULT_HUMIDITY_DAILY_RANGE); //$NON-NLS-1$
		double humidityAnnualRange = prefs.getDouble("HumidityAnnualRange", Climate.DEFAULT_HUMIDITY_ANNUAL_RANGE); //$NON-NLS-1$
		Range humidity = new Range(humidityMean,humidityDailyRange,humidityAnnualRange);
		Climate climate = new Climate(temperature, pressure, humidity, messages);
		// The options are created here, before the weather, and the location's and weather's
		// precision are set from them afterwards.
		options = new OptionPars(prefs.getInt("precision",OptionPars.DEFAULT_PRECISION), prefs.getInt("moonCalcMode",OptionPars.DEFAULT_MOON_CALC_MODE), prefs.getInt("plotMode",OptionPars.DEFAULT_PLOT_MODE), prefs.getInt("deltaTVersion", OptionPars.DEFAULT_DELTAT_VERSION), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				prefs.getInt("requiredWitnesses",OptionPars.DEFAULT_REQUIRED_WITNESSES), prefs.getBoolean("women", false), prefs.getLong("polulation", OptionPars.DEFAULT_POPULATION), prefs.getInt("tableStart",OptionPars.DEFAULT_TABLE_START), prefs.getInt("tableEnd",OptionPars.DEFAULT_TABLE_END),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				prefs.getBoolean("tableGregorian",true), prefs.getBoolean("defaultToNow", true), prefs.getBoolean("allowRandom", false), prefs.getInt("fontSize", OptionPars.DEFAULT_FONT_SIZE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		// The weather combines the climate read above with the location and the options.
		weather = new WeatherPars(weatherBasis, climate, location, locationData, locale, 0, options);
		observer = new ObserverPars(prefs.getBoolean("personalProbabilty", false), prefs.getDouble("performance", ObserverPars.DEFAULT_PERFORMANCE)); //$NON-NLS-1$ //$NON-NLS-2$
		criterion = new CriterionPars(prefs.getInt("criterionType",CriterionWindow.DEFAULT_TYPE), prefs.getInt("darkness",CriterionWindow.DEFAULT_DARKNESS), prefs.getInt("measTo",CriterionWindow.DEFAULT_MEAS_TO), prefs.getInt("brightness",CriterionWindow.DEFAULT_BRIGHTNESS), prefs.getInt("measFrom",CriterionWindow.DEFAULT_MEAS_FROM), prefs.getDouble("whenProportion",CriterionWindow.DEFAULT_WHEN_PROPORTION), prefs.getInt("whenUnit",CriterionWindow.DEFAULT_WHEN_UNIT)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		// Precision is applied after the options exist, because the location was built before
		// them.
		location.setPrecision(options.getPrecision());
		weather.setPrecision(options.getPrecision());
		testPars = new TestPars(prefs.getBoolean("evening",true), prefs.getInt("database", TestPars.DEFAULT_DATABASE), prefs.getInt("criterion",TestPars.DEFAULT_CRITERION), prefs.getInt("apparition", TestPars.DEFAULT_APPARITION));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// setSelected does not fire the radio buttons' action listeners, so restoring the mode
		// computes nothing here.
		if( prefs.getBoolean("sunMoonPlanets",true)) { //$NON-NLS-1$
			btnSunMoonPlanets.setSelected(true);
		}
		else {
			btnConvert.setSelected(true);
		}
		// The stored indices are applied later by setOutputOptions, when it preselects the combos.
		bodyIndex = prefs.getInt("body",DEFAULT_BODY); //$NON-NLS-1$
		sunParamIndex = prefs.getInt("sunParam",DEFAULT_SUN_PARAM); //$NON-NLS-1$
		moonParamIndex = prefs.getInt("moonParam",DEFAULT_MOON_PARAM); //$NON-NLS-1$
		starParamIndex = prefs.getInt("starParam",DEFAULT_STAR_PARAM); //$NON-NLS-1$
		dateIndex = prefs.getInt("dateIndex", DEFAULT_DATE_INDEX); //$NON-NLS-1$
		timeIndex = prefs.getInt("timeIndex", DEFAULT_TIME_INDEX); //$NON-NLS-1$
		// The saved instant is used by the constructor only when the options say not to default to
		// now.
		defaultDateTime = prefs.getDouble("dateTime", 0); //$NON-NLS-1$
	}

	/**
	 * Write program preferences
	 */
	private void writePreferences() {
		// The same keys that readPreferences reads are written here from the current objects.
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		// Save data
		prefs.putInt("language", locale.getCurrentLocaleNo()); //$NON-NLS-1$
		prefs.putBoolean("dmsMode", location.isDmsMode()); //$NON-NLS-1$
		prefs.putBoolean("nameValid", location.isNameValid()); //$NON-NLS-1$
		// The names stored are the index-0 entries of the location's name arrays, the same index
		// readPreferences passes when looking them up.
		prefs.put("country", location.getCountryState0()); //$NON-NLS-1$
		prefs.put("city", location.getTownCity0()); //$NON-NLS-1$
		prefs.put("neighborhood", location.getNeighborhood0()); //$NON-NLS-1$
		prefs.putDouble("latitude", location.getLatitude()); //$NON-NLS-1$
		prefs.putDouble("longitude", location.getLongitude()); //$NON-NLS-1$
		prefs.putDouble("height", location.getHeight()); //$NON-NLS-1$
		prefs.putDouble("tz", location.getTz()); //$NON-NLS-1$
		prefs.putBoolean("dst", location.isDst()); //$NON-NLS-1$
		prefs.putBoolean("dstAuto", location.isDstAuto()); //$NON-NLS-1$
		prefs.putInt("weatherBasis", weather.getWeatherBasis()); //$NON-NLS-1$
		prefs.putDouble("temperatureMean", weather.getManualClimate().getTemperature().getMean()); //$NON-NLS-1$
		prefs.putDouble("temperatureDailyRange", weather.getManualClimate().getTemperature().getDailyRange()); //$NON-NLS-1$
		prefs.putDouble("temperatureAnuualRange", weather.getManualClimate().getTemperature().getAnnualRange()); //$NON-NLS-1$
		prefs.putDouble("pressureMean", weather.getManualClimate().getPressure().getMean()); //$NON-NLS-1$
		prefs.putDouble("pressureDailyRange", weather.getManualClimate().getPressure().getDailyRange()); //$NON-NLS-1$
		prefs.putDouble("pressureAnnualRange", weather.getManualClimate().getPressure().getAnnualRange()); //$NON-NLS-1$
		prefs.putDouble("humidityMean", weather.getManualClimate().getHumidity().getMean()); //$NON-NLS-1$
		prefs.putDouble("HumidityDailyRange", weather.getManualClimate().getHumidity().getDailyRange()); //$NON-NLS-1$
		prefs.putDouble("HumidityAnnualRange", weather.getManualClimate().getHumidity().getAnnualRange()); //$NON-NLS-1$
		prefs.putBoolean("personalProbabilty", observer.isPersonalProbability()); //$NON-NLS-1$
		prefs.putDouble("performance", observer.getPerformance()); //$NON-NLS-1$
		prefs.putInt("criterionType", criterion.getCriterionType()); //$NON-NLS-1$
		prefs.putInt("darkness", criterion.getDarkness()); //$NON-NLS-1$
		prefs.putInt("measTo", criterion.getMeasTo()); //$NON-NLS-1$
		prefs.putInt("brightness", criterion.getBrightness()); //$NON-NLS-1$
		prefs.putInt("measFrom", criterion.getMeasFrom()); //$NON-NLS-1$
		prefs.putDouble("whenProportion", criterion.getWhenProportion()); //$NON-NLS-1$
		prefs.putInt("whenUnit", criterion.getWhenUnit()); //$NON-NLS-1$
		prefs.putInt("precision",options.getPrecision()); //$NON-NLS-1$
		prefs.putInt("moonCalcMode",options.getMoonCalcMode()); //$NON-NLS-1$
		prefs.putInt("plotMode", options.getPlotMode()); //$NON-NLS-1$		
		prefs.putInt("deltaTVersion",options.getDeltaTVersion()); //$NON-NLS-1$
		prefs.putInt("requiredWitnesses", options.getRequiredWitnesses()); //$NON-NLS-1$
		prefs.putBoolean("women", options.isIncludeWomen()); //$NON-NLS-1$
		prefs.putLong("polulation", options.getPopulation()); //$NON-NLS-1$
		prefs.putInt("tableStart", options.getTableStart()); //$NON-NLS-1$
		prefs.putInt("tableEnd", options.getTableEnd()); //$NON-NLS-1$
		prefs.putBoolean("tableGregorian", options.getTableGregorian()); //$NON-NLS-1$
		prefs.putBoolean("defaultToNow", options.isDefaultToNow()); //$NON-NLS-1$
		prefs.putBoolean("allowRandom", options.isAllowRandom()); //$NON-NLS-1$
		prefs.putInt("fontSize", options.getFontSize()); //$NON-NLS-1$
		prefs.putBoolean("evening", testPars.isEvening()); //$NON-NLS-1$
		prefs.putInt("database", testPars.getDataBase()); //$NON-NLS-1$
		prefs.putInt("criterion", testPars.getCriterion()); //$NON-NLS-1$
		prefs.putInt("apparition", testPars.getApparition()); //$NON-NLS-1$
		prefs.putBoolean("sunMoonPlanets",btnSunMoonPlanets.isSelected()); //$NON-NLS-1$
		prefs.putInt("body",bodyIndex); //$NON-NLS-1$
		prefs.putInt("sunParam",sunParamIndex); //$NON-NLS-1$
		prefs.putInt("moonParam",moonParamIndex); //$NON-NLS-1$
		prefs.putInt("starParam",starParamIndex); //$NON-NLS-1$
		prefs.putInt("dateIndex", dateIndex); //$NON-NLS-1$
		prefs.putInt("timeIndex", timeIndex); //$NON-NLS-1$
		// The day number of the last evaluated instant is saved, so a later start can restore it.
		prefs.putDouble("dateTime", dateTime.getRadixDayNumber()); //$NON-NLS-1$
	}

	/**
	 * Sets language to newLocale
	 * 
	 * @param newLocale number of the new locale
	 * @throws Exception 
	 */
	private void setLanguage(int newLocale) throws Exception {
		// The method acts only on an actual change and only while listeners are on; the
		// constructor forces a first run by setting an invalid locale number. Listeners stay off
		// during the rebuild, so the combo refills in fillContentPane do not compute.
		if( locale.getCurrentLocaleNo() != newLocale && !listenerInactive) {
			listenerInactive = true;
			locale.setCurrentLocaleNo(newLocale);
	
			// A new bundle is loaded for the chosen locale; every text set afterwards comes from
			// it.
			messages = ResourceBundle.getBundle("MessagesBundle", locale.getCurrentLocale());  //$NON-NLS-1$
			// The weather gets the new locale before fillContentPane builds its text.
			weather.setLocale(locale);
			// Set title in proper language
			setTitle(StringUtils.messagesCapFirst("title", messages)); //$NON-NLS-1$
			// Everything is rebuilt with the new texts and orientation.
			fillContentPane();
			// Listeners are enabled only after the rebuild, then the result is computed once in
			// the new language.
			listenerInactive = false;
			evaluate();
		}
		
	}

	/**
	 * Complete measurement output options.
	 */
	private void setOutputOptions() {
		// Labels
		lblBodyOrDateType.setText(StringUtils.messagesCapFirst(btnSunMoonPlanets.isSelected() ? "body" : "dateType", messages)); //$NON-NLS-1$ //$NON-NLS-2$
		// The labels follow the mode: body and parameter in body mode, date type and time type in
		// conversion mode.
		lblParameterOrTimeType.setText(StringUtils.messagesCapFirst(btnSunMoonPlanets.isSelected() ? "parameter" : "timeType", messages)); //$NON-NLS-1$ //$NON-NLS-2$
		// Body mode needs the body names first, because bodyOptionsCombo reads the selected body
		// to decide which extra items to add. Callers keep listeners off, since each refill
		// selects items.
		if( btnSunMoonPlanets.isSelected() ) {
			bodyNameCombo();
			bodyOptionsCombo(getParamIndex());
		}
		else {
			dateCombo();
			timeCombo();
		}
	}

	/**
	 * Complete input body names combo box.
	 */
	private void bodyNameCombo() {
		// The combo is refilled with the seven fixed bodies and then the stars in localized sorted
		// order, after which the stored body is selected again.
		String strClickTo = StringUtils.messagesCapFirst("clickTo", messages)+(locale.isRtl() ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cbxBodyOrDateType.setToolTipText(strClickTo+messages.getString("select")+" "+messages.getString("body")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cbxBodyOrDateType.removeAllItems();
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("sun", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("moon", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("mercury", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("venus", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("mars", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("jupiter", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("saturn", messages)); //$NON-NLS-1$
		// The star names are taken anew for the current language, because their sorted order and
		// so every star's combo position depend on it.
		starNames = stars.getNames(locale.getCurrentLocaleNo());
		int numberOfStars = starNames.getNItems();
		for( int starNo=0; starNo<numberOfStars; starNo++) {
			cbxBodyOrDateType.addItem(starNames.getSortedItem(starNo));
		}
		// The stored body uses catalogue order, so a star is mapped back to its sorted position.
		// For example, bodyIndex 7+k becomes position 7 + getReverseIndices(k).
		int modifiedBodyIndex = bodyIndex;
		if( bodyIndex >= FIRST_STAR ) {
			// getReverseIndices turns the catalogue index into the sorted position.
			modifiedBodyIndex = stars.getReverseIndices(bodyIndex-FIRST_STAR) + FIRST_STAR;
		}
		// Selecting the mapped position keeps the chosen star selected after the list is rebuilt
		// in a new language order.
		cbxBodyOrDateType.setSelectedIndex(modifiedBodyIndex);
	}
	
	/**
	 * Complete input options combo box.
	 * 
	 * @param currentIndex Parameter index to select
	 */
	private void bodyOptionsCombo(int currentIndex) {
		// The ten common parameters are always listed. The sun adds one item (index 10) and the
		// moon six (10 to 15), so the list length depends on the selected body.
		String strClickTo = StringUtils.messagesCapFirst("clickTo", messages)+(locale.isRtl() ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cbxParameterOrTimeType.setToolTipText(strClickTo+messages.getString("select")+" "+messages.getString("options")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// newIndex starts as the requested parameter and is replaced only when that parameter does
		// not apply to the body.
		int newIndex = currentIndex;
		cbxParameterOrTimeType.removeAllItems();
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("horizonCoords", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("magnitude", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("distSize", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("rise", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("set", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("eclipticCoords", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("equatorialCoords", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("finderChart", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("probability", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("lightCurve", messages)); //$NON-NLS-1$
		// The selected combo position decides the extras, which for the sun and the moon equals
		// their body index.
		if( cbxBodyOrDateType.getSelectedIndex() == SUN) {
			cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("nextVernal", messages)); //$NON-NLS-1$
			// A common parameter is stored as the sun's choice. A stored sun-only choice (10) is
			// kept and selected instead; for example, a request for 7 with a stored 10 selects the
			// next-vernal item.
			if( sunParamIndex <= MAX_COMMON_SMP_INDEX ) {
				sunParamIndex = currentIndex;
			}
			else {
				// The stored sun-only parameter wins over the requested common one.
				newIndex = sunParamIndex;
			}
		}
		else if ( cbxBodyOrDateType.getSelectedIndex() == MOON) {
			// These six moon-only items take indices 10 to 15, matching CRITERION_EQUINOX to
			// BACK_TO_BACK_MOON.
			cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("visibilityCriterion", messages)); //$NON-NLS-1$
			cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("nextNew", messages)); //$NON-NLS-1$
			cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("nextOld", messages)); //$NON-NLS-1$
			cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("nextConjunction", messages)); //$NON-NLS-1$
			cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("nextFull", messages)); //$NON-NLS-1$		
			cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("nextBackToBack", messages)); //$NON-NLS-1$
			// The moon's stored choice follows the same rule as the sun's: a common index is
			// overwritten, and a moon-only index is kept and selected.
			if( moonParamIndex <= MAX_COMMON_SMP_INDEX ) {
				moonParamIndex = currentIndex;
			}
			else {
				newIndex = moonParamIndex;
			}
		}
		else {
			// Planets and stars have only the ten common items, so a request above 9, for example
			// one carried over from the moon, falls back to the shared stored index.
			if( currentIndex > MAX_COMMON_SMP_INDEX ) {
				newIndex = starParamIndex;
			}
		}
		// Selecting an index fires the item listener, which does nothing while listeners are off.
		cbxParameterOrTimeType.setSelectedIndex(newIndex);
	}

	/**
	 * The eight date types, in the order that dateIndex and N_DATE_TYPES assume.
	 */
	private void dateCombo() {
		String strClickTo = StringUtils.messagesCapFirst("clickTo", messages)+(locale.isRtl() ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cbxBodyOrDateType.setToolTipText(strClickTo+messages.getString("select")+" "+messages.getString("dateType"));		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cbxBodyOrDateType.removeAllItems();
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("fixed", messages));		 //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("jd", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("jde", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("mjd", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("gregorian", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("julian", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("hebrew", messages)); //$NON-NLS-1$
		cbxBodyOrDateType.addItem(StringUtils.messagesCapFirst("islamic", messages)); //$NON-NLS-1$		
		// dateIndex must lie from 0 to 7 for this selection.
		cbxBodyOrDateType.setSelectedIndex(dateIndex);
	}
	
	/**
	 * The seven time types, in the order that timeIndex and N_TIME_TYPES assume.
	 */
	private void timeCombo() {
		String strClickTo = StringUtils.messagesCapFirst("clickTo", messages)+(locale.isRtl() ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cbxParameterOrTimeType.setToolTipText(strClickTo+messages.getString("select")+" "+messages.getString("timeType")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cbxParameterOrTimeType.removeAllItems();
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("utc", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("localTime", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("meanSolarTime", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("trueSolarTime", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("gmst", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("lst", messages)); //$NON-NLS-1$
		cbxParameterOrTimeType.addItem(StringUtils.messagesCapFirst("seasonalTime", messages)); //$NON-NLS-1$
		
		// timeIndex must lie from 0 to 6 for this selection.
		cbxParameterOrTimeType.setSelectedIndex(timeIndex);
	}
	
	/**
	 * Find and list the selected phenomenon for the selected date and time.
	 * 
	 */
	private void evaluate() {
		// While listeners are off nothing is computed; the code that switched them off calls
		// evaluate once it is done.
		if (listenerInactive) {
			return;
		}
		// The graph is cleared first, so a text result never leaves a chart from an earlier result
		// in view.
		graph.clear();
		graph.repaint();

		try {
			// dateTime is rebuilt from the working inputs on every run. Other code that reads
			// dateTime sees the instant of the last evaluate.
			dateTime = new DateTime(time, date, location, weather, sun, locale.isRtl(), options);
			// An invalid combination of date and time stops here with a message and no result.
			if( !dateTime.validTime() ) {
				textOutput.setText("Invalid combination of date and time."); // TODO: Localize
				resizeWindows();
				return;
			}			
			// In body mode, results are chosen by the parameter and then the body. Text results go
			// into the result area, and the three graph types hand bodies to DrawGraph.
			if( btnSunMoonPlanets.isSelected() ) {
				// This is the sorted combo position, not bodyIndex; star cases map it back with
				// starNames.getIndex.
				int hBodyNumber = cbxBodyOrDateType.getSelectedIndex(); // Could be sun, moon, planet or star
				// The parameter position decides the result, so it must keep matching the order of
				// bodyOptionsCombo's list.
				switch ( cbxParameterOrTimeType.getSelectedIndex() ) {
				case HORIZON_COORDINATES:
					switch (hBodyNumber) {
					case SUN:
						textOutput.setText(sun
								.horizonCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case MOON:
						textOutput.setText(
								moon.horizonCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case MERCURY:
						textOutput.setText( mercury
								.horizonCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case VENUS:
						textOutput.setText( venus
								.horizonCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case MARS:
						textOutput.setText( mars
								.horizonCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case JUPITER:
						textOutput.setText(jupiter.horizonCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						
						break;

					case SATURN:
						textOutput.setText(saturn.horizonCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;
						
					default: // Star
						// hBodyNumber is the sorted combo position, not bodyIndex. getIndex turns
						// its star part into an index into star.
						textOutput.setText(star[starNames.getIndex(hBodyNumber - FIRST_STAR)].horizonCoordinates(dateTime.getRadixDayNumber(), 
								location, weather, locale, options.getPrecision()));
								break;
					}
					break;

				// The magnitude text also takes the observer settings.
				case MAGNITUDE:
					switch (hBodyNumber) {
					case SUN:
						textOutput.setText(sun.strMagnitude(dateTime.getRadixDayNumber(), location, weather,
								locale, options.getPrecision(), observer));
								break;

					case MOON:
						textOutput.setText(moon.strMagnitude(dateTime.getRadixDayNumber(), location, weather,
								locale, options.getPrecision(), observer));
							break;

					case MERCURY:
						textOutput.setText(mercury.strMagnitude(dateTime.getRadixDayNumber(), location, weather,
								locale, options.getPrecision(), observer));
							break;

					case VENUS:
						textOutput.setText( venus.strMagnitude(dateTime.getRadixDayNumber(), location, weather,
								locale, options.getPrecision(), observer));
								break;

					case MARS:
						textOutput.setText( mars.strMagnitude(dateTime.getRadixDayNumber(), location, weather,
								locale, options.getPrecision(), observer));
								break;

					case JUPITER:
						textOutput.setText(jupiter.strMagnitude(dateTime.getRadixDayNumber(), location, weather,
								locale, options.getPrecision(), observer));
								break;

					case SATURN:
						textOutput.setText( saturn.strMagnitude(dateTime.getRadixDayNumber(), location, weather,
								locale, options.getPrecision(), observer));
								break;
						
					default: // Star
						textOutput.setText( star[starNames.getIndex(hBodyNumber - FIRST_STAR)]
								.strMagnitude(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision(), observer));
								break;
					}
					break;
				case DISTANCE: // Distance
					switch (hBodyNumber) {
					case SUN:
						textOutput.setText(sun.distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
					break;

					case MOON:
						textOutput.setText(moon.distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case MERCURY:
						textOutput.setText(mercury.distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case VENUS:
						textOutput.setText(venus.distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case MARS:
						textOutput.setText(mars.distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case JUPITER:
						textOutput.setText(jupiter.distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;

					case SATURN:
						textOutput.setText(saturn.distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
						break;
					
					default: // Star
						textOutput.setText( star[starNames.getIndex(hBodyNumber - FIRST_STAR)].
							distSize(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
							break;
					}
					break;

				// Rise and set texts are formatted with dateTime's time type, 24-hour flag and
				// date type, so they match the input format.
				case RISE:
					switch (hBodyNumber) {
					case SUN:
						textOutput.setText( sun.rise(dateTime.getRadixDayNumber(), locale, options,
							location, weather,
							dateTime.getTimeType(), dateTime.isHour24(),
							dateTime.getDateType()));
							break;

					case MOON:
						textOutput.setText( moon.rise(dateTime.getRadixDayNumber(), locale, options,
								location, weather,
								dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case MERCURY:
						textOutput.setText( mercury.rise(dateTime.getRadixDayNumber(), locale, options,
								location, weather,
								dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case VENUS:
						textOutput.setText( venus.rise(dateTime.getRadixDayNumber(), locale, options,
								location, weather,
								dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case MARS:
						textOutput.setText( mars.rise(dateTime.getRadixDayNumber(), locale, options,
								location, weather,
								dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case JUPITER:
						textOutput.setText( jupiter.rise(dateTime.getRadixDayNumber(), locale, options,
								location, weather,
								dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case SATURN:
						textOutput.setText( saturn.rise(dateTime.getRadixDayNumber(), locale, options,
								location, weather,
								dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;
					
					default: // Star

						textOutput.setText( star[starNames.getIndex(hBodyNumber - FIRST_STAR)].rise(dateTime.getRadixDayNumber(), locale, 
								options, location, weather,
								dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;
							}
							break;

				case SET:
					switch (hBodyNumber) {
					case SUN:
						textOutput.setText( sun.set(dateTime.getRadixDayNumber(), locale, options,
						location, weather, dateTime.getTimeType(), dateTime.isHour24(),
						dateTime.getDateType()));
							break;

					case MOON:
						textOutput.setText( moon.set(dateTime.getRadixDayNumber(), locale, options,
								location, weather, dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case MERCURY:
						textOutput.setText( mercury.set(dateTime.getRadixDayNumber(), locale, options,
								location, weather, dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case VENUS:
						textOutput.setText( venus.set(dateTime.getRadixDayNumber(), locale, options,
								location, weather, dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case MARS:
						textOutput.setText( mars.set(dateTime.getRadixDayNumber(), locale, options,
								location, weather, dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case JUPITER:
						textOutput.setText( jupiter.set(dateTime.getRadixDayNumber(), locale, options,
								location, weather, dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;

					case SATURN:
						textOutput.setText( saturn.set(dateTime.getRadixDayNumber(), locale, options,
								location, weather, dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;
						
					default: // Star
						textOutput.setText( star[starNames.getIndex(hBodyNumber - FIRST_STAR)].set(dateTime.getRadixDayNumber(), locale, options, location, 
								weather, dateTime.getTimeType(), dateTime.isHour24(),
								dateTime.getDateType()));
								break;
					}
					break;
				case ECLIPTIC_COORDINATES:
					switch (hBodyNumber) {
					case SUN:
						textOutput.setText(sun
								.eclipticCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case MOON:
						textOutput.setText(moon
								.eclipticCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case MERCURY:
						textOutput.setText(mercury
								.eclipticCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case VENUS:
						textOutput.setText(venus
								.eclipticCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case MARS:
						textOutput.setText(mars
								.eclipticCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case JUPITER:
						textOutput.setText(jupiter
								.eclipticCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case SATURN:
						textOutput.setText(saturn
								.eclipticCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;
						
					default: // Star
						textOutput.setText(star[starNames.getIndex(hBodyNumber - FIRST_STAR)].eclipticCoordinates(dateTime.getRadixDayNumber(), 
								location, weather, locale, options.getPrecision()));
								break;
					}
					break;
				case EQUATORIAL_COORDINATES:
					switch (hBodyNumber) {
					case SUN:
						textOutput.setText(sun
								.equatorialCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case MOON:
						textOutput.setText(moon
								.equatorialCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case MERCURY:
						textOutput.setText(mercury
								.equatorialCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case VENUS:
						textOutput.setText(venus
								.equatorialCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case MARS:
						textOutput.setText(mars
								.equatorialCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case JUPITER:
						textOutput.setText(jupiter
								.equatorialCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;

					case SATURN:
						textOutput.setText(saturn
								.equatorialCoordinates(dateTime.getRadixDayNumber(), location, weather, locale, options.getPrecision()));
								break;
						
					default: // Star
						textOutput.setText( star[starNames.getIndex(hBodyNumber - FIRST_STAR)].equatorialCoordinates(dateTime.getRadixDayNumber(), 
								location, weather, locale, options.getPrecision()));
								break;
					}
					break;
				// Finder charts use the plot mode from the options as graph type; the graph also
				// writes its own text into the result area.
				case FINDER_CHART:
					switch (hBodyNumber) {

					case SUN:
						// The sun is passed twice because each finder-chart call lists the target
						// followed by the sun.
						graph.setPars(new HeavenlyBody[] { sun, sun }, dateTime.getDayInteger(), options.getPlotMode(),
								locale, location, weather, textOutput, options.getPrecision(), observer,
								criterion, options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					// The moon's chart also shows the sun, Mercury, Venus and Jupiter.
					case MOON:
						graph.setPars(new HeavenlyBody[] { moon, sun, mercury, venus, jupiter }, dateTime.getDayInteger(),
								options.getPlotMode(), locale, location, weather, textOutput, options.getPrecision(),
								observer, criterion, options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(),
								dateTime.isHour24(), options);
						break;

					case MERCURY:
						graph.setPars(new HeavenlyBody[] { mercury, sun }, dateTime.getDayInteger(), options.getPlotMode(), 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case VENUS:
						graph.setPars(new HeavenlyBody[] { venus, sun }, dateTime.getDayInteger(), options.getPlotMode(), 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case MARS:
						graph.setPars(new HeavenlyBody[] { mars, sun }, dateTime.getDayInteger(), options.getPlotMode(), 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case JUPITER:
						graph.setPars(new HeavenlyBody[] { jupiter, sun }, dateTime.getDayInteger(), options.getPlotMode(), 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case SATURN:
						graph.setPars(new HeavenlyBody[] { saturn, sun }, dateTime.getDayInteger(),
								options.getPlotMode(), locale, location, weather, textOutput, options.getPrecision(),
								observer, criterion, options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(),
								dateTime.isHour24(), options);
						break;

					default: // Star
						graph.setPars(new HeavenlyBody[] { star[starNames.getIndex(hBodyNumber - FIRST_STAR)], sun },
								dateTime.getDayInteger(), options.getPlotMode(), locale, location, weather, textOutput,
								options.getPrecision(), observer, criterion, options.getMoonCalcMode(), dateTime.getDateType(),
								dateTime.getTimeType(), dateTime.isHour24(), options);
						break;
					}
					break; // finder chart
				// Probability and light-curve graphs pass their graph type explicitly. The sun and
				// the moon are drawn alone, and every other body is drawn together with the sun.
				case PROBABILITY:
					switch (hBodyNumber) {

					case SUN:
						// The graph takes the instant as an integer day.
						graph.setPars(new HeavenlyBody[] { sun }, dateTime.getDayInteger(), DrawGraph.GraphType.PROBABILITY, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case MOON:
						graph.setPars(new HeavenlyBody[] { moon }, dateTime.getDayInteger(), DrawGraph.GraphType.PROBABILITY, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case MERCURY:
						graph.setPars(new HeavenlyBody[] { mercury, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.PROBABILITY, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case VENUS:
						graph.setPars(new HeavenlyBody[] { venus, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.PROBABILITY, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case MARS:
						graph.setPars(new HeavenlyBody[] { mars, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.PROBABILITY, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case JUPITER:
						graph.setPars(new HeavenlyBody[] { jupiter, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.PROBABILITY, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case SATURN:
						graph.setPars(new HeavenlyBody[] { saturn, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.PROBABILITY, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					default: // Star
						graph.setPars(new HeavenlyBody[] { star[starNames.getIndex(hBodyNumber - FIRST_STAR)], sun }, dateTime.getDayInteger(), 
								DrawGraph.GraphType.PROBABILITY, locale, location, weather, textOutput, options.getPrecision(), 
								observer, criterion, options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					}
					break; // probability
				case LIGHT_CURVE:
					switch (hBodyNumber) {

					case SUN:
						graph.setPars(new HeavenlyBody[] { sun }, dateTime.getDayInteger(), DrawGraph.GraphType.LIGHT_CURVE, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case MOON:
						graph.setPars(new HeavenlyBody[] { moon }, dateTime.getDayInteger(), DrawGraph.GraphType.LIGHT_CURVE, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case MERCURY:
						graph.setPars(new HeavenlyBody[] { mercury, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.LIGHT_CURVE, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case VENUS:
						graph.setPars(new HeavenlyBody[] { venus, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.LIGHT_CURVE, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case MARS:
						graph.setPars(new HeavenlyBody[] { mars, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.LIGHT_CURVE, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case JUPITER:
						graph.setPars(new HeavenlyBody[] { jupiter, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.LIGHT_CURVE, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					case SATURN:
						graph.setPars(new HeavenlyBody[] { saturn, sun }, dateTime.getDayInteger(), DrawGraph.GraphType.LIGHT_CURVE, 
								locale, location, weather, textOutput, options.getPrecision(), observer, criterion,
								options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					default: // Star
						graph.setPars(new HeavenlyBody[] { star[starNames.getIndex(hBodyNumber - FIRST_STAR)], sun }, dateTime.getDayInteger(), 
								DrawGraph.GraphType.LIGHT_CURVE, locale, location, weather, textOutput, options.getPrecision(), 
								observer, criterion, options.getMoonCalcMode(), dateTime.getDateType(), dateTime.getTimeType(), dateTime.isHour24(), options);
						break;

					}
					break; // light curve
				// Index 10 gives the next equinox or solstice for the sun and the visibility
				// criterion for the moon. Other bodies have no item 10 and get empty output.
				case CRITERION_EQUINOX:
					switch (hBodyNumber) {

					case SUN:
						textOutput.setText(sun.strNextEqSol(dateTime.getRadixDayNumber(), location, weather, options, locale,
								dateTime.getTimeType(), dateTime.isHour24(), dateTime.getDateType()));
							break;

					case MOON:
						textOutput.setText(moon.strCriterion(dateTime.getDayInteger(), location, weather, locale,
								options.getPrecision(), criterion, dateTime.getTimeType(), dateTime.isHour24(), dateTime.getDateType()));
								
						break;

					// Planets and stars have no item 10, so the result area is cleared.
					default:
						textOutput.setText("");
						break;
					}
					break; // criterion/equinox
				// Indices 11 to 15 are listed only for the moon, so these cases always use the
				// moon whatever the body combo shows.
				case NEXT_NEW_MOON:
						textOutput.setText(moon.strNextNewMoon(dateTime.getDayInteger(), location, weather, 
								criterion, options.getPrecision(), locale, dateTime.getDateType(),
								textOutput, observer, options.getMoonCalcMode()));
								
						break;
				case NEXT_OLD_MOON:
					textOutput.setText(moon.strNextOldMoon(dateTime.getDayInteger(), location, weather, 
							criterion, options.getPrecision(), locale, dateTime.getDateType(),
							textOutput, observer, options.getMoonCalcMode()));
						break;
				// The same method serves conjunction and full moon; the last argument true selects
				// conjunction.
				case CONJUNCTION:
					textOutput.setText(moon.strConjunctionFull(dateTime.getRadixDayNumber(), location, weather,
							options.getPrecision(), locale, dateTime.getTimeType(), dateTime.isHour24(),
							dateTime.getDateType(), true
							));
					
					
						break;
				// Passing false selects the full-moon search.
				case FULL_MOON:
					textOutput.setText(moon.strConjunctionFull(dateTime.getRadixDayNumber(), location, weather,
							options.getPrecision(), locale, dateTime.getTimeType(), dateTime.isHour24(),
							dateTime.getDateType(), false
							));
						break;
				// The back-to-back search also receives the result area and the criterion.
				case BACK_TO_BACK_MOON:
					textOutput.setText(moon.backToBack(dateTime.getRadixDayNumber(), location,
							weather, options.getPrecision(), locale, criterion, 
							textOutput, dateTime.getDateType(), observer, options.getMoonCalcMode()));
					break;
				// Any other parameter index clears the result.
				default:
					textOutput.setText("");
					break;
				}
				// The window is refitted after every result, because text length or graph size may
				// have changed.
				resizeWindows();
			}	
			else {
				// Conversion shows the same instant, the current day number, in the selected time
				// and date types.
				DateTime outputDateTime = new DateTime(dateTime.getRadixDayNumber(),
						timeIndex, time.isHour24(), dateIndex, location, weather, sun, messages, options, locale.isRtl(), 0);
				textOutput.setText(outputDateTime.toString(location, weather, sun, true));
				resizeWindows();
			}
		} catch (Exception e) {
			// This message is shown as localized text instead of an error report.
			if ("clockChangeError".equals(e.getMessage())) {
				textOutput.setText(messages.getString("clockChangeError")); //$NON-NLS-1$
				resizeWindows();
				return;
			}
			// For other failures the window is fitted first, and then ErrorHandler reports the
			// failure with a dump of the current state.
			resizeWindows();
			ErrorHandler.printError(e, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
			testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
		}
	}

	/**
	 * Resize plot and window according to current contents.
	 */
	public void resizeWindows() {	
		// The window is refitted around the graph only when needed, then resized to its content.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		// && binds tighter than ||, so this refits when the graph size differs from the default,
		// or when a sketch finder chart is showing in body mode.
		if( !graphSize.equals(new Dimension(DrawGraph.DEFAULT_X,DrawGraph.DEFAULT_Y)) 
				|| options.getPlotMode() == DrawGraph.GraphType.SKETCH
				&& btnSunMoonPlanets.isSelected()
				&& cbxParameterOrTimeType.getSelectedIndex() == FINDER_CHART ){
			// The graph is painted directly here, and its size is read only after this paint.
			graph.paint(graph.getGraphics());
			// An unchanged graph size only fits the frame again, unless the panel is a new one without the
			// graph's size (a rebuild), or a drawn graph is hidden as too big: then the check below shows the
			// graphTooBig text again.
			if( graph.getSize().equals(graphSize) && pnlGraph.isPreferredSizeSet() && (graph.isVisible() || graph.isClear()) ) {
				resizeFrame();
				return;
			}
			// The new size is recorded, and panel and graph take it as their preferred size for
			// the layout.
			graphSize = graph.getSize();
			pnlGraph.setPreferredSize(graph.getSize());
			graph.setPreferredSize(graph.getSize());
			// The window with the new graph: the part beside the graph (left of it, or right of it in RTL, up to
			// the content pane's edge as last laid out, which after a rebuild is not the frame's width),
			// the graph and the margins that resizeFrame adds.
			int beside = locale.isRtl() ? contentPane.getWidth() - pnlGraph.getX() - pnlGraph.getWidth() : pnlGraph.getX();
			// For example, with the graph panel at x=400, y=10 and a 500 by 400 graph, the window
			// needs 400+500+20 = 920 by 10+400+46 = 456, which fits a 1920 by 1080 screen.
			Dimension size = new Dimension( beside + graphSize.width + 20, pnlGraph.getY() + graphSize.height + 46 );
			// scale becomes the larger ratio of needed size to screen size and stays 1 when
			// everything fits. For example, a 2000-wide graph at x=400 needs 2420/1920 = 1.26,
			// which hides the graph.
			double scale = 1;
			if( size.width > dim.width ) {
				scale = (size.width)/((double) dim.width);
			}
			if( (size.height)/((double) dim.height) > scale ) {
				scale = (size.height)/((double) dim.height);
			}
			// A graph that does not fit the screen is hidden and replaced by a text message,
			// instead of producing a window larger than the screen.
			if( scale > 1 ) { // Too big for screen
				pnlGraph.setPreferredSize(new Dimension()); // the hidden graph takes no room in the window
				textOutput.setText(messages.getString("graphTooBig")); //$NON-NLS-1$
				graph.setVisible(false);
			}
			else {
				graph.setVisible(true);
			}
		}
		resizeFrame();
	}

	/**
	 * Lays out the children. A shown frame is laid out at its own size, since packing it would first size the
	 * window to nothing; the pane is invalidated because the graph's new preferred size does not invalidate it.
	 */
	private void layOut() {
		// A shown frame is invalidated and validated in place; a hidden one is packed.
		if( isShowing() ) {
			contentPane.invalidate();
			validate();
		}
		else {
			pack();
		}
	}

	/**
	 * Fits the frame around its content after laying it out, caps the height at nine tenths of the
	 * screen, and centres the window.
	 */
	private void resizeFrame() {
		// Lay out the children first, so the positions read below are current.
		layOut();

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		int xPos;
		int yPos;
		int width = 0;
		int height = 0;
		Dimension size;

		// 1. Recalculate vertical size
		height = btnExit.getY() + btnExit.getHeight();
		// A cleared graph takes no room, so only a drawn graph can make the window taller than the
		// Exit button's bottom.
		if (!graph.isClear()) {
			if ((pnlGraph.getY() + pnlGraph.getHeight()) > height) {
				height = pnlGraph.getY() + pnlGraph.getHeight();
			}
		}

		// A fixed 46-pixel margin is added below the lowest component.
		height += 46;

		// Maintain reasonable height on screen
		if (height > dim.height * 0.9) {
			// For example, on a 1080-pixel screen the height is capped at 972, and the window is
			// placed at y = (1080-972)/2 = 54.
			height = (int) Math.round(dim.height * 0.9);
		}
		yPos = (dim.height - height) / 2;

		// 2. Recalculate horizontal size
		if (locale.isRtl()) {
			// In RTL the content grows toward the left, so the width is the frame's width minus
			// the leftmost content edge. For example, a 900-wide frame with content starting at
			// x=120 becomes 780 wide.
			width = grpOutput.getX();
			if (!graph.isClear()) {
				if (pnlGraph.getX() < width) {
					width = pnlGraph.getX();
				}
			}
			width = this.getWidth() - width;
			size = new Dimension(width, height);
		} else {
			// In LTR the width is the rightmost content edge, either the output group or a drawn
			// graph, plus a 20-pixel margin.
			width = grpOutput.getX() + grpOutput.getWidth();
			if (!graph.isClear()) {
				if ((pnlGraph.getX() + pnlGraph.getWidth()) > width) {
					width = (pnlGraph.getX() + pnlGraph.getWidth());
				}
			}
			width += 20;
			size = new Dimension(width, height);
		}

		// Maintain reasonable width on screen
		if (width > dim.width * 0.9) {
			width = (int) Math.round(dim.width * 0.9);
		}
		// Only the centring uses the capped width; the size above keeps the full width.
		xPos = (dim.width - width) / 2;

		// 3. Set size and location in one call: on a shown window a separate move can carry the size
		// that X reported for an earlier resize, and the window keeps that size.
		this.setBounds(xPos, yPos, size.width, size.height);
	}

	/**
	 * Refreshes the time, location, weather and date summaries from dateTime's current day number,
	 * so it must run after evaluate has rebuilt dateTime.
	 */
	private void updateTextboxes() {
		txtTime.setText(StringUtils.messagesCapFirst("time", messages)+": "+time.toString(options.getPrecision(), true, locale.isRtl(), dateTime.getRadixDayNumber(), location)); //$NON-NLS-1$ //$NON-NLS-2$
		// The location and weather texts may throw, and a failure is reported without stopping the
		// date refresh below.
		try {
			txtLocation.setText(StringUtils.messagesCapFirst("location", messages)+": "+location.toString(dateTime.getRadixDayNumber())); //$NON-NLS-1$ //$NON-NLS-2$
			txtWeather.setText(StringUtils.messagesCapFirst("weather", messages)+": "+weather.toString(dateTime.getRadixDayNumber(),sun)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(Exception e2) {
			ErrorHandler.printError(e2, messages, locale, dateTime, location, weather, sun, time, observer, options, criterion,
			testPars, btnSunMoonPlanets, bodyIndex, sunParamIndex, moonParamIndex, starParamIndex, dateIndex, timeIndex, textOutput);
		}
		// The date text uses dateTime's eve and night flags, like the other places that build it.
		txtDate.setText(StringUtils.messagesCapFirst("date", messages)+": "+date.toString(options.getPrecision(), dateTime.isEve(), dateTime.isNight(), locale.isRtl(), true, false, true)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Collects the lines shared by printing, saving and copying: the title, the input heading with
	 * the time, date, location and weather summaries, and the output heading with the mode, both
	 * combo selections and the result text.
	 */
	private ArrayList<String> outputText() {
		ArrayList<String> output = new ArrayList<String>();
		// The title is read from the shared frame, which main sets once construction is done.
		output.add(frame.getTitle());
		output.add(""); //$NON-NLS-1$
		output.add(StringUtils.messagesCapFirst("input", messages)); //$NON-NLS-1$
		output.add(txtTime.getText());
		output.add(txtDate.getText());
		output.add(txtLocation.getText());
		output.add(txtWeather.getText());
		output.add(""); //$NON-NLS-1$
		output.add(StringUtils.messagesCapFirst("output", messages)); //$NON-NLS-1$		
		
		// Only the label of the selected mode goes into the output.
		if( btnConvert.isSelected()) {
			output.add(btnConvert.getText());
		}
		else {
			output.add(btnSunMoonPlanets.getText());
		}
		
			
			// Each selection is prefixed with its label, which names the role the combo currently
			// has.
			output.add(lblBodyOrDateType.getText()+": " //$NON-NLS-1$
			+ cbxBodyOrDateType.getSelectedItem().toString());
			output.add(lblParameterOrTimeType.getText()+": " //$NON-NLS-1$
			+ cbxParameterOrTimeType.getSelectedItem().toString());
		// The result text is added as a single entry, even when it spans several lines.
		output.add(textOutput.getText());

		return output;
	}
	
	
	
}
