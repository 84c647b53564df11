package il.ac.velretro.chem.nmr.observer;

import static il.ac.velretro.chem.nmr.utils.GuiUtil.addSprings;
import static il.ac.velretro.chem.nmr.utils.GuiUtil.jDialogSize;
import static il.ac.velretro.chem.nmr.utils.MathUtil.between;
import static il.ac.velretro.chem.nmr.utils.MathUtil.HALF_EVEN;
import static il.ac.velretro.chem.nmr.utils.MathUtil.strRound;
import static il.ac.velretro.chem.nmr.utils.StringUtils.messagesCapFirst;
import static il.ac.velretro.chem.nmr.utils.StringUtils.messagesCapFirstArray;

import il.ac.velretro.chem.nmr.locale.LocaleSettings;
import il.ac.velretro.chem.nmr.options.OptionPars;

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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Modal window for defining properties of the observer: probability and performance
 */
public class ObserverWindow extends JDialog {
	private static final long serialVersionUID = -4701975535747761543L;

	public static final boolean DEFAULT_PERSONAL_PROBABILITY = false;
	public static final double DEFAULT_AVERAGE_PERFORMANCE = 0.0;
	
	private JTextField txtAveragePerformance;
	private JButton btnDefault;
	private JButton btnCancel;
	private JButton btnOk;
	private JRadioButton overall;
	private JRadioButton personal;
		
	private ResourceBundle messages;
	private boolean rtl;
	private Font font, boldFont;
	private double fontRatio;
	
	ObserverPars params;
		
	/**
	 * Builds, lays out and shows the dialog. It is modal and setVisible(true) comes last, so the
	 * constructor returns only after the dialog closes. By then params holds the accepted values,
	 * or the old ones if the dialog was cancelled.
	 */
	public ObserverWindow(JFrame frame, ResourceBundle messages, LocaleSettings locale, ObserverPars params,
			OptionPars options) {
		super(frame, "", Dialog.ModalityType.DOCUMENT_MODAL);
		rtl = locale.isRtl();
		this.params = params;
		final ComponentOrientation orientation = rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
		this.messages = messages;
		
		// The close box goes through the same validation and write-back as OK.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		fontRatio = options.fontRatio();
		font = options.getFont();
		boldFont = options.getBoldFont();
		
		// Center window
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		int xPos = dim.width / 2 - getWidth() / 2;
		int yPos = dim.height / 2 - getHeight() / 2;
		setLocation(xPos, yPos);
		
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setTitle(messagesCapFirst("observer", messages));
		
		// Create and set a SpringLayout for the content pane.
		SpringLayout layout = new SpringLayout();
		Container contentPane = getContentPane();
		contentPane.setLayout(layout);
		contentPane.applyComponentOrientation(orientation);
		
		// In right-to-left locales no space is appended after the "click to" phrase.
		String strClickTo = new StringBuilder().append(messagesCapFirst("clickTo", messages)).
				append(rtl ? "": " ").toString();
		
		// Create the overall radio button and set its properties and the horizontal part of its position
		overall = new JRadioButton(new StringBuilder().
				append(strClickTo).append(messages.getString("select")).append(" ").append(messages.getString("overallProbability")).toString());
		overall.setFont(boldFont);
		overall.setComponentOrientation(orientation);
		overall.setToolTipText(messagesCapFirst("typicalObserver", messages));
		addSprings(layout, contentPane, overall, contentPane, contentPane, rtl, false, fontRatio);
		
		// Create the personal radio button and set its properties and the horizontal part of its position
		personal = new JRadioButton(new StringBuilder().
				append(strClickTo).append(messages.getString("select")).append(" ").append(messages.getString("personalProbability")).toString());
		personal.setFont(boldFont);
		personal.setComponentOrientation(orientation);
		personal.setToolTipText(messagesCapFirst("personalProbabilityToolTip", messages));
		
		ButtonGroup probabilityType = new ButtonGroup();
		probabilityType.add(overall);
		addSprings(layout, contentPane, personal, contentPane, overall, rtl, false, fontRatio);		
		probabilityType.add(personal);
		
		// The initial selection mirrors params. The ButtonGroup keeps exactly one of the two
		// buttons selected afterwards.
		if (params.isPersonalProbability()) {
			personal.setSelected(true);
		} else {
			overall.setSelected(true);
		}
		
		// Add all components so far to pane
		contentPane.add(overall);
		contentPane.add(personal);
		
		// Create the label for the average performance and the horizontal part of its position
		JLabel lblAveragePerformance = new JLabel(messagesCapFirst("averagePerformance", messages));
		lblAveragePerformance.setFont(boldFont);
		lblAveragePerformance.setToolTipText(messagesCapFirst("averagePerformanceToolTip", messages));
		addSprings(layout, contentPane, lblAveragePerformance, contentPane, personal, rtl, false, fontRatio);
		contentPane.add(lblAveragePerformance);
		
		// Create the text field for the average performance
		txtAveragePerformance = new JTextField(strRound(params.getPerformance(), 2, HALF_EVEN), 5);
		txtAveragePerformance.setFont(font);
		txtAveragePerformance.setToolTipText(messagesCapFirst("averagePerformanceToolTip", messages));
		// Capping the maximum at the preferred size stops SpringLayout from stretching the field.
		txtAveragePerformance.setMaximumSize(txtAveragePerformance.getPreferredSize());
		addSprings(layout, contentPane, txtAveragePerformance, lblAveragePerformance, personal, rtl, false, fontRatio);
		contentPane.add(txtAveragePerformance);
		
		// Create the default button
		btnDefault = new JButton(messagesCapFirst("default", messages));
		btnDefault.setFont(boldFont);
		btnDefault.setToolTipText(messagesCapFirst("defaultToolTip", messages));
		
		// Event handler for default button
		btnDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				boolean isDefault;
				try {
					// Defaults count as already in place only when overall is selected and the
					// text parses to exactly 0.0. Text that cannot be parsed counts as not
					// default, so the user is asked.
					isDefault = !personal.isSelected() && 
							(Double.parseDouble(txtAveragePerformance.getText()) == DEFAULT_AVERAGE_PERFORMANCE);
				} catch (NumberFormatException e) {
					isDefault = false;
				}
				if (isDefault) {
					return;
				}
				String[] textMessages = messagesCapFirstArray(new String[] {"yes", "no"}, messages);
				JFrame dummy = new JFrame();  // To enable option dialog position to change according to the locale
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
				int n = JOptionPane.showOptionDialog(dummy, messagesCapFirst("discardYesNo", messages),
						messagesCapFirst("confirmSelection", messages), JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE, null, textMessages, textMessages[0]);
				if (n == JOptionPane.YES_OPTION) {
					// Confirming resets the radio selection to overall probability and the performance.
					personal.setSelected(DEFAULT_PERSONAL_PROBABILITY);
					overall.setSelected(!DEFAULT_PERSONAL_PROBABILITY);
					txtAveragePerformance.setText(strRound(DEFAULT_AVERAGE_PERFORMANCE, 2, HALF_EVEN));
				}
			}
		});
		
		addSprings(layout, contentPane, btnDefault, contentPane, txtAveragePerformance, rtl, false, fontRatio);
		contentPane.add(btnDefault);
		
		// Create the cancel button
		btnCancel = new JButton(messagesCapFirst("cancel", messages));
		btnCancel.setFont(boldFont);
		btnCancel.setToolTipText(messagesCapFirst("cancelToolTip", messages));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Closes without asking when nothing differs from params. Text that cannot be
				// parsed counts as a change and brings up the prompt.
				if (isUnchanged(personal.isSelected(), txtAveragePerformance.getText())) {
					dispose();
					return;
				}
				String[] textMessages = messagesCapFirstArray(new String[] {"yes", "no"}, messages);
				JFrame dummy = new JFrame(); // To enable option dialog position to change according to the locale
				dummy.applyComponentOrientation(locale.isRtl() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
				int n = JOptionPane.showOptionDialog(dummy, messagesCapFirst("cancelYesNo", messages),
						messagesCapFirst("confirmSelection", messages), JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE, null, textMessages, textMessages[0]);
				if (n == JOptionPane.YES_OPTION) {
					// Cancelling disposes without writing anything back into params.
					dispose();
				}
			}
		});
		addSprings(layout, contentPane, btnCancel, btnDefault, txtAveragePerformance, rtl, false, fontRatio);
		contentPane.add(btnCancel);
		
		// Create the Ok button
		btnOk = new JButton(messagesCapFirst("ok", messages));
		btnOk.setFont(boldFont);
		btnOk.setToolTipText(messagesCapFirst("okToolTip", messages));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				closeWindow();
			}
		});
		addSprings(layout, contentPane, btnOk, btnCancel,  txtAveragePerformance, rtl, false, fontRatio);
		contentPane.add(btnOk);
		
		jDialogSize(this, new JComponent[] {personal, btnOk}, rtl);

		setVisible(true);
	}
	
	/**
	 * Checks if the current values in the dialog are unchanged relative to the content of the parameter object
	 * @param personal - Is performance personal (true) or overall (false)
	 * @param performance - Average performance entered a string
	 * @return true - entries are unchanged
	 */
	boolean isUnchanged(boolean personal, String performance) {
		try {
			if ( (params.isPersonalProbability() == personal) && params.getPerformance() == Double.parseDouble(performance)) {
				return true;
			} else {
				return false;
			}
		} catch(NumberFormatException e) {
			return false;
		}
		
	}
	
	/**
	 * Handle closing of window
	 * Ensures window is closed only with validated values
	 */
	private void closeWindow() {
		String myPerformance = txtAveragePerformance.getText();
		if (!between(myPerformance, -10.0, 10.0, false, false)) {
			// The custom options array replaces the YES_NO buttons, so only a single OK button
			// appears.
			String[] textMessages = new String[] {messages.getString("ok")};
			JFrame dummy = new JFrame();  // To enable option dialog position to change according to the locale
			dummy.applyComponentOrientation(rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
			// The -10 and 10 in this message must match the bounds passed to between above.
			JOptionPane.showOptionDialog(dummy,
					new StringBuilder().append(messagesCapFirst("averagePerformance", messages)).append(" ").
					append(messages.getString("mustBe")).append(" ").append(-10).append(" ").
					append(messages.getString("and")).append(" ").append(10).toString(),
					messages.getString("error"), JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE, null, textMessages, textMessages[0]);
			return;
		}
		// Parsing cannot fail here because between has already accepted this text.
		params.setPerformance(Double.parseDouble(myPerformance));
		params.setPersonalProbability(personal.isSelected());
		dispose();
	}

}
